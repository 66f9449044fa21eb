/*
 * Unchecked exception that CheckBoxPresenter's font and preferred-size setters catch and ignore.
 */
package unnamed;

public class PresenterException extends RuntimeException {
}
