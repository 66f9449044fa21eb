package unnamed;

/**
 * Unchecked exception; its type carries the meaning, and an optional message says what was wrong.
 */
public class SheetException extends RuntimeException {
    public SheetException() {
        super();
    }

    public SheetException(String message) {
        super(message);
    }
}
