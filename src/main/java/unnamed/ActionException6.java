/*
 * Unchecked exception type that the Options menu catches and ignores.
 */
package unnamed;

public class ActionException6 extends RuntimeException {

}
