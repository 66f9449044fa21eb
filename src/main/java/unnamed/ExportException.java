/*
 * Checked exception carrying a message and a showDetails flag for whoever reports it. getMessage
 * returns the stored field, so the no-argument form reports its fixed default text; showDetails is
 * true unless the two-argument constructor sets it.
 */
package unnamed;

public class ExportException extends Exception {
    private String message = "An MMBExportException occurred";
    private boolean showDetails = true;

    public ExportException() {
    }

    public ExportException(String message) {
        super(message);
        this.message = message;
    }

    public ExportException(String message, boolean showDetails) {
        super(message);
        this.message = message;
        this.showDetails = showDetails;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public boolean getShowDetails() {
        return showDetails;
    }
}
