/*
 * Runs find and replace over budget items and over the cells of spreadsheet sheets, extending
 * FindReplaceOperation. findFirst and findNext first let the superclass search; when it finds
 * nothing and the scope is 0 or 6, the item names from the report's list model are copied into
 * itemTable, and each name's sheet frame is opened through the window manager and scanned cell by
 * cell with a WildcardMatcher. For items, isValidItem collects field codes into matchModes and
 * returns one match per call, leaving the field text in buffer and the match in selectionStart and
 * selectionEnd. execute writes buffer back to that field or cell and then calls findNext. The
 * anchor location, wrapped and the item flags carry progress from one call to the next.
 */
package unnamed;

import java.beans.PropertyVetoException;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class FindReplaceTask extends FindReplaceOperation
{
	/**
	 * matchCase, wholeWord and regex go to every findAllMatches call; the other flags only decide
	 * which item fields isValidItem adds to matchModes.
	 */
	private boolean matchCase;
	private boolean wholeWord;
	private boolean regex;
	private boolean searchFormulas;
	private boolean wrapAround;
	private boolean ignoreAccents;
	
	private boolean searchRows;
	private boolean searchColumns;
	private boolean searchSelectionOnly;
	
	private boolean searchHeaders;
	private boolean searchNotes;
	private boolean searchLinks;
	private boolean searchComments;
	private boolean searchValues;
	private boolean searchNames;
	private boolean searchErrors;
	
	private String searchText;
	private String replaceText;
	
	/**
	 * Created on first use in isValidItem and reused by findMatchesFor for every field.
	 */
	private WildcardMatcher matcher;
	/**
	 * The item whose fields are being stepped through; passing a different item to isValidItem
	 * resets all per-item state below.
	 */
	private BudgetLine currentTarget;
	private boolean isCategoryTarget;
	private boolean isAccountTarget;
	private boolean isDetailLineTarget;
	/**
	 * modeIndex points into matchModes, and matchIteration is the next range to return from
	 * matchRanges for that mode.
	 */
	private int modeIndex;
	private int matchIteration;
	/**
	 * Pairs of [start, end] character offsets, end inclusive, since updateReplacedText replaces up
	 * to end + 1.
	 */
	private int[][] matchRanges;
	
	/**
	 * Holds the field codes chosen for the current item; the DetailLine branch adds at most nine
	 * and the other branches two, so 16 slots never overflow.
	 */
	private int[] matchModes = new int[16];
	private int modeCount;
	/**
	 * Field code of the current match; getReplaceIndex reports it and applyReplaceToTarget uses it
	 * to pick the setter.
	 */
	private int currentMode;
	
	// extents of the current match within the buffer
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Index of the current match within matchRanges; updateReplacedText shifts only the ranges
	 * after it.
	 */
	private int matchIndex;
	
	// the text containing the current match
	private StringBuffer buffer;
	
	// collection to prevent running on the same items multiple times
	private String [][] itemTable;
	private String currentItemName;
	private static final int MODE_FIND = 0;
	private static final int MODE_REPLACE = 1;
	/**
	 * Set when a sheet scan has passed its last cell or found nothing; findAcrossItems then moves
	 * on to other items instead of rescanning the sheet.
	 */
	private boolean wrapped;
	
	// cell of the last match found in a sheet
	private int matchStart;
	/**
	 * recordMatch stores the scanned row in matchStart and the scanned column in matchEnd, and
	 * execute passes them in that order to setCellValue.
	 */
	private int matchEnd;
	/**
	 * Ranges of the current cell not yet visited; recordMatch refills it from the range count when
	 * it reaches zero.
	 */
	private int remainingMatches;

	public FindReplaceTask(int mode, int scope, int order, int position)
	{
		super(mode, scope, order, position);
	}

	// 
	// Find Operations
	// 	
	
	@Override
	public boolean findFirst()
	{
		// The superclass search runs first; this class only adds its own search when that finds
		// nothing.
		boolean succeeded = super.findFirst();
		// Item marks left by an earlier search are cleared so a new first search visits every item
		// again.
		this.clearItemFlags();
		if(succeeded == false)
		{
			// Closed frames must be opened and searched...
			if(this.getScope() == 0 || this.getScope() == 6)
			{
				this.setExhausted(false);
				this.setCurrentItem(null);
				
				if(this.getAnchorLocation() == null)
				{
					this.setAnchorLocation(new FindReplaceOperation.Location());
				}
				// The selected row range is copied into the anchor so searchForward and
				// searchBackward can confine their rows to it.
				this.getAnchorLocation().firstRow = this.getLocation().firstRow;
				this.getAnchorLocation().lastRow = this.getLocation().lastRow;

				succeeded = this.findInItems();
				if(succeeded == false)
				{
					this.setError("No items match the search criteria.");
					this.setSucceeded(false);
					return false;
				}
			}
			else
			{
				succeeded = false;
			}
		}
		if(succeeded)
		{
			// A match only counts once ensureSheet succeeds and an end location can be built from
			// it.
			succeeded = this.ensureSheet();
			if(succeeded == false)
			{
				succeeded = false;
			}
			else
			{
				this.incrementMatchCount();
				// For a SheetFrame the end location comes from the sheet cell, otherwise from the
				// current item.
				if( ! (this.getSheet() instanceof SheetFrame) )
				{
					this.setEndLocation(this.buildCurrentLocation());
				}
				else
				{
					this.setEndLocation(this.buildSheetLocation());
				}
				if(this.getEndLocation() == null)
				{
					succeeded = false;
				}
			}
		}
		this.setSucceeded(succeeded);
		return succeeded;
	}
	
	/**
	 * Searches the current sheet and then, for scopes 0 and 6, the sheets of the listed items that
	 * have not been searched yet, stopping at the first match. Returns false when nothing matched,
	 * or at once for other scopes when the current sheet is not a SheetFrame.
	 */
	private final boolean findInItems()
	{
		boolean success = true;
		SheetFrame frame = null;
		this.wrapped = false;
		
		if(this.getScope() != 6 && this.getScope() != 0)
		{
			if(this.getSheet() instanceof SheetFrame)
			{
				success = true;
			}
			else
			{
				success = false;
			}
		}
		if(success)
		{
			if(this.getScope() == 6 || this.getScope() == 0)
			{
				// loadItems reports through a one-element array; it starts as true here and turns
				// false only when the list model is empty.
				boolean[] loaded = new boolean[1];
				loaded[0] = success;
				this.loadItems(loaded);
				success = loaded[0];
			}
			else
			{
				// Other scopes get a one-column table with a null name, so markItemSearched finds
				// no entry and the current sheet is searched.
				itemTable = new String[2][1];
			}
			// Stays true when the current sheet is not a SheetFrame, which skips the current sheet
			// and goes straight to the item list.
			boolean searched = true;
			if(this.getSheet() instanceof SheetFrame)
			{
				frame = (SheetFrame)this.getSheet();
				this.currentItemName = frame.getSheetKey();
				// Returns false, after marking it, when the current sheet's key has not been
				// searched yet, so that sheet is searched first.
				searched = this.markItemSearched(this.currentItemName);
			}
			if(searched == false)
			{
				if(this.getOrder() == 0)
				{
					success = this.searchForward(frame, "First");
				}
				else
				{
					success = this.searchBackward(frame, "First");
				}
			}
			// the current item was already searched or holds no match: continue with the other items
			if(searched || success == false)
			{
				if(this.getScope() == 6 || this.getScope() == 0)
				{
					WindowManager windowManager = BudgetAppState.getInstance().getStatusBar().getWindowManager();
					// Each name is marked before its sheet is searched, so it is not revisited in
					// this pass; a frame opened only for searching is closed again when it holds
					// no match and is not already shown in the second desktop pane.
					for(int i = 0; i < itemTable[0].length; i++)
					{
						if(itemTable[1][i] != "1")
						{
							itemTable[1][i] = "1";
							currentItemName = itemTable[0][i];
							frame = windowManager.getOrCreateDetailFrame(currentItemName);
							if(frame != null)
							{
								// A previous frame may have left wrapped and exhausted set, which
								// would stop the new frame's scan.
								this.wrapped = false;
								this.setExhausted(false);
								if(this.getOrder() == 0)
								{
									success = this.searchForward(frame, "First");
								}
								else
								{
									success = this.searchBackward(frame, "First");
								}
								if(success)
								{
									break;
								}
								if(this.isFrameOpen(BudgetAppState.getInstance().getSecondDesktopPane(), frame.getTitle()) == false)
								{
									frame.doDefaultCloseAction();
								}
							}
						}
					}
					if(success)
					{
						// The frame holding the match is brought into view and selected.
						this.showFrame(frame);
					}
					return success;
				}
			}
		}
		return success;
	}
	
	/**
	 * Returns true only when the first entry equal to itemTitle is already marked; otherwise marks
	 * that entry and returns false. Null names are skipped, and a title not in the table also
	 * gives false.
	 */
	private final boolean markItemSearched(String itemTitle)
	{
		try
		{
			boolean found = false;
			for(int i = 0; i < itemTable[0].length; i++)
			{
				if(itemTable[0][i] == null)
				{
					continue;
				}
				if(itemTable[0][i].equals(itemTitle))
				{
					if(itemTable[1][i] == "1")
					{
						found = true;
					}
					else
					{
						itemTable[1][i] = "1";
					}
					break;
				}
			}
			return found;
		}
		catch(OperationException e)
		{
			return false;
		}
	}
	
	/**
	 * Rebuilds itemTable from the report's list model with every flag cleared. success[0] becomes
	 * true for a non-empty model, false for an empty one, and is left as passed when there is no
	 * model.
	 */
	private final void loadItems(boolean[] success)
	{
		DefaultListModel model = BudgetAppState.getInstance().getStatusBar().getItemPanel().getReport().getListModel();
		if(model != null)
		{
			itemTable = new String[2][model.size()];
			for(int i = 0; i < model.size(); i++)
			{
				itemTable[0][i] = (String)model.get(i);
			}
			success[0] = true;
		}
		if(model != null)
		{
			if(model.size() == 0)
			{
				success[0] = false;
				return;
			}
		}
	}

	/**
	 * Same rebuild as loadItems but without a result; findNext uses it when itemTable has not been
	 * built yet.
	 */
	private final void refreshItems()
	{
		try
		{
			DefaultListModel model = BudgetAppState.getInstance().getStatusBar().getItemPanel().getReport().getListModel();
			if(model != null)
			{
				itemTable = new String[2][model.size()];
				for(int i = 0; i < model.size(); i++)
				{
					itemTable[0][i] = (String)model.get(i);
				}
			}
		}
		catch(OperationException e)
		{
		}
	}
	
	/**
	 * Compares titles only, and only among SheetFrame frames.
	 */
	private final boolean isFrameOpen(JDesktopPane desktopPane, String title)
	{
		boolean result = false;
		JInternalFrame frames[] = desktopPane.getAllFrames();
		Object frame = null;
		for(int i = 0; i < frames.length; i++)
		{
			if(frames[i] instanceof SheetFrame)
			{
				if(title.equals(frames[i].getTitle()))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Adds the frame to the second desktop pane only when a SheetFrame with its title is not
	 * already there, then selects it; a vetoed selection is printed and the frame stays
	 * unselected.
	 */
	private final void showFrame(SheetFrame frame)
	{
		if(frame != null)
		{
			JDesktopPane secondDesktopPane = BudgetAppState.getInstance().getSecondDesktopPane();
			if(this.isFrameOpen(secondDesktopPane, frame.getTitle()) == false)
			{
				secondDesktopPane.add(frame);
				frame.setVisible(true);
			}
			try
			{
				frame.setSelected(true);
			}
			catch(PropertyVetoException pve)
			{
				pve.printStackTrace(System.err);
			}
		}
	}
	
	/**
	 * Scans the sheet column by column, visiting rows fromX..endX in each column, and stops at the
	 * first cell whose formula text has a match. Only the starting column begins at fromX; later
	 * columns start at row 0. On a match the cell is selected, recorded, and the anchor advanced
	 * past it.
	 */
	private final boolean searchForward(SheetFrame frame, String matchScope)
	{
		boolean success = false;
		SpreadsheetPanel p = frame.getSheet();
		WildcardMatcher w = new WildcardMatcher();
		int[][] matches = (int[][])null;
		if(p != null)
		{
			// Defaults cover the whole sheet: columns from 0, rows from 0 to the last row.
			int startX = 0;
			int startY = 0;
			int fromX = 0;
			int endX = p.getNbrRows() - 1;

			// Reads the anchor without a null check, so callers must set one first, as findFirst
			// does. Rows are bounded in ascending order: firstRow 7 and lastRow 3 give rows 3..7,
			// while a single row such as 5..5 widens to row 5 through the last row.
			if((this.getPosition() == 0 || this.getScope() == 5) && this.getLocation() != null)
			{
				startX = this.getLocation().itemIndex;
				startY = this.getLocation().subIndex;
				// restrict the search to the selected rows
				if(this.getAnchorLocation().firstRow < this.getAnchorLocation().lastRow)
				{
					fromX = this.getAnchorLocation().firstRow;
					endX = this.getAnchorLocation().lastRow;
				}
				else
				{
					fromX = this.getAnchorLocation().lastRow;
					endX = this.getAnchorLocation().firstRow;
				}
				if(fromX == endX)
				{
					endX = p.getNbrRows() - 1;
				}
			}
			
			// continue where the previous search stopped
			if(matchScope.equals("Next") && this.getAnchorLocation() != null)
			{
				// Rows resume at the anchor's row in the anchor's column; the upper bound is
				// lastRow when a multi-row range is stored, otherwise the last row.
				startX = this.getAnchorLocation().itemIndex;
				startY = this.getAnchorLocation().subIndex;
				fromX = this.getAnchorLocation().itemIndex;
				if(this.getAnchorLocation().firstRow != this.getAnchorLocation().lastRow)
				{
					endX = this.getAnchorLocation().lastRow;
				}
				else
				{
					endX = p.getNbrRows() - 1;
				}
			}

			String current = null;
			int currentRow = startX;
			int currentColumn = startY;
			
			while(currentColumn < p.getModelColumnCount())
			{
				for(currentRow = fromX; currentRow <= endX; currentRow++)
				{
					current = p.getFormula(currentRow, currentColumn);
					if(current == null)
					{
						continue;
					}
					// A null result means no match in this cell; any non-null array ends the scan.
					matches = w.findAllMatches(this.getSearchText(), current, this.getMatchCase(), this.getWholeWord(), this.getRegex());
					if(matches != null)
					{
						success = true;
						break;
					}
				}
				// Only the first column starts mid-way; every following column starts from row 0.
				fromX = 0;
				if(success)
				{
					break;
				}
				currentColumn++;
			}
			if(success)
			{
				p.selectCell(currentRow, currentColumn);
				this.recordMatch(current, currentRow, currentColumn, matches);
				
				if(this.getAnchorLocation() == null)
				{
					this.setAnchorLocation(new FindReplaceOperation.Location());
				}
				// Advance Location
				currentRow++;
				// With 10 rows, a match in row 4 of column 2 leaves the anchor at (5, 2); a match
				// in row 9 leaves it at (10, 2), where the row loop runs no rows and the next scan
				// moves to column 3. Passing the last column returns to column 0 and sets wrapped.
				if(currentRow > p.getNbrRows())
				{
					currentRow = 0;
					currentColumn++;
					if(currentColumn >= p.getModelColumnCount())
					{
						currentColumn = 0;
						this.wrapped = true;
					}
				}
				this.getAnchorLocation().itemIndex = currentRow;
				this.getAnchorLocation().subIndex = currentColumn;
				return success;
			}
			// Done.
			this.setExhausted(true);
			// Setting both flags tells findAcrossItems that this sheet is finished and other items
			// should be tried.
			this.wrapped = true;
			return success; 
		}
		else
		{
			return success;
		}
	} //searchForward
	
	/**
	 * Mirrors searchForward: columns run from startX down to 0 and rows from endX down to startY,
	 * and only the first column starts below the last row. Here startX is a column and startY the
	 * lowest row.
	 */
	private final boolean searchBackward(SheetFrame frame, String matchScope)
	{
		try
		{
			boolean success = false;
			SpreadsheetPanel p = frame.getSheet();
			WildcardMatcher w = new WildcardMatcher();
			int[][] matches = (int[][])null;
			if(p != null)
			{
				int startX = p.getModelColumnCount() - 1;
				int endX = p.getNbrRows() - 1;
				int startY = 0;
		
				// Only position 0 narrows the scan (scope 5 does not here); the start column comes
				// from the location and the rows from the anchor's range, and a single-row range
				// widens down to row 0.
				if(this.getPosition() == 0 && this.getLocation() != null)
				{
					startX = this.getLocation().subIndex;
					// restrict the search to the selected rows
					if(this.getAnchorLocation().firstRow < this.getAnchorLocation().lastRow)
					{
						endX = this.getAnchorLocation().lastRow;
						startY = this.getAnchorLocation().firstRow;
					}
					else
					{
						endX = this.getAnchorLocation().firstRow;
						startY = this.getAnchorLocation().lastRow;
					}
					if(endX == startY)
					{
						startY = 0;
					}
				}
				
				if(matchScope.equals("Next") && this.getAnchorLocation() != null)
				{
					// paused progress
					startX = this.getAnchorLocation().subIndex;
					// The scan resumes at the anchor cell going up the rows; the lowest row is
					// firstRow when a multi-row range is stored, otherwise 0.
					endX = this.getAnchorLocation().itemIndex;
					if(this.getAnchorLocation().firstRow != this.getAnchorLocation().lastRow)
					{
						startY = this.getAnchorLocation().firstRow;
					}
					else
					{
						startY = 0;
					}
				}
				
				String current = null;
				int currentColumn = startX;
				int currentRow = endX;
				while(currentColumn >= 0)
				{
					for(currentRow = endX; currentRow >= startY; currentRow--)
					{
						current = p.getFormula(currentRow, currentColumn);
						if(current == null)
						{
							continue;
						}
						matches = w.findAllMatches(this.getSearchText(), current, this.getMatchCase(), this.getWholeWord(), this.getRegex());
						if(matches != null)
						{
							success = true;
							break;
						}
					}
					endX = p.getNbrRows() - 1;
					if(success)
					{
						break;
					}
					currentColumn--;
				}
				if(success)
				{
					p.selectCell(currentRow, currentColumn);
					this.recordMatch(current, currentRow, currentColumn, matches);
				
					if(this.getAnchorLocation() == null)
					{
						this.setAnchorLocation(new FindReplaceOperation.Location());
					}
					// Advance Location
					currentRow--;
					// A match in row 0 of column 3 moves the anchor to the last row of column 2;
					// passing column 0 returns to the last column and sets wrapped.
					if(currentRow < 0)
					{
						currentRow = p.getNbrRows() - 1;
						currentColumn--;
						if(currentColumn < 0)
						{
							this.wrapped = true;
							currentColumn = p.getModelColumnCount() - 1;
						}
					}
					this.getAnchorLocation().itemIndex = currentRow;
					this.getAnchorLocation().subIndex = currentColumn;
					return success;
				}
				// Stopped.
				this.setExhausted(true);
				// Setting both flags tells findAcrossItems that this sheet is finished and other
				// items should be tried.
				this.wrapped = true;
				return success; 
			}
			else
			{
				return success;
			}
		}
		catch(OperationException e)
		{
			return false;
		}
	} //searchBackward
	
	/**
	 * Always replaces buffer with the cell text; only in mode 1 does it store the cell and choose
	 * which range becomes the selection. Both scans pass the row in the column parameter and the
	 * column in the row parameter.
	 */
	private final void recordMatch(String result, int column, int row, int[][] matches)
	{
		try
		{
			this.buffer = new StringBuffer(result);
			if(this.getMode() == 1)
			{
				this.matchStart = column;
				this.matchEnd = row;
				this.matchRanges = matches;
				
				if(this.matchRanges != null)
				{
					// Once a cell's ranges are counted, later calls pick the first range whose
					// start and end both lie past the current selection. Example: with three
					// ranges, the first call selects range 0 and leaves 2 remaining, the next
					// selects range 1 and leaves 1.
					if(this.remainingMatches > 0)
					{
						for(int i = 0; i < this.matchRanges.length; i++)
						{
							if(this.selectionStart < this.matchRanges[i][0] && this.selectionEnd < this.matchRanges[i][1])
							{
								this.matchIndex = i;
								this.selectionStart = this.matchRanges[i][0];
								this.selectionEnd = this.matchRanges[i][1];
								break;
							}
						}
					}
					else
					{
						// A fresh cell starts at its first range, with the count set to all of its
						// ranges before the decrement below.
						this.selectionStart = this.matchRanges[0][0];
						this.selectionEnd = this.matchRanges[0][1];
						this.remainingMatches = this.matchRanges.length;
					}				
					this.remainingMatches--;
				}
			}
		}
		catch(OperationException e)
		{
		}
	} // recordMatch
	
	@Override
	public boolean findNext()
	{
		// The superclass search runs first; the item and sheet search below only runs when it
		// fails.
		boolean succeeded = super.findNext();
		if(succeeded == false)
		{
			if(this.getScope() == 0 || this.getScope() == 6)
			{
				if(this.itemTable == null)
				{
					// findNext can run without findFirst having loaded the item list.
					this.refreshItems();
				}
				// Once every listed item is marked there is nothing left to scan, so the search
				// ends as exhausted.
				if(this.allItemsSearched())
				{
					this.setExhausted(true);
					this.setSucceeded(false);
					return succeeded;
				}
			}
			
			if(this.getMode() == 1)
			{
				// In mode 1 the anchor is moved back onto the last matched cell while it still has
				// ranges left, so the next scan picks up that cell's next range.
				this.syncStartPosition();
			}
			succeeded = this.findAcrossItems();
			if(succeeded == false)
			{
				this.setExhausted(true);
			}
			if(succeeded)
			{
				// A new match is counted and its end location built the same way as in findFirst.
				this.incrementMatchCount();
				if( ! (this.getSheet() instanceof SheetFrame) )
				{
					this.setEndLocation(this.buildCurrentLocation());
				}
				else
				{
					this.setEndLocation(this.buildSheetLocation());
				}
				if(this.getEndLocation() == null)
				{
					succeeded = false;
				}
			}
		}
		this.setSucceeded(succeeded);
		return succeeded;
	} // findNext
	
	/**
	 * Returns false at the first unmarked item, and true when all are marked or the table is
	 * missing or empty.
	 */
	private final boolean allItemsSearched()
	{
		try
		{
			boolean searched = true;
			if(this.itemTable != null)
			{
				for(int i = 0; i < this.itemTable[1].length; i++)
				{
					if(this.itemTable[1][i] != "1")
					{
						return false;
					}
				}
			}
			return searched;
		}
		catch(OperationException e)
		{
			return false;
		}
	}
	
	/**
	 * Names are kept and only the searched marks are cleared.
	 */
	private final void clearItemFlags()
	{
		if(this.itemTable != null)
		{
			for(int i = 0; i < this.itemTable[1].length; i++)
			{
				this.itemTable[1][i] = null;
			}
		}
	}
	
	/**
	 * Acts only when the location equals the end location of the last match and recordMatch still
	 * counts ranges in that cell; the anchor is then pointed back at that cell.
	 */
	private final void syncStartPosition()
	{
		try
		{
			if(this.getLocation().matches(this.getEndLocation()))
			{
				if(this.remainingMatches > 0)
				{
					if(this.getAnchorLocation() != null)
					{
						this.getAnchorLocation().itemIndex = this.getLocation().itemIndex;
						this.getAnchorLocation().subIndex = this.getLocation().subIndex;
					}
				}
			}
		}
		catch(OperationException e)
		{
		}
	} // syncStartPosition
	
	/**
	 * Continues the scan in the current sheet until it wraps, then, for scopes 0 and 6, searches
	 * unmarked items in list order. When the current sheet is not a SheetFrame, scopes 0 and 6 go
	 * straight to the items; any other case returns false.
	 */
	private final boolean findAcrossItems()
	{
		boolean success = false;
		SheetFrame frame = null;
		if(this.getAnchorLocation() == null)
		{
			this.setAnchorLocation(new FindReplaceOperation.Location());
		}
		
		if(this.getSheet() instanceof SheetFrame)
		{
			boolean matchNotFound = false;
			if(this.wrapped)
			{
				matchNotFound = true;
			}
			else
			{
				frame = (SheetFrame)this.getSheet();
				if(this.getOrder() == 0)
				{
					success = this.searchForward(frame, "Next");
				}
				else
				{
					success = this.searchBackward(frame, "Next");
				}
				if(success == false && this.wrapped)
				{
					matchNotFound = true;
				}
			}
			
			// continue in the items not searched yet
			if(matchNotFound && (this.getScope() == 6 || this.getScope() == 0))
			{
				WindowManager windowManager = BudgetAppState.getInstance().getStatusBar().getWindowManager();
				for(int i = 0; i < this.itemTable[0].length; i++)
				{
					if(this.itemTable[1][i] != "1")
					{
						this.itemTable[1][i] = "1";
						this.currentItemName = itemTable[0][i];
						frame = windowManager.getOrCreateDetailFrame(this.currentItemName);
						if(frame != null)
						{
							this.wrapped = false;
							this.setExhausted(false);						
							if(this.getOrder() == 0)
							{
								// A new sheet scanned forward starts at row 0, column 0; a
								// backward scan starts at the last row of the last column.
								this.getAnchorLocation().itemIndex = 0;
								this.getAnchorLocation().subIndex = 0;
								success = this.searchForward(frame, "Next");
							}
							else
							{
								this.getAnchorLocation().itemIndex = frame.getSheet().getNbrRows() - 1;
								this.getAnchorLocation().subIndex = frame.getSheet().getModelColumnCount() - 1;								
								success = this.searchBackward(frame, "Next");
							}
							if(success)
							{
								break;
							}
							if(this.isFrameOpen(BudgetAppState.getInstance().getSecondDesktopPane(), frame.getTitle()) == false)
							{
								frame.doDefaultCloseAction();
							}
						}
					}
				}
				if(success)
				{
					this.showFrame(frame);
				}
				return success;
			}
		}
		else if(this.getScope() == 6 || this.getScope() == 0)
		{
			WindowManager windowManager = BudgetAppState.getInstance().getStatusBar().getWindowManager();
			for(int i = 0; i < this.itemTable[0].length; i++)
			{
				if(this.itemTable[1][i] != "1")
				{
					this.itemTable[1][i] = "1";
					this.currentItemName = itemTable[0][i];
					frame = windowManager.getOrCreateDetailFrame(this.currentItemName);
					if(frame != null)
					{
						this.wrapped = false;
						if(this.getOrder() == 0)
						{
							this.getAnchorLocation().itemIndex = 0;
							this.getAnchorLocation().subIndex = 0;
							success = this.searchForward(frame, "Next");
						}
						else
						{
							this.getAnchorLocation().itemIndex = frame.getSheet().getNbrRows() - 1;
							this.getAnchorLocation().subIndex = frame.getSheet().getModelColumnCount() - 1;							
							success = this.searchBackward(frame, "Next");
						}
						if(success)
						{
							break;
						}
						if(this.isFrameOpen(BudgetAppState.getInstance().getSecondDesktopPane(), frame.getTitle()) == false)
						{
							frame.doDefaultCloseAction();
						}
					}
				}
			}
			if(success)
			{
				this.showFrame(frame);
			}
			return success;
		}
		return success;
	} //findAcrossItems
	
	@Override
	public void execute()
	{
		// A current item means the match is an item field found through isValidItem; otherwise a
		// non-null buffer holds the text of a matched sheet cell.
		if(this.getCurrentItem() != null)
		{
			try
			{
				// The printing flag is set around the item write and reset in finally, even when
				// applyReplaceToTarget throws.
				BudgetAppState.getInstance().setPrinting(true);
				this.applyReplaceToTarget();
			}
			finally
			{
				BudgetAppState.getInstance().setPrinting(false);
			}
			// Only this item path marks the report as modified; both paths count the replacement
			// and then move on to the next match.
			BudgetAppState.getInstance().getStatusBar().workspace.getReport().setModified(true);
			this.incrementReplaceCount();
			this.findNext();
		}
		else if(buffer != null)
		{
			BudgetAppState.getInstance().setPrinting(true);
			this.updateReplacedText();
			// The cell written belongs to the workspace desktop's selected frame, at the row and
			// column kept in matchStart and matchEnd.
			JInternalFrame frame = BudgetAppState.getInstance().getStatusBar().workspace.getDesktop().getSelectedFrame();
			if(frame instanceof SheetFrame)
			{
				SpreadsheetPanel panel = ((BudgetSheetFrame)frame).getSheet();
				if(panel != null)
				{
					panel.setCellValue(this.matchStart, this.matchEnd, this.buffer.toString());
				}
			}
			BudgetAppState.getInstance().setPrinting(false);
			this.incrementReplaceCount();
			this.findNext();
		}
	} // execute
	
	private final void applyReplaceToTarget()
	{
		this.updateReplacedText();

		if(this.getCurrentItem() instanceof BudgetCategory)
		{
			BudgetCategory cat = (BudgetCategory)this.getCurrentItem();
			if(this.currentMode == 0)
			{
				cat.setName(this.buffer.toString());
				BudgetDataManager.itemChanged(cat);
				BudgetInternalFrame.closeSheetsFor(cat);
			}
			else if(this.currentMode == 1)
			{
				cat.setDescription(this.buffer.toString());
				BudgetInternalFrame.closeSheetsFor(cat);
			}
			// Sheets are refreshed only when isRunning is false; the description of a detail line
			// is the only field that skips recalculation.
			if(this.isRunning() == false)
			{
				BudgetDataManager.refreshSheet(cat, this.getSheet().getSheet(), null);
			}
		}
		else if(this.getCurrentItem() instanceof Account)
		{
			Account row = (Account)this.getCurrentItem();
			if(this.currentMode == 0)
			{
				row.setName(this.buffer.toString());
				BudgetInternalFrame.closeDetailSheets(row);
			}
			else if(this.currentMode == 1)
			{
				row.setDescription(this.buffer.toString());
				BudgetInternalFrame.closeDetailSheets(row);
			}
			if(this.isRunning() == false)
			{
				BudgetDataManager.refreshSheet(row, this.getSheet().getSheet(), row.getCategory());
			}
		}
		else if(this.getCurrentItem() instanceof DetailLine)
		{
			DetailLine line = (DetailLine)this.getCurrentItem();
			boolean calculate = true;
			if(this.currentMode == 6)
			{
				line.setDescription(this.buffer.toString());
				calculate = false;
			}
			else if(this.currentMode == 8)
			{
				line.setUnit0(this.resolveReplacementValue());
			}
			else if(this.currentMode == 10)
			{
				line.setUnit1(this.resolveReplacementValue());
			}
			else if(this.currentMode == 13)
			{
				line.setUnit2(this.resolveReplacementValue());
			}
			else if(this.currentMode == 15)
			{
				line.setUnit3(this.resolveReplacementValue());
			}
			else if(this.currentMode == 7)
			{
				// Rate formulas are stored with a leading '=' in upper case, and the unit is then
				// filled from the name the formula refers to.
				line.setRateFormula(0, this.getNormalizedText());
				this.fillReferenceValue(line, 0);
			}
			else if(this.currentMode == 9)
			{
				line.setRateFormula(1, this.getNormalizedText());
				this.fillReferenceValue(line, 1);
			}
			else if(this.currentMode == 12)
			{
				line.setRateFormula(2, this.getNormalizedText());
				this.fillReferenceValue(line, 2);
			}
			else if(this.currentMode == 14)
			{
				line.setRateFormula(3, this.getNormalizedText());
				this.fillReferenceValue(line, 3);
			}
			if(this.isRunning() == false)
			{
				BudgetDataManager.refreshSheet(line, this.getSheet().getSheet(), line.getAccount());
				if(calculate)
				{
					BudgetCalculator.recalculatePageGroup(line.getAccount(), false, true);
				}
			}
		}
	} // applyReplaceToTarget()

	/**
	 * Replaces the inclusive range selectionStart..selectionEnd in buffer with replaceText, which
	 * must be non-null, then shifts the later ranges by the change in length. Example: replacing
	 * [2,4], three characters, with "ab" moves a later range [8,10] to [7,9].
	 */
	private final void updateReplacedText()
	{
		this.buffer.replace(this.selectionStart , this.selectionEnd + 1, replaceText);
		int replace = this.replaceText.length();
		int find = this.selectionEnd - this.selectionStart + 1;
		if(this.matchRanges != null)
		{
			// shift the following matches by the change in length
			for(int x = this.matchIndex + 1; x < this.matchRanges.length; x++)
			{
				if(replace < find)
				{
					this.matchRanges[x][0] -= find - replace;
					this.matchRanges[x][1] -= find - replace;
				}
				else if(replace > find)
				{
					this.matchRanges[x][0] += replace - find;
					this.matchRanges[x][1] += replace - find;
				}
			}
		}
	}
	
	/**
	 * The edited field text becomes the first unit whose singular or plural name equals it,
	 * ignoring case. Otherwise the raw text is stored.
	 */
	private final Object resolveReplacementValue()
	{
		Object o = null;
		UnitItem item = null;
		String text = this.buffer.toString();
		// Units are tried in the map's iteration order, and the UnitItem or plain String returned
		// goes straight to the setUnit call.
		for(UnitItem u : (Collection<UnitItem>)BudgetAppState.getInstance().getStatusBar().workspace.getReport().getUnits().values())
		{
			if(u.getSingular().equalsIgnoreCase(text) || u.getPlural().equalsIgnoreCase(text))
			{
				item = u;
				break;
			}
		}
		if(item != null)
		{
			o = item;
		}
		else
		{
			o = text;
		}
		return o;
	}

	/**
	 * Expects a non-empty buffer, since charAt(0) is read first. Adding '=' moves every range one
	 * place right so they still cover the same characters: "a1*2" becomes "=A1*2" and range [0,1]
	 * becomes [1,2]. Only the returned string is upper-cased; buffer keeps its case.
	 */
	private final String getNormalizedText()
	{
		if(this.buffer.charAt(0) != '=')
		{
			this.buffer.insert(0, '=');
			for(int j = 0; j < this.matchRanges.length; j++)
			{
				this.matchRanges[j][0] += 1;
				this.matchRanges[j][1] += 1;
			}	
		}
		// Normalize
		return this.buffer.toString().toUpperCase();
	}
	
	/**
	 * Evaluates the stored rate formula to names and looks up the first one, upper-cased, among
	 * the report's defined names. When that entry has a non-blank unit, the line gets the unit
	 * object for the trimmed text, or the trimmed text itself if no unit has that key. An
	 * InvalidException is printed and the line's unit is left unchanged.
	 */
	private final void fillReferenceValue(DetailLine line, int index)
	{
		Report data = BudgetAppState.getInstance().getStatusBar().workspace.getReport();
		WorkBook book = BudgetAppState.getInstance().getFirstPanel();
		String[] names = null;
		try
		{
			names = book.evaluateArrayFormula(line.getRateFormula(index));
			if(names != null)
			{
				LineItem2 item = (LineItem2)data.getDefinedNames().get(names[0].toUpperCase());
				if(item != null)
				{
					String unit = item.getUnit();
					if(unit != null && unit.trim().length() > 0)
					{
						Object unitValue = data.getUnits().get(item.getUnit().trim());
						if(unitValue == null)
						{
							line.setUnit(index, (Object)item.getUnit().trim());
						}
						else
						{
							line.setUnit(index, unitValue);
						}
					}
				}
			}
		}
		catch(InvalidException ie)
		{
			ie.printStackTrace();
		}
	}

	/**
	 * The option setters only store values; isValidItem reads the field flags when it meets a new
	 * item, so a change applies from the next item on, not to one already being stepped.
	 */
	public boolean getMatchCase()
	{
		return this.matchCase;
	}
	
	public void setMatchCase(boolean b)
	{
		try
		{
			this.matchCase = b;
		}
		catch(OperationException e)
		{
		}
	}

	public boolean getWholeWord()
	{
		return this.wholeWord;
	}

	public void setWholeWord(boolean b)
	{
		try
		{
			this.wholeWord = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getRegex()
	{
		return this.regex;
	}

	public void setRegex(boolean b)
	{
		try
		{
			this.regex = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getWrapAround()
	{
		return this.wrapAround;
	}

	public void setWrapAround(boolean b)
	{
		try
		{
			this.wrapAround = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getIgnoreAccents()
	{
		return this.ignoreAccents;
	}

	public void setIgnoreAccents(boolean b)
	{
		try
		{
			this.ignoreAccents = b;
		}
		catch(OperationException e)
		{
		}
	}

	public boolean getSearchRows()
	{
		return this.searchRows;
	}
	
	public void setSearchRows(boolean b)
	{
		try
		{
			this.searchRows = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getSearchColumns()
	{
		return this.searchColumns;
	}
	
	public void setSearchColumns(boolean b)
	{
		try
		{
			this.searchColumns = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getSearchHeaders()
	{
		return this.searchHeaders;
	}
	
	public void setSearchHeaders(boolean b)
	{
		try
		{
			this.searchHeaders = b;
		}
		catch(OperationException e)
		{
		}
	}

	public boolean getSearchNotes()
	{
		return this.searchNotes;
	}
	
	public void setSearchNotes(boolean b)
	{
		try
		{
			this.searchNotes = b;
		}
		catch(OperationException e)
		{
		}
	}

	public boolean getSearchLinks()
	{
		return this.searchLinks;
	}
	
	public void setSearchLinks(boolean b)
	{
		try
		{
			this.searchLinks = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getSearchComments()
	{
		return this.searchComments;
	}
	
	public void setSearchComments(boolean b)
	{
		try
		{
			this.searchComments = b;
		}
		catch(OperationException e)
		{
		}
	}

	public boolean getSearchValues()
	{
		return this.searchValues;
	}
	
	public void setSearchValues(boolean b)
	{
		try
		{
			this.searchValues = b;
		}
		catch(OperationException e)
		{
		}
	}

	public boolean getSearchNames()
	{
		return this.searchNames;
	}
	
	public void setSearchNames(boolean b)
	{
		try
		{
			this.searchNames = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getSearchErrors()
	{
		return this.searchErrors;
	}
	
	public void setSearchErrors(boolean b)
	{
		try
		{
			this.searchErrors = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getSearchFormulas()
	{
		return this.searchFormulas;
	}

	public void setSearchFormulas(boolean b)
	{
		try
		{
			this.searchFormulas = b;
		}
		catch(OperationException e)
		{
		}
	}
	
	public boolean getSearchSelectionOnly()
	{
		return this.searchSelectionOnly;
	}
	
	public void setSearchSelectionOnly(boolean b)
	{
		try
		{
			this.searchSelectionOnly = b;
		}
		catch(OperationException e)
		{
		}
	}

	public String getSearchText()
	{
		return this.searchText;
	}

	public void setSearchText(String s)
	{
		try
		{
			this.searchText = s;
		}
		catch(OperationException e)
		{
		}
	}

	public String getReplaceText()
	{
		return this.replaceText;
	}

	public void setReplaceText(String s)
	{
		try
		{
			this.replaceText = s;
		}
		catch(OperationException e)
		{
		}
	}

	/**
	 * Called repeatedly with the same item; each call returns true for the next match in that
	 * item's chosen fields and false once all are used. Example: with modes [0, 1], a name holding
	 * two matches and no match in the description, the first two calls return true and the third
	 * returns false.
	 */
	@Override
	public final boolean isValidItem(BudgetLine currentItem)
	{
		if(super.isValidItem(currentItem) == false)
		{
			return false;
		}
		if(matcher == null)
		{
			matcher = new WildcardMatcher();
		}
		// A new item resets the mode list and the match cursor, and clears the item-kind flags
		// that findMatchesFor uses to choose fields.
		if(currentItem != this.currentTarget)
		{
			currentTarget = currentItem;
			modeIndex = 0;	  	
			matchIteration = 0;
			matchRanges = (int[][])null;
			modeCount = 0;

			isDetailLineTarget = false;
			isAccountTarget = false;
			isCategoryTarget = false;

			// collect the fields of the item that are to be searched
			if(currentItem instanceof BudgetCategory)
			{
				isCategoryTarget = true;

				// A field is searched when any of its three flags is set: All Columns (wrapAround),
				// Text Columns (searchSelectionOnly) or Numeric Columns (ignoreAccents), and the
				// field's own column box, as FindReplaceDialog.buildCriteria sets them. Some detail
				// line fields also depend on report settings or on the item type.
				if(wrapAround || searchSelectionOnly || searchRows)
				{
					matchModes[modeCount++] = 0;
				}
				if(wrapAround || searchSelectionOnly || searchColumns)
				{
					matchModes[modeCount++] = 1;
				}
			}
			else if(currentItem instanceof Account)
			{
				isAccountTarget = true;

				if(wrapAround || searchSelectionOnly || searchRows)
				{
					matchModes[modeCount++] = 0;
				}
				if(wrapAround || searchSelectionOnly || searchColumns)
				{
					matchModes[modeCount++] = 1;
				}
			}
			else if(currentItem instanceof DetailLine)
			{
				isDetailLineTarget = true;
				
				// The report settings decide whether units 1 to 3 (codes 10, 13, 15) and rate
				// formula 3 (code 14) are searched, and rate formula 2 (code 12) is skipped for
				// subtotal adjustment lines.
				BudgetSettings settings = BudgetAppState.getInstance().getStatusBar().workspace.getReport().getSettings();
				if(wrapAround || (searchSelectionOnly || searchColumns))
				{					
					matchModes[modeCount++] = 6;
				}
				if(wrapAround || searchSelectionOnly || searchValues)
				{					
					matchModes[modeCount++] = 8;
				}
				if((wrapAround || (searchSelectionOnly || searchNames)) && settings.getShowTotals())
				{					
					matchModes[modeCount++] = 10;
				}
				if((wrapAround || searchSelectionOnly || searchErrors) && settings.getShowSubtotals())
				{					
					matchModes[modeCount++] = 13;
				}
				if((wrapAround || searchSelectionOnly || searchFormulas) && settings.getShowTotalRow())
				{					
					matchModes[modeCount++] = 15;
				}
				
				if(wrapAround || ignoreAccents || searchHeaders)
				{					
					matchModes[modeCount++] = 7;
				}
				if(wrapAround || ignoreAccents || searchNotes)
				{					
					matchModes[modeCount++] = 9;
				}
				if((wrapAround || ignoreAccents || searchLinks) && currentItem.getType() != BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)
				{					
					matchModes[modeCount++] = 12;
				}
				if((wrapAround || ignoreAccents || searchComments) && settings.getShowFringe())
				{					
					matchModes[modeCount++] = 14;
				}
			}
		}
		boolean matchFound = false;
		while(matchFound == false && modeIndex < modeCount)
		{
			// Ranges for a mode are computed only when that mode is reached; a field without
			// matches gives null and is skipped.
			if(matchRanges == null)
			{
				matchIteration = 0;
				matchRanges = this.findMatchesFor(currentItem, this.matchModes[modeIndex]);
			}
			if(matchRanges == null)
			{
				modeIndex++;
				continue;
			}
			if(matchIteration < matchRanges.length)
			{
				matchFound = true;
				currentMode = matchModes[modeIndex];
				matchIndex = matchIteration;
				this.selectionStart = matchRanges[matchIndex][0];
				this.selectionEnd = matchRanges[matchIndex][1];
				matchIteration++;
			}
			else
			{
				// When a mode's ranges are used up they are cleared, so the next mode computes its
				// own.
				matchRanges = (int[][])null;
				modeIndex++;
			}
		}
		return matchFound;
	}  // isValidItem

	/**
	 * Picks the field text for the target kind and field code, trimmed for detail line units and
	 * formulas, and returns its match ranges, or null when the field is missing or has no match.
	 * Setting buffer here is what leaves execute the current field's text to edit.
	 */
	private final int[][] findMatchesFor(BudgetLine currentItem, int mode)
	{
		int[][] result = (int[][])null;
		String text = null;
		if(this.isCategoryTarget)
		{
			if(mode == 0)
			{
				text = currentItem.getName();
			}
			else if(mode == 1)
			{
				// For charge-type categories the description is never searched.
				if(currentItem.getType() != BudgetLine.TYPE_CHARGE)
				{
					text = currentItem.describe();
				}
			}
		}
		else if(this.isAccountTarget)
		{
			if(mode == 0)
			{
				text = currentItem.getName();
			}
			else if(mode == 1)
			{
				text = currentItem.describe();
			}
		}
		else if(this.isDetailLineTarget)
		{
			if(mode == 6)
			{
				text = currentItem.describe();
			}
			else if(mode == 8)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getUnitLabel(0));
			}
			else if(mode == 10)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getUnitLabel(1));
			}
			else if(mode == 13)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getUnitLabel(2));
			}
			else if(mode == 15)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getUnitLabel(3));
			}
			else if(mode == 7)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getRateFormula(0));
			}
			else if(mode == 9)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getRateFormula(1));
			}
			else if(mode == 12)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getRateFormula(2));
			}
			else if(mode == 14)
			{
				text = this.trimOrNull(((DetailLine)currentItem).getRateFormula(3));
			}
		}
		if(text != null)
		{
			buffer = new StringBuffer(text);
			result = this.matcher.findAllMatches(this.searchText, text, this.matchCase, this.wholeWord, this.regex);
		}
		return result;
	} // findMatchesFor

	/**
	 * Gives the field code of the current match, the same code applyReplaceToTarget uses to choose
	 * what to write.
	 */
	@Override
	public final int getReplaceIndex()
	{
		return this.currentMode;
	} // getReplaceIndex

	/**
	 * Null passes through unchanged, so a missing field stays null and findMatchesFor skips it.
	 */
	private final String trimOrNull(String text)
	{
		try
		{
			return text == null ? text : text.trim();
		}
		catch(OperationException e)
		{
			return null;
		}
	} // trimOrNull
	
	/** Returns a description of the search criteria. */
	@Override
	public String describe()
	{
		// Only the search text goes into the description; none of the option flags do.
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Text/Numeric: ");
			buffer.append("\"" + this.searchText + "\"");
			return buffer.toString();
		}
		catch(OperationException e)
		{
			return null;
		}
	}
		
	/** Returns specifics about the current search */
	@Override
	public Object[] getSelections()
	{
		// Element 0 is the buffer text, and elements 1 and 2 are the selection start and its
		// inclusive end; buffer must already hold a match.
		try
		{
			Object[] selections = new Object[3];
			selections[0] = this.buffer.toString();
			selections[1] = new Integer(this.selectionStart);
			selections[2] = new Integer(this.selectionEnd);
			return selections;
		}
		catch(OperationException e)
		{
			return null;
		}
	}
		
}  // FindReplaceTask
