/*
 * Unchecked exception with only a no-argument constructor, carrying no message or cause.
 */
package unnamed;

public class DocumentException2 extends RuntimeException {

    public DocumentException2() {
    }

}
