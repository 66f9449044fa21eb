package unnamed;

/**
 ** An unchecked exception caught by TextReader's methods,
 ** which then return a default value.
 **/
public class ReadAbortException extends RuntimeException {}
