/*
 * Unchecked exception type with no message, cause or extra state.
 */
package unnamed;

public class FactoryException2 extends RuntimeException {

    public FactoryException2() {
    }

}
