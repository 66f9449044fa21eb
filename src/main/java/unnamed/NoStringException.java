package unnamed;

/**
 * Formula error shown as "#VALUE!": an operand of the wrong kind.
 */
public class NoStringException extends InvalidException {

  public NoStringException() {
    super("#VALUE!");
  }
}
