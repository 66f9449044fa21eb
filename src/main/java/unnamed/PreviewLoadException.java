/*
 * Unchecked exception type with an empty body.
 */
package unnamed;

public class PreviewLoadException
    extends RuntimeException {}
