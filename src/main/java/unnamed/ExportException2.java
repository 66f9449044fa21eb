package unnamed;

/**
 * Unchecked, so throwing methods need not declare it.
 */
public class ExportException2 extends RuntimeException {
    
    /**
     * Creates a new instance of <code>ExportException2</code> without detail message.
     */
    public ExportException2() {
    }
    
}
