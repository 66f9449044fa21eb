/*
 * Swing dialog that edits the current report's shortcuts as rows of an eight-column spreadsheet
 * sheet. The columns are name, description, an Add/Replace check box, and five check boxes for
 * fringe, group, location, set and currency settings. The constructor and refresh load the
 * report's shortcut map into the table and keep the parallel list shortcutRows aligned with it, so
 * that table row i always edits shortcutRows.get(i). An optional settings panel shows lists whose
 * choices Accept Selection writes into the selected row's item and cell labels. When the dialog
 * loses activation or OK closes it, saveShortcuts reads every named row into a new map keyed by
 * upper-case name; only when the modified flag is set does it give that map to the report and
 * rebuild the shortcut menu.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;

/**
 * Listens to its own window events so that it refreshes on activation and saves on deactivation,
 * and it subscribes itself to the event bus in the constructor.
 */
public class ShortcutDialog extends JDialog implements WindowListener, ValueListener {

	/**
	 * Overwritten in the constructor with the shortcut-report caption, which is also passed to the
	 * tool bar as its report title.
	 */
	private String shortcutTitle = "Shortcut Report";

	/** GUI Components */
	private Report shortcutManager;
	private ShortcutToolBar toolBar;
	/**
	 * Public, so other code can reach the table panel directly; getShortcutTable returns the same
	 * object.
	 */
	public ShortcutTablePanel shortcutTable;
	private OkCancelPanel okCancelPanel;
	private SettingsPanel settingsPanel;

	/** Data Lookup */
	private Vector fringeNames;
	/**
	 * fringeNames and groupNames hold the texts shown in the settings lists, and fringeObjects and
	 * groupObjects hold the matching objects at the same indices, so a selected list index maps
	 * straight back to its object. All seven lookup fields are filled by populateSettingsLists and
	 * set to null when the settings panel is hidden or the dialog is released.
	 */
	private Vector groupNames;
	private Object currencyNames[];
	private Object locationNames[];
	private Object setNames[];
	private Object fringeObjects[];
	private Object groupObjects[];

	/** Listeners */
	private RowChangeListener fringeMap;
	/**
	 * fringeMap (a row listener added in the constructor) and groupMap (a cell listener added on
	 * first activation) both exist only in the split-desktop layout.
	 */
	private NameCellListener groupMap;

	/** Needed Objects */
	private HashMap shortcutMap;
	/**
	 * Holds one ShortcutLineItemData per table row, by index. saveShortcuts, loadFromDetail and
	 * the settings code all fetch a row's item with shortcutRows.get(row), so any row added to or
	 * deleted from the table must add or remove an item here too.
	 */
	private ArrayList shortcutRows;
	/**
	 * Set to true in the split-desktop layout; the first visible activation clears it and installs
	 * the name-cell listener, so that listener is added only once.
	 */
	private boolean pendingInit = false;
	/**
	 * Set by saveShortcuts when any value differs from its stored item, and by row deletion.
	 * saveShortcuts pushes the map to the report only while this is true, and only setModified or
	 * setModifiedFor can clear it.
	 */
	private boolean modified = false;
	/**
	 * rebuildMenu refills this menu with one item per shortcut, and saveShortcuts hides it when
	 * the map is empty.
	 */
	private JMenu createShortcutMenu;
	private static LoggerManager.LoggerWrapper logger;

	static {
		// If the lookup throws SettingsLoadException, the logger stays null.
		try{
			logger = LoggerManager.getInstance().getLogger(ShortcutDialog.class.getName());
		}
		catch(SettingsLoadException ex){
		}
	}


