/*
 * Unchecked exception that AbstractValue's static initializer catches and rethrows unchanged.
 */
package unnamed;

public class StaticInitException extends RuntimeException {
}
