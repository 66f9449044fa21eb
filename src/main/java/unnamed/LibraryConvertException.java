package unnamed;

/**
 * Unchecked exception caught by the library conversion code.
 */
public class LibraryConvertException extends RuntimeException {}
