/*
 * Unchecked exception with no members of its own; LineItemNameDialog's OK and Cancel handlers
 * catch and ignore it.
 */
package unnamed;

public class DialogSubmitException extends RuntimeException {    
}
