package unnamed;

/**
 * Unchecked; FieldFocusSecondAction catches it and does nothing.
 */
public class FieldSelectionException extends RuntimeException {}; // end of FieldSelectionException class
