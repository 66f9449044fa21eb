/*
 * Unchecked exception with no members; TextPresenter setters ignore it and isPresenterOf returns
 * false.
 */
package unnamed;

public class TextPresenterException extends RuntimeException { }
