/*
 * Callback interface notified with an object index through one method.
 */
package unnamed;

public interface Listener {

    void onIndex(int objectIndex);
}
