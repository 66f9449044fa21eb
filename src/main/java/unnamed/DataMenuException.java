package unnamed;

/**
 * Generated exception for Budgeting type.
 */
@SuppressWarnings("serial")
public class DataMenuException extends RuntimeException {
}
