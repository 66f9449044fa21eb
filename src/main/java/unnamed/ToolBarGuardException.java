/*
 * Declares an unchecked exception; ReportToolBar catches it, with its getters and action factories
 * returning null.
 */
package unnamed;

public class ToolBarGuardException extends RuntimeException { }
