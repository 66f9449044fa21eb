package unnamed;

/**
 * Unchecked exception carrying no state, built with the default constructor.
 * Unchecked, so callers may catch it without declaring it. It carries no message.
 */
public class SettingsException extends RuntimeException {

    public SettingsException() {
    }

}
