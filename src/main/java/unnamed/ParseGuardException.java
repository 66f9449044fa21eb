/*
 * Unchecked exception with no members of its own; RateBookParser.characters catches and ignores
 * it.
 */
package unnamed;

public class ParseGuardException extends java.lang.RuntimeException
{

}
