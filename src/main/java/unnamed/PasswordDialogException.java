/*
 * Unchecked exception with no members; PasswordDialog's Ok and Cancel button listeners catch it.
 */
package unnamed;

public class PasswordDialogException extends RuntimeException{
}
