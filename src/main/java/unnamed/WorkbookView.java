package unnamed;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * How a WorkBook shows its sheets: in desktop frames, in tabs, or not at all. WorkBook keeps one
 * and reaches its sheets only through these methods.
 */
public abstract class WorkbookView {

	public abstract JComponent getView();

	public abstract void insertSheet(SpreadsheetPanel panel, String title, int index);

	public abstract void closeSheet(int index);

	public abstract void removeSheetByName(String title);

	public abstract int getSheetCount();

	public abstract void renameSheet(int index, String title);

	public abstract String getSheetName(int index);

	public abstract int getSheetIndex(String title);

	public abstract void selectSheet(int index);

	public abstract void selectSheet(String title);

	public abstract int getActiveIndex();

	public abstract SpreadsheetPanel getActiveSheet();

	public abstract SpreadsheetPanel getSheet(String title);

	public abstract SpreadsheetPanel getSheet(int index);

	public abstract void tileFrames();

	public SpreadsheetPanel create(WorkBook workBook, int type, int rows, int columns) {
		return new SpreadsheetPanel(workBook, type, rows, columns);
	}

	/**
	 * Closes every sheet, last first.
	 */
	public void clear() {
		for (int i = getSheetCount() - 1; i >= 0; i--) {
			closeSheet(i);
		}
	}

	public void release() {
		clear();
	}

	/**
	 * Finds the sheet held by the component (the sheet itself or the frame around it) and, when
	 * release is true, releases it.
	 */
	protected void detachComponent(Component component, boolean release) {
		SpreadsheetPanel panel = null;
		if (component instanceof SpreadsheetPanel) {
			panel = (SpreadsheetPanel) component;
		} else if (component instanceof JInternalFrame) {
			Component[] children = ((JInternalFrame) component).getContentPane().getComponents();
			for (int i = 0; i < children.length && panel == null; i++) {
				if (children[i] instanceof SpreadsheetPanel)
					panel = (SpreadsheetPanel) children[i];
			}
		}
		if (panel != null && release) {
			panel.release();
		}
	}
}
