package unnamed;

/**
 * Account that also carries a text value, which clearText sets back to null.
 */
public class ResettableText extends Account {
    public String text = null;  
    // Text content that can be reset

    public void clearText() {
        try {
            this.text = null;  
            // Clear/reset the text content
        } catch (ResetSignal e) {
        }
    }
}
