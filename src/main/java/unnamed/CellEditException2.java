package unnamed;

/**
 * Unused error holder for cell edits
 */
public class CellEditException2 extends RuntimeException {

}
