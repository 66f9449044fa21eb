package unnamed;

/**
 * Invalid state error in the grid used by a Spreadsheet control
 */
public class GridStateException extends RuntimeException
{

}
