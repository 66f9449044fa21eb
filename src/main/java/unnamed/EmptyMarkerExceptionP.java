package unnamed;

/**
 * Unchecked exception with no added state. SetTableSheetBuilder.build catches it and returns null.
 */
public class EmptyMarkerExceptionP extends RuntimeException {
}
