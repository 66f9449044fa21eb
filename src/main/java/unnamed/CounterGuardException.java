/*
 * Unchecked exception, without message or cause, that Counter's methods catch.
 */
package unnamed;

public class CounterGuardException extends RuntimeException {
  public CounterGuardException() {
    super();
  }
}
