/*
 * Receives the on/off state that ToggleEvent derives from its action code.
 */
package unnamed;

public interface ToggleEventListener extends ModelEventListener {
    void setEnabled(boolean value);
}
