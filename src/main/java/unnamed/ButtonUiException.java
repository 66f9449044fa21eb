package unnamed;

/**
 * Error holder for the TriStateButton class
 */
public class ButtonUiException extends RuntimeException {

}
