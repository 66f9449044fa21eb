/*
 * Provides a modal spreadsheet dialog for editing a report's sets (name, description, amount).
 * Edits stay in the sheet until OK writes them back to the set map. open builds the dialog on the
 * first call, which also creates and fills the worksheet, or refreshes the existing dialog on
 * later calls; either way it then snapshots the map into savedSets so the edits can be cancelled.
 * Cell edits pass through CellValidator, which records its status and the failing cell in this
 * object's fields, while SelectionListener and DeleteConfirmer mark the dialog changed and keep
 * the list of sets to detach. OK validates, rebuilds the map from the sheet rows, detaches removed
 * sets and recalculates; Cancel, the close box and the SETUP_SETS key stroke all go through
 * applyChanges, which restores savedSets instead.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Owns the dialog, its worksheet and the editing state that the inner classes reach through the
 * static accessors, each of which takes the owning instance as a parameter.
 */
public class SetSetup implements DialogProvider {
    private SetDialog dialog;
	private SetKeyCapture keyCapture;
    /**
     * Field initializers run in declaration order, so settings is set before context reads the
     * active report from it, and context is set before sets and setCount read from it.
     */
    private BudgetAppState settings = BudgetAppState.getInstance();
    private Report context = settings.getStatusBar().documentManager.getActiveReport();
	private SpreadsheetPanel sheet = null;
	private WorkBook workbook = null;
	public static final String SET_KEY = "Set";
	public static final int SHEET_TYPE = 5;
    /**
     * Live set map. Keys are upper-cased set names; values are the set objects, which this dialog
     * edits in place and replaces on OK or cancel.
     */
    private HashMap sets = context.getSets();
    /**
     * Shallow copy of the set map taken in open, restored by applyChanges when the edits are
     * discarded.
     */
    private HashMap savedSets = null;
    /**
     * Column indices handed to the print filter and to the toolbar as its sort columns.
     */
    private int[] visibleColumns = new int[] {1,2,3};
    /**
     * Counted once when the object is built, so hasSets and createWorkSheet see the map size at
     * that moment, not the size after later edits here.
     */
    public int setCount = sets.size();
	private final int COLUMN_NAME = 0;
	private final int COLUMN_DESCRIPTION = 1;
	private final int COLUMN_AMOUNT = 2;
	private final int COLUMN_TYPE = 3;
	/**
	 * Hidden scratch column, used only while moving rows: it holds ordering keys that rewriteSheet
	 * sorts on.
	 */
	private final int COLUMN_ORDER = 4;

    /**
     * Cell of the last edit that failed validation; -1 in both fields means the last edit passed.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;
    /**
     * Trimmed, upper-cased text of the last validated edit. OK puts it back into the rejected
     * cell.
     */
    private String editedValue = null;
    // 0 means the last edit passed validation
    private int editStatus = 0;
    /**
     * Maximum name length. The validator checks names against it and open re-applies it as the
     * wrap length of the name column.
     */
    private int defaultValue;
    private final int DESCRIPTION_MAX_LENGTH = 60;
    /**
     * Filled by the static block. If getLogger throws GuardException the exception is swallowed
     * and LOGGER stays null.
     */
    private static LoggerManager.LoggerWrapper LOGGER;
    static {
        try {
            LOGGER = LoggerManager.getInstance().getLogger(SetSetup.class.getName());
        } catch (GuardException ex) {
        }
    }

    /**
     * Field initializers have already resolved the report, so the name limit can be read from its
     * settings here.
     */
    public SetSetup() {
    	this.defaultValue = context.getSettings().getSetWidth();
    }

    @Override
    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The dialog and sheet persist between calls, so a second open only refreshes them. A new key
     * capture and a fresh snapshot are still taken on every call.
     */
    public void open(JFrame parent, String title) {
        LOGGER.debug("Set is initialized.");
        if(dialog == null) {
        	dialog = new SetDialog(parent, title);
        } else {
        	// The printing flag is raised inside a lowered update depth, so
        	// CellValidator.findIndex and SelectionListener ignore the writes below and the reload
        	// does not mark the dialog changed or trigger validation.
        	workbook.adjustUpdateDepth(false);
        	settings.setPrinting(true);
        	dialog.setTitle("Setup Sets for " + title);
        	// Sets queued for removal in an earlier session are forgotten; only deletions made
        	// from this opening on are applied.
        	SetDialog.getRemovedSets(dialog).clear();
        	// The sheet gets one row per set plus a trailing row: with 4 sets it has 5 rows, and
        	// row 4 is cleared to stay blank for new input.
        	BudgetUtil.resizeRows(sheet, sets.size() + 1);
        	BudgetUtil.clearRow(sheet, sheet.getNbrRows() - 1);
        	refreshSheet();
        	// Wrap lengths are re-applied because setDefaultValue may have changed the name limit
        	// since the dialog was built.
        	sheet.getTable().setWrap(SpreadsheetPanel.NO_INDEX, COLUMN_NAME, SpreadsheetPanel.NO_INDEX, COLUMN_NAME, defaultValue);
        	sheet.getTable().setWrap(SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, DESCRIPTION_MAX_LENGTH);
        	sheet.selectCell(sheet.getNbrRows() - 1, COLUMN_NAME);
        	settings.setPrinting(false);
        	workbook.adjustUpdateDepth(true);
        }
        // Each call builds a fresh capture bound to the SETUP_SETS accelerator; closeWithoutSaving
        // removes it from the sheet and dialog on close.
        keyCapture = new SetKeyCapture(dialog);
        // HashMap.clone copies the map but not its entries, so savedSets shares the same set
        // objects with sets.
        savedSets = (HashMap)sets.clone();
    }


    public void pack() {
        try {
            dialog.pack();
        } catch (GuardException ex) {
        }
    }

    public void centerDialog() {
        try {
            EPUI.center(dialog);
        } catch (GuardException ex) {
        }
    }

    public void setDialogVisible(boolean b) {
        try {
            dialog.setVisible(b);
        } catch (GuardException ex) {
        }
    }

    /**
     * Reads the count taken at construction, not the current size of the map.
     */
    public boolean hasSets() {
        try {
            if(setCount > 0)
            	return true;
            else
	            return false;
        } catch (GuardException ex) {
	        return false;
        }
    }

