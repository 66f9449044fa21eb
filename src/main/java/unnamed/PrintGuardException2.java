/*
 * Declares an unchecked exception; ReportToolBar's print thread catches it and skips its table
 * refresh.
 */
package unnamed;

public class PrintGuardException2 extends RuntimeException { }
