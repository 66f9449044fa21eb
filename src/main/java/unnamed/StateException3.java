/*
 * Unchecked exception type whose only constructor is the implicit default one.
 */
package unnamed;

public class StateException3 extends RuntimeException {
}
