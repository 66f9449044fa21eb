/*
 * Unchecked exception that declares no fields, messages or constructors of its own.
 */
package unnamed;

public class ValidationException8 extends RuntimeException {

}
