package unnamed;

/**
 * Unchecked; every key action in SheetKeyActions catches it and does nothing.
 */
public class ActionAccessException extends RuntimeException {}; // end of ActionAccessException class
