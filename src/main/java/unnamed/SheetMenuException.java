/*
 * Unchecked exception that WorksheetMenu catches and ignores around its menu actions.
 */
package unnamed;

public class SheetMenuException extends RuntimeException{
	
}
