package unnamed;

/**
 * Unchecked; FieldFocusFirstAction catches it and does nothing.
 */
public class FieldFocusException extends RuntimeException {}; // end of FieldFocusException class
