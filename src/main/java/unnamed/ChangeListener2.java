package unnamed;

/**
 * Defines the interface for an object reference change listener.
 */
public interface ChangeListener2 {

    /**
     * Notifies a listener of a binding change.
     *
     * @param binding The binding that changed.
     */
    void handleChange(Binding binding);
}
