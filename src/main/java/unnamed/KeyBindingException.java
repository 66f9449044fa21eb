package unnamed;

/**
 * Unchecked; AcceleratorManager catches it and then skips the binding, or returns null or 0.
 */
public class KeyBindingException extends RuntimeException {}; // end of KeyBindingException class
