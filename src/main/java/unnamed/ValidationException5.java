/*
 * Unchecked exception that declares only a no-argument constructor and carries no message.
 */
package unnamed;

public class ValidationException5 extends RuntimeException {

    public ValidationException5() {
    }
}
