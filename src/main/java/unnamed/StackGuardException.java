/*
 * Unchecked exception with no members; CharStack's methods catch it and fall back to false, zero
 * or doing nothing.
 */
package unnamed;

public class StackGuardException extends RuntimeException { }
