/*
 * Unchecked exception with no fields; FringeRangeWarning catches and ignores it around many calls.
 */
package unnamed;

public class FringeWarningException extends RuntimeException
{
}
