package unnamed;

/**
 * Unchecked exception carrying no state, built with the default constructor.
 */
public class SettingsException extends RuntimeException {
}
