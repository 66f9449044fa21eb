package unnamed;

/**
 * Unchecked exception, so methods that throw it need not declare it.
 */
public class RegistryException extends RuntimeException {}; // end of RegistryException class
