package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in SearchCriteriaFrame.
 */
public class SearchFailure extends RuntimeException {
}
