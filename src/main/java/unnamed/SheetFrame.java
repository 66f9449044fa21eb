/*
 * Hosts one spreadsheet in an internal frame with a report toolbar, a formula bar and cell
 * listeners, and turns the sheet into printable tables. The frame keeps a registry entry per cell,
 * keyed "row,col", listing the defined names its formula uses. It rebuilds these entries on show
 * and after row changes, and updates one entry on each edit. As the registry's handler it
 * reformats cells in handleAffected. The toolbar's prepareReport must run before print, preview or
 * PDF export: it fills the shared styleSheet from the print area or the whole sheet and stores the
 * row count they receive.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import inetsoft.report.Margin;
import inetsoft.report.StyleSheet;
import inetsoft.report.lens.DefaultTableLens;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Registers itself with the sheet's name registry in initialize, so registry changes come back
 * through handleAffected with "row,col" cell keys.
 */
public class SheetFrame extends BudgetSheetFrame implements DependencyHandler {
	
	/**
	 * Builds its buttons in the constructor and keeps the row count from the last prepareReport,
	 * which the print, preview and PDF actions pass on.
	 */
	class Toolbar extends ReportToolBar {
		private JButton printAreaButton, clearAreaButton;
		private AbstractAction setAreaAction, clearAreaAction;
		private JTextField printAreaField;
		/**
		 * Stays 0 until prepareReport first runs, then holds the row count returned by
		 * addRangeTable or addSheetTable.
		 */
		private int addedRows = 0;
		
		public Toolbar(SpreadsheetPanel sheet, int type) {
			super(sheet, type);
			
			add(getPrintButton());
			
			add(getPreviewButton());
			
			// On Mac, isMac() leaves out the PDF button, so only print and preview are shown.
			if (EPBudgeting.isMac() == false)
				add(getPdfButton());
			
			// Opens the note dialog for the current sheet; a BudgetException is swallowed, so a
			// failure closes nothing and shows nothing.
			AbstractAction noteAction = new AbstractAction("WorkSheet Note", new ImageIcon(EPUI.getImage("common/redtack16.png").getScaledInstance(16, 16, Image.SCALE_SMOOTH))) {
					@Override
					public void actionPerformed(ActionEvent se) {
						try {
							NoteDialog.showNoteFor(SheetFrame.this.getSheet());
						} catch (BudgetException e) {
						}
					}
				};
			
			addSeparator();
			JButton noteButton = add(noteAction);
			addSeparator();
			
			noteButton.setToolTipText("WorkSheet Note");
			BudgetMenuBar.enableUnlessViewOnly(noteButton);

			// Passes justification code 2 for left, 0 for centre and 4 for right to setRangeKind.
			// ReportHeaderFooter.convertAlignment later reads these same kinds when printing.
			// After each change the cache is marked modified.
			JButton leftButton = add(new AbstractAction("Left", new ImageIcon(EPUI.getImage("common/leftjustify16.png"))) {
					@Override
					public void actionPerformed(ActionEvent se) {
						try {
							SheetFrame.justifyCells(SheetFrame.this.getSheet(), 2);
							BudgetAppState.getInstance().getStatusBar().registry.getCache().setModified(true);
						} catch (BudgetException e) {
						}
					}
				});
			leftButton.setToolTipText("Left Justify");
			
			JButton centerButton = add(new AbstractAction("Center", new ImageIcon(EPUI.getImage("common/centerjustify16.png"))) {
					@Override
					public void actionPerformed(ActionEvent se) {
						try {
							SheetFrame.justifyCells(SheetFrame.this.getSheet(), 0);
							BudgetAppState.getInstance().getStatusBar().registry.getCache().setModified(true);
						} catch (BudgetException e) {
						}
					}
				});
			centerButton.setToolTipText("Center Justify");
			
			JButton rightButton = add(new AbstractAction("Right", new ImageIcon(EPUI.getImage("common/rightjustify16.png"))) {
					@Override
					public void actionPerformed(ActionEvent se) {
						try {
							SheetFrame.justifyCells(SheetFrame.this.getSheet(), 4);
							BudgetAppState.getInstance().getStatusBar().registry.getCache().setModified(true);
						} catch (BudgetException e) {
						}
					}
				});
			rightButton.setToolTipText("Right Justify");

			AbstractAction autoSumAction = new AbstractAction("", new ImageIcon(EPUI.getImage("common/autosum16.png"))) {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// Works only when a cell is selected, and places the sum at that cell's
						// row and column.
						CellReference2 cellReference = SheetFrame.this.sheet.getSelection();
						
						if (cellReference != null)
							SheetFrame.this.sheet.insertSumAt(cellReference.getRow(), cellReference.getColumn());
					}
				};

			addSeparator();
			JButton autoSumButton = add(autoSumAction);
			addSeparator();
			autoSumButton.setToolTipText("Auto Sum");
			// The grid keeps the focus, so the editor insertSumAt opens keeps its sum.
			autoSumButton.setFocusable(false);
			BudgetMenuBar.enableUnlessViewOnly(autoSumButton);
						