	/**
	 * Builds the dialog in a fixed order. The data list comes first, because ShortcutTablePanel's
	 * constructor appends to shortcutRows. Then come the table, the caption title, and the tool
	 * bar, which needs the table. With splitDesktop the settings panel, OK/Cancel bar and
	 * listeners follow. It ends with the key bindings, a refresh that loads the report's
	 * shortcuts, and the event-bus subscription.
	 */
	public ShortcutDialog(String shortcutTitle, JMenu createShortcutMenu, boolean splitDesktop) {
			// The main frame owns the dialog and it is modeless, so other windows stay usable
			// while it is open; refresh later replaces this title with the status text.
			super(BudgetAppState.getInstance().getMainFrame(), "Shortcuts for " + shortcutTitle, false);
			setResizable(false);
			// Closing the window does nothing by itself; in the split-desktop layout the
			// registered windowClosing handler hides the dialog.
			setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
			this.createShortcutMenu = createShortcutMenu;
			// The report from the status bar's document manager supplies the shortcut map, plus
			// the fringe, group, location, set and currency lookups used by the settings panel.
			shortcutManager = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
			shortcutMap = shortcutManager.getShortcuts();
			// Must run before ShortcutTablePanel is created, since that panel's initTable appends
			// an item to shortcutRows.
			initRows();
			
			shortcutTable = new ShortcutTablePanel();

			Container pane = getContentPane();
			this.shortcutTitle = CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.SHORTCUT_SECTION_INDEX), CaptionDialog.SHORTCUT_REPORT_TITLE);
			int hiddenColumns[] = {1, 2, 3, 4, 5, 6, 7, 8};
			SpreadsheetPanel table = shortcutTable.getTable();
			toolBar = new ShortcutToolBar(table, this.shortcutTitle, hiddenColumns);
			// Only the split-desktop layout adds the tool bar, settings panel, OK/Cancel bar,
			// window listener and row listener to the dialog. Otherwise nothing is added to the
			// content pane, although the table panel is still built and refreshed.
			if (splitDesktop){
				pane.add(toolBar, BorderLayout.NORTH);

				okCancelPanel = new OkCancelPanel();

				settingsPanel = new SettingsPanel();
				// Starts hidden; the tool bar's Show Detail Settings check box and Create action
				// toggle it through setSettingsVisible.
				settingsPanel.setVisible(false);

				JPanel subpane = new JPanel();
				// Stacks the parts vertically: settings panel on top, table in the middle, buttons
				// at the bottom.
				subpane.setLayout(new BoxLayout(subpane, BoxLayout.Y_AXIS));
				subpane.add(settingsPanel);
				subpane.add(shortcutTable);
				subpane.add(okCancelPanel);
				pane.add(subpane);

				addWindowListener(this);

				// Before each row change event, adds check boxes and a blank item, so shortcutRows
				// grows along with the sheet.
				fringeMap = new RowChangeListener();
				shortcutTable.getTable().addItemListener(fringeMap);
				// Defers the name-cell listener until windowActivated, which installs it on the
				// first visible activation.
				pendingInit = true;
			}

			final LayoutSettings settings = LayoutSettings.getInstance();
			// Reuses the last saved dialog position, or (30, 30) when none is stored; the listener
			// below saves every new position.
			Point pos = settings.getSplitPosition();

			setLocation((pos != null) ? pos : new Point(30, 30));

			this.addComponentListener(new ComponentListener(){
				@Override
				public void componentHidden(ComponentEvent e){
				}

				@Override
				public void componentMoved(ComponentEvent e){
					try{
						final Component comp = e.getComponent();
						// A failure to store the position is ignored, and the move itself still
						// happens.
						settings.setSplitPosition(comp.getLocation());
					}
					catch(SettingsLoadException ex){
					}
				}

				@Override
				public void componentResized(ComponentEvent e){
				}

				@Override
				public void componentShown(ComponentEvent e){
				}
			});

			// The popup offers retrieve, show/hide, insert and delete; most items click the tool
			// bar's controls, so both paths share one handler.
			shortcutTable.getTable().setColumnPopupMenu(new RowPopupMenu());
			
			// Both key handlers get the dialog as their container; confirmClose removes them again
			// when the user closes with incomplete rows.
			createKey = new CreateShortcutKey(this);
			gotoKey = new GotoLastWorksheetKey(this);
			installKeyBindings();

			// Loads the report's shortcuts into the table before the dialog is first shown.
			refresh();

			EventBus.getInstance().subscribe(this);
	}

	/**
	 * Required by ValueListener; events received from the bus are ignored.
	 */
	@Override
	public void onValueChanged(ValueEvent event) {
	}

	/**
	 * Replaces shortcutRows with a new list holding one blank item, matching the single empty row
	 * of a freshly reset table. loadRows clears this list again before rebuilding it.
	 */
	private final void initRows(){
		try{
			shortcutRows = new ArrayList();
			ShortcutLineItemData dummyItem = new ShortcutLineItemData();
			shortcutRows.add(dummyItem);
		}
		catch(SettingsLoadException ex){
		}
	}

	public ShortcutTablePanel getShortcutTable(){
		return shortcutTable;
	}

	public String getShortcutTitle(){
		return shortcutTitle;
	}

	/**
	 * Delegates to the tool bar, and returns null if that call throws SettingsLoadException.
	 */
	public ColumnMapFilter getColumnFilter(){
		try{
			return toolBar.getColumnFilter();
		}
		catch(SettingsLoadException ex){
			return null;
		}
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Only commits the pending edit and hides the dialog; saveShortcuts is not called here, while
	 * windowDeactivated calls it each time the dialog loses activation.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		saveAndHide();
	}

	/**
	 * With the verbose flag on, prints a blank line; otherwise does nothing.
	 */
	@Override
	public void windowClosed(WindowEvent e) {
		if (EPBudgeting.verbose){
			System.out.println();
		}
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * Each time the visible dialog is activated, it reloads the table from the current report; the
	 * first time, it also installs the name-cell listener. It then focuses the table and updates
	 * the app state and menu bar. The finally block posts this dialog to the event bus even when
	 * the work above throws or the dialog is not visible.
	 */
	@Override
	public void windowActivated(WindowEvent e) {
		try{
			if (isVisible()) {
				refresh();
				// Runs once: pendingInit is cleared before the listener is added, so later
				// activations do not add a second one.
				if (pendingInit){
					pendingInit = false;
					groupMap = new NameCellListener(shortcutTable);
					shortcutTable.getTable().addCellChangeListener(groupMap);
				}
				shortcutTable.getTable().requestFocus();
				BudgetAppState state = BudgetAppState.getInstance();
				state.setActiveApp(9);
				(state.getStatusBar()).restoreRefreshState();
				(state.getStatusBar()).updateMenusForMode();
			}
		}
		catch(Exception ex){
			ex.printStackTrace(System.err);
		}
		finally{
			EventBus.getInstance().post(this, true);
		}
	}

	/**
	 * Saves the table each time the dialog loses activation. It then sets the active app from the
	 * kind of sheet frame now current: top sheet, account sheet and detail sheet each map to their
	 * own value, and any other frame leaves it unchanged. After release shortcutManager is null,
	 * so the save is skipped.
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
		try{
			if (shortcutManager != null){
				saveShortcuts();
			}
			BudgetAppState state = BudgetAppState.getInstance();
			BudgetMenuBar statusBar = state.getStatusBar();
			BudgetSheetFrame frame = statusBar.documentManager.getFrameManager().getCurrentSheet();
			if (frame instanceof TopsheetFrame){
				state.setActiveApp(4);
			} 
			else if (frame instanceof AccountSheetFrame){
				state.setActiveApp(5);
			}
			else if (frame instanceof DetailSheetFrame){
				state.setActiveApp(6);
			}
			statusBar.restoreRefreshState();
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Re-reads the report and its shortcut map and resets shortcutRows to one blank item. It then
	 * either loads the map into the table or resets the table to one empty row of eight columns
	 * with default check boxes. Any table content not yet saved is replaced by the report's data.
	 * The settings lists are rebuilt only while that panel is showing.
	 */
	public void refresh(){
		try{
			setTitle(("Shortcuts for " + BudgetAppState.getInstance().getStatusText()));

			shortcutManager = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
			shortcutMap = shortcutManager.getShortcuts();
			initRows();
			
			if (!shortcutMap.isEmpty()){
				// loadRows clears shortcutRows itself and rebuilds one item per table row.
				shortcutTable.loadRows(shortcutMap);
			}
			else{
				// A model reset leaves row 0 without components, so its check boxes are added
				// again.
				shortcutTable.getTable().resetModel(1, 8);
				shortcutTable.addCheckBoxes(0);
			}
			
			if (settingsPanel != null && settingsPanel.isVisible()){
				populateSettingsLists();
				loadSettingsSelection();
			}
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * On Mac, shows the state through the button's selected flag; elsewhere a lowered bevel border
	 * marks active and a raised one inactive.
	 */
	private final void setButtonBorder(JButton button, boolean active){
		try{
			if (EPBudgeting.isMac()){
				button.setSelected(active);
			}
			else{
				if (active){
					button.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.LOWERED));
				}
				else{
					button.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.RAISED));
				}
			}
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Rebuilds the shortcut map from the table. For each row with a non-blank trimmed name, it
	 * copies the name, description, Add/Replace mode and five On flags into the item at the same
	 * index in shortcutRows, setting modified whenever a value differs. Blank-name rows are
	 * skipped and get no sequence number: with named rows at table rows 0 and 2 and row 1 blank,
	 * the named rows get seqNo 0 and 1.
	 */
	private final void saveShortcuts(){
		try{		
			shortcutMap = new HashMap();
			SpreadsheetPanel table = shortcutTable.getTable();
			String name = null;
			String desc = null;
			JCheckBox add = null;
			// Declared outside the loop, so a row with no check box in column 2 keeps the
			// Add/Replace value of the previous named row.
			int addReplace = ShortcutLineItemData.MODE_ADD;
			boolean fringeOn = true;
			boolean groupOn = true;
			boolean locationOn = true;
			boolean setOn = true;
			boolean currencyOn = true;
			int num = 0;
			String oper = null;
			int seqNo = 0;
			if (table != null){
				for (int i = 0; i < table.getNbrRows(); i++){
					name = TableUtil.getCellData(table, i, 0);
					if (name != null){
						name = name.trim();
						if (!name.equals("")){
							// Assumes shortcutRows has an item at every table row index; the row
							// listener, the delete handler and loadRows keep the list and the
							// table in step.
							ShortcutLineItemData slid = (ShortcutLineItemData)shortcutRows.get(i);
							if (!name.equals(slid.getName())){
								modified = true;
							}
							slid.setName(name);
							desc = TableUtil.getCellData(table, i, 1);
							// Objects.equals treats two null descriptions as equal, so a
							// description that stays blank does not count as a change.
							if (!java.util.Objects.equals(desc, slid.describe())){
								modified = true;
							}
							slid.setDescription(desc);
							// Column 2 holds the Add/Replace check box as a cell component:
							// checked means add and unchecked means replace, as the note in the
							// OK/Cancel bar says.
							add = (JCheckBox)table.getCellComponent(i, 2);
							if (add != null){
								if ((add).isSelected()){
									addReplace = ShortcutLineItemData.MODE_ADD;
								}
								else{
									addReplace = ShortcutLineItemData.MODE_REPLACE;
								}
							}
							// The name, the description, the Add/Replace value and the five On
							// flags mark the map as modified here.
							if (addReplace != slid.getAddReport()){
								modified = true;
							}
							slid.setAddReport(addReplace);
							// Columns 3 to 7 are read as cell text, and only "true" in any letter
							// case turns a setting on.
							fringeOn = readFlag(table, i, 3);
							if (fringeOn != slid.getFringeOn()){
								modified = true;
							}
							slid.setFringeOn(fringeOn);
							groupOn = readFlag(table, i, 4);
							if (groupOn != slid.getGroupOn()){
								modified = true;
							}
							slid.setGroupOn(groupOn);
							locationOn = readFlag(table, i, 5);
							if (locationOn != slid.getLocationOn()){
								modified = true;
							}
							slid.setLocationOn(locationOn);
							setOn = readFlag(table, i, 6);
							if (setOn != slid.getSetOn()){
								modified = true;
							}
							slid.setSetOn(setOn);
							currencyOn = readFlag(table, i, 7);
							if (currencyOn != slid.getCurrencyOn()){
								modified = true;
							}
							slid.setCurrencyOn(currencyOn);
							
							// num counts saved rows only, so seqNo is the row's position among the
							// named rows, starting at 0; loadRows and rebuildMenu place entries by
							// this number.
							num++;
							slid.setSeqNo(num - 1);
							// Keyed by the trimmed name in upper case, as the file loader and
							// MenuShortcutAction look it up. A later row with the same name
							// replaces the earlier entry.
							shortcutMap.put(name.toUpperCase(), slid);
						}
					}
				}
				// Only when something changed does it give the new map to the report, rebuild the
				// menu, hide the menu if no shortcuts remain, and flag the report as modified.
				if (modified) {
					shortcutManager.setShortcuts(shortcutMap);
					rebuildMenu(createShortcutMenu, shortcutMap);
					createShortcutMenu.setVisible(!shortcutMap.isEmpty());
					shortcutManager.setModified(true);
				}
			}
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Returns true only when the cell text is "true" in any letter case; a null cell, blank text
	 * or any other text gives false.
	 */
	private final boolean readFlag(SpreadsheetPanel table, int row, int col){
		String data = TableUtil.getCellData(table, row, col);
		boolean flag = false;
		if (data != null){
			if (data.toLowerCase().equals("true")){
				flag = true;
			}
			else{
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Decides whether a retrieve may write detail settings into the selected row. pickOne is
	 * nonzero when a new row should be added first. From the tool bar (retrieveFromDetail false)
	 * it stays 1 unless the table is a single blank row or whole rows are selected; from the popup
	 * it is 1 for Add Entry and 0 for Override. With pickOne 0 and more than one row the user is
	 * asked, and No returns false; every other case returns true.
	 */
	private final boolean confirmOverride(boolean retrieveFromDetail, boolean addEntry){
		boolean verifyChoice = true;
		SpreadsheetPanel table = shortcutTable.getTable();
		int pickOne = 1;
		int numRows = table.getNbrRows();
		if (!retrieveFromDetail){
			if (numRows == 1){
				if (TableUtil.isCellBlank(table, 0, 0)){
					// A single row with a blank name is reused rather than adding a second row.
					pickOne = 0;
				}
				else{
					pickOne = 1;
				}
			}
			// Reads sel[0], so at least one selected range is needed. When that range covers whole
			// rows or the whole sheet, the retrieve goes into the selected row instead of a new
			// one.
			CellRange2[] sel = table.getSelectedRows();
			if (table != null && (sel[0].getType() == CellRange2.TYPE_ROWS || sel[0].getType() == CellRange2.TYPE_ALL)){
				pickOne = 0;
			}			
		}
		else if (retrieveFromDetail) {
			if (addEntry){
				pickOne = 1;
			} else{
				pickOne = 0;
			}		
		}
		if (pickOne != 0){
			// Clicking the add button runs InsertRowListener, which appends a row and selects its
			// first cell, so the loadFromDetail that follows writes into that new row.
			toolBar.addButton.doClick();
		}
		else if (numRows != 1){
			// Asked only when overriding in a table of more than one row; a one-row table is
			// overwritten without a question.
			int answer = JOptionPane.showConfirmDialog(this, "Do you want to override the settings for this row?", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.YES_OPTION){
				verifyChoice = true;
			}
			else{
				verifyChoice = false;
			}
		}
		return verifyChoice;
	}

	/**
	 * Copies the settings of the detail line selected in the detail sheet into the shortcut row
	 * that holds the table selection. Each part present on the line (fringe, group, location, set,
	 * currency) is stored in that row's item and shown as its check box label, with the box
	 * checked. A part the line lacks keeps the item's old value, but its box is still checked and
	 * given an empty label.
	 */
	private final void loadFromDetail(){
		try{
			DetailLine line = shortcutTable.getRetrievedDetail();
			ShortcutLineItemData slid = null;
			int row = shortcutTable.getSelectedRow();
			if (!shortcutRows.isEmpty()){
				int rows = shortcutRows.size() - 1;
				// Clamps the selection to the last item: with three items and the selection on row
				// 5, row 2 is used.
				if (row > rows){
					row = rows;
				}
				slid = (ShortcutLineItemData)shortcutRows.get(row);
			}
			else {
				// Reached only with an empty list, so an item is created at index 0 to receive the
				// settings.
				if (shortcutRows.size() == 0){
					slid = new ShortcutLineItemData();
					row = 0;
					shortcutRows.add(slid);
				}
			}

			// getRetrievedDetail returns null after warning the user; in that case only the
			// write-back below happens.
			if (line != null){
				String labelText = "";
				BitSet fsettings = null;
				if (line.getFringeBits() != null) {
					fsettings = line.getFringeBits();
					slid.setFringeSettings(fsettings);
					labelText = describeFringes(fsettings);
				}
				shortcutTable.setCellCheck(row, 3, labelText, true);
				BitSet GroupSettings = null;
				labelText = "";
				if (line.getGroupBits() != null) {
					GroupSettings = line.getGroupBits();
					slid.setGroupSettings(GroupSettings);
					labelText = describeGroups(GroupSettings);
				}
				shortcutTable.setCellCheck(row, 4, labelText, true);
				LocationLineItemXml location = null;
				labelText = "";
				if (line.getLocation() != null) {
					location = line.getLocation();
					slid.setLocation(location);
					labelText = line.getLocation().getName();
				}
				shortcutTable.setCellCheck(row, 5, labelText, true);
				SetLineItemData aSet = null;
				labelText = "";
				if (line.getSet() != null){
					aSet = line.getSet();
					slid.setSet(aSet);
					labelText = line.getSet().getName();
				}
				shortcutTable.setCellCheck(row, 6, labelText, true);
				CurrencyFormat currency = null;
				labelText = "";
				if (line.getCurrency() != null){
					currency = line.getCurrency();
					slid.setCurrency(currency);
					labelText = line.getCurrency().getName();
				}
				shortcutTable.setCellCheck(row, 7, labelText, true);
				// Moves the selection back to column 0 of the row that was just filled.
				resetRow(row);
			}
			shortcutRows.set(row, slid);
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Moves the table selection to column 0 of the given row.
	 */
	private final void resetRow(int row){
		try{
			shortcutTable.getTable().selectCell(row, 0);
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Appends one empty row at the end of the table through TableUtil.
	 */
	private final void resetTable(){
		try{
			TableUtil.appendRow(shortcutTable.getTable());
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Commits any cell edit in progress, so later reads of the table see the typed value; it is
	 * called before saving, closing, retrieving and toggling the settings panel.
	 */
	private final void stopEditing(){
		if (shortcutTable.getTable() != null){
			shortcutTable.getTable().commitPendingEdit();
		}
	}

	/**
	 * Selects the default column and then deletes the selected rows through CellClipboard, passing
	 * a RowDeleteHandler that removes the matching item for each row it accepts.
	 */
	private final void installRowRemover(){
		try{
			SpreadsheetPanel table = shortcutTable.getTable();
			TableUtil.selectDefaultColumn(table);
			CellClipboard.deleteRows(table, new RowDeleteHandler());
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Attached to the tool bar's delete button, so the popup Delete Row item and the delete key
	 * binding also end up in installRowRemover.
	 */
	class ReinstallRowRemoverListener implements ActionListener{
		public ReinstallRowRemoverListener(){
		}

		@Override
		public void actionPerformed(ActionEvent e){
			try{
				installRowRemover();
			}
			catch(SettingsLoadException ex){
			}
		}
	}

	/**
	 * Attached to the tool bar's add button; the popup Insert Row item, the insert key binding and
	 * confirmOverride all click that button.
	 */
	class InsertRowListener implements ActionListener{
		public SpreadsheetPanel table;

		public InsertRowListener(SpreadsheetPanel table){
			this.table = table;
		}

		@Override
		public void actionPerformed(ActionEvent e){
			try{
				// Ends any cell edit before calling `TableUtil.appendRow`, then selects column
				// 0 of the last row.
				table.commitPendingEdit();
				resetTable();
				resetRow(shortcutTable.getTable().getNbrRows() - 1);
			}
			catch(SettingsLoadException ex){
			}
		}
	}

	/**
	 * Row listener that the constructor registers on the table in the split-desktop layout.
	 */
	class RowChangeListener implements CellEventListener{
		public RowChangeListener(){
		}

		/**
		 * Before a row change, installs default check boxes on the event's row and appends a blank
		 * item, so shortcutRows grows with the table. The item is always appended at the end,
		 * whichever row the event names.
		 */
		@Override
		public void onBeforeChange(CellChangeEvent event){
			try{
				int row = event.getRow();
				shortcutTable.addCheckBoxes(row);
				shortcutRows.add(new ShortcutLineItemData());
			}
			catch(SettingsLoadException ex){
			}
		}

		/**
		 * With the verbose flag on, prints the event's row and the table's current row count.
		 */
		@Override
		public void onAfterChange(CellChangeEvent event){
			if (EPBudgeting.verbose){
				System.out.println("Row " + event.getRow() + " is deleted. Total Num of Rows=" + event.getTable().getNbrRows());
			}
		}
	}

	class RowDeleteHandler implements RowDeleteListener{
		public RowDeleteHandler(){
		}

		/**
		 * Allows deleting a row only when an item exists for it. It then removes that item, so
		 * later items shift down along with the table rows, and marks the dialog modified. A row
		 * at or past the list size is refused: with two items, row 2 returns false.
		 */
		@Override
		public boolean accept(int row){
			try{
				boolean verifyChoice = false;
				int numRows = row;
				if (row >= shortcutRows.size()){
					verifyChoice = false;
				}
				else{
					verifyChoice = true;
					shortcutRows.remove(numRows);
					modified = true;
				}
				return verifyChoice;
			}
			catch(SettingsLoadException ex){
				return false;
			}
		}
	}

	/**
	 * Button bar with a note explaining the Add/Replace column. Cancel commits the edit and hides
	 * the dialog; OK runs confirmClose, which checks for rows without a name and saves.
	 */
	class OkCancelPanel extends ButtonBarPanel{
		public OkCancelPanel(){
			logger.debug("ShortcutOkCancel is initialized.");
			JLabel note = new JLabel();
			String text = "Note on Add/Replace Column: To select Replace, uncheck the checkbox";
			note.setFont(note.getFont().deriveFont(10f));
			note.setText(text);
			this.add(note, BorderLayout.WEST);			
			cancelButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ev) {
					try{
						// Does not call saveShortcuts itself.
						saveAndHide();
					}
					catch(XmlFormatException ex){
					}
				}
			});
			okButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ev) {
					try{
						confirmClose();
					}
					catch(XmlFormatException ex){
					}
				}
			});
		}
	}

	/**
	 * Commits the pending edit and hides the dialog, which also releases its lookup data and
	 * report reference; saveShortcuts is not called here.
	 */
	private final void saveAndHide(){
		try{
			stopEditing();
			hideDialog();
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Commits the pending edit, then saves and hides. If any row lacks a name, the user is warned
	 * that incomplete data will not be saved. Yes removes the two key listeners, then saves and
	 * hides; No leaves the dialog open. Rows without a name are skipped by saveShortcuts, which is
	 * why their data is lost.
	 */
	private final void confirmClose(){
		stopEditing();
		if (hasIncompleteRows()){
			if (EPBudgeting.verbose){
				System.out.println("\nshortcut is not saved\n");
			}
			int answer = JOptionPane.showConfirmDialog(this, MessageUtil.requiredFieldMessage(ShortcutTablePanel.getNameLabelOf(shortcutTable), 1) + "\nIf you choose to close, incomplete data will not be saved.\nDo you still want to close?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer == JOptionPane.YES_OPTION){
				BudgetUtil.removeKeyListenerRecursive(shortcutTable.getTable(), createKey);
				BudgetUtil.removeKeyListenerRecursive(this, createKey);
				BudgetUtil.removeKeyListenerRecursive(shortcutTable.getTable(), gotoKey);
				BudgetUtil.removeKeyListenerRecursive(this, gotoKey);
				saveShortcuts();
				hideDialog();
			}
		}
		else{
			saveShortcuts();
			hideDialog();
		}
	}

	/**
	 * Returns true if any row has a blank name, whatever its description. A row with a description
	 * but no name is also selected, so after the loop the last such row holds the selection. Every
	 * row is scanned, including an empty trailing row, so a table that ends with a blank row
	 * reports incomplete.
	 */
	private final boolean hasIncompleteRows(){
		try{
			int row = 0;
			String name = null;
			String description = null;
			boolean incomplete = false;
			SpreadsheetPanel table = shortcutTable.getTable();
			for (row = 0; row < table.getNbrRows(); row++){
				boolean nameBlank = TableUtil.isCellBlank(table, row, 0);
				boolean descBlank = TableUtil.isCellBlank(table, row, 1);

				if (nameBlank){
					if (descBlank){
						incomplete = true;
					}
					else{
						incomplete = true;
						table.selectRows(true, row, row);
					}
				}
			}
			return incomplete;
		}
		catch(SettingsLoadException ex){
			return false;
		}
	}

	/**
	 * Hides the window and drops its lookup data and report reference; refresh fetches the report
	 * again on the next activation.
	 */
	public void hideDialog(){
		try{
			setVisible(false);
			release();
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Column popup for the table, set up as a heavyweight popup. Both retrieve items pass
	 * retrieveFromDetail true: Override writes into the selected row after confirmation, and Add
	 * Entry clicks the add button first. Show/Hide, Insert and Delete only click the tool bar's
	 * matching controls.
	 */
	class RowPopupMenu extends JPopupMenu{
		public JMenuItem insertRowItem;
		public JMenuItem deleteRowItem;
		public JMenuItem retrieveOverrideItem;
		public JMenuItem retrieveAddItem;
		public JMenuItem showHideItem;

		public RowPopupMenu(){
			logger.debug("RowPopupMenu is initialized.");
			this.setLightWeightPopupEnabled(false);
			ColorIcon popupIcon = new ColorIcon();
			retrieveOverrideItem = new JMenuItem("Retrieve Detail Settings - Override Entry");
			retrieveOverrideItem.setIcon(popupIcon);
			retrieveOverrideItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					// Override path: confirmOverride asks before replacing the settings of the
					// selected row when there is more than one row.
					if (confirmOverride(true, false)){
						stopEditing();
						loadFromDetail();					
					}
				}
			});
			add(retrieveOverrideItem);
			retrieveAddItem = new JMenuItem("Retrieve Detail Settings - Add Entry");
			retrieveAddItem.setIcon(popupIcon);
			retrieveAddItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					// Add Entry path: confirmOverride appends and selects a new row, so
					// loadFromDetail fills that row.
					if (confirmOverride(true, true)){
						stopEditing();
						loadFromDetail();					
					}
				}
			});
			add(retrieveAddItem);
			showHideItem = new JMenuItem("Show/Hide Detail Settings");
			showHideItem.setIcon(popupIcon);
			showHideItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					try{
						toolBar.showSettingsBox.doClick();
					}
					catch(SettingsSaveException ex){
					}
				}
			});
			add(showHideItem);

			addSeparator();
			insertRowItem = new JMenuItem("Insert Row");
			insertRowItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
			insertRowItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ev) {
					try{
						toolBar.addButton.doClick();
					}
					catch(SettingsSaveException ex){
					} 
				}
			});
			add(insertRowItem);
			addSeparator();
			deleteRowItem = new JMenuItem("Delete Row");
			deleteRowItem.setIcon(new ImageIcon(EPUI.getImage("common/rowdelete16.png")));
			deleteRowItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ev) {
					try{
						toolBar.deleteButton.doClick();
					}
					catch(SettingsSaveException ex){
					} 
				}
			});
			add(deleteRowItem);
		}
	}

	/**
	 * Tool bar above the table. The inherited add and delete buttons get InsertRowListener and
	 * ReinstallRowRemoverListener. The extra controls retrieve detail settings, toggle the
	 * settings panel, and apply or clear the list selections. Accept and Clear start disabled, and
	 * setSettingsVisible enables them only while the panel shows.
	 */
	class ShortcutToolBar extends ReportToolBar{

		private JButton retrieveButton;
		private JCheckBox showSettingsBox;
		private Action retrieveAction;
		private Action createAction;
		private JButton clearButton;
		private JButton acceptButton;
		private String reportTitle;

		public ShortcutToolBar(SpreadsheetPanel table, String title, int[] hiddenColumns){
			super(table, hiddenColumns, ReportToolBar.MODE_HEADER);
			logger.info("ShortcutTB is initialized.");
			reportTitle = title;

			addButton.addActionListener(new InsertRowListener(table));	
			deleteButton.addActionListener(new ReinstallRowRemoverListener());

			retrieveAction = new AbstractAction("Retrieve Detail Settings"){
				@Override
				public void actionPerformed(ActionEvent ev){
					// retrieveFromDetail is false here, so a new row is added first unless the
					// table is a single blank row or whole rows are selected.
					if (confirmOverride(false, true)) {
						stopEditing();
						loadFromDetail();
					}
				}
			};
			/* Add a Retrieve Detail Settings button to toolbar */
			retrieveButton = add(retrieveAction);
			retrieveButton.setToolTipText("Retrieve detail line settings from a selected detail line.");
			retrieveButton.setMnemonic('R');
			retrieveButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
			retrieveButton.setBorderPainted(true);

			// Toggles the settings panel the same way as showSettingsBox, but leaves the check box
			// text alone.
			createAction = new AbstractAction("Create Detail Settings"){
				@Override
				public void actionPerformed(ActionEvent ev){
					logger.info("Create Detail Settings action performed in Create Shortcut");
					if (!getSettingsPanelOf(ShortcutDialog.this).isVisible()){
						populateSettingsListsFor(ShortcutDialog.this);
						loadSettingsSelectionFor(ShortcutDialog.this);
						setSettingsVisibleFor(ShortcutDialog.this, true);
					}
					else{
						if (shortcutTable.getTable() != null){
							shortcutTable.getTable().commitPendingEdit();
						}
						if ((getSettingsPanelOf(ShortcutDialog.this)).isVisible()){
							setSettingsVisibleFor(ShortcutDialog.this, false);
						}
					}
				}
			};

			showSettingsBox = new JCheckBox("Show Detail Settings");
			showSettingsBox.setToolTipText("Show detail line settings from the list");
			// Showing fills the lists from the report and selects the current row's settings
			// before making the panel visible. Hiding commits the pending edit first, then hides
			// the panel, which also drops the lookup data.
			showSettingsBox.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ev){
					try{
						if (!getSettingsPanelOf(ShortcutDialog.this).isVisible()){
							populateSettingsListsFor(ShortcutDialog.this);
							loadSettingsSelectionFor(ShortcutDialog.this);
							showSettingsBox.setText("Hide Detail Settings  ");
							showSettingsBox.setToolTipText("Hide detail line settings");
							setSettingsVisibleFor(ShortcutDialog.this, true);
						}
						else{
							if (shortcutTable.getTable() != null){
								shortcutTable.getTable().commitPendingEdit();
							}
							if ((getSettingsPanelOf(ShortcutDialog.this)).isVisible()){
								showSettingsBox.setText("Show Detail Settings");
							}
							showSettingsBox.setToolTipText("Show detail line settings");
							setSettingsVisibleFor(ShortcutDialog.this, false);
						}
					}
					catch(ReportLookupException ex){
					}
				}
			});
			add(showSettingsBox);

			acceptButton = add(new AbstractAction("Accept Selection"){
				@Override
				public void actionPerformed(ActionEvent ev){
					if (shortcutTable.getTable() != null){
						shortcutTable.getTable().commitPendingEdit();
					}
					// Writes the lists' current selections into the selected row's item and its
					// check box labels.
					updateSelectionsFor(ShortcutDialog.this);
				}
			});
			acceptButton.setMnemonic('e');
			acceptButton.setToolTipText("Accept the selections from the list.");
			acceptButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
			acceptButton.setBorderPainted(true);
			acceptButton.setEnabled(false);

			// Clears only the list selections; the row's stored settings stay until Accept
			// Selection is pressed.
			clearButton = add(new AbstractAction("Clear Selection"){
				@Override
				public void actionPerformed(ActionEvent ev){
					try{
						getSettingsPanelOf(ShortcutDialog.this).fringeList.clearSelection();
						getSettingsPanelOf(ShortcutDialog.this).groupList.clearSelection();
						getSettingsPanelOf(ShortcutDialog.this).locationList.clearSelection();
						getSettingsPanelOf(ShortcutDialog.this).setList.clearSelection();
						getSettingsPanelOf(ShortcutDialog.this).currencyList.clearSelection();
					}
					catch(ReportLookupException ex){
					}
				}
			});
			clearButton.setMnemonic('L');
			clearButton.setToolTipText("Clear all selections from the list.");
			clearButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
			clearButton.setBorderPainted(true);
			clearButton.setEnabled(false);
			
		}

		/**
		 * Left empty: ShortcutTablePanel fills this sheet, not the tool bar.
		 */
		@Override
		public void populateSheet(SpreadsheetPanel sheet, SheetTableLens report){
		}

		@Override
		public String getReportTitle(){
			return reportTitle;
		}

		/**
		 * Static accessors for the private controls; setSettingsVisible uses the clear and accept
		 * buttons.
		 */
		public static JCheckBox getShowSettingsBox(ShortcutToolBar toolBar){
			return toolBar.showSettingsBox;
		}

		public static JButton getClearButton(ShortcutToolBar toolBar){
			return toolBar.clearButton;
		}

		public static JButton getAcceptButton(ShortcutToolBar toolBar){
			return toolBar.acceptButton;
		}
	}

	/**
	 * Holds the spreadsheet sheet named "Shortcut" in the app's first workbook, creating it with
	 * one row and eight columns if it is absent. It lays the shortcut map into that sheet and
	 * reads a retrieved detail line. Columns: 0 name (validated and upper-cased), 1 description, 2
	 * Add/Replace check box, 3 to 7 check boxes labelled with the chosen fringe, group, location,
	 * set and currency.
	 */
	class ShortcutTablePanel extends JPanel{

		private WorkBook shortcutTableModel;
		private SpreadsheetPanel table;

		/** Column Labels */
		private String nameLabel = "Name";
		/**
		 * Default captions; loadColumnLabels replaces them all when the caption list is available.
		 */
		private String descriptionLabel = "Description";
		private String addReplaceLabel = "Add/Replace";
		private String fringeLabel = "Fringe Settings";
		private String groupLabel = "Group Settings";
		private String locationLabel = "Location";
		private String setLabel = "Set";
		private String currencyLabel = "Currency";
		/**
		 * Text of the column 2 check box; it is public and loadColumnLabels changes it.
		 */
		public String addText = "Add";
		public String replaceText = "Replace";

		public ShortcutTablePanel(){
			logger.debug("ShortcutTable is initialized.");
			initTable();
			int rows = 0;
			table.setCellAttribute(SpreadsheetPanel.NO_INDEX, 1, 1);
			table.setCellAttribute(SpreadsheetPanel.NO_INDEX, rows, 1);

			add(table);
		}

		public SpreadsheetPanel getTable(){
			return table;
		}

		public WorkBook getTableConfig(){
			return shortcutTableModel;
		}

		/**
		 * Looks up the sheet by name in the shared workbook and creates it only on the first call,
		 * so a later dialog gets the same sheet object back.
		 */
		private final void initTable(){
			try{
				shortcutTableModel = BudgetAppState.getInstance().getFirstPanel();
				if (shortcutTableModel != null){
					if (shortcutTableModel.getSheet("Shortcut") == null){
						// Created with one row and eight columns the first time it is needed.
						shortcutTableModel.insertSheetWithSize(9, "Shortcut", 1, 8);		
					}
					table = shortcutTableModel.getSheet("Shortcut");
				}
				loadColumnLabels(); // Load and set the column captions
				setColumnLabels();
				setColumnWidths();
				// The column widths below total 620 pixels, within this 688-pixel preferred width.
				table.setPreferredSize(new Dimension(688, 150));
				configureTable();
				// Row 0 gets its check boxes, and a matching blank item is appended to the
				// dialog's shortcutRows, which initRows created before this panel.
				addCheckBoxes(0);
				shortcutRowsOfLink(ShortcutDialog.this).add(new ShortcutLineItemData());
			}
			catch(SettingsLoadException ex){
			}
		}

		/**
		 * Reads all ten captions from the shortcut section; with no caption list, the current
		 * labels are kept. resetColumns calls it again, followed by setColumnLabels and
		 * refreshCheckBoxes, to apply new captions.
		 */
		public void loadColumnLabels(){
			ArrayList captionList = CaptionDialog.getCaptions(CaptionDialog.SHORTCUT_SECTION_INDEX);
			if (captionList != null){
				nameLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_NAME);
				descriptionLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_DESCRIPTION);
				addReplaceLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_ADD_REPLACE);
				fringeLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_FRINGE_SETTINGS);
				groupLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_GROUP_SETTINGS);
				locationLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_LOCATION);
				setLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_SET);
				currencyLabel = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_CURRENCY);		
				addText = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_ADD);
				replaceText = CaptionDialog.getCaptionAt(captionList, CaptionDialog.SHORTCUT_REPLACE);
			}
		}

		public void setColumnLabels(){
			try{
				table.setColumnName(nameLabel, 0);
				table.setColumnName(descriptionLabel, 1);
				table.setColumnName(addReplaceLabel, 2);
				table.setColumnName(fringeLabel, 3);
				table.setColumnName(groupLabel, 4);
				table.setColumnName(locationLabel, 5);
				table.setColumnName(setLabel, 6);
				table.setColumnName(currencyLabel, 7);
			}
			catch(SettingsLoadException ex){
			}
		}

		/**
		 * Pixel widths for the eight columns, 50+110+75+125+125+45+45+45 = 620 in total.
		 */
		private final void setColumnWidths(){
			try{
				table.setColumnWidth(0, 50);
				table.setColumnWidth(1, 110);
				table.setColumnWidth(2, 75);
				table.setColumnWidth(3, 125);
				table.setColumnWidth(4, 125);
				table.setColumnWidth(5, 45);
				table.setColumnWidth(6, 45);
				table.setColumnWidth(7, 45);
			}
			catch(SettingsLoadException ex){
			}
		}

		/**
		 * Installs ShortcutNameValidator as column 0's cell format, turns off resizing, switches
		 * to column-selection edit mode and marks the sheet modified.
		 */
		private final void configureTable(){
			try{
				table.setRangeKind(SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, 2);
				table.setCellFormat(SpreadsheetPanel.NO_INDEX, 0, new ShortcutNameValidator(this));
				table.fillCellAttribute(SpreadsheetPanel.NO_INDEX, 0, 6);
				table.fillCellAttribute(SpreadsheetPanel.NO_INDEX, 1, 60);
				table.setResizable(false);
				table.setEditMode(SpreadsheetPanel.SELECT_COLUMNS);
				table.setModified(true);
			}
			catch(SettingsLoadException ex){
			}
		}

		/**
		 * Puts new, checked check boxes in columns 2 to 7 of the row, replacing any components
		 * already there. Only column 2 gets text (the Add caption); the others get their labels
		 * later from setCellCheck.
		 */
		public void addCheckBoxes(int row){
			try{
				//col 2
				JCheckBox checkBox = new JCheckBox();
                checkBox.setText(addText);
				checkBox.setSelected(true);
				table.setCellComponent(checkBox, row, 2);
				//col 3
				checkBox = new JCheckBox();
				checkBox.setSelected(true);
				table.setCellComponent(checkBox, row, 3);
				//col 4
				checkBox = new JCheckBox();
				checkBox.setSelected(true);
				table.setCellComponent(checkBox, row, 4);
				//col 5
				checkBox = new JCheckBox();
				checkBox.setSelected(true);
				table.setCellComponent(checkBox, row, 5);
				//col 6
				checkBox = new JCheckBox();
				checkBox.setSelected(true);
				table.setCellComponent(checkBox, row, 6);
				//col 7
				checkBox = new JCheckBox();
				checkBox.setSelected(true);
				table.setCellComponent(checkBox, row, 7);
			}
			catch(SettingsLoadException ex){
			}
		}

		/**
		 * Retitles the column 2 check box of every row with the current Add caption; a row without
		 * one is left without one.
		 */
		public void refreshCheckBoxes() {
			try {
				for(int i = 0; i < table.getNbrRows(); ++i) {
					JCheckBox checkBox = ((JCheckBox) table.getCellComponent(i, 2));

					if (checkBox != null) {
						checkBox.setText(addText);
					}
					table.setCellComponent(checkBox, i, 2);
				}
			}
			catch (SettingsLoadException ex) {
			}
		}

		/**
		 * Resets the sheet to one row and clears shortcutRows. It appends one table row for each
		 * map entry after the first and pads shortcutRows to the row count, then writes each entry
		 * into the row given by its seqNo. Example: three entries give three rows and three items,
		 * and an entry with seqNo 5 is clamped to row 2. Two entries with the same seqNo land on
		 * the same row, and the one visited later wins.
		 */
		public void loadRows(HashMap shortcutMap){
			String name = null;
			Object keyArray[];
			int rowNums = 0;
			String desc = null;
			ShortcutLineItemData slid = null;
			int addReplace = -1;

			keyArray = shortcutMap.keySet().toArray();
			int setValuesFor = keyArray.length;
		
			int numRows = table.getNbrRows();
			table.resetModel(1, 8);
			addCheckBoxes(0);

			if (shortcutRowsOfLink(ShortcutDialog.this) != null) {
				shortcutRowsOfLink(ShortcutDialog.this).clear();
			}
			else{
				initRowsFor(ShortcutDialog.this);
			}
			// numRows is the count from before the reset, so a table that had no rows gets one
			// extra row appended here.
			if (numRows == 0){
				TableUtil.appendRow(table);
			}

			// `TableUtil.appendRow` is called once for each entry after the first. The loop
			// below then adds a placeholder data item for every table row beyond the current list
			// length.
			for (int x = 0; x < setValuesFor; x++){
				if (x != 0){
					TableUtil.appendRow(table);
				}
				else{
					addCheckBoxes(0);
					shortcutRowsOfLink(ShortcutDialog.this).add(new ShortcutLineItemData());
				}
			}
			for(int x = shortcutRowsOfLink(ShortcutDialog.this).size(); x < table.getNbrRows(); x++) {
				shortcutRowsOfLink(ShortcutDialog.this).add(new ShortcutLineItemData());
			}

			int columnNum = 0;
			int rowNum = 0;
			int numRows2 = table.getNbrRows();

			for (int i = 0; i < keyArray.length; i++){
				slid = (ShortcutLineItemData)shortcutMap.get(keyArray[i].toString());
				if (slid != null){
					columnNum = 0;
					// The seqNo decides the row, not the map's key order, so rows come back in the
					// order saveShortcuts numbered them.
					rowNum = slid.getSeqNo();
					if (rowNum > numRows2 - 1){
						rowNum = numRows2 - 1;
					}
					// Replaces the placeholder item with the map's own item, so later edits to
					// this row change the object held in shortcutMap.
					shortcutRowsOfLink(ShortcutDialog.this).set(rowNum, slid);
					name = slid.getName();
					if (name != null && !name.equals("")){
						table.setCellValue(rowNum, columnNum, name);
					}
					desc = slid.describe();
					columnNum++;
					if (desc != null && !desc.equals("")){
						table.setCellValue(rowNum, columnNum, desc);
					}
					columnNum++;
					addReplace = slid.getAddReport();
					// A new check box replaces the one addCheckBoxes put there: checked for add
					// mode, unchecked for replace.
					JCheckBox checkBox = new JCheckBox();
                    checkBox.setText(addText);
					if (addReplace == ShortcutLineItemData.MODE_ADD){
						checkBox.setSelected(true);
					}
					else{
						checkBox.setSelected(false);
					}
					table.setCellComponent(checkBox, rowNum, columnNum);

					columnNum++;
					// The label lists the chosen fringes by identifier or name, such as "A, B" for
					// two fringes; the box's checked state comes from the stored On flag.
					String labelCheckBox = describeFringesFor(ShortcutDialog.this, slid.getFringeSettings());
					setCellCheck(rowNum, columnNum, labelCheckBox, slid.getFringeOn());
					columnNum++;
					labelCheckBox = describeGroupsFor(ShortcutDialog.this, slid.getGroupSettings());
					setCellCheck(rowNum, columnNum, labelCheckBox, slid.getGroupOn());
					columnNum++;
					labelCheckBox = "";
					if (slid.getLocation() != null){
						labelCheckBox = slid.getLocation().getName();
					}
					setCellCheck(rowNum, columnNum, labelCheckBox, slid.getLocationOn());
					columnNum++;
					labelCheckBox = "";
					if (slid.getSet() != null){
						labelCheckBox = slid.getSet().getName();
					}
					setCellCheck(rowNum, columnNum, labelCheckBox, slid.getSetOn());
					columnNum++;
					labelCheckBox = "";
					if (slid.getCurrency() != null){
						labelCheckBox = slid.getCurrency().getName();
					}
					setCellCheck(rowNum, columnNum, labelCheckBox, slid.getCurrencyOn());
				}
			}
		}

		/**
		 * Only in mode 6. If several detail frames are open in the second desktop, the last one
		 * wins. A selection reaching more than one line is refused with a warning and returns null.
		 */
		public DetailLine getRetrievedDetail(){
			DetailLine line = null;
			if (BudgetUtil.isDetailSheetActive()){
				DetailSheetFrame detailFrame = null;
				JInternalFrame allFrames[] = BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames();				
				for (int count = 0; count < allFrames.length; count++) {
					if (allFrames[count] instanceof DetailSheetFrame) {
						detailFrame = (DetailSheetFrame)allFrames[count];
					}
				}
				if (detailFrame == null) {
					return line;
				}
				// Reads rs[0], so the detail sheet needs at least one selected range.
				CellRange2 [] rs = detailFrame.getSheet().getSelectedRows();
				CellRange2 r0 = rs[0];
				// The sheet may keep its current cell as a second range on the selected line, so
				// only a range reaching another line counts.
				boolean oneLine = true;
				for (int i = 0; i < rs.length; i++) {
					// A range passes only when both its start and end column equal the first
					// range's start column, so any range spanning two columns fails the check.
					oneLine &= rs[i].getClampedStartColumn() == r0.getClampedStartColumn() && rs[i].getClampedEndColumn() == r0.getClampedStartColumn();
				}
				if (!oneLine) {
					logger.warn("Only one detail line at a time can be retrieved.");
					JOptionPane.showMessageDialog(ShortcutDialog.this, "Only one detail line at a time can be retrieved.", "Warning", JOptionPane.WARNING_MESSAGE);
					return line;
				}
				if (detailFrame != null) {
					SpreadsheetPanel detailTable = detailFrame.getSheet();
					if (detailTable != null) {
						// The start of the first index range from buildRanges picks the DetailLine
						// from the frame's row list.
						int rowIndexes[][] = CellClipboard.buildRanges(detailTable);	
						if (rowIndexes != null){
							int rowNums = rowIndexes[0][0];
							line = (DetailLine)detailFrame.getRows().get(rowNums);
						}
					}
				}
			}
			else{
				logger.warn("Select a row from Detail Level.");
				JOptionPane.showMessageDialog(ShortcutDialog.this, "Select a row from Detail Level.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
			return line;
		}

		/**
		 * Reuses the cell's check box when there is one and otherwise creates one; a null label
		 * becomes empty text. The box is put back and the table repainted so the new text shows.
		 */
		public void setCellCheck(int row, int column, String labelCheckBox, boolean selected){
			JCheckBox checkBox = (JCheckBox)table.getCellComponent(row, column);
			if (checkBox == null){
				checkBox = new JCheckBox();
			}
			checkBox.setSelected(selected);
			if (labelCheckBox == null){
				labelCheckBox = "";
			}
			checkBox.setText(labelCheckBox);
			table.setCellComponent(checkBox, row, column);
			table.repaint();
		}

		/**
		 * Returns the row of the selected cell, or 0 when nothing is selected; callers clamp it
		 * against shortcutRows themselves.
		 */
		public int getSelectedRow(){
			int row = 0;
			CellReference2 selCell = table.getSelection();
			if (selCell != null){
				row = selCell.getRow();
			}
			return row;
		}

		public static String getNameLabelOf(ShortcutTablePanel table){
			return table.nameLabel;
		}
	}

	/**
	 * Cell format for column 0 that catches duplicate shortcut names. findIndex returns the
	 * duplicate check's code, and formatValue turns an error code into a message using the value
	 * remembered by the last findIndex call.
	 */
	class ShortcutNameValidator implements CellValueFormatter{

		private String lastName;
		private ShortcutTablePanel tablePanel;
		private SpreadsheetPanel table;

		public ShortcutNameValidator(ShortcutTablePanel tablePanel){
			this.tablePanel = tablePanel;
			this.table = tablePanel.getTable();
		}

		/**
		 * Trims the value and, for a non-empty name in column 0, upper-cases it before the
		 * duplicate check, so "ab" and "AB" count as the same name. Other columns and blank values
		 * return 0.
		 */
		@Override
		public int findIndex(int row, int column, String value){
			String upperValue = null;
			int length = 0;
			int checkValue = 0;
			if (value != null){
				value = value.trim();
				length = value.length();
			}
			lastName = value;
			if (length > 0){
				if (column == 0){
					upperValue = value.toUpperCase();
					checkValue = TableUtil.checkDuplicateInColumn(table, upperValue, row, column);
				}
			}
			return checkValue;
		}

		/**
		 * Maps codes -11, -12 and -15 in column 0 to their messages; any other code or column
		 * gives "ERROR". lastName is the trimmed value from the preceding findIndex call.
		 */
		@Override
		public String formatValue(int row, int column, int errno){
			String msgText = "ERROR";
			if (column == 0){
				if (errno == -11){
					msgText = ShortcutTablePanel.getNameLabelOf(tablePanel) + " must be a single character";
				}
				else if (errno == -12){
					msgText = lastName + " shortcut name already exists. Please enter a unique name.";
				}
 				else if (errno == -15) {
					msgText = lastName + " is an invalid name.";
				}
			}
			return msgText;
		}

		/**
		 * Returns 2 whatever the arguments.
		 */
		@Override
		public int compareValues(int errorcode, int newValue, int oldValue) {
			return 2;
		}
	}

	/**
	 * Installed on first activation. When editing moves to a different row, it reloads the
	 * settings panel's selections from that row's item. Names typed in column 0 are forced to
	 * upper case.
	 */
	class NameCellListener implements CellChangeListener{
		private SpreadsheetPanel table;
		private boolean changed;
		private int lastRow;

		public NameCellListener(ShortcutTablePanel table){
			changed = true;
			lastRow = -1;
			this.table = table.getTable();
		}
		
		@Override
		public void onCellChanging(CellChangeEvent2 event){
			try{
				CellReference2 cell = event.getCell();
				// changed is recomputed from lastRow on every event, so only the first change on a
				// new row reloads; for example, two edits in row 3 in a row reload once.
				if (lastRow != cell.getRow()) {
					changed = true;
				} else {
					changed = false;
				}

				if (changed){
					changed = false;
					lastRow = cell.getRow();
					if ((getSettingsPanelOf(ShortcutDialog.this)).isVisible()){
						loadSettingsSelectionFor(ShortcutDialog.this);
					}
				}
			}
			catch(SettingsLoadException ex){
			}
		}

		@Override
		public void onCellChanged(CellChangeEvent2 event){
			CellReference2 cell = event.getCell();
			int row = cell.getRow();
			int column = cell.getColumn();
			if (column == 0){
				// Rewrites the cell only when the text contains lower-case letters. An upper-case
				// value is left as is, which also stops the write from repeating if it raises this
				// event again.
				if (!event.getFormula().equals(event.getFormula().toUpperCase())){
					table.setCellValue(row, column, (event.getFormula()).toUpperCase());
				}
			}				
		}
	}

	/**
	 * Five side-by-side lists for fringe, group, location, set and currency choices. Fringe and
	 * group allow several selected entries and are 150 pixels wide; location, set and currency
	 * allow one and are 30 wide. Each list shows four rows and sits in a scroll pane below its
	 * label.
	 */
	class SettingsPanel extends JPanel{
		public JList fringeList;
		public JList groupList;
		public JList locationList;
		public JList setList;
		public JList currencyList;
		private JScrollPane fringeScroll;
		private JScrollPane groupScroll;
		private JScrollPane locationScroll;
		private JScrollPane setScroll;
		private JScrollPane currencyScroll;
		private TextLabel fringeLabel;
		private TextLabel groupLabel;
		private TextLabel locationLabel;
		private TextLabel setLabel;
		private TextLabel currencyLabel;
		private final int cellWidth = 30;
		private final int visibleRowCount = 4;

		public SettingsPanel(){
			logger.debug("SettingsPanel is initialized.");

			fringeLabel = new TextLabel("Fringe : ");
			fringeLabel.setForeground(Color.black);
			fringeList = new JList();
			fringeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			fringeScroll = new JScrollPane(fringeList);
			fringeList.setFixedCellWidth(150);
			fringeList.setVisibleRowCount(visibleRowCount);

			groupLabel = new TextLabel("Group : ");
			groupLabel.setForeground(Color.black);
			groupList = new JList();
			groupList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			groupScroll = new JScrollPane(groupList);
			groupList.setFixedCellWidth(150);
			groupList.setVisibleRowCount(visibleRowCount);

			locationLabel = new TextLabel("Location : ");
			locationLabel.setForeground(Color.black);
			locationList = new JList();
			locationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			locationScroll = new JScrollPane(locationList);
			locationList.setFixedCellWidth(cellWidth);
			locationList.setVisibleRowCount(visibleRowCount);

			setLabel = new TextLabel("Set :      ");
			setLabel.setForeground(Color.black);
			setList = new JList();
			setList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setScroll = new JScrollPane(setList);
			setList.setFixedCellWidth(cellWidth);
			setList.setVisibleRowCount(visibleRowCount);

			currencyLabel = new TextLabel("Currency : ");
			currencyLabel.setForeground(Color.black);
			currencyList = new JList();
			currencyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			currencyScroll = new JScrollPane(currencyList);
			currencyList.setFixedCellWidth(cellWidth);
			currencyList.setVisibleRowCount(visibleRowCount);

			JPanel fringePanel = new JPanel();
			fringePanel.setLayout(new BorderLayout());
			fringePanel.add(fringeLabel, BorderLayout.NORTH);       
			fringePanel.add(fringeScroll, BorderLayout.CENTER);
			JPanel groupPanel = new JPanel();
			groupPanel.setLayout(new BorderLayout());
			groupPanel.add(groupLabel, BorderLayout.NORTH);       
			groupPanel.add(groupScroll, BorderLayout.CENTER);
			JPanel locationPanel = new JPanel();
			locationPanel.setLayout(new BorderLayout());
			locationPanel.add(locationLabel, BorderLayout.NORTH);       
			locationPanel.add(locationScroll, BorderLayout.CENTER);
			JPanel setPanel = new JPanel();
			setPanel.setLayout(new BorderLayout());       
			setPanel.add(setLabel, BorderLayout.NORTH);       
			setPanel.add(setScroll, BorderLayout.CENTER);
			JPanel currencyPanel = new JPanel();
			currencyPanel.setLayout(new BorderLayout());
			currencyPanel.add(currencyLabel, BorderLayout.NORTH);       
			currencyPanel.add(currencyScroll, BorderLayout.CENTER);
			
			this.setBorder(EPUI.createTitledBorder("Create Detail Settings"));
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			int gap = 2;
			this.add(fringePanel);
			this.add(Box.createHorizontalStrut(gap));
			this.add(groupPanel);
			this.add(Box.createHorizontalStrut(gap));
			this.add(locationPanel);
			this.add(Box.createHorizontalStrut(gap));
			this.add(setPanel);
			this.add(Box.createHorizontalStrut(gap));
			this.add(currencyPanel);
		}
	}

	/**
	 * Shows or hides the panel, enables Clear and Accept only while it shows, and re-packs the
	 * dialog so its size follows the panel.
	 */
	private final void setSettingsVisible(boolean visibleSetting){
		settingsPanel.setVisible(visibleSetting);
		ShortcutToolBar.getClearButton(toolBar).setEnabled(visibleSetting);	
		ShortcutToolBar.getAcceptButton(toolBar).setEnabled(visibleSetting);
		pack();
		if (!visibleSetting){ // Releases the lookup data while the settings are hidden.
			fringeNames = null;
			groupNames = null;
			fringeObjects = null;
			groupObjects = null;
			locationNames = null;
			setNames = null;
			currencyNames = null;
		}
	}

	/**
	 * Fills the five lists from the report. Fringes and groups come from sparse arrays scanned up
	 * to capacity with empty slots skipped, so list index i and fringeObjects[i] refer to the same
	 * object; for example, filled slots 0, 3 and 7 become list entries 0, 1 and 2. Locations, sets
	 * and currencies are placed at their own seqNo, so those numbers must run from 0 to size-1
	 * without gaps.
	 */
	private final void populateSettingsLists(){
		fringeNames = new Vector();
		Object reportObject = null;
		SparseObjectArray fringes = shortcutManager.getFringes();
		fringeObjects = new Object[fringes.count()];
		if (fringes != null){
			int fringeObjectCount = 0;
			for (int i = 0; i < fringes.capacity(); i++){
				reportObject = fringes.get(i);
				if (reportObject != null){		
					Fringe fringe = (Fringe)reportObject;
					fringeNames.add(fringe.getName());
					// Keeps writes within the array sized by count(), even if the scan finds more
					// filled slots than count() reports.
					if (fringeObjectCount < fringes.count()) {
						fringeObjects[fringeObjectCount] = fringe;
					}
					fringeObjectCount++;
				}
			}
		}
		settingsPanel.fringeList.setListData(fringeNames);

		groupNames = new Vector();
		reportObject = null;
		SparseObjectArray groups = shortcutManager.getGroups();
		
		groupObjects = new Object[groups.count()];
		if (groups != null){
			int groupObjectCount = 0;
			for (int i = 0; i < groups.capacity(); i++){
				reportObject = groups.get(i);
				if (reportObject != null){
					Account2 group = (Account2)reportObject;
					groupNames.add(group.getName());
					if (groupObjectCount < groups.count()) {
						groupObjects[groupObjectCount] = group;
					}
					groupObjectCount++;
				}
			}
		}
		settingsPanel.groupList.setListData(groupNames);

		locationNames = new Object[shortcutManager.getLocations().size()];
		for (LocationLineItemXml location: (Collection<LocationLineItemXml>) shortcutManager.getLocations().values()){
			locationNames[(location.getSeqNo())] = location.getName();
		}
		settingsPanel.locationList.setListData(locationNames);
		setNames = new Object[shortcutManager.getSets().size()];
		for (SetLineItemData aSet: (Collection<SetLineItemData>) shortcutManager.getSets().values()){
			setNames[(aSet.getSeqNo())] = aSet.getName();
		}
		settingsPanel.setList.setListData(setNames);
		currencyNames = new Object[shortcutManager.getCurrencies().size()];
		for (CurrencyFormat currency: (Collection<CurrencyFormat>) shortcutManager.getCurrencies().values()){
			currencyNames[(currency.getSeqNo())] = currency.getName();
		}
		settingsPanel.currencyList.setListData(currencyNames);
	}

	/**
	 * Selects in the five lists the settings stored for the row holding the table selection,
	 * clamping the row to the last item. With no selection, a new ShortcutLineItemData is used
	 * instead. Needs populateSettingsLists to have run, because the fringe and group lookups go
	 * through fringeNames and groupNames.
	 */
	private final void loadSettingsSelection(){
		ShortcutLineItemData slid = new ShortcutLineItemData();
		SpreadsheetPanel table = shortcutTable.getTable();
		if (table != null) {
			CellReference2 selCell = table.getSelection();
			if (selCell != null){
				int row = selCell.getRow();
				if (!shortcutRows.isEmpty()) {
					int rows = shortcutRows.size() - 1;
					if (row > rows){
						row = rows;
					}
					slid = (ShortcutLineItemData)shortcutRows.get(row);
				}
				else {
					if (shortcutRows.size() == 0) {
						slid = new ShortcutLineItemData();
						row = 0;
						shortcutRows.add(slid);
					}
				}
				slid = (ShortcutLineItemData)shortcutRows.get(row);
			}
		}

		if (slid != null){
			selectFringes(slid);
			selectGroups(slid);
			selectLocations(slid);
			selectSets(slid);
			selectCurrencies(slid);
		}
	}

	/**
	 * Turns the row's fringe bits into list selections. Each set bit i names the fringe in slot i
	 * of the report's array, and that name's position in fringeNames becomes a selected index.
	 * Null bits clear the selection.
	 */
	private final void selectFringes(ShortcutLineItemData slid){
		BitSet fringeSettings = slid.getFringeSettings();
		if (fringeSettings != null){
			SparseObjectArray fringes = shortcutManager.getFringes();
			Fringe fringe = null;
			String name = null;
			int num = 0;
			ArrayList fringeList = new ArrayList();
			if (fringes != null){
				for (int i = 0; i < fringeSettings.length(); i++){
					if (fringeSettings.get(i)) {
						fringe = (Fringe)fringes.get(i);
						if (fringe != null){
							name = fringe.getName();
							if (name != null){
								fringeList.add(name);
							}
						}
					}
				}
				int[] e = new int[fringeList.size()];
				int j = 0;
				for (int i = 0; i < e.length; i++){
					name = (String)fringeList.get(i);
					if (name != null){
						j = fringeNames.indexOf(name);
						if (j != -1){
							e[i] = j;
						}
					}
				}
				settingsPanel.fringeList.setSelectedIndices(e);
			}
		}
		else{
			settingsPanel.fringeList.clearSelection();
		}
	}

	/**
	 * Same mapping as selectFringes, using group bits, the report's group array and groupNames.
	 */
	private final void selectGroups(ShortcutLineItemData slid){
		BitSet groupSettings = slid.getGroupSettings();
		if (groupSettings != null){
			SparseObjectArray groups = shortcutManager.getGroups();
			Account2 group = null;
			String name = null;
			int num = 0;
			ArrayList groupList = new ArrayList();
			if (groups != null){
				for (int i = 0; i < groupSettings.length(); i++){
					if (groupSettings.get(i)) {
						group = (Account2)groups.get(i);
						if (group != null){
							name = group.getName();
							if (name != null){
								groupList.add(name);
							}
						}
					}
				}
				int[] e = new int[groupList.size()];
				int j = 0;
				for (int i = 0; i < e.length; i++){
					name = (String)groupList.get(i);
					if (name != null){
						j = groupNames.indexOf(name);
						if (j != -1){
							e[i] = j;
						}
					}
				}
				settingsPanel.groupList.setSelectedIndices(e);
			}
		}
		else{
			settingsPanel.groupList.clearSelection();
		}
	}

	/**
	 * Selects the location by its name and scrolls to it; a missing location or name clears the
	 * list.
	 */
	private final void selectLocations(ShortcutLineItemData slid){
		LocationLineItemXml location = slid.getLocation();
		if (location != null){
			if (location.getName() != null){
				settingsPanel.locationList.setSelectedValue(location.getName(), true);
			}
			else{
				settingsPanel.locationList.clearSelection();
			}
		}
		else{
			settingsPanel.locationList.clearSelection();
		}
	}

	/**
	 * Same as selectLocations, for the row's set and the set list.
	 */
	private final void selectSets(ShortcutLineItemData slid){
		try{
			SetLineItemData aSet = slid.getSet();
			if (aSet != null){
				if (aSet.getName() != null){
					settingsPanel.setList.setSelectedValue(aSet.getName(), true);
				}
				else{
					settingsPanel.setList.clearSelection();
				}
			}
			else{
				settingsPanel.setList.clearSelection();
			}
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Same as selectLocations, for the row's currency and the currency list.
	 */
	private final void selectCurrencies(ShortcutLineItemData slid){
		try{
			CurrencyFormat currency = slid.getCurrency();
			if (currency != null){
				if (currency.getName() != null){
					settingsPanel.currencyList.setSelectedValue(currency.getName(), true);
				}
				else{
					settingsPanel.currencyList.clearSelection();
				}
			}
			else{
				settingsPanel.currencyList.clearSelection();
			}
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Writes the current list selections into the selected row's item and into its check boxes in
	 * columns 3 to 7. A selection row past the end of the list falls back to row 0, not to the
	 * last row. With no items at all, a new item with every On flag set is filled instead, but it
	 * is not added to shortcutRows.
	 */
	private final void updateSelections(){
		ShortcutLineItemData slid = null;
		int row = shortcutTable.getSelectedRow();		

		if (!shortcutRows.isEmpty()) {
			if (row > shortcutRows.size() - 1){
				row = 0;
			}
			slid = (ShortcutLineItemData)shortcutRows.get(row);
		}
		else {
			slid = new ShortcutLineItemData();
			slid.setFringeOn(true);
			slid.setGroupOn(true);
			slid.setLocationOn(true);
			slid.setSetOn(true);
			slid.setCurrencyOn(true);
		}
		updateFringes(row, slid);
		updateGroups(row, slid);
		updateLocations(row, slid);
		updateSets(row, slid);
		updateCurrencies(row, slid);
	}

	/**
	 * Clears the row's existing fringe bits and sets the index of each selected fringe, found
	 * through fringeObjects at its list index. The cell label is rebuilt from the new bits and the
	 * check box is checked. For example, selecting list entries 0 and 2, whose fringes have
	 * indexes 1 and 7, gives bits {1, 7}.
	 */
	private final void updateFringes(int row, ShortcutLineItemData slid){
		if (shortcutManager.getFringes() != null){
			int indices [] = settingsPanel.fringeList.getSelectedIndices();
			BitSet fringeSettings = slid.getFringeSettings();
			if (fringeSettings == null) {
				fringeSettings = new BitSet();
			} 
			else {
				// ANDing with an empty BitSet clears every bit but keeps the same object, so the
				// item's existing BitSet is updated in place.
				fringeSettings.and(new BitSet());
			}
			Fringe fringe = null;
			for (int j = 0; j < indices.length; j++){
				fringe = (Fringe)fringeObjects[(indices[j])];
				if (fringe != null) {
					fringeSettings.set(fringe.getIndex());
				}
			}
			String label = describeFringes(fringeSettings);
			shortcutTable.setCellCheck(row, 3, label, true);
			slid.setFringeSettings(fringeSettings);
		}
	}

	/**
	 * Same as updateFringes, for groups, column 4 and groupObjects.
	 */
	private final void updateGroups(int row, ShortcutLineItemData slid){
		if (shortcutManager.getGroups() != null){
			int indices [] = settingsPanel.groupList.getSelectedIndices();
			BitSet groupSettings = slid.getGroupSettings();
			if (groupSettings == null) {
				groupSettings = new BitSet();
			} 
			else {
				groupSettings.and(new BitSet());
			}			
			Account2 group = null;
			for (int j = 0; j < indices.length; j++){
				group = (Account2)groupObjects[(indices[j])];
				if (group != null) {
					groupSettings.set(group.getIndex());
				}
			}
			String label = describeGroups(groupSettings);
			shortcutTable.setCellCheck(row, 4, label, true);
			slid.setGroupSettings(groupSettings);
		}
	}

	/**
	 * Looks up the selected name in the report's location map by its upper-case form; a name with
	 * no match stores null, but the cell still shows the name. No selection gives an empty label
	 * and a null location.
	 */
	private final void updateLocations(int row, ShortcutLineItemData slid){
		HashMap locations = shortcutManager.getLocations();
		if (locations != null){
			LocationLineItemXml loc = null;
			String name = (String)settingsPanel.locationList.getSelectedValue();
			if (name != null){
				loc = (LocationLineItemXml)locations.get(name.toUpperCase());
			}			
			shortcutTable.setCellCheck(row, 5, name, true);
			slid.setLocation(loc);
		}
	}

	/**
	 * Same as updateLocations, for the set list, the report's set map and column 6.
	 */
	private final void updateSets(int row, ShortcutLineItemData slid){
		try{
			HashMap sets = shortcutManager.getSets();
			if (sets != null){
				SetLineItemData newSet = null;
				String setName = (String)settingsPanel.setList.getSelectedValue();
				if (setName != null){
					newSet = (SetLineItemData)sets.get(setName.toUpperCase());
				}			
				shortcutTable.setCellCheck(row, 6, setName, true);
				slid.setSet(newSet);
			}
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Same as updateLocations, for the currency list, the report's currency map and column 7.
	 */
	private final void updateCurrencies(int row, ShortcutLineItemData slid){
		HashMap currencies = shortcutManager.getCurrencies();
		if (currencies != null){
			CurrencyFormat cur = null;
			String name = (String)settingsPanel.currencyList.getSelectedValue();
			if (name != null){
				cur = (CurrencyFormat)currencies.get(name.toUpperCase());
			}			
			shortcutTable.setCellCheck(row, 7, name, true);
			slid.setCurrency(cur);
		}
	}

	/**
	 * Builds the comma-separated label for a fringe bit set. For each set bit j, the fringe in
	 * slot j is shown by its identifier, or by its name when the identifier is null or empty. A
	 * separator follows every entry except the one at the highest set bit, so bits {0, 4} with
	 * identifiers A and B give "A, B". Null input gives an empty string.
	 */
	private final String describeFringes(BitSet fringeSettings){
		String name = null;
		Fringe fringe = null;
		String label = "";
		StringBuffer sb = new StringBuffer();
		int num = 0;
		
		SparseObjectArray fringes = shortcutManager.getFringes();
		if (fringeSettings != null && fringes != null){
			for (int j = 0; j < fringeSettings.length(); j++){
				boolean isOn = false;
				try {
					isOn = fringeSettings.get(j);
				}
				catch (IndexOutOfBoundsException e) {
					isOn = false;
				}
	
				if (isOn) {
					fringe = (Fringe)fringes.get(j);
					if (fringe != null){
						name = fringe.getIdentifier();
						if (name == null || name.equals("")){
							name = fringe.getName();
						}
						if (name != null){
							if (j != fringeSettings.length() - 1){
								sb.append (name + ", ");
							}
							else{
								sb.append (name);
							}
						}
					}
				}
			}
		}
		if (sb.length() > 0){
			label = sb.toString();
		}
		return label;
	}

	/**
	 * Same as `describeFringes`, using `getDisplayId()` before the name for groups.
	 */
	private final String describeGroups(BitSet groupSettings){
		String name = null;
		Account2 group = null;
		String label = "";
		StringBuffer sb = new StringBuffer();
		int num = 0;		
		SparseObjectArray groups = shortcutManager.getGroups();
		if (groupSettings != null && groups != null){
			for (int j = 0; j < groupSettings.length(); j++){
				boolean isOn = false;
				try {
					isOn = groupSettings.get(j);
				}
				catch (IndexOutOfBoundsException e) {
					isOn = false;
				}
	
				if (isOn) {
					group = (Account2)groups.get(j);
					if (group != null){
						name = group.getDisplayId();
						if (name == null || name.equals("")){
							name = group.getName();
						}
						if (name != null){
							if (j != groupSettings.length() - 1){
								sb.append (name + ", ");
							}
							else{
								sb.append (name);
							}
						}
					}
				}
			}
		}
		if (sb.length() > 0){
			label = sb.toString();
		}
		return label;
	}

	/**
	 * Empties the name vectors and drops every lookup array and the report reference;
	 * getShortcutManager returns null until refresh runs again.
	 */
	public void release(){
		try{
			if (fringeNames != null){
				fringeNames.clear();
				fringeNames = null;
			}
			if (groupNames != null){
				groupNames.clear();
				groupNames = null;
			}
			shortcutManager = null;
			fringeObjects = null;
			groupObjects = null;
			locationNames = null;
			setNames = null;
			currencyNames = null;
		}
		catch(SettingsLoadException ex){
		}
	}

	public ArrayList getShortcutRows(){
		return shortcutRows;
	}
	
	/**
	 * Replaces the list the table code indexes by row without reloading the table, so the new list
	 * must match the table's rows.
	 */
	public void setShortcutRows(ArrayList rows){
		try{
			shortcutRows = rows;
		}
		catch(SettingsLoadException ex){
		}
	}

	public boolean isModified(){
		return modified;
	}

	public void setModified(boolean modified){
		try{
			this.modified = modified;
		}
		catch(SettingsLoadException ex){
		}
	}

	public boolean isPendingInit(){
		return pendingInit;
	}

	public void setPendingInit(boolean pending){
		try{
			pendingInit = pending;
		}
		catch(SettingsLoadException ex){
		}
	}

	public Report getShortcutManager(){
		return shortcutManager;
	}

	public void setShortcutManager(Report manager){
		try{
			shortcutManager = manager;
		}
		catch(SettingsLoadException ex){
		}
	}

	public HashMap getShortcutMap(){
		return shortcutMap;
	}

	/**
	 * Replaces the map without touching the table or the report; saveShortcuts builds a new one
	 * anyway.
	 */
	public void setShortcutMap(HashMap shortcuts){
		try{
			shortcutMap = shortcuts;
		}
		catch(SettingsLoadException ex){
		}
	}

	public Object[] getCurrencyNames(){
		return currencyNames;
	}

	public void setCurrencyNames(Object[] names){
		try{
			currencyNames = names;
		}
		catch(SettingsLoadException ex){
		}
	}

	public Object[] getFringeObjects(){
		return fringeObjects;
	}

	public void setFringeObjects(Object[] objects){
		try{
			fringeObjects = objects;
		}
		catch(SettingsLoadException ex){
		}
	}

	public Object[] getGroupObjects(){
		return groupObjects;
	}

	public void setGroupObjects(Object[] objects){
		try{
			groupObjects = objects;
		}
		catch(SettingsLoadException ex){
		}
	}

	public Object[] getLocationNames(){
		return locationNames;
	}

	public void setLocationNames(Object[] names){
		try{
			locationNames = names;
		}
		catch(SettingsLoadException ex){
		}
	}

	public Object[] getSetNames(){
		return setNames;
	}

	public void setSetNames(Object[] names){
		try{
			setNames = names;
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Applies changed captions: reloads the labels, renames the columns and retitles the Add check
	 * boxes, leaving row data alone.
	 */
	public void resetColumns(){
		try{
			getShortcutTable().loadColumnLabels();
			getShortcutTable().setColumnLabels();
			getShortcutTable().refreshCheckBoxes();
		}
		catch(SettingsLoadException ex){
		}
	}

	public static LoggerManager.LoggerWrapper getLogger(){
		return logger;
	}

	/**
	 * Static forwarders to private members that take the dialog as an argument; the inner classes
	 * call several of them.
	 */
	public static boolean confirmOverrideFor(ShortcutDialog shortcutPanel, boolean retrieveFromDetail, boolean addEntry){
		try{
			return shortcutPanel.confirmOverride(retrieveFromDetail, addEntry);
		}
		catch(SettingsLoadException ex){
			return false;
		}
	}

	public static void stopEditingFor(ShortcutDialog shortcutPanel){
		shortcutPanel.stopEditing();
	}

	public static void loadFromDetailFor(ShortcutDialog shortcutPanel){
		shortcutPanel.loadFromDetail();
	}

	public static SettingsPanel getSettingsPanelOf(ShortcutDialog shortcutPanel){
		return shortcutPanel.settingsPanel;
	}
	
	public static void populateSettingsListsFor(ShortcutDialog shortcutPanel){
		shortcutPanel.populateSettingsLists();
	}

	public static void loadSettingsSelectionFor(ShortcutDialog shortcutPanel){
		shortcutPanel.loadSettingsSelection();
	}

	public static void setSettingsVisibleFor(ShortcutDialog shortcutPanel, boolean visible){
		try{
			shortcutPanel.setSettingsVisible(visible);
		}
		catch(SettingsLoadException ex){
		}
	}

	public static void updateSelectionsFor(ShortcutDialog shortcutPanel){
		shortcutPanel.updateSelections();
	}

	public static void resetTableFor(ShortcutDialog shortcutPanel){
		shortcutPanel.resetTable();
	}

	public static void resetRowFor(ShortcutDialog shortcutPanel, int row){
		try{
			shortcutPanel.resetRow(row);
		}
		catch(SettingsLoadException ex){
		}
	}

	/**
	 * Returns the live list, not a copy, so the table panel's appends and clears act on the
	 * dialog's own shortcutRows.
	 */
	public static ArrayList shortcutRowsOfLink(ShortcutDialog shortcutPanel){
		return shortcutPanel.shortcutRows;
	}

	public static void installRowRemoverFor(ShortcutDialog shortcutPanel){
		shortcutPanel.installRowRemover();
	}

	/**
	 * Returns the value it was given.
	 */
	public static boolean setModifiedFor(ShortcutDialog shortcutPanel, boolean modified){
		try{
			shortcutPanel.modified = modified;
			return modified;
		}
		catch(SettingsLoadException ex){
			return false;
		}
	}

	public static ShortcutToolBar getToolBarOf(ShortcutDialog shortcutPanel){
		return shortcutPanel.toolBar;
	}

	public static void saveAndHideFor(ShortcutDialog shortcutPanel){
		shortcutPanel.saveAndHide();
	}

	public static void confirmCloseFor(ShortcutDialog shortcutPanel){
		shortcutPanel.confirmClose();
	}

	public static void initRowsFor(ShortcutDialog shortcutPanel){
		shortcutPanel.initRows();
	}

	public static String describeFringesFor(ShortcutDialog shortcutPanel, BitSet fringeSettings){
		try{
			return shortcutPanel.describeFringes(fringeSettings);
		}
		catch(SettingsLoadException ex){
			return null;
		}
	}

	public static String describeGroupsFor(ShortcutDialog shortcutPanel, BitSet groupSettings){
		try{
			return shortcutPanel.describeGroups(groupSettings);
		}
		catch(SettingsLoadException ex){
			return null;
		}
	}

	/**
	 * Key strokes captured by the dialog.
	 */
	private CreateShortcutKey createKey;
	private GotoLastWorksheetKey gotoKey;

	/**
	 * Rebuilds the menu with one item per shortcut, ordered by sequence number.
	 * @param menu
	 * @param shortcutMap
	 */
	public static void rebuildMenu(JMenu menu, HashMap shortcutMap){
		JMenuItem item = null;
		ShortcutLineItemData slid = null;
		Object keyArray[] = null;
		Object sortedArray[] = null;
		String name = null;
		String desc = null;
		int arraySize = 0;
		ArrayList shortcuts = new ArrayList();
		if (menu.getMenuComponentCount() > 0){
			menu.removeAll();
		}
		int temp = 0;
		// Fills one blank item per entry, then places each entry at its seqNo; a seqNo past the
		// end goes to slot 0 and replaces what was there. A slot that no entry claims keeps its
		// blank item and still produces a menu item.
		for (int j = 0; j < shortcutMap.size(); j++){
			shortcuts.add(new ShortcutLineItemData());
		}
		keyArray = shortcutMap.keySet().toArray();
		for (int j = 0; j < keyArray.length; j++){
			slid = (ShortcutLineItemData)shortcutMap.get(keyArray[j].toString());
			if (slid != null){
				int pos = slid.getSeqNo();
				if (pos > shortcuts.size() - 1){
					pos = 0;
				}
			    shortcuts.set(pos, slid);
			}	
		}
		for (int j = 0; j < shortcuts.size(); j++){
			slid = (ShortcutLineItemData)shortcuts.get(j);
			if (slid != null){
				name = slid.getName();
				desc = slid.describe();
				// Items read "name - description", or just the name when the description is null.
				if (desc != null){
					desc = name + " - " + desc;
				}
				else{
					desc = name;
				}
				item = new JMenuItem(desc);
				// Each item gets its own MenuShortcutAction bound to that item.
				item.addActionListener(new MenuShortcutAction(true, item));
				menu.add(item);
			}
		}
	}

	/**
	 * Listens for the accelerator registered as SHORTCUTS_CREATE and hides the dialog through
	 * saveAndHide when it is pressed.
	 */
	private class CreateShortcutKey extends EPCaptureKeyStroke{
		
		public CreateShortcutKey(Container panel){
			super(panel, AcceleratorManager.getInstance().lookupKeyStroke("SHORTCUTS_CREATE").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("SHORTCUTS_CREATE").getModifiers());
		}
		
		public void captureKeyStroke(KeyEvent e){
			try{
				saveAndHideFor(ShortcutDialog.this);
			}
			catch(SettingsLoadException ex){
			}
		}
	}
	
	/**
	 * Listens for the GOTO_LAST_ACTIVE_WORKSHEET accelerator and asks the menu bar to focus its
	 * frame.
	 */
	private class GotoLastWorksheetKey extends EPCaptureKeyStroke{
		
		public GotoLastWorksheetKey(Container panel){
			super(panel, AcceleratorManager.getInstance().lookupKeyStroke("GOTO_LAST_ACTIVE_WORKSHEET").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("GOTO_LAST_ACTIVE_WORKSHEET").getModifiers());
		}
		
		public void captureKeyStroke(KeyEvent e){
			try{
				BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
			}
			catch(SettingsLoadException ex){
			}
		}
	}
	
	private final void installKeyBindings(){
		try{		
			SpreadsheetPanel table = shortcutTable.getTable();
			
			table.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_D, EPBudgeting.menuShortcutMask, false),
					new AbstractAction(){
			
				@Override
				public void actionPerformed(ActionEvent ev){
					try{
						getToolBarOf(ShortcutDialog.this).deleteButton.doClick();
					}
					catch(SettingsLoadException ex){
					}
				}
			});
			
			table.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_I, EPBudgeting.menuShortcutMask, false),
					new AbstractAction(){
							
				@Override
				public void actionPerformed(ActionEvent ev){
					try{
						getToolBarOf(ShortcutDialog.this).addButton.doClick();
					}
					catch(SettingsLoadException ex){
					}
				}
			});	
			
			table.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_A, EPBudgeting.menuShortcutMask, false),
					new AbstractAction(){
							
				@Override
				public void actionPerformed(ActionEvent ev){
					try{
						// Commits the pending edit before selecting all, so the value being typed
						// is kept.
						shortcutTable.getTable().commitPendingEdit();
						shortcutTable.getTable().selectAll();
					}
					catch(SettingsLoadException ex){
					}
				}
			});		
			
		}
		catch (SettingsLoadException ex){
		} 
	}
}
