package unnamed;

/**
 * Unchecked error holder
 */
public class MenuItemException extends RuntimeException {

}
