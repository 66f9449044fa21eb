package unnamed;

/**
 * Unchecked, so throwing methods need not declare it.
 */
public class FormatException2 extends RuntimeException {
    
    /**
     * Creates a new instance of <code>FormatException2</code> without detail message.
     */
    public FormatException2() {
    }
    
}
