package unnamed;

/**
 * Unchecked error holder
 */
public class AccountEditException extends RuntimeException {

}
