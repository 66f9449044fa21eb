package unnamed;

/**
 * Exception caught by the desktop workbook view methods
 */
public class DesktopViewException extends RuntimeException
{

}