			// addButton and deleteButton come from ReportToolBar, and the row insert and delete
			// handlers are attached to them here.
			addButton.addActionListener(new InsertRowAction());
			deleteButton.addActionListener(new DeleteRowAction());
			
			setAreaAction = new AbstractAction("Set Print Area", new ImageIcon(EPUI.getImage("common/printarea16.png"))) {
					@Override
					public void actionPerformed(ActionEvent se) {
						// Acts only on a SINGLE_RANGE selection, so a single cell or several
						// ranges leave the print area as it is.
						CellRange2[] ranges = SheetFrame.this.sheet.getSelectedRows();
						
						if (getPrintAreaType(SheetFrame.this, ranges) == SINGLE_RANGE) { 
							int startrow = ranges[0].getStart().getRow();
							int startcol = ranges[0].getStart().getColumn();
							int endrow = ranges[0].getEnd().getRow();
							int endcol = ranges[0].getEnd().getColumn();
							// The stored area is {startRow, startCol, endRow, endCol}. The cache
							// is marked modified when there is no area or any bound differs. With
							// area {0,0,9,3} and the same selection, the method returns early
							// without touching the field or the sheet.
							int[] area = SheetFrame.this.sheet.getPrintArea();
							if (area == null){
								BudgetAppState.getInstance().getStatusBar().registry.getCache().setModified(true);
							} else {
							 if (startrow != area[0] || startcol != area[1] || endrow != area[2] || endcol != area[3])
								BudgetAppState.getInstance().getStatusBar().registry.getCache().setModified(true);
							 else
								 return;
							}
							// The field is set before the sheet's area. The text holds the column
							// names and one-based rows, so rows 0 to 9 show as 1 and 10.
							printAreaField.setText(formatArea(Toolbar.this, startrow, startcol, endrow, endcol));
							SheetFrame.this.sheet.setPrintArea(startrow, startcol, endrow, endcol);
						}
					}
				};
			printAreaButton = add(setAreaAction);
			printAreaButton.setToolTipText("Set Print Area");
					
			clearAreaAction = new AbstractAction("Clear Print Area", new ImageIcon(EPUI.getImage("common/refresh16.png"))) {
					@Override
					public void actionPerformed(ActionEvent se) {
						// The field and the sheet's area are cleared together; a BudgetException
						// from clearPrintArea is swallowed after the field is already empty.
						try {
							printAreaField.setText("");
							SheetFrame.this.sheet.clearPrintArea();
						} catch (BudgetException e) {
						}
					}
				};
			clearAreaButton = add(clearAreaAction);
			clearAreaButton.setToolTipText("Clear Print Area");
			
			add(new JLabel("Print Area : "));
			// A read-only, seven-column field that shows an area already set on the sheet when the
			// toolbar is built.
			printAreaField = new JTextField(7);
			printAreaField.setEditable(false);
			printAreaField.setVisible(true);
			int[] area = SheetFrame.this.sheet.getPrintArea();
			if (area != null)
				printAreaField.setText(formatPrintArea(area[0], area[1], area[2], area[3]));
			add(printAreaField);
			
			JLabel note = new JLabel("   Note: Global names take precedence over cell references on calculation.");
			note.setFont(note.getFont().deriveFont(10f));
			add(note);
			
			// Each toolbar button below gets a ButtonHoverListener and has its border turned off.
			if (addButton != null) {
				addButton.addMouseListener(new ButtonHoverListener());
				addButton.setBorderPainted(false);
			}
			
			if (deleteButton != null) {
				deleteButton.addMouseListener(new ButtonHoverListener());
				deleteButton.setBorderPainted(false);
			}
			
			if (noteButton != null) {
				noteButton.addMouseListener(new ButtonHoverListener());
				noteButton.setBorderPainted(false);
			}
			
			if (leftButton != null) {
				leftButton.addMouseListener(new ButtonHoverListener());
				leftButton.setBorderPainted(false);
			}
			
			if (centerButton != null) {
				centerButton.addMouseListener(new ButtonHoverListener());
				centerButton.setBorderPainted(false);
			}
			
			if (rightButton != null) {
				rightButton.addMouseListener(new ButtonHoverListener());
				rightButton.setBorderPainted(false);
			}
			
			if (autoSumButton != null) {
				autoSumButton.addMouseListener(new ButtonHoverListener());
				autoSumButton.setBorderPainted(false);
			}
			
			if (printAreaButton != null) {
				printAreaButton.addMouseListener(new ButtonHoverListener());
				printAreaButton.setBorderPainted(false);
			}
			
			if (clearAreaButton != null) {
				clearAreaButton.addMouseListener(new ButtonHoverListener());
				clearAreaButton.setBorderPainted(false);
			}
		}

		@Override
		public void populateSheet(SpreadsheetPanel target, SheetTableLens tableLens) {
		}
		
		/**
		 * Gives the upper-cased frame title, or null if getUpperTitle hits a
		 * FormulaRuntimeException.
		 */
		@Override
		public String getReportTitle() {
			try {
				return getUpperTitle();
			} catch (FormulaRuntimeException e) {
				return null;
			}
		}
		
