/*
 * Unchecked exception with no members; PdfFileChooser.approveSelection catches it around its
 * checks.
 */
package unnamed;

public class ApproveSelectionException extends RuntimeException{

}
