/*
 * Unchecked exception declaring no fields or constructors of its own.
 */
package unnamed;

public class ModelEditException  extends RuntimeException {
}
