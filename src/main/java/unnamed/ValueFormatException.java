/*
 * Unchecked exception that DateValue's parse helpers catch in order to return null.
 */
package unnamed;

public class ValueFormatException extends RuntimeException
{
}
