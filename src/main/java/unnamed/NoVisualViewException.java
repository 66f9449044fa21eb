package unnamed;

/**
 * Exception caught by the no visual workbook view methods
 */
public class NoVisualViewException extends RuntimeException
{
   
}
