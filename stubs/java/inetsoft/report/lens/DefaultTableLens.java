// Stand-in for the report library's inetsoft.report.lens.DefaultTableLens: a table of values
// held in the lens, with the formatting of AttributeTableLens; row 0 is a header row by default.
package inetsoft.report.lens;

import inetsoft.report.TableLens;

public class DefaultTableLens extends AttributeTableLens {
	private Object[][] data = new Object[0][0];
	private int headerRowCount = 1;

	public DefaultTableLens() {
	}

	public DefaultTableLens(int rows, int cols) {
		data = new Object[rows][cols];
	}

	public DefaultTableLens(Object[][] data) {
		setData(data);
	}

	/** Copies the values of a lens; its formatting shows through until set here. */
	public DefaultTableLens(TableLens table) {
		super(table);
		data = new Object[table.getRowCount()][table.getColCount()];
		for(int r = 0; r < data.length; r++) {
			for(int c = 0; c < data[r].length; c++) {
				data[r][c] = table.getObject(r, c);
			}
		}
		headerRowCount = table.getHeaderRowCount();
	}

	public void setData(Object[][] data) {
		this.data = data == null ? new Object[0][0] : data;
	}

	public void setObject(int r, int c, Object value) {
		data[r][c] = value;
	}

	public void setColHeader(int c, String header) {
		data[0][c] = header;
	}

	public void setHeaderRowCount(int count) {
		headerRowCount = count;
	}

	public int getHeaderRowCount() {
		return headerRowCount;
	}

	public int getRowCount() {
		return data.length;
	}

	public int getColCount() {
		return data.length == 0 ? 0 : data[0].length;
	}

	public Object getObject(int r, int c) {
		return r < data.length && c < data[r].length ? data[r][c] : null;
	}
}
