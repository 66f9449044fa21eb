/*
 * Unchecked exception that SetLineItemData catches and ignores while it parses and writes XML.
 */
package unnamed;

public class QuietException extends RuntimeException {

}
