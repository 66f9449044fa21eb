/*
 * Unchecked marker exception caught in ValueEvaluatorFactory's static initializer, wrap and total.
 */
package unnamed;

public class FactoryException extends RuntimeException {
}
