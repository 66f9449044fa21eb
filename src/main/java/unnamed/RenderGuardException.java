/*
 * Declares an unchecked exception with only the implicit no-argument constructor.
 */
package unnamed;

public class RenderGuardException extends RuntimeException { }
