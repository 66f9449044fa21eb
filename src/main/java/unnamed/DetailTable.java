/*
 * Copies a run of rows from another report table into its own cell grid, after a copy of that
 * table's header row, and forwards most other queries to the source table. The constructor stores
 * the start row and span, then fills the grid at once. While filling, currentRow moves through the
 * source, so after construction it points at the last source row copied. collectRows later sorts
 * the copied category and account rows into two lists, each entry paired with the indent code
 * given at construction.
 */
package unnamed;

import inetsoft.report.lens.DefaultTableLens;

import java.util.ArrayList;
import java.util.List;

/**
 * A slice of rows taken from another report table
 */
public class DetailTable extends ReportBase {
	
	/**
	* The first row of the detail in the table
	*/
	private int firstRow;
	
	private int currentRow;
	
	/**
	* Holder of the original view of the table
	*/
	private ReportBase source;
	
	/**
	* Number of rows to take from the original table
	*/
	private int rowSpan;
	
	/**
	 * Code attached to every collected cell value
	 */
	private short indentCode;
	
	/**
	 * Name of the line item the first row belongs to
	 */
	private String label;
	
	private int level;
	
	/**
	 * Pairs a cell's text with the indent code of the table it came from.
	 */
	public class CellValue {
		
		public String text;
		public short code;
		
		public CellValue(String text, short code) {
			this.text = text;
			this.code = code;
		}
	}
	
	public DetailTable(ReportBase source, int firstRow, int rowSpan, short indentStart, int level) {
		
		super(source.getSettings(), level);
		this.firstRow = firstRow;
		this.currentRow = firstRow;
		this.source = source;
		this.rowSpan = rowSpan;
		this.indentCode = indentStart;
		this.level = level;
		
		fillRows();
	}
	
	/**
	 * True when rowSpan rows starting at currentRow run past the source's last row, e.g.
	 * currentRow 8, span 4 and 10 source rows give 11 > 9.
	 */
	private final boolean spansBeyondEnd() {
		return currentRow + (rowSpan -1) > (source.getRowCount() - 1);
	}
	
	@SuppressWarnings("rawtypes")
	private final void loadLabel() {
		
		if (this.source.hasLineItem(firstRow)) {
		
			// The category and line-item indexes both come from the source for firstRow, and the
			// item is cast to Account, so the list must hold Account objects.
			ArrayList categories = this.reportData.getCategories().get(this.source.getCategoryIndex(this.firstRow)).getLineItems();
			if (categories != null) {
				this.label = (((Account) categories.get(this.source.getLineItemIndex(this.firstRow))).getName());
			}
		}
	}
	
	private final void allocateCells() {
		
		if (spansBeyondEnd()) {
			cells = new Object[source.getRowCount() + 1 - this.currentRow][source.getColumnCount()]; 
		}
		else {
			cells = new Object[rowSpan][source.getColumnCount()];
		}
	}
	
