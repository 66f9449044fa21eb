package unnamed;

/**
 ** An unchecked exception caught by EncryptedFileStore's methods,
 ** which then return a default value.
 **/
public class StreamFailureException extends RuntimeException {}
