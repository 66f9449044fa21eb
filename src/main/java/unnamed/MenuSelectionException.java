package unnamed;

/**
 * Unchecked; MenuItemToggleAction catches it around performAction and does nothing.
 */
public class MenuSelectionException extends RuntimeException {}; // end of MenuSelectionException class
