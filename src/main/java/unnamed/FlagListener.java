/*
 * Receives the single boolean that FlagEvent sends for its one action.
 */
package unnamed;

public interface FlagListener extends ModelEventListener {
    void setFlag(boolean value);
}
