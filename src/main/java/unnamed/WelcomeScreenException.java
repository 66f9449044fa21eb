package unnamed;

/**
 * Generated exception for Budgeting type.
 */
@SuppressWarnings("serial")
public class WelcomeScreenException extends RuntimeException {
}
