/*
 * Unchecked exception type with no added state or constructors.
 */
package unnamed;

public class ValueException3 extends RuntimeException {

}
