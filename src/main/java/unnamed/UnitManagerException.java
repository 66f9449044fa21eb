/*
 * Unchecked exception with no fields; ConversionUnitManager catches and ignores it.
 */
package unnamed;

public class UnitManagerException extends RuntimeException
{

}
