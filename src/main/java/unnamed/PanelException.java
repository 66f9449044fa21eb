/*
 * Unchecked exception with no message; caught by panel methods.
 */
package unnamed;

public class PanelException extends RuntimeException { }
