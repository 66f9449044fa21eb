package unnamed;

/**
 * Unchecked; thrown with a message when a worksheet name is not allowed or already used.
 */
public class InvalidSheetNameException extends RuntimeException {

  public InvalidSheetNameException(String message) {
    super(message);
  }
}