		@Override
		public BudgetAction createPrintModel() {
			try {
				// Builds the report and then prints on a separate PrintThread with the last row
				// count. When no style sheet exists it only logs, and only in verbose mode.
				return new ViewModeSensitiveAction("Print...", "common/print16.png") {
					@Override
					public void run() {

						if (prepareReport()) {
							if (styleSheet != null)
								new PrintThread(styleSheet, getAddedRows(Toolbar.this)).start();
							else {
								if (EPBudgeting.verbose)
									System.out.println("styleSheetReport = " + styleSheet);
							}
						}
					}
				};
			} catch (FormulaRuntimeException e) {
				return null;
			}
		}

		@Override
		public BudgetAction createPreviewModel() {
			try {
				return new BudgetAction("Print Preview", "common/printpreview16.png") {
					@Override
					public void run() {
						if (prepareReport()) {
		    				if (styleSheet != null) {
		    					try {
		    						// Exceptions from the preview dialog are printed, and focus
		    						// still goes back to the selected cell afterwards.
		    						new ReportPreviewDialog(getReportTitle(), styleSheet, SheetFrame.this.app.getMainFrame(), getAddedRows(Toolbar.this)).showPreview();
		    					} catch (Exception ex) {
		    						ex.printStackTrace();
		    					}
		    					
		    					refocusSelection(Toolbar.this);
		    				} else {
		    					if (EPBudgeting.verbose)
		    						System.out.println("styleSheetReport = " + styleSheet);
		    				}
						}
					}
				};
			} catch (FormulaRuntimeException e) {
				return null;
			}
		}
		
		@Override
		public BudgetAction createPdfModel() {
			try {
				return new ViewModeSensitiveAction("Save as PDF...", "common/pdf16.png") {
					@Override
					public void run() {
						if (prepareReport()) {
							if (styleSheet != null) {
								// Orientation values 0 and 2 pass width then height. Any other
								// value swaps them, so 8.5 by 11 paper is passed as 11 and 8.5.
								ReportPageSettings settings = BudgetAppState.getInstance().getStatusBar().registry.getCache().getPageSettings();
							    int orientation = settings.getOrientationValue(0);
							    
							    if (orientation == 0 || orientation == 2)
							    	PdfExporter.printPdf(null, styleSheet, settings.getPaperWidthInches(), settings.getPaperHeightInches(), getAddedRows(Toolbar.this));
							    else
							    	PdfExporter.printPdf(null, styleSheet, settings.getPaperHeightInches(), settings.getPaperWidthInches(), getAddedRows(Toolbar.this));
							    
							    refocusSelection(Toolbar.this);
							} else {
								if (EPBudgeting.verbose)
									System.out.println("styleSheetReport = " + styleSheet);
							}

						}
					}
				};
			} catch (FormulaRuntimeException e) {
				return null;
			}
		}
		
		/**
		 * Joins the sheet's column names and one-based row numbers: rows 0 to 4 in columns 1 to 2
		 * give the name of column 1 with 1, a colon, then the name of column 2 with 5.
		 */
		private final String formatPrintArea(int startrow, int startcol, int endrow, int endcol) {
			try {
				return SheetFrame.this.sheet.getColumnName(startcol) + (startrow + 1) + ":" + SheetFrame.this.sheet.getColumnName(endcol) + (endrow + 1);
			} catch (FormulaRuntimeException e) {
				return null;
			}
		}
		
		/**
		 * The selection is read before requestFocus and then selected again, so the same cell
		 * stays active once the grid has focus.
		 */
		private final void focusSelection() {
			try {
				CellReference2 ref = SheetFrame.this.sheet.getSelection();
				SheetFrame.this.sheet.requestFocus();
				SheetFrame.this.sheet.selectCell(ref.getRow(), ref.getColumn());
			} catch (FormulaRuntimeException e) {
			}
		}
		
		/**
		 * When page settings exist, a new StyleSheet is built from the header font, header and
		 * footer, alignment 1, table layout 3 and margins. Without settings the existing
		 * styleSheet is reused. The title is added before the table, and the method always returns
		 * true.
		 */
		public boolean prepareReport() {
			ReportPageSettings settings = SheetFrame.this.app.getStatusBar().registry.getCache().getPageSettings();
			
			if (settings != null) {
				styleSheet = new StyleSheet();
    			styleSheet.setCurrentFont(SheetFrame.this.app.getHeaderFont());
    			
    			ReportHeaderFooter.setupHeaderFooter(styleSheet, settings);
			
    			styleSheet.setCurrentAlignment(1);
    			styleSheet.setCurrentTableLayout(3);
    			styleSheet.setMargin(new Margin(settings.getTopMargin(), settings.getLeftMargin(),
    					settings.getBottomMargin(), settings.getRightMargin()));

			}
			
			int[] area = SheetFrame.this.sheet.getPrintArea();
			new PrintOptions();
			
			addTitleToSheet();
			
			// The count from the table builders replaces addedRows, so a later run does not add
			// to the last one. It is handed to printing, preview and PDF export.
			if (area != null)
				addedRows = addRangeTable(area, styleSheet, SheetFrame.this.sheet, SheetFrame.this.tabTitle, SheetFrame.this.sheet.isNoPrint());
			else
				addedRows = addSheetTable(SheetFrame.this.sheet, styleSheet, SheetFrame.this.tabTitle, SheetFrame.this.sheet.isNoPrint());
			
			return true;
		}	
		
