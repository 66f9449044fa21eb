/*
 * Unchecked exception with no members of its own; several RateBook methods catch and ignore it.
 */
package unnamed;

public class RateBookGuardException extends java.lang.RuntimeException
{

}
