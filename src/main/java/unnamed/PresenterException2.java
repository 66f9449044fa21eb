/*
 * Unchecked exception; SeparatorPresenter catches it in type checks and setPreferredSize.
 */
package unnamed;

public class PresenterException2 extends RuntimeException {
}
