package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in StringTableSorter.
 */
public class SortException extends RuntimeException {
}
