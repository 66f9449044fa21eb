/*
 * Unchecked exception with no message or cause and only a no-argument constructor.
 */
package unnamed;

public class FringeException3 extends RuntimeException {
    public FringeException3() {
        super();
    }
}
