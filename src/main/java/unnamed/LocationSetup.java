package unnamed;

import com.bradania.ui.EPUI;

import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Setup > Locations: edits the locations of the active budget (name, description, and the total
 * read from the lines) in a sheet, as the sets and groups dialogs edit theirs. A location whose
 * row is deleted is taken off the detail lines that use it.
 */
public class LocationSetup implements DialogProvider {
	private LocationDialog dialog;
	private BudgetAppState settings = BudgetAppState.getInstance();
	/**
	 * Field initializers run in the order they are written: settings must be set before context,
	 * and context before locations.
	 */
	private Report context = settings.getStatusBar().documentManager.getActiveReport();
	private SpreadsheetPanel sheet = null;
	private WorkBook workbook = null;
	private static final int COLUMN_COUNT = 4;
	/** Caption section of the location sheet. */
	private static final int CAPTION_SECTION = 8;
	/**
	 * The report's own map, keyed by upper-cased location name.
	 */
	private HashMap locations = context.getLocations();
	private HashMap savedLocations = null;
	private int[] visibleColumns = new int[] {1,2,3};
	private final int COLUMN_NAME = 0;
	private final int COLUMN_DESCRIPTION = 1;
	private final int COLUMN_AMOUNT = 2;
	private final int COLUMN_KEY = 3;
	private final int DESCRIPTION_MAX_LENGTH = 60;
	private static LoggerManager.LoggerWrapper LOGGER;
	static {
		try {
			LOGGER = LoggerManager.getInstance().getLogger(LocationSetup.class.getName());
		} catch (GuardException ex) {
		}
	}

	public LocationSetup() {
	}

	@Override
	public JDialog getDialog() {
		return dialog;
	}

	/**
	 * Builds the dialog and its sheet the first time; later calls reload the rows from the
	 * budget's locations.
	 */
	public void show(JFrame parent, String title) {
		LOGGER.debug("Location is initialized.");
		if(dialog == null) {
			dialog = new LocationDialog(parent, title);
		} else {
			workbook.adjustUpdateDepth(false);
			settings.setPrinting(true);
			dialog.setTitle("Setup Locations for " + title);
			BudgetUtil.resizeRows(sheet, locations.size() + 1);
			BudgetUtil.clearRow(sheet, sheet.getNbrRows() - 1);
			refreshSheet();
			sheet.selectCell(sheet.getNbrRows() - 1, COLUMN_NAME);
			settings.setPrinting(false);
			workbook.adjustUpdateDepth(true);
		}
		// The snapshot lets cancel bring back the locations of this opening.
		savedLocations = (HashMap)locations.clone();
		dialog.pack();
		EPUI.center(dialog);
	}

	public void setDialogVisible(boolean b) {
		dialog.setVisible(b);
	}

