/*
 * Unchecked exception with no message; caught by button action handlers.
 */
package unnamed;

public class ButtonException extends RuntimeException { }
