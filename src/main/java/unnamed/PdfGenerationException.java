/*
 * Unchecked exception with no fields, methods or constructors of its own.
 */
package unnamed;

public class PdfGenerationException extends RuntimeException{

}
