package unnamed;

/**
 * Exception caught by the tabbed workbook view methods
 */
public class TabbedViewException extends RuntimeException
{
   
}
