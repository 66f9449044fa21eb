package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ListenerRegistry.
 */
public class RegistryException3 extends RuntimeException {
}
