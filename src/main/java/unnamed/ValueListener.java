/*
 * Callback that EventBus calls with each ValueEvent posted to its subscribers.
 */
package unnamed;

public interface ValueListener {

	public void onValueChanged(ValueEvent event);

}
