package unnamed;

/**
 * Unchecked; the KeyStrokeRegistry accessors catch it and return null or do nothing.
 */
public class KeyMapException extends RuntimeException {}; // end of KeyMapException class
