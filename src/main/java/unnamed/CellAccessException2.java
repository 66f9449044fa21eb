package unnamed;

/**
 * An unchecked exception caught by the accessors of CellChangeEvent2.
 */
public class CellAccessException2 extends RuntimeException {
}
