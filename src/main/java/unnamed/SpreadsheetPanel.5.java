package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public final class SpreadsheetPanel extends JPanel implements Serializable {
	public static final int MODE_CELL = 0;
	public static final int MODE_ROW = 1;
	public static final int SELECT_COLUMNS = 2;
	public static final int SELECT_CELLS = 3;
	private boolean repaintEnabled = true;
	private boolean dragEnabled = true;
	private static SheetDefaults.Settings defaultSettings;
	private String title;
	public static final int NO_INDEX = -1;
	public static final int MAX_LEVEL = 4;
	public static final int ALIGN_RIGHT2 = 2;
	public static final int ALIGN_LEFT2 = 0;
	public static final int NOT_FOUND = -1;
	public static final byte KIND_NONE = -1;
	/**
	 * The values 1, 2 and 4 are separate bits and can be OR-ed together. CLEAR_ALL (15) covers the
	 * four lowest bits. CLEAR_FORMAT has the same value as FLAG_UNDERLINE.
	 */
	public static final byte FLAG_BOLD = 1;
	public static final byte FLAG_ITALIC = 2;
	public static final byte FLAG_UNDERLINE = 4;
	public static final byte CLEAR_FORMAT = 4;
	public static final byte CLEAR_ALL = 15;
	public static final int FLAG_BORDER = 2;
	/**
	 * FLAG_LOCKED through FLAG_WRAP are each a single bit, from 16 up to 256.
	 */
	public static final int FLAG_LOCKED = 16;
	public static final int ACTION_REPLACE = 32;
	public static final int TYPE_NOTE = 64;
	public static final int MASK_HIGH = 128;
	public static final int FLAG_WRAP = 256;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int CURSOR_MOVE = 8;
	public static final int CURSOR_RESIZE = 16;
	public static final int ALIGN_LEFT = 0;
	public static final int ORIENT_BOTH = 0;
	public static final int ORIENT_TWO = 2;
	public static final int ORIENT_ZERO = 0;
	public static final int ORIENT_ONE = 1;
	public static final int ALIGN_ONE = 1;
	public static final int FIND_START = 0;
	public static final int DEFAULT_STEP = 1;
	private SheetRootPane hostFrame;

	public class GridTable extends JTable {

		public Point anchorPoint = new Point(0, 0);
		public boolean autoScroll;
		private boolean customUi = false;
		private SegmentList renderState;
		public static final int DRAG_NONE = 0;
		public static final int DRAG_MOVE = 1;
		public static final int DRAG_RESIZE = 2;
		public CellRange2 anchorCell;
		/**
		 * Holds DRAG_NONE, DRAG_MOVE or DRAG_RESIZE; the escape action compares it with 2.
		 */
		public int dragIndex = 0;
		private Color highlightColor = null;
		private Color selectionBackground = null;
		private boolean gridEnabled = true;
		public CellRange2 leadCell;
		public CellReference2 cursorCell;
		public CellRange2 activeCell;
		public CellRenderer cellStyle;
		public int lastRow = 0;
		public boolean columnSelectable = false;
		public CellReference2 anchorCell2;
		public Vector hiddenColumns;
		public boolean reversed = false;
		public CellRange2 headerDragRange;
		public JPopupMenu headerPopupMenu;
		public JPopupMenu columnMenu;
		private GridPaintTableUI defaultUi = null;
		/**
		 * These strings match the action keys used in installKeyBindings.
		 */
		public static final String TAB_KEY = "tab";
		public static final String DEL_KEY = "del";
		public static final String ESCAPE_KEY = "escape";
		public static final String RIGHT_KEY = "right";
		public static final String DOWN_KEY = "down";
		public static final int DIR_UP = 2;
		public HeaderMouseHandler headerMouseHandler = new HeaderMouseHandler();
		public MotionHandler cellHandler = new MotionHandler();
		public MouseHandler mouseHandler = new MouseHandler();
		private CellReference2 foundCell;
		private CellReference2 searchEnd;
		private CellReference2 focusRow;

		public void setDragIndex(int dragIndex) {
			try {
				this.dragIndex = dragIndex;
			} catch (NullStateException ignored) {
			}

		}

		public CellRange2 getSelectionAnchor() {
			return this.anchorCell;
		}

		public HeaderMouseHandler getHeaderMouseHandler() {
			return this.headerMouseHandler;
		}

		public MouseHandler getMouseHandler() {
			return this.mouseHandler;
		}

		public MotionHandler getCellHandler() {
			return this.cellHandler;
		}

		/**
		 * Returns the table to an empty state by dropping or replacing bindings, popup menus,
		 * cursor and selection references, model contents, editors, column model, renderers and
		 * selection model. Popup listeners are removed before each menu reference is nulled, since
		 * after that the menu can no longer be reached.
		 */
		public final void resetTable() {
			this.getActionMap().clear();
			this.getInputMap().clear();
			SpreadsheetPanel.getTable(SpreadsheetPanel.this).setHeaderPopupMenu((JPopupMenu) null);
			SpreadsheetPanel.getTable(SpreadsheetPanel.this).setRowPopupMenu((JPopupMenu) null);
			this.cursorCell = null;
			this.activeCell = null;
			this.anchorCell = null;
			this.anchorCell2 = null;
			this.hiddenColumns = null;
			this.headerDragRange = null;
			this.anchorPoint = null;
			this.searchEnd = null;
			this.focusRow = null;
			this.foundCell = null;
			this.leadCell = null;
			((SpreadsheetModel) this.getModel()).clear();
			SpreadsheetPanel.this.removePopupListeners(this.headerPopupMenu);
			this.headerPopupMenu = null;
			SpreadsheetPanel.this.removePopupListeners(this.columnMenu);
			this.columnMenu = null;
			// The editor is released before createDefaultEditors replaces the default editor
			// table. After that call, this lookup would return the new editor instead.
			FormulaCellEditor defaultEditor = (FormulaCellEditor) this.getDefaultEditor(SpreadsheetPanel.getTable(SpreadsheetPanel.this).getColumnClass(0));
			if (defaultEditor != null) {
				defaultEditor.releaseEditor();
			}

			this.createDefaultEditors();
			this.setColumnModel(this.createDefaultColumnModel());
			this.createDefaultRenderers();
			this.setSelectionModel(this.createDefaultSelectionModel());
		}

		/**
		 * Binds keys in the focused input map and masks some strokes in the ancestor map.
		 * Install-time checks decide which strokes exist. resetTable clears the focused maps,
		 * while put alone only overwrites entries with the same key.
		 */
		public void installKeyBindings() {
			// Key code 9 is VK_TAB, bound both with modifier 1 (shift) and without it. Both go to
			// one action, which hands the event modifiers to moveCursor.
			this.getInputMap().put(KeyStroke.getKeyStroke(9, 1, false), "tab");
			this.getInputMap().put(KeyStroke.getKeyStroke(9, 0, false), "tab");
			this.getActionMap().put("tab", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						// An ExpressionAbortException ends the keystroke with no effect. Most
						// actions below wrap their call the same way, but enter, undo, editCell,
						// Home, End, escape and globalDisplay let it propagate.
						GridTable.this.moveCursor(1, event.getModifiers(), false);
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(10, 1, false), "enter");
			this.getInputMap().put(KeyStroke.getKeyStroke(10, 0, false), "enter");
			this.getActionMap().put("enter", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// Enter moves the same way as tab when the panel is set up for it
					int direction = SpreadsheetPanel.this.getSelectionHandler().isEnterMovesRight() ? 1 : 0;
					GridTable.this.moveCursor(direction, event.getModifiers(), false);
				}
			});
			// Key code 37 is VK_LEFT. Modifiers 0, 1, 2, 4 and 8 are none, shift, ctrl, meta and
			// alt, so each single-modifier variant reaches the same action. The right, up and down
			// blocks follow this pattern with 39, 38 and 40.
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 0, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 1, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 2, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 4, false), "left");
			this.getInputMap().put(KeyStroke.getKeyStroke(37, 8, false), "left");
			this.getActionMap().put("left", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleNavigationKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 37, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 0, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 1, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 2, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 4, false), "right");
			this.getInputMap().put(KeyStroke.getKeyStroke(39, 8, false), "right");
			this.getActionMap().put("right", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleNavigationKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 39, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 0, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 1, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 2, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 4, false), "up");
			this.getInputMap().put(KeyStroke.getKeyStroke(38, 8, false), "up");
			this.getActionMap().put("up", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleNavigationKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 38, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 0, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 1, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 2, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 4, false), "down");
			this.getInputMap().put(KeyStroke.getKeyStroke(40, 8, false), "down");
			this.getActionMap().put("down", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.handleNavigationKey(new KeyEvent(GridTable.this, 0, new Date().getTime(), event.getModifiers(), 40, '\uffff'));
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			KeyStroke undoStroke = ShortcutManager2.getInstance().lookupKeyStroke("EDIT_UNDO");
			this.getInputMap().put(undoStroke, "undo");
			this.getActionMap().put("undo", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// While editing, undo only drops the edit in progress
					FormulaCellEditor cellEditor = (FormulaCellEditor) GridTable.this.getCellEditor();
					if (cellEditor != null) {
						cellEditor.cancelCellEditing();
					} else {
						SpreadsheetPanel.getEditHistory(SpreadsheetPanel.this).undo();
						SpreadsheetPanel.this.repaint();
					}

				}
			});
			KeyStroke redoStroke = ShortcutManager2.getInstance().lookupKeyStroke("EDIT_REDO");
			this.getInputMap().put(redoStroke, "redo");
			this.getActionMap().put("redo", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						SpreadsheetPanel.getEditHistory(SpreadsheetPanel.this).redo();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			KeyStroke copyStroke = ShortcutManager2.getInstance().lookupKeyStroke("EDIT_COPY");
			this.getInputMap().put(copyStroke, "copy");
			this.getActionMap().put("copy", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.copySelection();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			KeyStroke cutStroke = ShortcutManager2.getInstance().lookupKeyStroke("EDIT_CUT");
			this.getInputMap().put(cutStroke, "cutSelection");
			this.getActionMap().put("cutSelection", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.cutSelection();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			// This is checked once, when the bindings are installed. Enabling find later adds no
			// binding until installKeyBindings runs again.
			if (SpreadsheetPanel.this.getSelectionHandler().isFindEnabled()) {
				KeyStroke findNextStroke = ShortcutManager2.getInstance().lookupKeyStroke("EDIT_FIND_NEXT");
				this.getInputMap().put(findNextStroke, "EDIT_FIND_NEXT");
				this.getActionMap().put("EDIT_FIND_NEXT", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().findBar.findNextButton.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			}

			// Input map 1 is the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, where JTable keeps its
			// stock bindings. Mapping SPACE and F2 to "none" stops the stock selection toggle and
			// edit start from firing, because no action is registered under "none" here.
			this.getInputMap(1).put(KeyStroke.getKeyStroke("SPACE"), "none");
			this.getInputMap(1).put(KeyStroke.getKeyStroke("F2"), "none");
			KeyStroke editStroke = ShortcutManager2.getInstance().lookupKeyStroke("CHANGE_ACTIVE_CELL_TO_EDIT_MODE");
			this.getInputMap().put(editStroke, "editCell");
			this.getActionMap().put("editCell", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// The editor component gets focus so typing goes straight into it. If editing
					// is refused, getEditorComponent returns null and nothing is focused.
					GridTable.this.editCellAt(GridTable.this.getActiveCell().getRow(), GridTable.this.getActiveCell().getColumn(), new EventObject(event));
					Component editorComponent = GridTable.this.getEditorComponent();
					if (editorComponent != null) {
						editorComponent.requestFocus();
					}

				}
			});
			// The properties name is tested at install time. A name starting with "mmb.pc." also
			// matches "mmb.", so it gets F10, F9 and Ctrl+Delete together.
			if (ShortcutManager2.getInstance().getPropertiesName().startsWith("mmb.pc.")) {
				this.getInputMap().put(KeyStroke.getKeyStroke(121, 0, false), "f10");
				this.getActionMap().put("f10", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().getFirstPanel().nextButton.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			} else {
				// Only the stroke is bound here. This method puts no action for this key into the
				// action map, and the same holds for the GOTO keys below except
				// GOTO_UP_FROM_SELECTION_2.
				this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_NEXT_2"), "GOTO_NEXT_2");
			}

			if (ShortcutManager2.getInstance().getPropertiesName().startsWith("mmb.pc.")) {
				this.getInputMap().put(KeyStroke.getKeyStroke(120, 0, false), "f9");
				this.getActionMap().put("f9", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().getFirstPanel().previousButton.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			} else {
				this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_PREVIOUS_2"), "GOTO_PREVIOUS_2");
			}

			if (ShortcutManager2.getInstance().getPropertiesName().startsWith("mmb.")) {
				// Key code 127 is VK_DELETE and modifier 2 is ctrl. Under "mmb." names plain
				// Delete therefore does not clear cells, while under other names plain Delete
				// does.
				this.getInputMap().put(KeyStroke.getKeyStroke(127, 2, false), "del");
				this.getActionMap().put("del", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							GridTable.this.deleteSelectedCells();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			} else {
				this.getInputMap().put(KeyStroke.getKeyStroke(127, 0, false), "del");
				this.getActionMap().put("del", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							GridTable.this.deleteSelectedCells();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			}

			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_NEXT_0"), "GOTO_NEXT_0");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_NEXT_1"), "GOTO_NEXT_1");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_0"), "GOTO_DOWN_INTO_SELECTION_0");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_1"), "GOTO_DOWN_INTO_SELECTION_1");
			// This uses the same masking as SPACE and F2. The stroke is bound in the focused map
			// and shadowed in the ancestor map, so it never falls through to a stock table
			// binding.
			this.getInputMap(1).put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_1"), "none");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_2"), "GOTO_DOWN_INTO_SELECTION_2");
			this.getInputMap(1).put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_2"), "none");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_PREVIOUS_0"), "GOTO_PREVIOUS_0");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_PREVIOUS_1"), "GOTO_PREVIOUS_1");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_UP_FROM_SELECTION_0"), "GOTO_UP_FROM_SELECTION_0");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_UP_FROM_SELECTION_1"), "GOTO_UP_FROM_SELECTION_1");
			this.getInputMap().put(ShortcutManager2.getInstance().lookupKeyStroke("GOTO_UP_FROM_SELECTION_2"), "GOTO_UP_FROM_SELECTION_2");
			this.getActionMap().put("GOTO_UP_FROM_SELECTION_2", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						BudgetAppState.getInstance().getStatusBar().getFirstPanel().getUpButton().doClick();
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(36, 0, false), "Home");
			this.getActionMap().put("Home", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					CellReference2 current = GridTable.this.getActiveCell();
					FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
					// With an editor open, only the caret moves and the selection is untouched.
					if (editor != null) {
						editor.getTextField().setCaretPosition(0);
					} else if (SpreadsheetPanel.isUpdating(SpreadsheetPanel.this)) {
						// For anchor type 1, Home scrolls to row 0. Otherwise it opens the active
						// cell for editing and puts the caret at the start.
						if (GridTable.this.getSelectionAnchor().getType() == 1) {
							SpreadsheetPanel.this.scrollToRow(0);
						} else {
							GridTable.this.editCellAt(GridTable.this.getActiveCell().getRow(), GridTable.this.getActiveCell().getColumn(), new EventObject(event));
							FormulaCellEditor startedEditor = FormulaCellEditor.getActiveEditor();
							if (startedEditor != null) {
								startedEditor.getTextField().setCaretPosition(0);
							}
						}

					} else {
						// Outside editing and updating, Home does nothing when there is no active
						// cell.
						if (current == null) {
							return;
						}

						int row = current.getRow();

						// Jump to the first editable cell left of the current one
						for (int column = 0; column < current.getColumn(); ++column) {
							if (GridTable.this.isCellEditable(row, column)) {
								GridTable.this.setSelection(true, row, column, row, column);
								SpreadsheetPanel.this.repaint();
								break;
							}
						}
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(35, 0, false), "End");
			this.getActionMap().put("End", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					CellReference2 current = GridTable.this.getActiveCell();
					FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
					if (editor != null) {
						editor.getTextField().setCaretPosition(editor.getTextField().getText().length());
					} else if (SpreadsheetPanel.isUpdating(SpreadsheetPanel.this)) {
						if (GridTable.this.getSelectionAnchor().getType() == 1) {
							GridTable.this.scrollToCell(GridTable.this.getRowCount(), 0);
						} else {
							GridTable.this.editCellAt(GridTable.this.getActiveCell().getRow(), GridTable.this.getActiveCell().getColumn(), new EventObject(event));
							FormulaCellEditor startedEditor = FormulaCellEditor.getActiveEditor();
							if (startedEditor != null) {
								startedEditor.getTextField().setCaretPosition(startedEditor.getTextField().getText().length());
							}
						}

					} else {
						if (current == null) {
							return;
						}

						int row = current.getRow();

						// Jump to the last editable cell right of the current one
						for (int column = GridTable.this.getColumnCount() - 1; column > current.getColumn(); --column) {
							if (GridTable.this.isCellEditable(row, column)) {
								GridTable.this.setSelection(true, row, column, row, column);
								SpreadsheetPanel.this.repaint();
								break;
							}
						}
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(33, 0, false), "pageup");
			this.getActionMap().put("pageup", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.scrollByPage(-1);
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(34, 0, false), "pagedown");
			this.getActionMap().put("pagedown", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						GridTable.this.scrollByPage(1);
					} catch (ExpressionAbortException ignored) {
					}

				}
			});
			this.getInputMap().put(KeyStroke.getKeyStroke(27, 0, false), "escape");
			this.getActionMap().put("escape", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// 2 is DRAG_RESIZE. The pending change is cancelled in the undo handler,
					// dragIndex goes back to DRAG_NONE and the default cursor returns. A move drag
					// (1) falls through to the editor branches below.
					if (GridTable.this.dragIndex == 2) {
						// Abort a running resize drag
						SpreadsheetPanel.this.getUndoHandler().cancel();
						GridTable.this.dragIndex = 0;
						SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getSelectionHandler().getDefaultCursor());
					} else if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 7 && (FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isAutoCompleted())) {
						FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
						if (editor != null && editor.isAutoCompleted()) {
							SpreadsheetPanel editorPanel = FormulaCellEditor.getActiveEditor().getTable().getPanel();
							((SpreadsheetModel) GridTable.this.getModel()).finishReferenceEdit();
							editorPanel.getSelectionHandler().selectReference(editorPanel.getRowHeaderText());
							editorPanel.grabFocus();
							SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).reset();
							SpreadsheetPanel.getRenderHelper(SpreadsheetPanel.this).repaint();
							editor.cancelCellEditing();
						}
					} else if (FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isAutoCompleted()) {
						((SpreadsheetModel) GridTable.this.getModel()).revertEdit();
						FormulaCellEditor cellEditor = (FormulaCellEditor) GridTable.this.getCellEditor();
						if (cellEditor != null) {
							cellEditor.cancelCellEditing();
						}

						SpreadsheetPanel.getEditHistory(SpreadsheetPanel.this).discardEdit();
					} else {
						((SpreadsheetModel) GridTable.this.getModel()).revertEdit();
						FormulaCellEditor cellEditor = (FormulaCellEditor) GridTable.this.getCellEditor();
						if (cellEditor != null) {
							cellEditor.cancelCellEditing();
						}
					}

				}
			});
			if (EPBudgeting.isMac()) {
				// Key code 52 is the '4' key and 128 is CTRL_DOWN_MASK, so Ctrl+4 clicks the level
				// 4 button. This binding exists only on the Mac.
				this.getInputMap().put(KeyStroke.getKeyStroke(52, 128, false), "unhide4th");
				this.getActionMap().put("unhide4th", new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						try {
							BudgetAppState.getInstance().getStatusBar().getLevelBar().level4Button.doClick();
						} catch (ExpressionAbortException ignored) {
						}

					}
				});
			}

			KeyStroke globalDisplayStroke = ShortcutManager2.getInstance().lookupKeyStroke("GLOBAL_DISPLAY");
			this.getInputMap().put(globalDisplayStroke, "globalDisplay");
			this.getActionMap().put("globalDisplay", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					// Toggle the global display, through the open document if there is one
					boolean globalDisplay = BudgetAppState.getInstance().getStatusBar().workspace.getDocument().getSettings().getDisplayOptions().isGlobalDisplay();
					// Mode 1 shows and mode 0 hides. The mode is always the opposite of the
					// current flag, and the same value goes to the first panel afterwards. With no
					// document open, the settings flag is flipped directly.
					int mode = 1;
					CommandDispatcher document = BudgetAppState.getInstance().getCurrentDocument();
					if (globalDisplay) {
						mode = 0;
					}

					if (document != null && mode == 1) {
						document.showGlobalDisplay();
					} else if (document != null && mode == 0) {
						document.hideGlobalDisplay();
					} else {
						BudgetAppState.getInstance().getStatusBar().workspace.getDocument().getSettings().getDisplayOptions().setGlobalDisplay(!globalDisplay);
					}

					BudgetAppState.getInstance().getFirstPanel().setDisplayMode(mode);
					SpreadsheetPanel.this.updateUI();
				}
			});
			KeyStroke selectRowStroke = ShortcutManager2.getInstance().lookupKeyStroke("EDIT_SELECT_ROW");
			this.getInputMap().put(selectRowStroke, "selectRow");
			this.getActionMap().put("selectRow", new AbstractAction() {
				public void actionPerformed(ActionEvent event) {
					try {
						// Selects every row from the anchor's start row to its end row. anchorCell
						// must be set, and resetTable leaves it null.
						SpreadsheetPanel.this.getRowModel().selectRows(true, GridTable.this.anchorCell.getStart().getRow(), GridTable.this.anchorCell.getEnd().getRow());
						SpreadsheetPanel.this.updateUI();
					} catch (ExpressionAbortException ignored) {
					}
				}
			});
		}
	}
}