	@SuppressWarnings ({"rawtypes", "unchecked"})
	@Override public void fillRows() {
		
		try {
			allocateCells();
			
			// This local list shadows the field of the same name, so the source table is reached
			// only through this.source below.
			ArrayList source = new ArrayList();
			
			source.add(this.source.getHeaderList().toArray());
			this.setRowType(this.source.getRowType(0));
			this.loadLabel();
			
			// Row 0 already holds the header, so at most rowSpan - 1 source rows are copied; with
			// firstRow 5, span 4 and 20 source rows, rows 5 to 7 are copied and currentRow ends at
			// 7.
			for (int i = 1; i < rowSpan; i++) {
			
				Object[] row = new Object[this.source.getColumnCount()];
				
				for (int k = 0; k < this.source.getColumnCount(); k++) {
					row[k] = this.source.getCell(currentRow, k);
				}
				source.add(row);
				this.setRowType(this.source.getRowType(currentRow));
				this.setRowColor(this.getRowIndex() - 1, this.source.getRowColor(currentRow));
				
				// stop the slice at a subtotal or total row, depending on the break mode
				if (this.source.getTableType() == ReportConstants.modeThird) {
					
					// Stopping here skips the increment below, so currentRow stays on the subtotal
					// or total row that ended the slice.
					if (this.getBreakMode() == 1) {
						if (this.source.getRowType(currentRow) == ReportConstants.rowTypeSubtotal) {
							i = rowSpan;
							continue;
						}
					}
					else if (this.getBreakMode() == 2 && this.source.getRowType(currentRow) == ReportConstants.markerTotal) {
						i = rowSpan;
						continue;
					}
				}
				
				currentRow++;
				
				// Past the source end the loop stops and the cursor steps back onto the last
				// source row; on the final pass it also steps back, so it ends on the last row
				// copied.
				if (currentRow > (this.source.getRowCount() -1)) {
					i = rowSpan;
					currentRow--;
				}
				else if (i == rowSpan - 1) {
					currentRow--;
				}
				
			}
			
			// The grid is resized to the header plus the copied rows, so toArray fills it in place
			// because it has exactly as many slots as the list.
			cells = new Object[source.size()][this.source.getColumnCount()];
			source.toArray(this.cells);
		}
		
		catch (TableLensException2 tle) {
			
		}		
	}// END FILL ROWS

	@SuppressWarnings({"rawtypes", "unchecked"})
	public void collectRows(List rows, List notRows) {
		
		try {
			
			// Row 0 is the header. Only markerAccount and markerCategory rows are kept, each with the same
			// indentCode, and column 0 must be a String or null.
			for (int i = 1; i < this.getRowCount(); i++) {
				
				// Account rows go to notRows and category rows go to rows.
				if (this.getRowType(i) == ReportConstants.markerAccount) {
					notRows.add(new CellValue((String) this.getCell(i, 0), this.getIndentCode()));
				}
				else if (this.getRowType(i) == ReportConstants.markerCategory) {
					rows.add(new CellValue((String) this.getCell(i, 0), this.getIndentCode()));
				}				
			}		
		}
		
		catch (TableLensException2 tle) {}
	}
	
	/**
	 * Lens formatting, refresh, emptiness and the column getters below all come from the source
	 * table, not from the copied slice; on TableLensException2 the getters return null, false or 0
	 * instead.
	 */
	@Override public void applyLens(DefaultTableLens lens) {
		
		try {
			source.applyLens(lens);
		}
		catch (TableLensException2 tle) {}
	}
	
	@Override public void refresh() {
		
		try {
			source.refresh();
		}
		catch (TableLensException2 tle) {}
	}
	
	@Override public boolean isEmpty() {
		
		try {
			return source.isEmpty();
		}
		catch (TableLensException2 tle) {}
		return false;
			
	}
	
	@Override public int getIndentStart() {return -1;}
	@Override public int getIndentEnd() {return -1;}
	@Override public int getDepthMin() {return -1;}
	@Override public int getDepthMax() {return -1;}
	
	private final short getIndentCode() {return this.indentCode;}
	
	public int getFirstRow() {return this.firstRow;}
	
	public int getCurrentRow() {return this.currentRow;}
	
	@Override public String getHeading() {
		
		try {
			return this.source.getHeading();
		}
		catch (TableLensException2 tle) {
			return null;
		}
	}
	
	@Override public int getTableType() {
		
		try {
			return this.source.getTableType();
		}
		
		catch (TableLensException2 tle) {}
		
		return 0;
	}
	
	public String getLabel() {return this.label;}
	
	
	@Override public int getSpanColumn() {
	
		try {
			return this.source.getSpanColumn();
		}
	
		catch (TableLensException2 tle) {
		
		}
		return 0;
	}
	
	@Override public int getAmountColumn() {
	
		try {
			return this.source.getAmountColumn(); 
		}
	
		catch (TableLensException2 tle) {}
		return 0;		
	}
	
	@Override public int getDescriptionColumn() {
	
		try {
			return this.source.getDescriptionColumn();
		}
	
		catch (TableLensException2 tle) {}
		return 0;
	}	
}
