package unnamed;

/**
 * Unchecked; MenuItemSelectAction catches it around performAction and does nothing.
 */
public class MenuItemActionException extends RuntimeException {}; // end of MenuItemActionException class
