/*
 * Unchecked exception created without arguments, carrying no message or cause.
 */
package unnamed;

public class RenderException4 extends RuntimeException {
    public RenderException4(){
        super();
    }
}
