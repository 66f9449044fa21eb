package unnamed;

/**
 * Indicates that an error was encountred processing a "section" of a format pattern.
 *
 */
public class SectionError
   extends RuntimeException
{
}
