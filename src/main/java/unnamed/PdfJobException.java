/*
 * Unchecked exception with no members; PdfProgressTask.update catches it around starting its
 * worker.
 */
package unnamed;

public class PdfJobException  extends RuntimeException{

}
