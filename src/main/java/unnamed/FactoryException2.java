package unnamed;

/**
 * Unchecked exception with no message. FindReplaceFactory.create catches it and throws an
 * IllegalArgumentException with it as the cause.
 */
public class FactoryException2 extends RuntimeException {

    public FactoryException2() {
    }

}
