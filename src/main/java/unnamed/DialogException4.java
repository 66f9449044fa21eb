/*
 * Unchecked exception that NameDescriptionDialog2 catches and ignores in its setters, reset and
 * document.
 */
package unnamed;

public class DialogException4 extends RuntimeException {
}
