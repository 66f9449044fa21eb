/*
 * Unchecked exception with no members of its own; RateLine's methods catch and ignore it.
 */
package unnamed;

public class RateLineGuardException extends java.lang.RuntimeException
{

}
