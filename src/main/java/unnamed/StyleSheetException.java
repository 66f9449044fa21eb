/*
 * Unchecked exception with no message; getSheet in StyleSheetBuilder returns null when it is
 * raised.
 */
package unnamed;

public class StyleSheetException extends RuntimeException {

    public StyleSheetException() {
    }
}
