package unnamed;

/**
 * Unchecked; MenuItemClickAction catches it around doClick and does nothing.
 */
public class MenuActionException extends RuntimeException {}; // end of MenuActionException class
