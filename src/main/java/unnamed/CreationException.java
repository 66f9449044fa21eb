package unnamed;

/**
 ** An unchecked exception caught by TextStreamFactory's methods,
 ** which then return null.
 **/
public class CreationException extends RuntimeException {}
