/*
 * Unchecked exception with no members; ButtonBarPanel's button setters catch it.
 */
package unnamed;

public class ButtonBarException extends RuntimeException{

}
