package unnamed;

/**
 * Runtime exception caught by the help action<BR>
 * of the date format panel.
 */
public class HelpException extends RuntimeException {
    /**
     * Unchecked, so the date help action can throw it undeclared.
     */
    public HelpException() {
        super();
    }
}
