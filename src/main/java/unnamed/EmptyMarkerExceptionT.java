package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in PageSetupSheetBuilder.
 */
public class EmptyMarkerExceptionT extends RuntimeException {
}
