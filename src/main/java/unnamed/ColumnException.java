/*
 * Unchecked exception with no message or cause, built only without arguments.
 */
package unnamed;

public class ColumnException extends RuntimeException {
    public ColumnException(){
        super();
    }
}
