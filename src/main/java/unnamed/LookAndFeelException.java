/*
 * Unchecked exception declaring no members, built with the implicit constructor.
 */
package unnamed;

public class LookAndFeelException extends RuntimeException {
}
