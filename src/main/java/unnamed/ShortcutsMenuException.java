/*
 * Unchecked exception that ShortcutsMenu catches and ignores around its setup and setters.
 */
package unnamed;

public class ShortcutsMenuException extends RuntimeException{
	
}
