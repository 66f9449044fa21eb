package unnamed;

import java.util.EventListener;

/**
 * A listener interface for handling CellChangeEvents.
 */
public interface CellChangeListener extends EventListener {
	/**
	 * Is called when the cell's value is changing.
	 * 
	 * @param event
	 *            the cell and the table
	 */
	public abstract void onCellChanging(CellChangeEvent2 event);

	/**
	 * Is called when the cell's value has changed.
	 * 
	 * @param event
	 *            the cell and the table
	 */
	public abstract void onCellChanged(CellChangeEvent2 event);

}