		/**
		 * Prints on its own thread, so the action that starts it returns at once. printMode
		 * carries the toolbar's addedRows value.
		 */
		class PrintThread extends Thread {
			public StyleSheet report;
			public int printMode;
			
			public PrintThread(StyleSheet report, int printMode) {
				this.report = report;
				this.printMode = printMode;
			}

			@Override
			public void run() {
				try {
					// After printReport returns, focus goes back to the selected cell; a
					// BudgetException skips the refocus as well.
					ReportPreviewDialog.printReport(report, ReportPreviewDialog.MODE_SCREEN, null, null, null, printMode);
					
					refocusSelection(Toolbar.this);
				} catch (BudgetException e) {}
			}	
		}

		/**
		 * The static helpers below let the anonymous actions reach private Toolbar members through
		 * an explicit toolbar reference.
		 */
		public static String formatArea(Toolbar toolbar, int startrow, int startcol, int endrow, int endcol) {
			try {
				return toolbar.formatPrintArea(startrow, startcol, endrow, endcol);
			} catch (FormulaRuntimeException e) {
				return null;
			}
		}

		public static JTextField getAreaField(Toolbar toolbar) {
			return toolbar.printAreaField;
		}

		public static int getAddedRows(Toolbar toolbar) {
			return toolbar.addedRows;
		}

