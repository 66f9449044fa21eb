package unnamed;

/**
 * Indicates that an error was encountred trying to format a date.
 *
 */
public class DateFormatError
   extends RuntimeException
{
}
