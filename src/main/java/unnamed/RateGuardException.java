/*
 * Unchecked exception with no members of its own; Rate's methods catch and ignore it.
 */
package unnamed;

public class RateGuardException extends java.lang.RuntimeException
{
  
}
