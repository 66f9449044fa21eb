package unnamed;

/**
 * Error holder for the UnitItem class
 */
public class UnitItemException extends RuntimeException {

}
