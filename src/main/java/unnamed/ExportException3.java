/*
 * Declares an unchecked exception type with no members of its own.
 */
package unnamed;

public class ExportException3 extends RuntimeException {}
