package unnamed;

import java.awt.Component;
import java.io.Serializable;

/**
 * The Swing component bound to a spreadsheet cell, the listener attached to it, and the cell's
 * alignment and layout flags.
 */
public class CellView implements Cloneable, Serializable {

	public int flags;

	public transient Component component;

	public transient SpreadsheetCell.CellListener listener;

	public CellView() {
	}

	/**
	 * Shallow: the copy shares the component and listener.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Drops the component and its listener; the flags stay.
	 */
	public void release() {
		component = null;
		listener = null;
	}
}
