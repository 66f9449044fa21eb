/*
 * Unchecked exception with no fields, constructors or methods beyond RuntimeException's.
 */
package unnamed;

public class OtherGuardException extends RuntimeException { }
