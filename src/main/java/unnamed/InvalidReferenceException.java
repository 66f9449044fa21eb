package unnamed;

/**
 * Formula error shown as "#NUM!": a value that is not a number, or a result out of range.
 */
public class InvalidReferenceException extends InvalidException {

  public InvalidReferenceException() {
    super("#NUM!");
  }
}
