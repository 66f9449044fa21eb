/*
 * Unchecked exception with no members, caught throughout WildcardMatcher's helper methods.
 */
package unnamed;

public class WildcardMatcherException extends RuntimeException{
}
