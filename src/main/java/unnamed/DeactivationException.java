/*
 * Unchecked exception with no members, caught in DeactivationDialog's listeners and helpers.
 */
package unnamed;

public class DeactivationException extends RuntimeException {
}
