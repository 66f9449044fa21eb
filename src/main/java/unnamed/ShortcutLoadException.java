package unnamed;

/**
 * Unchecked exception, so methods that throw it need not declare it.
 */
public class ShortcutLoadException extends RuntimeException {}; // end of ShortcutLoadException class
