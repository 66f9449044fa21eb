package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CheckmarkPresenter.
 */
public class PresenterGuardException extends RuntimeException {
}
