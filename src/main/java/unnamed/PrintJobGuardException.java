/*
 * Declares an unchecked exception that ReportPrintTask catches in update and in its worker's
 * construct.
 */
package unnamed;

public class PrintJobGuardException extends RuntimeException { }
