/*
 * Carries a value and a flag, both fixed at construction; EventBus posts these to listeners.
 */
package unnamed;

public class ValueEvent {

	private Object value;
	private boolean flagged;

	public ValueEvent(Object value, boolean flag) {
		this.value = value;
		this.flagged = flag;
	}

	public Object getValue() {
		return value;
	}

	public boolean isFlagged() {
		return flagged;
	}

}
