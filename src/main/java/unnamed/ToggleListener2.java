/*
 * Receives the enabled state chosen by a ToggleEvent action code.
 */
package unnamed;

public interface ToggleListener2 extends ChangeListener4 {
    void setEnabled(boolean value);
}
