package unnamed;

/**
 * Defines the interface for an event listener that responds to changes in some object.
 */
public interface DependencyHandler {
    /**
     * Indicates what keys a changed value appears in.
     *
     * @param keys  The entry keys of the registry.
     * @param value The reference of the changed object.
     */
    void handleAffected(Object[] keys, DefinedName value);
}