	/** The title of the printed location table. */
	public String generateId() {
		return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CAPTION_SECTION), CaptionDialog.LOCATION_REPORT_TITLE);
	}

	/** The printable table of the name, description and total columns. */
	public ColumnMapFilter createFilter() {
		SheetTableLens lens = new SheetTableLens(sheet);
		Font f = sheet.getCellFont(0, 0);
		if(f != null)
			lens.setRowHeight(0, f.getSize() + 3);
		else lens.setRowHeight(0, 13);
		lens.setColAutoSize(true);
		return new ColumnMapFilter(lens, visibleColumns);
	}

	/** Removes the sheet from the workbook and disposes of the dialog. */
	public void cleanup() {
		if(workbook != null)
			workbook.removeSheetByName(generateId());
		if(dialog != null)
			dialog.dispose();
		dialog = null;
	}

	private final void createSheet() {
		this.workbook = this.settings.getFirstPanel();
		if(workbook.getSheet(generateId()) == null) {
			workbook.insertSheetWithSize(9, generateId(), locations.size() + 1, COLUMN_COUNT);
		}
		sheet = workbook.getSheet(generateId());
		sheet.setEditMode(2);
		sheet.setRangeCurrency(SpreadsheetPanel.NO_INDEX, COLUMN_AMOUNT, SpreadsheetPanel.NO_INDEX, COLUMN_AMOUNT, "#,##0_);(#,##0)", ',', '.', '$');
		ArrayList captions = CaptionDialog.getCaptions(CAPTION_SECTION);
		sheet.setColumnName(CaptionDialog.getCaptionAt(captions, CaptionDialog.LOCATION_NAME), COLUMN_NAME);
		sheet.setColumnName(CaptionDialog.getCaptionAt(captions, CaptionDialog.LOCATION_DESCRIPTION), COLUMN_DESCRIPTION);
		sheet.setColumnName(CaptionDialog.getCaptionAt(captions, CaptionDialog.LOCATION_TOTAL), COLUMN_AMOUNT);
		sheet.setRowHeaderVisible(false);
		refreshSheet();
	}

	/**
	 * Writes one location a row, in the order of their sequence numbers; the hidden key column
	 * keeps the name each was loaded under.
	 */
	private final void refreshSheet() {
		ArrayList ordered = new ArrayList(locations.values());
		Collections.sort(ordered, new LineItemData(4));
		for(int i = 0; i < ordered.size(); i++) {
			LineItemData item = (LineItemData)ordered.get(i);
			if(i >= sheet.getNbrRows())
				sheet.insertRows(sheet.getNbrRows(), 1);
			sheet.setCellValue(i, COLUMN_NAME, item.getName());
			sheet.setCellValue(i, COLUMN_DESCRIPTION, item.describe());
			sheet.setCellValue(i, COLUMN_AMOUNT, new BigDecimal(item.getTotal()).toString());
			sheet.setCellValue(i, COLUMN_KEY, item.getName());
		}
	}

	private final boolean isRowEmpty(int row) {
		String name = TableUtil.getCellData(sheet, row, COLUMN_NAME);
		String description = TableUtil.getCellData(sheet, row, COLUMN_DESCRIPTION);
		return (name == null || name.trim().length() == 0) && (description == null || description.trim().length() == 0);
	}

	/** True when every row with a description also has a name. */
	private final boolean validateRows() {
		for(int i = 0; i < sheet.getNbrRows(); i++) {
			String name = TableUtil.getCellData(sheet, i, COLUMN_NAME);
			if(!isRowEmpty(i) && (name == null || name.trim().length() == 0))
				return false;
		}
		return true;
	}

	/** True when two non-empty rows share a location name (TableUtil's trimmed, case-blind check). */
	private final boolean hasDuplicateNames() {
		for(int i = 0; i < sheet.getNbrRows(); i++) {
			if(!isRowEmpty(i) && TableUtil.checkDuplicateInColumn(sheet, TableUtil.getCellData(sheet, i, COLUMN_NAME), i, COLUMN_NAME) != 0)
				return true;
		}
		return false;
	}

	/**
	 * Rows with a key update their location in place, so the detail lines keep it under its new
	 * name; rows without one become new locations. Locations left without a row are taken off the
	 * detail lines and dropped.
	 */
	private final void rebuildLocationMap() {
		ArrayList all = new ArrayList();
		int index = 0;
		for(int i = 0; i < sheet.getNbrRows(); i++) {
			if(isRowEmpty(i))
				continue;
			String key = TableUtil.getCellData(sheet, i, COLUMN_KEY);
			LocationLineItemXml location = (key == null || key.trim().length() == 0) ? null
				: (LocationLineItemXml)locations.get(key.toUpperCase());
			if(location == null) {
				location = new LocationLineItemXml();
				location.setTotal(TableUtil.getCellNumber(sheet, i, COLUMN_AMOUNT));
			}
			location.setName(TableUtil.getCellData(sheet, i, COLUMN_NAME).trim().toUpperCase());
			location.setDescription(TableUtil.getCellData(sheet, i, COLUMN_DESCRIPTION));
			location.setSeqNo(index++);
			all.add(location);
		}
		for(Iterator it = locations.values().iterator(); it.hasNext();) {
			Object old = it.next();
			if(!all.contains(old)) {
				for(Enumeration e = context.detailLineElements(); e.hasMoreElements();) {
					DetailLine line = (DetailLine)e.nextElement();
					if(line.getLocation() == old)
						line.setLocation((LocationLineItemXml)null);
				}
			}
		}
		locations.clear();
		for(Iterator it = all.iterator(); it.hasNext();) {
			LocationLineItemXml location = (LocationLineItemXml)it.next();
			locations.put(location.getName().toUpperCase(), location);
		}
	}

	class LocationDialog extends JDialog {
		private LocationToolbar toolbar = null;
		private ButtonBarPanel exitPanel = new ButtonBarPanel();

		public LocationDialog(JFrame parent, String title) {
			super(parent, "Setup Locations for " + title, true);
			// Must run first: it assigns sheet, which every following line uses.
			createSheet();
			sheet.getTable().setColumnVisible(false, COLUMN_KEY);
			sheet.getTable().setWrap(-1, COLUMN_NAME, -1, COLUMN_NAME, context.getSettings().getSetWidth());
			sheet.getTable().setWrap(-1, COLUMN_DESCRIPTION, -1, COLUMN_DESCRIPTION, DESCRIPTION_MAX_LENGTH);
			sheet.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, COLUMN_AMOUNT);
			sheet.setPreferredSize(new Dimension(490, 293));
			toolbar = new LocationToolbar(sheet, visibleColumns, ReportToolBar.LAYOUT_NONE);
			Container cp = this.getContentPane();
			cp.add(toolbar, BorderLayout.NORTH);
			cp.add(sheet, BorderLayout.CENTER);
			cp.add(exitPanel, BorderLayout.SOUTH);

			toolbar.addButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					sheet.commitPendingEdit();
					CellClipboard.addRows(sheet);
					sheet.requestFocus();
				}
			});
			toolbar.deleteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					TableUtil.selectDefaultColumn(sheet);
					CellClipboard.deleteRows(sheet, new RowDeleteListener() {
						@Override
						public boolean accept(int row) {
							return true;
						}
					});
				}
			});
			exitPanel.okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					sheet.commitPendingEdit();
					if(!validateRows()) {
						String caption = CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CAPTION_SECTION), CaptionDialog.LOCATION_NAME);
						JOptionPane.showMessageDialog(null, MessageUtil.requiredFieldMessage(caption, 1), "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}
					if(hasDuplicateNames()) {
						JOptionPane.showMessageDialog(null, "Location names must be unique.", "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}
					rebuildLocationMap();
					BudgetCalculator.recalculateFromIndex(true, 4);
					context.setModified(true);
					close();
				}
			});
			exitPanel.cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					cancel();
				}
			});

			EPProperties props = EPProperties.getInstance();
			props.restoreDialogLocationAndSize(EPProperties.LOCATION_DIALOG, this, 402, 344, 550, 439);
			props.restoreColumnWidths(EPProperties.LOCATION_DIALOG, sheet.getTable().getColumnModel(), "125,263,122");
			this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent we) {
					TableUtil.focusLastRowCell(sheet, COLUMN_NAME);
					sheet.requestFocus();
				}

				@Override
				public void windowClosing(WindowEvent we) {
					cancel();
				}
			});
			settings.getStatusBar().documentManager.getDialogTracker().register(LocationSetup.this);
		}

		private final void close() {
			EPProperties props = EPProperties.getInstance();
			props.saveDialogBounds(EPProperties.LOCATION_DIALOG, this);
			props.saveColumnWidths(EPProperties.LOCATION_DIALOG, sheet.getTable().getColumnModel());
			setVisible(false);
		}

		/** Puts back the locations of this opening and closes. */
		private final void cancel() {
			context.setLocations(savedLocations);
			locations = savedLocations;
			close();
		}
	}

	class LocationToolbar extends ReportToolBar {
		public LocationToolbar(SpreadsheetPanel wsp, int[] sortColumns, int dateFormatLayout) {
			super(wsp, sortColumns, dateFormatLayout);
		}

		@Override
		public void populateSheet(SpreadsheetPanel wsp, SheetTableLens stl) {
		}

		@Override
		public String getReportTitle() {
			return generateId();
		}
	}
}