    /**
     * Gives the name, type and description columns attribute 1 and formats amounts with comma
     * grouping, a period decimal mark and a dollar sign, showing negatives in parentheses.
     */
    private final void configureSheet() {
        try {
            sheet.setEditMode(SpreadsheetPanel.SELECT_COLUMNS);
            sheet.setCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_NAME, 1);
            sheet.setCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_TYPE, 1);
            sheet.setCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, 1);
            sheet.setRangeCurrency(SpreadsheetPanel.NO_INDEX, COLUMN_AMOUNT, SpreadsheetPanel.NO_INDEX, COLUMN_AMOUNT, "#,##0_);(#,##0)", ',', '.', '$');
        } catch (GuardException ex) {
        }
    }

	/**
	 * Reuses the first panel's workbook and adds the set sheet to it only when no sheet with the
	 * caption name exists yet, so a repeated call finds the existing sheet.
	 */
	public void createWorkSheet() {
		try
		{
			LOGGER.info("createWorkSheet() method is called.");
			this.workbook = this.settings.getFirstPanel();
			if(!(workbook.getSheet(this.getSheetName()) != null)) {
				// Rows are the set count plus one blank input row, or a single blank row when
				// there are no sets; for example, 3 sets give 4 rows.
				workbook.insertSheetWithSize(9, this.getSheetName(), (setCount > 0) ? setCount + 1 : 1, SHEET_TYPE);
			}
	        sheet = workbook.getSheet(this.getSheetName());
			configureSheet();
	        setHeaders(sheet);
	        sheet.setRowHeaderVisible(false);
	        sheet.getTable().setAutoResizeMode(1);
			// With no sets there is nothing to fill and the sheet keeps its single blank row.
			if(setCount > 0) {
				refreshSheet();
			}
		} catch (GuardException ex) {
		}
	}

	/**
	 * Returns the caption that is both the sheet's name in the workbook and the prefix by which
	 * clipboard ranges from this sheet are recognised; it returns null if the caption lookup
	 * throws GuardException.
	 */
	public String getSheetName()
	{
		try
		{
			return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.SET_SECTION_INDEX), CaptionDialog.SET_REPORT_TITLE);
		} catch (GuardException ex) {
			return null;
		}
	}

    /**
     * Builds the print view of the sheet. Row 0 is the font size plus 3 points tall (a 10-point
     * font gives 13), or 13 when cell 0,0 has no font, and the visible columns are mapped through
     * ColumnMapFilter.
     */
    public ColumnMapFilter getColumnFilter() {
        SheetTableLens lens = new SheetTableLens(sheet);
        Font f = sheet.getCellFont(0, 0);
        if(f != null)
        	lens.setRowHeight(0, f.getSize() + 3);
        else lens.setRowHeight(0, 13);
        lens.setColAutoSize(true);
        return new ColumnMapFilter(lens, visibleColumns);
    }

	/**
	 * Fills the Set sheet with Set information
	 */
	private final void refreshSheet()
	{
		Object object = null;
		Iterator iterator = sets.values().iterator();
		LineItemData item;
		ArrayList alreadyAdded = new ArrayList();
		while(iterator.hasNext()){
			item = (LineItemData)iterator.next();
			// A set whose sequence number is a valid row index is written straight to that row;
			// others are held back and placed after all direct placements.
			if(item.getSeqNo() < sheet.getNbrRows()) {
				sheet.setCellValue(item.getSeqNo(), COLUMN_NAME, item.getName());
				sheet.setCellValue(item.getSeqNo(), COLUMN_DESCRIPTION, item.describe());
				sheet.setCellValue(item.getSeqNo(), COLUMN_AMOUNT, new BigDecimal(item.getTotal()).toString());
				// The hidden type column gets the name as well. Later steps read it as the key to
				// look the set up in the map, even after the visible name is edited.
				sheet.setCellValue(item.getSeqNo(), COLUMN_TYPE, item.getName());
			} else {
				alreadyAdded.add(item);
			}
		}
		// sets whose sequence number lies beyond the sheet go into the first empty row
		for(int i = 0; i < alreadyAdded.size(); i++) {
			object = alreadyAdded.get(i);
			item = (LineItemData)object;
			if(item != null) {
				String tempCell = null;
				int row = 0;
				// Scans down the name column for the first row whose name cell reads as null. With
				// 3 rows and names in rows 0 and 1, a held-back set lands in row 2.
				while(row < sheet.getNbrRows() && (tempCell = TableUtil.getCellData(sheet, row, COLUMN_NAME)) != null) {
					row++;
				}
				// When every row already has a name, a row is appended at the bottom and used.
				if(row >= sheet.getNbrRows()) {
					sheet.insertRows(sheet.getNbrRows(), 1);
					row = sheet.getNbrRows() - 1;
				}
				sheet.setCellValue(row, COLUMN_NAME, item.getName());
				sheet.setCellValue(row, COLUMN_DESCRIPTION, item.describe());
				sheet.setCellValue(row, COLUMN_AMOUNT, new BigDecimal(item.getTotal()).toString());
				sheet.setCellValue(row, COLUMN_TYPE, item.getName());
			}
		}
	}

	private final void setHeaders(SpreadsheetPanel sheet) {
        try {
	    ArrayList captions = CaptionDialog.getCaptions(CaptionDialog.SET_SECTION_INDEX);
		sheet.setColumnName(CaptionDialog.getCaptionAt(captions, CaptionDialog.SET_NAME), this.COLUMN_NAME);
		sheet.setColumnName(CaptionDialog.getCaptionAt(captions, CaptionDialog.SET_DESCRIPTION), this.COLUMN_DESCRIPTION);
		sheet.setColumnName(CaptionDialog.getCaptionAt(captions, CaptionDialog.SET_TOTAL), this.COLUMN_AMOUNT);
        } catch (GuardException ex) {
        }
	}

    /**
     * Removes the set sheet from the shared workbook before disposing the window, so a later
     * createWorkSheet inserts it afresh.
     */
    public void closeDialog() {
        try {
        workbook.removeSheetByName(this.getSheetName());
        dialog.dispose();
        } catch (GuardException ex) {
        }
    }

    /**
     * Updates the name limit. The validator uses it from the next edit on, and the next open
     * applies it as the wrap length.
     */
    public void setDefaultValue(int defaultValue) {
        try {
            this.defaultValue = defaultValue;
        } catch (GuardException ex) {
        }
    }

	private final boolean isEditValid()
	{
		// Status 0 is a clean edit; any other code except -101, such as -19, -13 or -1, makes the
		// edit invalid.
		boolean valid = true;
		// -101 (set already in use) is only a warning
		if(editStatus != 0 && editStatus != -101)
		{
			valid = false;
		}
		return valid;
	}

	public static LoggerManager.LoggerWrapper getLogger() {
	    return LOGGER;
	}

    /**
     * The static accessors below let the inner dialog, menu and listener classes read and write
     * this object's private state through an explicit instance.
     */
    public static SpreadsheetPanel getSheet(SetSetup instance) {
		return instance.sheet;
	}

	public static Report getContext(SetSetup instance) {
		return instance.context;
	}

	public static void setHeadersFrom(SetSetup instance, SpreadsheetPanel panel) {
		try {
			instance.setHeaders(panel);
		} catch (GuardException ex) {
		}
	}

	public static int[] getVisibleColumns(SetSetup instance) {
		return instance.visibleColumns;
	}

	public static BudgetAppState getSettings(SetSetup instance) {
		return instance.settings;
	}

	public static WorkBook getWorkbook(SetSetup instance) {
		return instance.workbook;
	}

	public static HashMap getSetMap(SetSetup instance) {
		return instance.sets;
	}

	public static SetDialog getSetDialog(SetSetup instance) {
		return instance.dialog;
	}

	public static int getDefaultValue(SetSetup instance) {
		return instance.defaultValue;
	}

	/**
	 * Setters in this group return the value they stored, or a fallback if GuardException is
	 * thrown.
	 */
	public static int setEditStatus(SetSetup instance, int status) {
		try {
			instance.editStatus = status;
			return status;
		} catch (GuardException ex) {
			return 0;
		}
	}

	public static int getEditStatus(SetSetup instance) {
		return instance.editStatus;
	}

	public static int setSelectedRow(SetSetup instance, int row) {
		try {
			instance.selectedRow = row;
			return row;
		} catch (GuardException ex) {
			return 0;
		}
	}

	public static int setSelectedCol(SetSetup instance, int col) {
		try {
			instance.selectedCol = col;
			return col;
		} catch (GuardException ex) {
			return 0;
		}
	}

	public static String setEditedValue(SetSetup instance, String value) {
		try {
			instance.editedValue = value;
			return value;
		} catch (GuardException ex) {
			return null;
		}
	}

	public static boolean isEditValid(SetSetup instance) {
		return instance.isEditValid();
	}

	public static int getSelectedRow(SetSetup instance) {
		return instance.selectedRow;
	}

	public static int getSelectedCol(SetSetup instance) {
		return instance.selectedCol;
	}

	public static String getEditedValue(SetSetup instance) {
		return instance.editedValue;
	}

	public static HashMap getSavedSets(SetSetup instance) {
		return instance.savedSets;
	}

	public static HashMap setSetMap(SetSetup instance, HashMap map) {
		try {
			instance.sets = map;
			return map;
		} catch (GuardException ex) {
			return null;
		}
	}

	public static SetKeyCapture getKeyCapture(SetSetup instance) {
		return instance.keyCapture;
	}

	/**
	 * Listens for the SETUP_SETS accelerator while the dialog has focus.
	 */
	private class SetKeyCapture extends EPCaptureKeyStroke {
	    public SetKeyCapture(Container source) {
	    	// The accelerator is looked up once for its key code and again for its modifiers.
	    	super(source, AcceleratorManager.getInstance().lookupKeyStroke("SETUP_SETS").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("SETUP_SETS").getModifiers());
	    }

	    /**
	     * Pressing the setup key again takes the same discard-or-close path as Cancel: changes are
	     * thrown away after confirmation, or the dialog closes at once if nothing changed.
	     */
	    public void captureKeyStroke(KeyEvent ke) {
	        try {
	            SetDialog.applyChangesFrom(SetSetup.getSetDialog(SetSetup.this));
	        } catch (GuardException ex) {
	        }
	    }
	}

	/**
	 * The modal window holding the toolbar, the set sheet and the OK/Cancel panel. It tracks
	 * whether anything changed and which set objects were deleted.
	 */
	class SetDialog extends JDialog {
		private SetToolbar toolbar = null;
		private ExitPanel exitPanel = new ExitPanel();
		/**
		 * Set by validation, cell changes, confirmed deletions and row moves. It decides whether
		 * OK commits and whether applyChanges asks before discarding.
		 */
		private boolean changed = false;
		/**
		 * Set objects whose rows were deleted. OK detaches them from detail lines and removes them
		 * from the report; SelectionListener can take entries back out.
		 */
		private ArrayList removedSets = new ArrayList();
		public boolean closing = false;
		public boolean ignoreEvents = false;

		/**
		 * The sheet must exist before anything else is configured, so createWorkSheet runs first
		 * and the remaining setup relies on the sheet field it sets.
		 */
		public SetDialog(JFrame parent, String title) {
			super(parent, "Setup Sets for " + title, true);
			LOGGER.info("SetDialog is initialized.");
			createWorkSheet();
			// The type column (set key) and the order column (move scratch) stay hidden; only
			// name, description and amount are shown.
			sheet.getTable().setColumnVisible(false, COLUMN_TYPE);
			sheet.getTable().setColumnVisible(false, COLUMN_ORDER);
			// The initial name wrap comes straight from the report setting, matching defaultValue
			// as the constructor set it.
			sheet.getTable().setWrap(SpreadsheetPanel.NO_INDEX, COLUMN_NAME, SpreadsheetPanel.NO_INDEX, COLUMN_NAME, getContext(SetSetup.this).getSettings().getSetWidth());
			sheet.getTable().setWrap(SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, DESCRIPTION_MAX_LENGTH);
			// Edits in this sheet are checked by CellValidator, which reports status codes back
			// through findIndex.
			sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COLUMN_NAME, new CellValidator());
			// Amount cells are disabled, so totals cannot be typed here.
			sheet.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, COLUMN_AMOUNT);
			sheet.setPreferredSize(new Dimension(490, 293));
			sheet.setModified(true);

			sheet.setTablePopupMenu(new CellMenu());
			sheet.setColumnPopupMenu(new RowMenu());
			sheet.addCellChangeListener(new SelectionListener());
			setHeadersFrom(SetSetup.this, sheet);
			toolbar = new SetToolbar(sheet, getVisibleColumns(SetSetup.this), ReportToolBar.LAYOUT_NONE);
			Container cp = this.getContentPane();
			cp.add(toolbar, BorderLayout.NORTH);
			cp.add(sheet, BorderLayout.CENTER);
			cp.add(exitPanel, BorderLayout.SOUTH);

			toolbar.addButton.addActionListener(new InsertRowListener());
			toolbar.deleteButton.addActionListener(new DeleteRowListener());

			EPProperties props = EPProperties.getInstance();
			// Restores the saved dialog bounds under the SET_DIALOG key, with the given numbers as
			// defaults when nothing is saved; the column default lists widths for the three
			// visible columns.
			props.restoreDialogLocationAndSize("SET_DIALOG", this, 402, 344, 550, 439);
			if(sheet != null)
				props.restoreColumnWidths("SET_DIALOG", sheet.getTable().getColumnModel(), "125,263,122");

			sheet.addItemListener(new CellEventListener() {
				@Override
				public void onBeforeChange(CellChangeEvent ce) {
				}

				@Override
				public void onAfterChange(CellChangeEvent ce) {
				}
			});
			// The close box does nothing by itself; windowClosing routes it through applyChanges
			// so unsaved edits can be confirmed.
			this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			attachActions();
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent we) {
					try {
						// On first display the caret goes to the name cell of the last row, the
						// blank input row.
						TableUtil.focusLastRowCell(sheet, COLUMN_NAME);
						sheet.requestFocus();
					} catch(PrintGuardException ex) {}
				}

				@Override
				public void windowClosing(WindowEvent we)
				{
					LOGGER.info("Setup Sets window is closed.");
					EPProperties props = EPProperties.getInstance();
					props.saveDialogBounds("SET_DIALOG", SetSetup.this.getDialog());
					if(sheet != null)
						props.saveColumnWidths("SET_DIALOG", sheet.getTable().getColumnModel());
					// Closing the window discards edits like Cancel, after saving the bounds and
					// column widths.
					SetDialog.applyChangesFrom(SetDialog.this);
					exitPanel.requestFocus();
				}

				@Override
				public void windowActivated(WindowEvent we)
				{
					try
					{
						// Each activation re-applies the view-only state to the add and delete
						// buttons.
						BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[] {
								toolbar.addButton, toolbar.deleteButton
							});
					} catch (PrintGuardException ex) {
					}
				}
			});
			// When CellClipboard.setCutCopy returns false, selection falls back to the first cell
			// of the last, blank row.
			if(!CellClipboard.setCutCopy(sheet, getSettings(SetSetup.this).getStatusBar().getNavigationState().getTarget()))
				sheet.selectCell(sheet.getNbrRows() - 1, COLUMN_NAME);
			// Registers the owning setup object with the report's dialog tracker once construction
			// is complete.
			getSettings(SetSetup.this).getStatusBar().documentManager.getDialogTracker().register(SetSetup.this);
		}

		private final void attachActions()
		{
			try
			{
				// Commits any cell being edited first, so the edit is not lost when the selection
				// changes.
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_A, EPBudgeting.menuShortcutMask, false),
					new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent ae)
						{
							try {
								sheet.commitPendingEdit();
								sheet.selectAll();
							} catch(PrintGuardException ex) {}
						}
					}
				);
				// Clicking the toolbar button sends the shortcut through DeleteRowListener and its
				// confirmation.
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_D, EPBudgeting.menuShortcutMask, false),
					new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent ae)
						{
							try
							{
								toolbar.deleteButton.doClick();
							} catch(PrintGuardException ex) {}
						}
					}
				);
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_I, EPBudgeting.menuShortcutMask, false),
					new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent ae)
						{
							try {
								toolbar.addButton.doClick();
							} catch(PrintGuardException ex) {}
						}
					}
				);
				// The copy, cut and paste actions each return early in view-only mode.
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_C, EPBudgeting.menuShortcutMask, false), new CopyAction());
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_X, EPBudgeting.menuShortcutMask, false), new CutAction());
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_V, EPBudgeting.menuShortcutMask, false), new PasteAction());
				// F12 on the sheet is bound to an action that does nothing.
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false),
					new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent ae) {
						}
					}
				);
				// Delete calls SheetKeyActions.bindRowSelectionActions on the sheet rather than
				// clearing cells here.
				sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
					new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent ae) {
							try
							{
								SheetKeyActions.bindRowSelectionActions(sheet);
							} catch(PrintGuardException ex) {}
						}
					}
				);
			}
			catch(GuardException ex)
			{
			}
		}

		/**
		 * Only hides the dialog, clears the changed flag and removes the key capture listener;
		 * callers dispose it and restore or save the sets themselves.
		 */
		private final void closeWithoutSaving() {
		    changed = false;
	    	// The key capture is removed from the sheet and from the dialog so a later open can
	    	// attach a new one without doubling it.
	    	BudgetUtil.removeKeyListenerRecursive(sheet, keyCapture);
	    	BudgetUtil.removeKeyListenerRecursive(getSetDialog(SetSetup.this), keyCapture);
	    	if(EPBudgeting.isMac())
	    		BudgetUtil.pauseDefault();
			setVisible(false);
		}

	    /**
	     * Counts the report's detail lines that use the set keyed by the row's hidden type cell.
	     * Lines are matched by object identity with the map entry, and a null or empty key gives
	     * 0.
	     */
	    public final int countSetUsage(int row) {
	    	try {
	    		int count = 0;
	    		String cell = TableUtil.getCellData(sheet, row, COLUMN_TYPE);
	    		if(cell != null && cell.length() != 0) {
		    		for(Enumeration e = context.detailLineElements(); e.hasMoreElements();) {
		        		DetailLine li = (DetailLine)e.nextElement();
		        		if(li.getSet() == sets.get(cell.toUpperCase()))
		        			count++;
		        	}
	    		}
	    		return count;
	    	} catch (GuardException ex) {
	    		return 0;
	    	}
	    }

	    /**
	     * Applies the pending deletions. Each removed set is unhooked from its detail lines before
	     * it is removed from the report.
	     */
	    private final void removeDetachedSets() {
	    	try {
		    	for(int i = 0; i < removedSets.size(); i++) {
		    		detachSet((LineItemData)removedSets.get(i));
	    		}
	    	} catch (GuardException ex) {
	    	}
	    }

	    private final void detachSet(LineItemData li) {
			for(Enumeration e = context.detailLineElements(); e.hasMoreElements();) {
	    		DetailLine line = (DetailLine)e.nextElement();
	    		// Identity comparison, so only lines pointing at this exact set object are
	    		// cleared.
	    		if(line.getSet() == li)
	    			line.setSet((SetLineItemData)null);
			}
	    	context.removeItem((Object)li);
	    }

	    /**
	     * Rebuilds the set map from the sheet rows on OK. Rows are read top to bottom, so sequence
	     * numbers follow the sheet order.
	     */
	    private final void rebuildSetMap() {
		   try {
		    ArrayList allSets = new ArrayList();
		    int index = 0;
		    for(int i = 0; i < sheet.getNbrRows(); i++) {
				// Rows with neither a name nor a description are skipped and use no sequence
				// number, so rows 0, 2 and 3 filled with row 1 blank get sequence numbers 0, 1 and
				// 2.
				if(!isRowEmpty(i)) {
				    String setName = TableUtil.getCellData(sheet, i, COLUMN_TYPE);
				    // A row with a key is an existing set: its object is updated in place, keeping
				    // its identity for the detail lines that refer to it.
				    if(setName != null && setName.trim().length() != 0) {
				    	LineItemData li2 = (LineItemData)sets.get(setName.toUpperCase());
				    	// A key not found in the map leaves the row out of the rebuilt map, but
				    	// index still advances for it.
				    	if(li2 != null) {
				    		li2.setName(TableUtil.getCellData(sheet, i, COLUMN_NAME).trim());
				    		li2.setDescription(TableUtil.getCellData(sheet, i, COLUMN_DESCRIPTION));
				    		li2.setTotal(TableUtil.getCellNumber(sheet, i, COLUMN_AMOUNT));
				    		li2.setSeqNo(index);
				    		allSets.add(li2);
				    	}
				    } else {
				    	// A row without a key, such as a typed or pasted row, becomes a new set.
				    	allSets.add(new SetLineItemData(TableUtil.getCellData(sheet, i, COLUMN_NAME).trim(), TableUtil.getCellData(sheet, i, COLUMN_DESCRIPTION), TableUtil.getCellNumber(sheet, i, COLUMN_AMOUNT), index));
				    }
				    index++;
				}
		    }
		    // The map is emptied and refilled under the new upper-cased names, so a renamed set
		    // moves to its new key; if two rows share a name, the later row's object wins.
		    sets.clear();
		    for(Iterator it = allSets.iterator(); it.hasNext();) {
		    	LineItemData li = (LineItemData)it.next();
		    	sets.put(li.getName().toUpperCase(), li);
		    }
		   } catch (GuardException ex) {
		   }
	    }

	    /**
	     * A row counts as empty only when both name and description are null or zero length; a
	     * cell holding only spaces makes the row non-empty.
	     */
	    private final boolean isRowEmpty(int row) {
			try {
				if(TableUtil.getCellData(sheet, row, COLUMN_NAME) != null && TableUtil.getCellData(sheet, row, COLUMN_NAME).length() > 0)
					return false;
				if(TableUtil.getCellData(sheet, row, COLUMN_DESCRIPTION) != null && TableUtil.getCellData(sheet, row, COLUMN_DESCRIPTION).length() > 0)
					return false;
				return true;
	        } catch (GuardException ex) {
	            return false;
            }
	    }

		/**
		 * Discards the session. With changes it asks first and, on yes, puts the snapshot back
		 * into the report and into this object; without changes it restores the snapshot silently.
		 */
		private final void applyChanges() {
			try {
				if(changed) {
					if(JOptionPane.showConfirmDialog(null, MessageUtil.cancelChangesMessage("Sets"), "Change Reminder", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						getContext(SetSetup.this).setSets(savedSets);
						sets = savedSets;
						// Shrinks the sheet to no rows; open sizes it again from the restored map
						// next time.
						BudgetUtil.resizeRows(sheet, 0);
						closeWithoutSaving();
						dispose();
	    		    	changed = false;
					} else {
                        sheet.requestFocus();
					}
				} else {
					getContext(SetSetup.this).setSets(savedSets);
					sets = savedSets;
					BudgetUtil.resizeRows(sheet, 0);
					closeWithoutSaving();
					dispose();
				}
			}
			catch(GuardException ex) {
			}
	    }

		/**
		 * Both copy and cut commit the pending edit first so the clipboard receives the text being
		 * typed.
		 */
		public void copySelection() {
			try {
	       		sheet.commitPendingEdit();
	       		CellClipboard.copySelection(sheet, getSettings(SetSetup.this).getStatusBar().getNavigationState().getTarget());
			} catch (GuardException ex) {
			}
		}

		public void cutSelection() {
			try {
	    		sheet.commitPendingEdit();
	    		CellClipboard.cutSelection(sheet, getSettings(SetSetup.this).getStatusBar().getNavigationState().getTarget());
			} catch (GuardException ex) {
			}
		}

		public void pasteSelection()
		{
			sheet.commitPendingEdit();
			// The row count before pasting tells how many rows the paste inserted.
			int oldSheetSize = sheet.getNbrRows();

			CellRange2[] clipboardItems = WorkBook.getClipboardItems();
			if(clipboardItems == null || clipboardItems.length == 0) {
				return;
			}
			CellRange2[] selectionItems = sheet.getSelectedRows();
			if(selectionItems == null || selectionItems.length == 0) {
				return;
			}
			// Whole rows copied from this set sheet may be pasted only onto a row selection, and
			// only if none of their names already appears in the name column.
			if(clipboardItems[0].getSheet().toString().startsWith(SetSetup.this.getSheetName()) && (clipboardItems[0].getType() == CellRange2.TYPE_ROWS || clipboardItems[0].getType() == CellRange2.TYPE_ALL) && selectionItems[0].getType() == CellRange2.TYPE_ROWS) {
				String pasteValue = null;
				// The pasted rows start at the top of the first selected range.
				int insertionRow = selectionItems[0].getStart().getRow();
				for(int i = 0; i < clipboardItems.length; i++) {
					for(int j = clipboardItems[i].getStart().getRow(); j <= clipboardItems[i].getEnd().getRow(); j++) {
						pasteValue = clipboardItems[i].getSheet().getFormula(j, COLUMN_NAME);
						// Any source name found anywhere in this sheet's name column stops the
						// whole paste before anything is written.
						if(sheet.findCellInRange(0, COLUMN_NAME, sheet.getNbrRows() - 1, COLUMN_NAME, pasteValue, 66) != null) {
							LOGGER.error("Paste Error - Pasting these rows would create duplicate Sets and is not allowed");
							JOptionPane.showMessageDialog(null, "Pasting these rows would create duplicate Sets and is not allowed.", "Paste Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
				sheet.pasteRows(WorkBook.clipboardHasRows());
				// For example, 5 rows before and 7 after with the insertion at row 3 means rows 3
				// and 4 are the pasted ones.
				int addedItemsCount = sheet.getNbrRows() - oldSheetSize;
				if(addedItemsCount > 0) {
					int startRow = insertionRow;
					int endRow = startRow + addedItemsCount - 1;
					// pasted rows are new sets, so they get no set key
					for(int i = startRow; i <= endRow; i++) {
						sheet.setCellValue(i, COLUMN_TYPE, "");
					}
				}
			} else if(clipboardItems[0].getStart().getColumn() == COLUMN_NAME) {
				// Cells from a name column are refused outright. Otherwise only one cell onto one
				// selected cell is pasted, and all other combinations do nothing.
				LOGGER.error("Pasting these cells would create duplicate names and is not allowed. Try pasting the cells individually or manually inputting the cell data.");
				JOptionPane.showMessageDialog(this, "Pasting these cells would create duplicate names and is not allowed. \nTry pasting the cells individually or manually inputting the cell data.", "Paste Error", JOptionPane.ERROR_MESSAGE);
				return;
			} else if(clipboardItems.length == 1 && (clipboardItems[0].getType() == CellRange2.TYPE_CELL && selectionItems[0].getType() == CellRange2.TYPE_CELL))
				sheet.pasteSelection();
		}

		/**
		 * Moves clipboard rows that came from this same sheet to the selected row by giving them
		 * ordering keys and re-sorting the whole sheet.
		 */
		private final void moveRows() {
			CellRange2[] clipboardItems = WorkBook.getClipboardItems();
			if(clipboardItems != null && clipboardItems.length > 0 && clipboardItems[0].getType() == CellRange2.TYPE_ROWS
					&& (clipboardItems[0].getSheet().toString().startsWith(SetSetup.this.getSheetName()) && CellClipboard.getWorksheet() == sheet)) {
				CellRange2[] selectionItems = sheet.getSelectedRows();
				if(selectionItems != null && (selectionItems.length > 0 && selectionItems[0].getType() == CellRange2.TYPE_ROWS)) {
					int firstRow = clipboardItems[0].getStart().getRow();
					int lastRow = clipboardItems[0].getEnd().getRow();
					int targetRow = selectionItems[0].getStart().getRow();
					renumberRows();
					// the moved rows get order values just below the target row, then the sheet is sorted by order
					int base = Integer.parseInt(TableUtil.getCellData(sheet, targetRow, COLUMN_ORDER)) - 1000;
					// Example: with row 5 as the target, the target holds 6000 and base is 5000;
					// moving rows 1 and 2 gives them 5002 and 5003, after row 4's 5000 and before
					// the target.
					for(int i = firstRow; i <= lastRow; i++) {
						sheet.setCellValue(i, COLUMN_ORDER, String.valueOf(base + i + 1));
					}
					rewriteSheet();
					changed = true;
				}
			}
		}

	    /**
	     * Gives every row an ordering key 1000 apart (1000, 2000, 3000…), leaving a gap between
	     * neighbours for moved rows.
	     */
	    public final void renumberRows() {
			for(int i = 0; i < sheet.getNbrRows(); i++) {
        		sheet.setCellValue(i, COLUMN_ORDER, String.valueOf((i + 1) * 1000));
			}
	    }

	    /**
	     * Copies every cell's formula into a table, sorts it on the order column, and writes it
	     * back in sorted order.
	     */
	    public final void rewriteSheet() {
	        String[][] tableData = new String[sheet.getNbrRows()][];
	        int columns = sheet.getModelColumnCount();
	        for(int r = 0; r < sheet.getNbrRows(); r++) {
				tableData[r] = new String[columns];
				for(int c = 0; c < columns; c++) {
				    // Formulas rather than displayed values are captured, so formatting-only
				    // differences are not baked into the rewritten cells.
				    tableData[r][c] = sheet.getFormula(r, c);
				}
	        }
	        StringTableSorter.sortByColumn(tableData, COLUMN_ORDER);
	        // The writes are batched between beginUpdate and endUpdate, and the refresh runs with
	        // the update depth lowered.
	        workbook.beginUpdate();
	        for(int r = 0; r < tableData.length; r++) {
				for(int c = 0; c < tableData[r].length; c++) {
				    sheet.setCellValue(r, c, tableData[r][c]);
				}
	        }
	        workbook.endUpdate();
	        workbook.adjustUpdateDepth(false);
	        sheet.getTable().refreshAll();
	        workbook.adjustUpdateDepth(true);
	    }

		/**
		 * Static entry points by which the outer class, the key capture, the exit panel and the
		 * actions reach this dialog's private members.
		 */
		public static void applyChangesFrom(SetDialog instance) {
			instance.applyChanges();
		}
		public static ExitPanel getExitPanel(SetDialog instance) {
			return instance.exitPanel;
		}
		public static SetToolbar getToolbar(SetDialog instance) {
			return instance.toolbar;
		}
		public static boolean setChanged(SetDialog instance, boolean b) {
			try {
				instance.changed = b;
				return b;
			} catch (GuardException ex) {
				return false;
			}
		}
		public static ArrayList getRemovedSets(SetDialog instance) {
			return instance.removedSets;
		}
		public static void moveRowsFrom(SetDialog instance) {
			instance.moveRows();
		}
		public static boolean isChanged(SetDialog instance) {
			return instance.changed;
		}
		public static void rebuildSetMapFrom(SetDialog instance) {
			instance.rebuildSetMap();
		}
		public static void removeDetachedSetsFrom(SetDialog instance) {
			instance.removeDetachedSets();
		}
		public static void closeDialogFrom(SetDialog instance) {
			instance.closeWithoutSaving();
		}

		/**
		 * The OK and Cancel buttons. Both save the dialog bounds and column widths before acting.
		 */
		private class ExitPanel extends ButtonBarPanel
		{
			public ExitPanel()
			{
				super();
				LOGGER.debug("ExitPanel is initialized.");
				cancelButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
					    EPProperties props = EPProperties.getInstance();
					    props.saveDialogBounds("SET_DIALOG", SetSetup.this.getDialog());
		                if(sheet != null)
						    props.saveColumnWidths("SET_DIALOG", sheet.getTable().getColumnModel());
		                // Cancel discards through applyChanges, which asks for confirmation when
		                // anything changed.
		                SetDialog.applyChangesFrom(SetDialog.this);
					}
				});
				okButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
					    EPProperties props = EPProperties.getInstance();
					    props.saveDialogBounds("SET_DIALOG", SetSetup.this.getDialog());
		                if(sheet != null)
						    props.saveColumnWidths("SET_DIALOG", sheet.getTable().getColumnModel());
						// The pending edit is committed first so its validation runs and the
						// changed flag is up to date.
						sheet.commitPendingEdit();
						if(SetDialog.isChanged(SetDialog.this)) {
							// A failed validation blocks OK, except for the -101 warning.
							if(isEditValid(SetSetup.this)) {
					            if(ExitPanel.canExit(ExitPanel.this)) {
		    						// Commit order: the map is rebuilt from the rows, then deleted
		    						// sets are unhooked and removed, then totals are recalculated
		    						// and the report marked modified.
		    						SetDialog.rebuildSetMapFrom(SetDialog.this);
		    						SetDialog.removeDetachedSetsFrom(SetDialog.this);
		    						BudgetCalculator.recalculateFromIndex(true, 4);
						    		getContext(SetSetup.this).setModified(true);
						    		SetDialog.closeDialogFrom(SetDialog.this);
					    			SetDialog.this.dispose();
					             } else {
					            	String caption = CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.SET_SECTION_INDEX), CaptionDialog.SET_NAME);
                                    LOGGER.warn(MessageUtil.requiredFieldMessage(caption, 1));
                                    JOptionPane.showMessageDialog(null, MessageUtil.requiredFieldMessage(caption, 1), "Warning", JOptionPane.WARNING_MESSAGE);
					            }
							} else {
								// put the rejected value back and reopen the cell for editing
								getSettings(SetSetup.this).setPrinting(true);
				                // The printing flag keeps this write from being validated again or
				                // marking the dialog changed; editing then reopens on the same
				                // cell.
				                sheet.setCellValue(getSelectedRow(SetSetup.this), getSelectedCol(SetSetup.this), getEditedValue(SetSetup.this));
								sheet.selectCells(true, getSelectedRow(SetSetup.this), getSelectedCol(SetSetup.this), getSelectedRow(SetSetup.this), getSelectedCol(SetSetup.this));
								getSettings(SetSetup.this).setPrinting(false);
								sheet.getTable().editCellAt(getSelectedRow(SetSetup.this), getSelectedCol(SetSetup.this));
							}
						} else {
							// With nothing changed OK just closes, leaving the map as it is.
							SetDialog.closeDialogFrom(SetDialog.this);
			    			SetDialog.this.dispose();
						}
					}
				});
			}

			// flags rows with a description but no name; only the first one is selected afresh
			private final boolean validateRows() {
				// Returns false on the first row that has a description but a blank name, and also
				// when PrintGuardException is thrown.
				try {
					boolean valid = true;
					int totalRows = sheet.getNbrRows();
					int emptyCellsCount = 0;
					for(int row = 0; row < totalRows; row++) {
						boolean nameEmpty = TableUtil.isCellBlank(sheet, row, COLUMN_NAME);
						boolean descriptionEmpty = TableUtil.isCellBlank(sheet, row, COLUMN_DESCRIPTION);
						// Reduces to a blank name with a non-blank description; rows where both
						// are blank pass. Example: rows with blank names and descriptions at 2 and
						// 5 count 2, select row 2 and return false.
						if(nameEmpty && (!nameEmpty || !descriptionEmpty)) {
							emptyCellsCount++;
							if(emptyCellsCount == 1) {
								valid = false;
								sheet.selectRows(true, row, row);
							} else {
								sheet.selectRows(false, row, row);
							}
						}
					}
					return valid;
				} catch (PrintGuardException ex) {
		    		return false;
				}
			}

	        /**
	         * OK's row check, exposed statically for the button listener.
	         */
	        public static boolean canExit(ExitPanel instance) {
	            return instance.validateRows();
	        }
	    }

		/**
		 * Validates cell edits and supplies the messages. It writes the result into the outer
		 * object so OK can react to the last edit.
		 */
		class CellValidator implements CellValueFormatter
		{
			public CellValidator() {
			}

			// status codes: -101 set in use, -19 too long, -13 empty, -1 not a number
			@Override
			public int findIndex(int row, int col, String value) {
				// This runs after the printing check, so a suppressed validation does not mark the
				// dialog changed.
				int status = 0;
				if(getSettings(SetSetup.this).getPrinting()) {
					return status;
				}
				setChanged(SetDialog.this, true);
				int length = 0;
				// Checks run on the trimmed, upper-cased text, so name comparisons ignore case and
				// surrounding spaces.
				String cellValue = value.trim().toUpperCase();
				length = cellValue.length();
				switch(col) {
					// The column constants can be case labels because they are final fields with
					// constant initializers.
					case COLUMN_NAME :
						if(length > 0) {
							// A duplicate name yields the status returned by the column check;
							// only a clean result goes on to the later checks.
							status = TableUtil.checkDuplicateInColumn(getSheet(SetSetup.this), cellValue, row, col);
							if(status == 0) {
								// Renaming a row whose stored key differs from the new text while
								// detail lines still use that set gives the -101 warning.
								String currentCellValue = TableUtil.getCellData(getSheet(SetSetup.this), row, COLUMN_TYPE);
								if(currentCellValue != null && !currentCellValue.toUpperCase().equals(cellValue) && countSetUsage(row) > 0)
									status = -101;
							}
							// The length check against the name limit runs only when no earlier
							// status was set.
							if(status == 0 && BudgetUtil.hasMinLength(cellValue, getDefaultValue(SetSetup.this)))
								status = -19;
						}
						break;
					case COLUMN_DESCRIPTION:
						if(BudgetUtil.hasMinLength(cellValue, DESCRIPTION_MAX_LENGTH))
							status = -19;
						break;
					// Any text that Float.parseFloat rejects sets status -1.
					case COLUMN_AMOUNT:
						if(length < 1) {
							status = -13;
						}
						try
						{
							Float.parseFloat(cellValue);
						}
						catch(NumberFormatException e)
						{
							status = -1;
						}
						break;
					default:
						break;
				}
				// A failure stores the row and column for OK to return to; success resets both to
				// -1.
				setEditStatus(SetSetup.this, status);
				if(getEditStatus(SetSetup.this) != 0)
				{
					setSelectedRow(SetSetup.this, row);
					setSelectedCol(SetSetup.this, col);
				} else {
					setSelectedRow(SetSetup.this, -1);
					setSelectedCol(SetSetup.this, -1);
				}
				// Stored even on success, and in the upper-cased form.
				setEditedValue(SetSetup.this, cellValue);
				return status;
			}

			/**
			 * Maps a status code to message text; codes not listed fall back to "Error!", and
			 * PrintGuardException gives null.
			 */
			@Override
			public String formatValue(int row, int col, int type)
			{
				try
				{
					String errorMessage = "Error!";
					switch(type)
					{
					    case -101:
							errorMessage = MessageUtil.getSystemProperty("506");
						break;
					    case -19:
					    {
							StringBuffer message = new StringBuffer();
							message.append("Exceeded the maximum length.\n");
							message.append("The maximum length for ");
							// The name limit shown is the current value from getDefaultValue,
							// while the description limit is written as the literal 60.
							if(col == COLUMN_NAME)
								message.append("Name is " + getDefaultValue(SetSetup.this));
							else if(col == COLUMN_DESCRIPTION)
								message.append("Description is 60");
							message.append(".");
							errorMessage = message.toString();
						break;
					    }
					    case -13:
							errorMessage = MessageUtil.getSystemProperty("114");
						break;
					    case -12:
							errorMessage = MessageUtil.getSystemProperty("115");
						break;
					    case -1:
							errorMessage = MessageUtil.getSystemProperty("118");
						break;
					    default:
						break;
					}
					return errorMessage;
				}
				catch(PrintGuardException ex)
				{
					return null;
				}
			}

			/**
			 * Returns 1 for the -101 warning and 2 for every other status, the same split
			 * isEditValid uses.
			 */
			@Override
			public int compareValues(int row, int col, int type) {
				try
				{
					if(type == -101) {
						return 1;
					} else {
						return 2;
					}
				}
				catch(PrintGuardException ex)
				{
					return 0;
				}
			}
		}

		/**
		 * Paste for the keyboard and both popup menus; it does nothing in view-only mode.
		 */
		class PasteAction extends AbstractAction
			implements ActionListener
		{
			public PasteAction()
			{
			}

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if(BudgetMenuBar.isViewOnly()) {
						return;
					} else {
						pasteOrEdit();
					}
				} catch (PrintGuardException ex) {
				}
			}

			/**
			 * Rows cut or copied from this same sheet are moved into place rather than pasted;
			 * everything else goes through pasteSelection.
			 */
			private final void pasteOrEdit()
			{
				try
				{
					if(CellClipboard.getWorksheet() == sheet) {
						if(WorkBook.clipboardHasRows()) {
							// Only a rows-type first range counts as a move; other ranges from
							// this sheet are pasted as usual.
							if(WorkBook.getClipboardItems()[0].getType() == CellRange2.TYPE_ROWS)
								SetDialog.moveRowsFrom(SetDialog.this);
							else
								pasteSelection();
						} else {
							pasteSelection();
						}
					} else {
						pasteSelection();
					}
				} catch (PrintGuardException ex) {
				}
			}
		}

		/**
		 * Cut through the keyboard or the menus, refused in view-only mode.
		 */
		class CutAction extends AbstractAction
			implements ActionListener
		{
			public CutAction()
			{
			}

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if(BudgetMenuBar.isViewOnly()) {
						return;
					} else {
						cutSelection();
					}
				}
				catch (PrintGuardException ex)
				{
				}
			}
		}

		/**
		 * Copy through the keyboard or the menus, refused in view-only mode.
		 */
		class CopyAction extends AbstractAction
			implements ActionListener
		{
			public CopyAction()
			{
			}

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if(BudgetMenuBar.isViewOnly())
					{
						return;
					} else {
						copySelection();
					}
				} catch (PrintGuardException ex) {
				}
			}
		}

		/**
		 * Deletes the selected rows, asking DeleteConfirmer about each row before it is removed.
		 */
		class DeleteRowListener
			implements ActionListener
		{
			public DeleteRowListener()
			{
			}

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The default column is selected before the deletion.
					TableUtil.selectDefaultColumn(sheet);
					CellClipboard.deleteRows(sheet, new DeleteConfirmer());
				}
				catch(PrintGuardException ex)
				{
				}
			}
		}

		/**
		 * Commits the pending edit before adding rows so the text being typed is kept, then
		 * returns focus to the sheet.
		 */
		class InsertRowListener
			implements ActionListener
		{
			public InsertRowListener()
			{
			}

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					sheet.commitPendingEdit();
					CellClipboard.addRows(sheet);
					sheet.requestFocus();
				} catch (PrintGuardException ex) {
				}
			}
		}

		/**
		 * Per-row hook called during deletion. It confirms removal of sets in use and queues
		 * removed sets for OK.
		 */
		class DeleteConfirmer implements RowDeleteListener
		{
			/**
			 * Starts true for every row; only a no answer, or an InvalidException during the
			 * check, can leave a different result.
			 */
			public boolean deleteConfirmed = true;

			public DeleteConfirmer()
			{
			}

			@Override
			public boolean accept(int row)
			{
				String lineItemName = null;
				deleteConfirmed = true;
	            try
	            {
	    	    	// The hidden type cell gives the set's key even if the visible name has been
	    	    	// edited.
	    	    	lineItemName = sheet.getCellValue(row, COLUMN_TYPE);

	    			// This local setCount is the usage count for the row and hides the outer field
	    			// of the same name.
	    			int setCount = countSetUsage(row);

	    			if(setCount > 0) {
	    		    	if(JOptionPane.showConfirmDialog(null, lineItemName + " is in use on " + setCount + " detail line(s).\nDo you want to permanently remove this Set?", "Delete Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
	    		    		deleteConfirmed = true;
	    		    	else
	    		    		deleteConfirmed = false;
	    			}
	            	// Any confirmed deletion marks the dialog changed, whether or not the set was
	            	// in use.
	            	if(deleteConfirmed)
	            		setChanged(SetDialog.this, true);
	            } catch(InvalidException ex) {
	    			// The error is reported and the row is still treated as confirmed.
	    			MessageUtil.showErrorDialog(getSetDialog(SetSetup.this), ex, "RowSetDeletion", "116", "Calculation Error");
	    		    LOGGER.error("Calculation Error - RowSetDeletion [Error-116] - " + ex);
	            }
	            // The map entry found under the key is queued for removal on OK; an unknown key
	            // queues null.
	            if(deleteConfirmed & lineItemName != null)
	    		    removedSets.add(sets.get(lineItemName.toUpperCase()));
	    		// Name and description are rewritten from the stored set, with the update depth
	    		// lowered around the writes.
	    		if(lineItemName != null) {
	                LineItemData tempLineItem = (LineItemData)getSetMap(SetSetup.this).get(lineItemName.toUpperCase());
	                if(tempLineItem != null) {
	                    getWorkbook(SetSetup.this).adjustUpdateDepth(false);
	    		        sheet.setCellValue(row, COLUMN_NAME, tempLineItem.getName());
	    				sheet.setCellValue(row, COLUMN_DESCRIPTION, tempLineItem.describe());
	                    getWorkbook(SetSetup.this).adjustUpdateDepth(true);
	                }
	    		}
				return deleteConfirmed;
			}
		}

        /**
         * Marks the dialog changed on any user cell change and maintains the pending-removal list.
         */
        class SelectionListener
            implements CellChangeListener
        {
		    public SelectionListener() {
		    }

		    @Override
		    public void onCellChanging(CellChangeEvent2 ce) {
		    }

		    @Override
		    public void onCellChanged(CellChangeEvent2 ce) {
		        // Writes made while the printing flag is up come from this dialog's own code and
		        // are ignored.
		        if(!getSettings(SetSetup.this).getPrinting()) {
		    		setChanged(SetDialog.this, true);
		    		getWorkbook(SetSetup.this).adjustUpdateDepth(false);
		    		// When a key value appears again in the hidden type column, that set is taken
		    		// off the removal list so OK does not detach it.
		    		if(ce.getCell().getColumn() == COLUMN_TYPE)
		    			removeSet(ce.getValue());
		    		getWorkbook(SetSetup.this).adjustUpdateDepth(true);
		        }
		    }

            private final void removeSet(String cellValue)
            {
                try
			    {
                	if(cellValue != null && cellValue.length() != 0) {
			            removedSets.remove(sets.get(cellValue.toUpperCase()));
			        }
                }
                catch(PrintGuardException ex)
                {
                }
            }
	    }

		/**
		 * Popup for cell selections. Copy, cut and paste are enabled only for cell data, never for
		 * whole rows.
		 */
		class CellMenu extends JPopupMenu
		{
			public JMenuItem cutItem;
			public JMenuItem copyItem;
			public JMenuItem pasteItem;

			public CellMenu() {
				super();
				LOGGER.info("CellMenu is initialized.");
				// The popup is shown as a heavyweight component instead of being painted inside
				// the window.
				setLightWeightPopupEnabled(false);
				this.copyItem = add("Copy Text");
				copyItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
				copyItem.addActionListener(new SetDialog.CopyAction());
				this.cutItem = add("Cut Text");
				cutItem.setIcon(new ImageIcon(EPUI.getImage("common/cut16.png")));
				cutItem.addActionListener(new SetDialog.CutAction());
				this.pasteItem = add("Paste Text");
				pasteItem.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
				pasteItem.addActionListener(new SetDialog.PasteAction());

				addPopupMenuListener(new PopupMenuListener()
				{
					@Override
					public void popupMenuWillBecomeVisible(PopupMenuEvent pme)
					{
						try
						{
							// With no selection, or with whole rows selected, copy and cut are
							// disabled.
							CellRange2[] selections = sheet.getSelectedRows();
							if(selections == null || selections.length <= 0 || selections[0].getType() == CellRange2.TYPE_ROWS) {
								copyItem.setEnabled(false);
								cutItem.setEnabled(false);
							} else {
								copyItem.setEnabled(true);
								cutItem.setEnabled(true);
							}
							// Paste is disabled when the clipboard is empty or holds whole rows.
							CellRange2[] clipboardItems = WorkBook.getClipboardItems();
							if(clipboardItems == null || clipboardItems.length <= 0 || clipboardItems[0].getType() == CellRange2.TYPE_ROWS) {
								pasteItem.setEnabled(false);
							} else {
								pasteItem.setEnabled(true);
							}
						}
						catch(ReportGuardException ex) {}
					}

					@Override
					public void popupMenuCanceled(PopupMenuEvent pme) {}

					@Override
					public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {}
				});
			}
		}

		/**
		 * Popup for row headers, offering row copy, cut, paste, insert and delete; insert and
		 * delete reuse the toolbar buttons.
		 */
		class RowMenu
			extends JPopupMenu
		{
			public JMenuItem insertItem;
			public JMenuItem deleteItem;
			public JMenuItem copyItem;
			public JMenuItem cutItem;
		    public JMenuItem pasteItem;

			public RowMenu()
			{
				super();
				LOGGER.info("RowMenu is initialized.");
				this.copyItem = add("Copy Row");
				copyItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
				copyItem.addActionListener(new SetDialog.CopyAction());
				this.cutItem = add("Cut Row");
				cutItem.setIcon(new ImageIcon(EPUI.getImage("common/cut16.png")));
				cutItem.addActionListener(new SetDialog.CutAction());
				this.pasteItem = add("Paste Row");
				pasteItem.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
				pasteItem.addActionListener(new SetDialog.PasteAction());
				addSeparator();
				insertItem = add("Insert Row");
				insertItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
				insertItem.addActionListener(
							new ActionListener()
							{
								@Override
								public void actionPerformed(ActionEvent ae) {
									try {
										toolbar.addButton.doClick();
									} catch (PrintAbortException ex) {}
								}
							}
				);
				addSeparator();
				deleteItem = add("Delete Row");
				deleteItem.setIcon(new ImageIcon(EPUI.getImage("common/rowdelete16.png")));
				deleteItem.addActionListener(
							new ActionListener()
							{
								@Override
								public void actionPerformed(ActionEvent ae) {
									try {
										toolbar.deleteButton.doClick();
									} catch (PrintAbortException ex) {
									}
								}
							}
				);

				addPopupMenuListener(new PopupMenuListener()
				{
					@Override
					public void popupMenuWillBecomeVisible(PopupMenuEvent pme)
				    {
						// Copy and cut need a selection of whole rows or of everything.
						CellRange2[] selections = sheet.getSelectedRows();
						if(selections != null && selections.length > 0 && (selections[0].getType() == CellRange2.TYPE_ROWS || selections[0].getType() == CellRange2.TYPE_ALL)) {
							cutItem.setEnabled(true);
							copyItem.setEnabled(true);
						}
						else {
							cutItem.setEnabled(false);
							copyItem.setEnabled(false);
						}
						CellRange2[] clipboardItems = WorkBook.getClipboardItems();
						// Paste needs rows on the clipboard whose source sheet name starts with
						// this sheet's name; otherwise it stays disabled.
						if(clipboardItems == null || clipboardItems.length <= 0 || clipboardItems[0].getType() != CellRange2.TYPE_ROWS || (clipboardItems[0].getType() == CellRange2.TYPE_ROWS && !clipboardItems[0].getSheet().toString().startsWith(SetSetup.this.getSheetName()))) {
							pasteItem.setEnabled(false);
						} else {
							// When the workbook reports neither rows nor columns on the clipboard,
							// paste is allowed only from another sheet; otherwise only from this
							// sheet, which PasteAction treats as a move.
							if(!WorkBook.clipboardHasRows() && !WorkBook.clipboardHasColumns()) {
								if(CellClipboard.getWorksheet() != sheet) {
									pasteItem.setEnabled(true);
								} else {
									pasteItem.setEnabled(false);
								}
							}
							else {
								if(CellClipboard.getWorksheet() == sheet) {
									pasteItem.setEnabled(true);
								} else {
									pasteItem.setEnabled(false);
								}
							}
						}
						// View-only disables copy, cut, insert and delete but leaves paste as set
						// above; PasteAction refuses it at run time.
						if(BudgetMenuBar.isViewOnly()) {
							copyItem.setEnabled(false);
							cutItem.setEnabled(false);
							deleteItem.setEnabled(false);
							insertItem.setEnabled(false);
						}
					}

					@Override
				    public void popupMenuCanceled(PopupMenuEvent pme) {}

					@Override
				    public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {}
				});
			}
		}
	}

	/**
	 * The toolbar above the sheet, also used when printing the set report.
	 */
	class SetToolbar extends ReportToolBar
	{
		/**
		 * Passes the sheet, the visible columns as sort columns and the layout flag to
		 * ReportToolBar.
		 */
		public SetToolbar(SpreadsheetPanel wsp, int[] sortColumns, int dateFormatLayout) {
			super(wsp, sortColumns, dateFormatLayout);
			LOGGER.info("SetDialogToolbar is initialized.");
		}

		// negative amounts are printed in red
		@Override
		public void populateSheet(SpreadsheetPanel wsp, SheetTableLens stl)
		{
			// Runs only when print setup has both colour printing and red negatives turned on.
			if(BudgetAppState.getInstance().getPrintSetup().getPrintInColor() && BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()) {
				try {
					for(int i = 0; i < wsp.getTable().getRowCount(); i++) {
						if(wsp.getNumericValue(i, COLUMN_AMOUNT) < 0.0) {
							// Lens coordinates are one higher than sheet coordinates in both
							// directions, so sheet row i, amount column maps to lens cell (i + 1,
							// 3).
							stl.setForeground(i + 1, COLUMN_AMOUNT + 1, Color.RED);
						}
					}
				} catch (InvalidException ex) {
				}
			}
		}

		/**
		 * The printed title is the sheet's caption name, or null if the caption lookup throws.
		 */
		@Override
		public String getReportTitle() {
			try {
				return SetSetup.this.getSheetName();
			} catch (GuardException ex) {
				return null;
			}
		}
	}
}
