package unnamed;

/**
 * Unchecked exception; GlobalGroupDialog catches it and returns without further work.
 */
public class DialogException4 extends RuntimeException {
}
