package unnamed;

/**
 * Indicates an attempt to reference a non-existent cell in a Spreadsheet.
 *
 */
public class ReferenceError
   extends RuntimeException
{
}
