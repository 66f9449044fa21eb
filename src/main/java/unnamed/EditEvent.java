package unnamed;

import java.util.EventObject;

/**
 * A column of a sheet was resized; the width is the one it had before.
 */
public class EditEvent extends EventObject {

	public int column;
	public int width;

	public EditEvent(SpreadsheetPanel source, int column, int width) {
		super(source);
		this.column = column;
		this.width = width;
	}

	public int getColumn() {
		return column;
	}

	public int getWidth() {
		return width;
	}
}
