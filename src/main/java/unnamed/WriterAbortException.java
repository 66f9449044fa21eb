package unnamed;

/**
 ** An unchecked exception caught by TextWriter's methods,
 ** which then return without writing further.
 **/
public class WriterAbortException extends RuntimeException {}
