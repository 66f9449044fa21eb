package unnamed;

/**
 * Unchecked exception with no message or cause; only its type carries meaning.
 */
public class SheetException extends RuntimeException {
    public SheetException() {
        super();
    }
}
