package unnamed;

/**
 * Unchecked; thrown with a message when a workbook or sheet method gets an argument out of range.
 */
public class InvalidArgumentException extends RuntimeException {

  public InvalidArgumentException(String message) {
    super(message);
  }
}
