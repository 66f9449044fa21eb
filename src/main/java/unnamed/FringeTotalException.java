package unnamed;

/**
 * Unchecked error holder
 */
public class FringeTotalException extends RuntimeException {

}
