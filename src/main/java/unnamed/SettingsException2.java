package unnamed;

/**
 * Unchecked; BudgetSettings methods catch it and return null, false or nothing.
 */
public class SettingsException2 extends RuntimeException {
    
    /**
     * Creates a new instance of <code>SettingsException2</code> without detail message.
     */
    public SettingsException2() {
    }
    
}
