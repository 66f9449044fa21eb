/*
 * Unchecked exception carrying nothing beyond what RuntimeException gives it.
 */
package unnamed;

public class DialogException2 extends RuntimeException {
}
