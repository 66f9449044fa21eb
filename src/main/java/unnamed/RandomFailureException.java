package unnamed;

/**
 ** An unchecked exception caught by LaggedFibonacciRandom's methods,
 ** which then return a default value.
 **/
public class RandomFailureException extends RuntimeException {}
