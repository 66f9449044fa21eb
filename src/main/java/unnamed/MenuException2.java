package unnamed;

/**
 * Unchecked error holder
 */
public class MenuException2 extends RuntimeException {

}
