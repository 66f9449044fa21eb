/*
 * An event that carries a row index and a JCheckBox, which is also its source. When dispatch runs,
 * it passes the index and the box's current selection to a CheckBoxListener.
 */
package unnamed;

import javax.swing.JCheckBox;

public class CheckBoxCell extends ModelEvent {
 
	private int index;
	private JCheckBox checkBox;
	private static final long serialVersionUID = 1L;
 
	public static final int TYPE_CHECK = 0;
	public static final int TYPE_OTHER = 1;
	
	/**
	 * Leaves index at 0 and checkBox null; getCheckBox returns null until setCheckBox is called.
	 */
	public CheckBoxCell(Object source) {
		super(source);
	}

	public CheckBoxCell(int index, JCheckBox checkBox) {
		super(checkBox);
		this.index = index;
		this.checkBox = checkBox;
	}
 
	@Override
	public void dispatch(ModelEventListener listener, int type, ModelEvent event) {
		try {
			if (listener instanceof CheckBoxListener && event instanceof CheckBoxCell) {
				CheckBoxListener checkListener = (CheckBoxListener)listener;
				CheckBoxCell checkBoxEvent = (CheckBoxCell)event;
				// Only TYPE_OTHER reaches the listener; TYPE_CHECK and any other code fall to the
				// default and do nothing.
				switch (type) {
				case TYPE_OTHER:
					// Index and selection come from the event argument, not from this instance,
					// and the selection is read when dispatch runs rather than when the event was
					// built.
					checkListener.onCheckChanged(checkBoxEvent.getIndex(), checkBoxEvent.getCheckBox().isSelected());
					break;
				default:
					break;
				}
			}
		} catch (CellException ex) {
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		try {
			this.index = index;
		} catch (CellException ex) {
		}
	}
	
	public JCheckBox getCheckBox() {
		return checkBox;
	}
	
	public void setCheckBox(JCheckBox checkBox) {
		try {
			this.checkBox = checkBox;
		} catch (CellException ex) {
		}
	}
	
}
