/*
 * Unchecked exception with no fields; ConversionUnit.read and write both catch and ignore it.
 */
package unnamed;

public class ConversionUnitException extends RuntimeException
{

}
