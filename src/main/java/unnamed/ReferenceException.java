package unnamed;

/**
 * Formula error shown as "#REF!": a reference to a sheet or cell that does not exist.
 */
public class ReferenceException extends InvalidException {

  public ReferenceException() {
    super("#REF!");
  }
}
