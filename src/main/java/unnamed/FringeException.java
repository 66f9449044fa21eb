/*
 * Unchecked exception with no fields; FringeExporter and its inner classes catch it and discard
 * it.
 */
package unnamed;

public class FringeException extends RuntimeException
{
}