		public static void refocusSelection(Toolbar toolbar) {
			toolbar.focusSelection();
		}
	}
	
	/**
	 * Formula bar for the same sheet, placed below the toolbar in initialize.
	 */
	private FormulaBarPanel buttonPanel;
	private Toolbar toolbar;
	
	/**
	 * Return values of classifySelection; 0 means classification failed.
	 */
	public static final int SINGLE_CELL = 1,
							SINGLE_RANGE = 2,
							MULTI_RANGE = 3;
	
	/**
	 * Upper-cased identifiers seen in edited formulas; entries are added in onCellChanged and
	 * never removed here.
	 */
	private HashSet names = new HashSet();
	/**
	 * Registry entry fetched from the cache by sheetKey; it maps "row,col" keys to lists of
	 * defined names.
	 */
	private ChangeRegistry nameManager;
	private static LoggerManager.LoggerWrapper logger;

	static {
		try {
			// If getLogger throws, logger stays null.
			logger = LoggerManager.getInstance().getLogger(SheetFrame.class.getName());
		} catch (FormulaRuntimeException e) {
		}
	}
	
	public final String getUpperTitle() {
		try {
			return getTitle().toUpperCase();
		} catch (FormulaRuntimeException e) {
			return null;
		}
	}
		
	@Override
	public void handleAffected(Object[] keys, DefinedName name) {
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			String[] tags = key.split(",", 2);
			int row = new Integer(tags[0]).intValue(),
				col = new Integer(tags[1]).intValue();
			SpreadsheetPanel sheet = this.sheet != null ? this.sheet : (super.app.getFirstPanel().getSheet(sheetKey) != null ? super.app.getFirstPanel().getSheet(sheetKey) : null);
			String format = BudgetDataManager.getPattern(name.getName()) != null ? BudgetDataManager.getPattern(name.getName()) : BudgetUtil.buildPlainFormat(true, 8).toPattern();
			
			if (sheet != null) {
				sheet.getWorkBook().adjustUpdateDepth(false);
				sheet.setCellFormatted(row, col, format);
				sheet.getWorkBook().adjustUpdateDepth(true);
			}
		}
	}
	
	//methods to export a spreadsheet object to a StyleSheet table
	public static int addSheetTable(SpreadsheetPanel sheet, StyleSheet styleSheet, String tabTitle, boolean includeNote) {
		// Copies every cell into a report table and returns its row count plus the estimated note
		// rows.
		DefaultTableLens insideTable = new DefaultTableLens();
		Report cache = BudgetAppState.getInstance().getStatusBar().registry.getCache();
		
		boolean displayFormula = BudgetAppState.getInstance().getStatusBar().registry.getCache().getSettings().isGlobalDisplay();
		Object[][] data = new Object[sheet.getNbrRows()][sheet.getNbrColumns(false)];
		for (int row = 0; row < sheet.getNbrRows(); row++) {
			for (int col = 0; col < sheet.getNbrColumns(false); col++) {
				Object obj = null;
				String formula = sheet.getFormula(row, col);
				
				// With the global display setting on, formulas are printed. Otherwise a cell shows
				// its formula only when an identifier resolves to a defined name of depth 1, so
				// "=A*2" with name A at depth 1 prints as "=A*2". Any other cell prints its
				// display text.
				if (displayFormula)
					obj = formula;
				else {
					ArrayList ids = BudgetUtil.findIdentifiers(formula);
					
					int depth = 0;
					
					if (ids.size() > 0) {
						for (int i = 0; i < ids.size(); i++) {
							DefinedName name = cache.findDefinedName((String) ids.get(i));
							
							if (name != null && name.getDepth() == 1) {
								depth = 1;
								break;
							}
						}
					}
					
					if (depth == 1)
						obj = formula;
					else
						obj = sheet.getDisplayText(row, col);
				}
				
				data[row][col] = obj;
			}
		}
		insideTable.setData(data);
		insideTable.setHeaderRowCount(0);
		
		//default font for styleSheet
		Font styleFont = styleSheet.getCurrentFont();
	    
		for (int row = 0; row < sheet.getNbrRows(); row++) {
			// Row heights shrink by 5, column widths by 15 and fonts by 2 points from the sheet's
			// values, the same as in addRangeTable.
			insideTable.setRowHeight(row, sheet.getRowHeight(row) - 5);
			
			for (int col = 0; col < sheet.getNbrColumns(false); col++) {
				Color background = sheet.getCellBackground(row, col);
				Color foreground = sheet.getCellForeground(row, col);
				insideTable.setBackground(row, col, background);
				insideTable.setForeground(row, col, foreground);

				//setting the style for each cell
				Font f = sheet.getCellFont(row, col);
			
				//setting the alignment
				int alignment = sheet.getCellKind(row, col);

				insideTable.setAlignment(row, col, ReportHeaderFooter.convertAlignment(alignment));
				insideTable.setFont(row, col, f.deriveFont(f.getSize2D() - 2));
			}
		}

		for (int i = 0; i < sheet.getNbrColumns(false); i++)
			insideTable.setColWidth(i, sheet.getColumnWidth(i) - 15);
		
		insideTable.setColBorderColor(ReportConstants.borderColor);
		insideTable.setRowBorderColor(ReportConstants.borderColor);
		// Row and column borders both use style 4097, with ReportConstants.borderColor.
		insideTable.setRowBorder(4097);
		insideTable.setColBorder(4097);
		styleSheet.addTable(insideTable);
		int addedRows = insideTable.getRowCount();
		//refixing the styleSheet font
		styleSheet.setCurrentFont(styleFont);
		
		if (includeNote)
			addedRows += addNotes(styleSheet, sheet, tabTitle);
		
		return addedRows;
	}
	
	public static int addRangeTable(int[] area, StyleSheet styleSheet, SpreadsheetPanel sheet, String tabTitle, boolean includeNote) {
		// Copies an inclusive area {startRow, startCol, endRow, endCol}. Area {2,1,4,3} gives a 3
		// by 3 table whose row 0 is sheet row 2. Unlike addSheetTable it always prints display
		// text, never formulas.
		try {
		    int addedRows = 0;
		    
		    int startRow = area[0], startCol = area[1], endRow = area[2], endCol = area[3];
		    int rows = endRow - startRow + 1, cols = endCol - startCol + 1;
		    
		    Object[][] data = new Object[rows][cols];
		    Font[][] fonts = new Font[rows][cols];
		    int row = 0, col = 0;
		    
		    // row and col count table positions from 0, while r and c walk the sheet's
		    // coordinates.
		    for (int r = startRow; r <= endRow; r++) {
		    	col = 0;
		    	
		    	for (int c = startCol; c <= endCol; c++) {
		    		String displayText = sheet.getDisplayText(r, c);
		    		data[row][col] = displayText;
		    		fonts[row][col++] = sheet.getCellFont(r, c);
		    	}
		    	
		    	row++;
		    }
		    
		    // Counts only copied rows; note rows are added after the table.
		    addedRows += row;
		    
		    DefaultTableLens insideTable = new DefaultTableLens(data);
		    insideTable.setColBorderColor(ReportConstants.borderColor);
			insideTable.setRowBorderColor(ReportConstants.borderColor);
			insideTable.setRowBorder(4097);
			insideTable.setColBorder(4097);
		    row = 0;
		    
		    for (int r = startRow; r <= endRow; r++) {
		    	col = 0;
		    	insideTable.setRowHeight(row, sheet.getRowHeight(r) - 5);
		    	
		    	for (int c = startCol; c <= endCol; c++) {
					Color background = sheet.getCellBackground(r, c);
					Color foreground = sheet.getCellForeground(r, c);
					insideTable.setBackground(row, col, background);
					insideTable.setForeground(row, col, foreground);

					//setting the style for each cell
					Font f = sheet.getCellFont(r, c);
					
					//setting the alignment
					int alignment = sheet.getCellKind(r, c);

					insideTable.setAlignment(row, col, ReportHeaderFooter.convertAlignment(alignment));
					insideTable.setFont(row, col++, f.deriveFont(f.getSize2D() - 2));
		    	}
		    	
		    	row++;
		    }
		    
		    col = 0;
		    
		    for (int c = startCol; c <= endCol; c++)
		    	insideTable.setColWidth(col++, sheet.getColumnWidth(c) - 15);
		    
			// Layout 3 and alignment 1 are set again so the table is placed as prepareReport set
			// it up, even on a style sheet that was not newly built.
			styleSheet.setCurrentTableLayout(3);
			styleSheet.setCurrentAlignment(1);
			styleSheet.addTable(insideTable);
		
			if (includeNote)
				addedRows += addNotes(styleSheet, sheet, tabTitle);
		    
			return addedRows;
		} catch (FormulaRuntimeException e) {
			// On a FormulaRuntimeException no rows are counted, so callers get 0.
			return 0;
		}
	}
	
	private static int addNotes(StyleSheet styleSheet, SpreadsheetPanel sheet, String tabTitle) {
		// Adds notes only when isNoPrint() is true and the tag is not blank. The heading uses the
		// title font, then the previous font returns for the note text.
		try {
			int addedRows = 0;
			if (sheet.isNoPrint() && sheet.getTag() != null && sheet.getTag().trim().length() > 0) {
		    	Font styleFont = styleSheet.getCurrentFont();
					
		    	//printing Notes title
		    	styleSheet.setCurrentFont(ReportConstants.titleFont);
		    	styleSheet.addNewline(1);
		    	styleSheet.addText("NOTES for " + tabTitle + " : ");
		    	styleSheet.addNewline(1);
					
		    	//refix the styleFont
		    	styleSheet.setCurrentFont(styleFont);
					
		    	//printing the notes
		    	styleSheet.addText(sheet.getTag());
		    	// Estimates one extra row per 50 characters by integer division: 120 characters
		    	// give 2, and 49 give 0.
		    	addedRows += sheet.getTag().length() / 50;
		    }
			
			return addedRows;
		} catch (FormulaRuntimeException e) {
			return 0;
		}
	}

	private final int classifySelection(CellRange2[] ranges) {
		// More than one range is MULTI_RANGE. One range whose start equals its end is SINGLE_CELL,
		// and any other single range is SINGLE_RANGE. An empty array also counts as SINGLE_CELL.
		try {
			if (ranges.length > 1)
				return MULTI_RANGE;
			else if (ranges.length == 1) {
				int startrow = ranges[0].getStart().getRow();
			    int startcol = ranges[0].getStart().getColumn();
			    int endrow = ranges[0].getEnd().getRow();
			    int endcol = ranges[0].getEnd().getColumn();
			    
			    if (startrow == endrow && startcol == endcol)
			    	return SINGLE_CELL;
			    else
			    	return SINGLE_RANGE;
			} else
				return SINGLE_CELL;
		} catch (FormulaRuntimeException e) {
			return 0;
		}
	}    
	
	public SheetFrame(String title, String sheetName, String sheetKey, int type) throws InvalidSheetNameException {
		// The key is used as both sheetKey and sheetCode. A sheet is created through
		// insertSheetWithSize(7, key, 20, 10) only when none is stored under that key.
		super(title, type);
		super.sheetKey = sheetKey;

        super.sheetCode = sheetKey;
        
		if (worksheetManager.getSheet(sheetKey) == null)
		     worksheetManager.insertSheetWithSize(7, sheetKey, 20, 10);
		initialize(worksheetManager.getSheet(sheetKey), sheetName, type);
	}
	
	public SheetFrame(String title, int type) throws InvalidSheetNameException {
		// The title is both the lookup key and the tab name; the sheet is created when missing, as
		// above.
		super(title, type);

		if (worksheetManager.getSheet(title) == null)
			worksheetManager.insertSheetWithSize(7, title, 20, 10);
		initialize(worksheetManager.getSheet(title), title, type);
	}
	
	public SheetFrame(SpreadsheetPanel aSheet, String sheetName, int type) {
		// Wraps an existing panel without asking worksheetManager.
		super(sheetName, type);
		
		initialize(aSheet, sheetName, type);
	}
	
	private final void initialize(SpreadsheetPanel aSheet, String sheetName, int type) {
		// sheet must be set before the Toolbar is built, because its constructor reads the sheet's
		// print area. The frame becomes the registry's handler before any listener can update
		// entries.
		this.frameType = type;
		this.sheet = aSheet;
		this.tabTitle = sheetName;
		
		nameManager = super.app.getStatusBar().registry.getCache().get((Object) super.sheetKey);
		nameManager.setHandler(this);
		
		toolbar = new Toolbar(aSheet, ReportToolBar.LAYOUT_TWO);
		
		// Uses the saved size from layout settings, or 600 by 300 when none is stored; loadContent
		// runs before sizing and savedBounds records the result.
		Dimension d = LayoutSettings.getInstance().getFtdSize();
		if(d == null)
			d = new Dimension(600, 300);
		
		loadContent();
		this.setSize(d);
		savedBounds = this.getBounds();

		buttonPanel = new FormulaBarPanel(aSheet);
		
		JComponent contentPane = (JComponent) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
			
		// The toolbar sits above the formula bar in one panel at the top of the content pane, with
		// the sheet filling the centre.
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BorderLayout());
		
		JPanel jpanel1 = new JPanel();
		jpanel1.setLayout(new BorderLayout());
		jpanel1.add(toolbar, BorderLayout.NORTH);
		
		jpanel.add(jpanel1, BorderLayout.NORTH);
		
		jpanel.add(buttonPanel, BorderLayout.SOUTH);
		
		contentPane.add(jpanel, BorderLayout.NORTH);
		
		contentPane.add(sheet, BorderLayout.CENTER);

		/**
		 * binds the navigation and edit actions to the table
		 */
		SheetKeyActions.bindNavigationAndEditActions(sheet);
		SheetKeyActions.bindTopsheetNavigationActions(sheet);
		addInternalFrameListener(new BudgetSheetFrame.FrameListener());
		// Adds the frame to the shared tab pane under the sheet name, inside a
		// FrameHolderException.
		tabbedPane.addTab(sheetName, new FrameHolderException(sheetName, this));
	}
	
	/**
	 * Rebuilds all entries. It clears the registry without notice, adds an entry for each cell
	 * with a non-null formula, and notifies once at the end. An entry can hold null when an
	 * identifier matches no defined name.
	 */
	private final void refreshNames() {
		try {
			nameManager.clear(false);
			
			int rows = sheet.getTable().getModel().getRowCount(),
				cols = sheet.getTable().getModel().getColumnCount();
			
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					String formula = sheet.getFormula(i, j);
					
					if (formula != null) {
						ArrayList ids = BudgetUtil.findIdentifiers(formula);
						
						if (ids != null) {
							ArrayList definedNames = new ArrayList();
							
							for (int k = 0; k < ids.size(); k++) {
								definedNames.add(super.app.getStatusBar().registry.getCache().findDefinedName((String) ids.get(k)));
							}
							
							// Keys use the model row and column, matching the "row,col" form that
							// handleAffected splits.
							nameManager.addEntry(new String(i + "," + j), definedNames, false);
						}
					}
				}
			}
			
			nameManager.notifyChanged(true);
		} catch (FormulaRuntimeException e) {
		}
	}

	@Override
	public void onShow() {
		// Entries are rebuilt every time the frame is shown.
		refreshNames();
	}
	
	@Override
	public void loadContent() {
		try {
			sheet.setModified(true);
			sheet.setTablePopupMenu(new BudgetSheetFrame.EditPopupMenu());
			BudgetSheetFrame.RowPopupMenu popup = new BudgetSheetFrame.RowPopupMenu(this);
			// The column popup here has its note item disabled.
			popup.noteItem.setEnabled(false);
			sheet.setColumnPopupMenu(popup);
			sheet.setRowPopupMenu(new BudgetSheetFrame.SheetPopupMenu(this));
		
			sheet.setCellsEnabled(true, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
			sheet.setRangeNumberFormat(SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, 16, 16, 0);
			sheet.setModified(true);

			sheet.addCellChangeListener(new CellChangeListener() {
					@Override
					public void onCellChanging(CellChangeEvent2 event) {
						// Updates the formula dialog's globals only while it is visible and
						// showing globals, for the cell being changed.
						FormulaDialog dialog = app.getStatusBar().getBudgetMenu().getFormulaDialog();
						if (dialog != null && dialog.isVisible() && dialog.isGlobalsShown())
							dialog.showGlobalsFor((SpreadsheetPanel) event.getSource(), event.getCell().getRow(), event.getCell().getColumn());
					}
					
					@Override
					public void onCellChanged(CellChangeEvent2 event) {
						String formula = event.getFormula();
						String[] identifiers = null;
						
						// Identifiers are read only from text starting with '=', so a plain value
						// stores an empty name list for its key.
						if (formula.length() > 0 && formula.charAt(0) == '=') {
							ArrayList resolves = BudgetUtil.findIdentifiers(formula);
							identifiers = (String[]) resolves.toArray(new String[0]);
						}
						
						DefinedName name = null;	
						String key = new String(event.getCell().getRow() + "," + event.getCell().getColumn());
					
						ArrayList definedNames = new ArrayList();
						
						Report cache = BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache();
						
						if (identifiers != null) {
							for (int i = 0; i < identifiers.length; i++) {
								String name2 = identifiers[i].toUpperCase();
							
								if (!getNames(SheetFrame.this).contains(name2))
									getNames(SheetFrame.this).add(name2);
									
								definedNames.add(cache.findDefinedName(name2));
							}
							
							// Only the first identifier's stored pattern formats the cell; a
							// missing pattern leaves the format as it is.
							if (identifiers.length > 0) {
								String format = BudgetDataManager.getPattern(identifiers[0]);
							
								if (format != null) {
									event.getTable().getWorkBook().adjustUpdateDepth(false);
									event.getTable().setCellFormatted(event.getCell().getRow(), event.getCell().getColumn(), format);
									event.getTable().getWorkBook().adjustUpdateDepth(true);
								}
							}
						}
						
						// The new entry replaces this cell's names; notifyChanged follows, and the
						// cache is marked modified.
						getNameManager(SheetFrame.this).flush();
						getNameManager(SheetFrame.this).addEntry(key, definedNames, true);
						getNameManager(SheetFrame.this).notifyChanged(true);
						BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().setModified(true);
					}
				});
			
			// copies the formatting of the previous row into newly inserted rows
			sheet.addItemListener(new CellEventListener() {
					@Override
					public void onBeforeChange(CellChangeEvent event) {
						// Row 0 is skipped because there is no row above it. Each new row copies
						// format, kind, colours and font from the row directly above, so start row
						// 5 reads rows 4, 5 and 6 for rows 5, 6 and 7.
						if (event.getStartRow() > 0) {
							SpreadsheetPanel transTable = event.getSheet();
							
							for (int row = event.getStartRow(); row <= event.getEndRow(); row++) {
								for (int col = 0; col < transTable.getModelColumnCount(); col++) {
									if (transTable.getCellData(row - 1, col) != null)
										transTable.setCellFormatted(row, col, transTable.getCellData(row - 1, col).toPatternString());
								
									transTable.setRangeKind(row, col, row, col, transTable.getCellKind(row - 1, col));
									transTable.setRangeForeground(row, col, row, col, transTable.getCellForeground(row - 1, col));
									transTable.setRangeBackground(row, col, row, col, transTable.getCellBackground(row - 1, col));
									transTable.setFontRange(transTable.getCellFont(row - 1, col), row, col, row, col);
								}
							}
						}
					}
					
					@Override
					public void onAfterChange(CellChangeEvent event) {
						try {
							// Registry keys are cell positions, so all entries are rebuilt once
							// the row change is done.
							reloadNames(SheetFrame.this);
						} catch (FormulaRuntimeException e) {
						}
					}
				});
			
			//adding an edit listener to determine edit events within the sheet
			//that can be used to mark the cache dirty
			sheet.addChangeListener(new EditListener() {
					@Override
					public void itemChanged(EditEvent event) {
						try {
							SheetFrame.super.app.getStatusBar().getNavigationState().getCache().setModified(true);	
						} catch (FormulaRuntimeException e) {
						}
					}
				});
			
			//adding an items listener to determine font change when a sheet
			//frame is selected
			sheet.addModelListener(new ItemsChangedListener(){
					@Override
					public void itemsChanged(CellRange2[] rangeList) {
				    	// Only the first open font frame is updated, and the loop stops there.
				    	JInternalFrame[] frames = SheetFrame.super.app.getDesktopPane().getAllFrames();

				    	for (int i = 0; i < frames.length; i++) {
				    		JInternalFrame frame = frames[i];
					    
				    		if (frame instanceof FontSelection.FontInternalFrame) {
				    			FontSelection.FontInternalFrame fontFrame = (FontSelection.FontInternalFrame) frame;
				    			fontFrame.showSelectedFont(SheetFrame.this.sheet);
                                break;
				    		}//end if
				    	}//end for
					}//end function
				});//end addItemsChangedListener
		} catch (FormulaRuntimeException e) {
		}
	}
	
	public static void applyDefaultFormat(SpreadsheetPanel sheet) {
		// Gives each selected range a currency format with ',' grouping, '.' decimals and '$',
		// then repaints and refocuses; with no selection nothing changes.
		CellRange2[] ranges = sheet.getSelectedRows();
		
		if (ranges != null && ranges.length > 0) {
			for (int i = 0; i < ranges.length; i++)
				sheet.setRangeCurrency(ranges[i].getStart().getRow(), ranges[i].getStart().getColumn(), ranges[i].getEnd().getRow(), ranges[i].getEnd().getColumn(), null, ',', '.', '$');
			
			sheet.repaint();
			sheet.requestFocus();
		}
	}
	
	public static void justifyCells(SpreadsheetPanel sheet, int justification) {
		// Applies the justification code to every selected range. With a null or empty selection,
		// nothing is repainted.
		logger.info("justifyCell(EPWorkSheetPanel epws, int iJustification) method is called.");
		CellRange2[] ranges = sheet.getSelectedRows();
		
		if (ranges != null && ranges.length > 0) {
			for (int i = 0; i < ranges.length; i++)
				sheet.setRangeKind(ranges[i].getStart().getRow(), ranges[i].getStart().getColumn(), ranges[i].getEnd().getRow(), ranges[i].getEnd().getColumn(), justification);
			
			sheet.repaint();
			sheet.requestFocus();
		}
	}

	@Override
	public boolean validateItems(List<Expression> items, ProjectData data) {
		return false;
	}

	@Override
	public List<Expression> getChildren() {
		try {
			return new ArrayList<>();
		} catch (FormulaRuntimeException e) {
			return null;
		}
	}

	@Override
	public ProjectData getData() {
		return null;
	}

	@Override
	public Object getColumnIdentifier() {
		return null;
	}

	/**
	 * Static access to classifySelection for the toolbar's print area action; exceptions map to 0.
	 */
	public static int getPrintAreaType(SheetFrame frame, CellRange2[] ranges) {
		try {
			return frame.classifySelection(ranges);
		} catch (FormulaRuntimeException e) {
			return 0;
		}
	}

	/**
	 * The live set, so callers that add to it change this frame's names.
	 */
	public static HashSet getNames(SheetFrame frame) {
		return frame.names;
	}

	public static ChangeRegistry getNameManager(SheetFrame frame) {
		return frame.nameManager;
	}

	/**
	 * Runs refreshNames for a row change listener that holds only a frame reference.
	 */
	public static void reloadNames(SheetFrame frame) {
		frame.refreshNames();
	}
}
