/*
 * Unchecked exception with no members; TextEdit's name methods return null on catching it.
 */
package unnamed;

public class TextGuardException extends RuntimeException { }
