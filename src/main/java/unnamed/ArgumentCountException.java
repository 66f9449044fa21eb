package unnamed;

/**
 * Formula error shown as "#NAME?": a wrong number of arguments, or a formula that cannot be parsed
 * at the given position.
 */
public class ArgumentCountException extends InvalidException {

  public ArgumentCountException() {
    super("#NAME?");
  }

  public ArgumentCountException(int position) {
    super("#NAME? at " + position);
  }
}
