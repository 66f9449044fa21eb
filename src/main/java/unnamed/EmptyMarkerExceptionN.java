package unnamed;

/**
 * Unchecked exception with no added state. ReportGenerationTask.update catches it.
 */
public class EmptyMarkerExceptionN extends RuntimeException {
}
