package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ExportBudgetFrame.
 */
public class ExportRuntimeException3 extends RuntimeException {
}
