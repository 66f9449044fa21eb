/*
 * Declares an unchecked exception with no message; NameCount's setters catch and ignore it.
 */
package unnamed;

public class BeanGuardException extends RuntimeException { }
