/*
 * Edits a spreadsheet grid cell through a custom JTextField whose document intercepts every
 * insert, enforcing per-screen length and first-character rules and offering name completion from
 * the workbook as the user types. getTableCellEditorComponent loads a cell's raw text into the
 * field and resets the per-edit state. FormulaDocument then keeps currentText and pendingPrefix in
 * step with keystrokes, and stopCellEditing or cancelCellEditing ends the edit. Committing first
 * syncs pending workbook edits, then runs the cell's validator and, in one display mode, a strict
 * formula check; the editor stays open when either rejects the entry. releaseEditor detaches the
 * field and has to be the last call, since it sets textField to null.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import unnamed.SpreadsheetPanel.GridTable;

/**
 * Extends BaseCellEditor and reads and sets its inherited flags allowEdit, enabled,
 * editingStarted, cancelPending, formula, triggerChar and skipNextSelect. getToolkit and the
 * JOptionPane dialogs use this editor as a component.
 */
public class FormulaCellEditor extends BaseCellEditor {

	public CellTextField textField;
	public SpreadsheetCell cell;
	public GridTable table;
	public boolean cancelled = false;
	/**
	 * Text as typed, without accepted completion tails. The no-completion branch of insertString
	 * rebuilds the whole document from it, and remove cuts deleted ranges out of it.
	 */
	public String currentText;
	/**
	 * Tail of the last completion, left selected after the typed characters. Typing an operator
	 * re-inserts it in front of the operator, and most other edits drop it.
	 */
	public String pendingPrefix;
	/**
	 * Text copied or cut through copySelection or cutSelection. While it is non-null, a successful
	 * stopCellEditing keeps this editor as activeEditor.
	 */
	public String clipboard;
	public boolean autoCompleted = false;
	public String savedText;
	/**
	 * Document position just after the typed characters when a completion is shown. remove keeps
	 * pendingPrefix only while the text length equals it.
	 */
	public int caretAnchor = 0;
	public JPopupMenu contextMenu = null;
	/**
	 * Editor currently editing a text cell, if any. It is set in getTableCellEditorComponent and
	 * cleared by cancelCellEditing or by a successful stop with no clipboard.
	 */
	public static FormulaCellEditor activeEditor;

	public FormulaCellEditor() {
		super();
		textField = new CellTextField();

	}

	public SpreadsheetCell getCell() {
		return cell;
	}

	public CellTextField getTextField() {
		return textField;
	}

	/**
	 * Text field that keeps its stock document in savedDocument for releaseEditor and types
	 * through FormulaDocument.
	 */
	public class CellTextField extends JTextField {
		public Document savedDocument;

		public CellTextField() {
			this(1);
			allowEdit = false;
			addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent event) {
				}

				// With an accelerator set whose name starts with "mmb", a copy of the arrow key
				// goes to table.handleArrowKey in three cases: Ctrl+Left or Ctrl+Right always;
				// Left only with the caret at 0 and no Shift or Alt; Right only with the caret at
				// the end of the text and no Shift, Ctrl or Alt. Any other arrow press moves the
				// caret as usual.
				public void keyPressed(KeyEvent event) {
					int keyCode = event.getKeyCode();
					int modifiers = event.getModifiers();
					if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb")) {
						if (((modifiers & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) && (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT))
							table.handleArrowKey(new KeyEvent(CellTextField.this, 0, new Date().getTime(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
						else
							if (keyCode == KeyEvent.VK_LEFT && (getTextField().getCaretPosition() == 0 && (modifiers & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK && (modifiers & InputEvent.ALT_MASK) != InputEvent.ALT_MASK))
								table.handleArrowKey(new KeyEvent(CellTextField.this, 0, new Date().getTime(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
							else
								if (keyCode == KeyEvent.VK_RIGHT && (getTextField().getCaretPosition() == getTextField().getText().length() && ((modifiers & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK && (modifiers & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK && (modifiers & InputEvent.ALT_MASK) != InputEvent.ALT_MASK)))
									table.handleArrowKey(new KeyEvent(CellTextField.this, 0, new Date().getTime(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));

					}
				}

				public void keyReleased(KeyEvent event) {
				}
			});
		}

		public CellTextField(int columns) {
			super(columns);
			// On Mac the caret blinks every 500 ms, and Up and Down, plain or with the menu
			// shortcut key, are bound to "do-nothing" in place of the field's own bindings.
			if (EPBudgeting.isMac()) {
				DefaultCaret caret = new DefaultCaret();
				caret.setBlinkRate(500);
				setCaret(caret);
				InputMap inputMap = getInputMap();
				inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "do-nothing");
				inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "do-nothing");
				inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
						"do-nothing");
				inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
						"do-nothing");
			}
			allowEdit = false;
			Insets margin = getMargin();
			margin.left = 2;
			margin.right = 2;
			setMargin(margin);
			// The stock document is kept so releaseEditor can put it back before dropping the
			// field.
			savedDocument = getDocument();
			setDocument(new FormulaDocument());

			// Entering the field shows the caret and sets a text cursor on the whole panel.
			addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent event) {
					try {
						textField.getCaret().setVisible(true);
						table.getPanel().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					} catch (ListenerAbortException ex) {
						return;
					}
				}

				// The popup trigger is checked on both press and release because platforms differ
				// on which event carries it.
				public void mousePressed(MouseEvent event) {
					if (event.isPopupTrigger())
						showContextMenu(event);
				}

				public void mouseReleased(MouseEvent event) {
					if (event.isPopupTrigger())
						showContextMenu(event);
				}
			});

			addFocusListener(new FocusListener() {
				// Losing focus restores the workbook's select cursor. Only a permanent loss turns
				// off table auto-scroll, so a temporary loss leaves it on.
				public void focusLost(FocusEvent event) {
					CellTextField.this.setCursor(table.getPanel().getWorkBook().getSelectCursor());
					if (!event.isTemporary())
						table.setAutoScroll(false);
				}

				public void focusGained(FocusEvent event) {
					try {
						FormulaCellEditor.this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					} catch (ListenerAbortException ex) {
						return;
					}
				}

			});
			getInputMap()
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escape");
			getActionMap().put("escape", new AbstractAction() {
				public void actionPerformed(ActionEvent aEvent) {
					try {
						cancelCellEditing();
					} catch (ListenerAbortException ex) {
						return;
					}
				}
			});
			// The key that the accelerator set maps to CHANGE_ACTIVE_CELL_TO_EDIT_MODE commits the
			// edit while the field has focus.
			KeyStroke keyStroke = AcceleratorManager.getInstance().lookupKeyStroke("CHANGE_ACTIVE_CELL_TO_EDIT_MODE");
			getInputMap().put(keyStroke, "stopEditing");
			getActionMap().put("stopEditing", new AbstractAction() {
				public void actionPerformed(ActionEvent aEvent) {
					try {
						stopCellEditing();
					} catch (ListenerAbortException ex) {
						return;
					}
				}
			});

			// F10 cancels the edit before going to the next sheet, as F10 does in the grid.
			if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb.pc.")) {
				getInputMap().put( KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false),"f10");
				getActionMap().put("f10", new AbstractAction() {
					public void actionPerformed(ActionEvent aEvent) {
						try {
							cancelCellEditing();
							BudgetAppState.getInstance().getStatusBar().getDataMenu().nextItem.doClick();
						} catch (ListenerAbortException ex) {
							return;
						}
					}
				});
			}
			// Ctrl+` commits the edit and selects the edited cell's row in the panel's row model.
			// The row is read first because a successful stop can set cell to null.
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, InputEvent.CTRL_DOWN_MASK, false), "~");
			getActionMap().put("~", new AbstractAction() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent aEvent) {
					try {
						int rowCol = getCurrentRow();
						stopCellEditing();
						table.getPanel().getRowModel().selectRange(true, rowCol, rowCol);
						table.getPanel().updateUI();
					} catch (ListenerAbortException ex) {
						return;
					}
				}
			});


			// Outside Java 1.3, Tab and Shift+Tab go to table.handleActionEvent with a move of 1,
			// and Enter and Shift+Enter go there with the move chosen below. The original event is
			// passed on in both cases.
			if (!WorkBook.isJava13()) {
				getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
						InputEvent.SHIFT_MASK, false), "tab"); //$NON-NLS-1$
				getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false),
						"tab"); //$NON-NLS-1$
				getActionMap().put("tab", new AbstractAction() { //$NON-NLS-1$
					public void actionPerformed(ActionEvent aEvent) {
						try {
							table.handleActionEvent(1, aEvent, false);
						} catch (ListenerAbortException ex) {
							return;
						}
					}
				});

				getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
						InputEvent.SHIFT_MASK, false), "enter"); //$NON-NLS-1$
				getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
						"enter"); //$NON-NLS-1$
				getActionMap().put("enter", new AbstractAction() { //$NON-NLS-1$
					public void actionPerformed(ActionEvent aEvent) {
						// Enter moves by 1 when enter-moves-right is set, otherwise by 0.
						int move = (table.getPanel().getWorkBook().isEnterMovesRight()) ? 1
								: 0;
						table.handleActionEvent(move, aEvent, false);
					}
				});
			}
			setBackground(CellRenderer.getGrayColor());
		}

		/**
		 * Shows the panel's main popup at the table's anchorPoint rather than at the mouse
		 * location, and does nothing when no menu has been set.
		 */
		public final void showContextMenu(MouseEvent event) {
			 Point anchor = table.anchorPoint;
			 if(contextMenu != null){
			 contextMenu.show(table,(int)anchor.getX(), (int)anchor.getY());
			 contextMenu.requestFocus();
			 }
		}

		/**
		 * Document that filters each insert by screen rules and drives completion. The field's
		 * setText also passes through it, as one multi-character insert.
		 */
		class FormulaDocument extends PlainDocument {
			public StringBuffer sb = new StringBuffer();

			public FormulaDocument() {
			}

			public void insertString(int offset, String str, AttributeSet attrs)
					throws BadLocationException {
				try {
					// On the GlobalSetupTable screen, a Name entry cannot start with a single
					// typed non-letter, and a Calculation entry is capped at 128 characters plus
					// an optional leading '='. Example: at 128 characters with no '=', only "="
					// typed at offset 0 is accepted, giving 129; at 129 characters starting with
					// '=', nothing more is accepted.
					if (table != null
							&& "GlobalSetupTable".equals(table.getPanel().getTitle()) && cell != null) {
						if (table.getColumnName(cell.getCol()).equals("Name") && offset == 0
								&& ((str.length() == 1 && !(Character
										.isLetter(str.charAt(0))))))
							return;
						else
							if (table.getColumnName(cell.getCol()).equals("Calculation")
									&& (!textField.getText().equals(""))
									&& (textField.getText().charAt(0) == '=' && textField
											.getText().length() == 129))
								return;
							else {
								if (table.getColumnName(cell.getCol()).equals("Calculation")
										&& (!textField.getText().equals(""))
										&& (textField.getText().charAt(0) != '=' && textField
												.getText().length() == 128)
										&& (!(offset == 0 && str.equals("="))))
									return;
							}
					}

					if (str == null) {
						return;
					}

					// An insert that starts with '=' at offset 0 sets allowEdit.
					if (str.length() > 0 && offset == 0 && str.charAt(0) == '=') {
						allowEdit = true;
					}
					// getMaxLength of 0 means no limit; otherwise an insert that would pass the
					// limit is refused whole, not truncated. Example: with max 10 and length 8,
					// inserting 3 characters would give 11, so the field beeps and inserts
					// nothing.
					if (getMaxLength() != 0
							&& getLength() + str.length() > getMaxLength()) {
						getToolkit().beep();
						return;
					}

					// A cell with padding 1 counts as a formula cell; only such cells get
					// completion and the automatic '=' prefix.
					boolean formulaCell = (cell != null && cell.getPadding() == 1);
					boolean prefixSeparator = false;
					int len = -1;
					if (str.length() > 0) {
						char c = str.charAt(0);

						triggerChar = c;

						// Only a single character typed at the end goes through completion. Pastes
						// and mid-text inserts take the else branch, which just splices str into
						// currentText.
						if (str.length() == 1
								&& offset >= textField.getText().length()) {
							// gridString is the text as it will read after this character.
							// lastToken is its part after the last operator outside quotes, and it
							// includes the new character.
							String gridString = textField.getText(0, offset)
									+ str.substring(0, 1);
							String lastToken = extractLastToken(gridString);

							// An operator outside quotes ends the token. Typing over the selected
							// tail removes that tail first, so putting pendingPrefix back in front
							// of the operator here accepts the suggestion.
							if (!hasUnclosedQuote(lastToken)
									&& (isOperatorChar(c) && !isPrefixSeparator(c))) {
								if (pendingPrefix != null) {
									str = pendingPrefix + str;
								}
								pendingPrefix = null;
								super.insertString(offset, str, attrs);
								currentText = textField.getText();
								formula = currentText;
								return;
							} else
							// do you need to auto-complete a variable?
							if (!hasUnclosedQuote(gridString) && lastToken != null && lastToken.length() > 0) {
								// startPos is where the token begins in the document. The new
								// character is not in the document yet, so only strLen − 1 of the
								// token's characters are present. Example: with 'su' at 4–5 after
								// an operator and 'm' typed at 6, lastToken is 'sum' and startPos
								// is 6 − 3 + 1 = 4.
								int startPos = offset - lastToken.length() + 1;
								int strLen = lastToken.length();

								if ((lastToken.length() > 0 || (isSpaceOrOperator() && Character
										.isLetter(c)))
										&& (formulaCell && !isQuoted(lastToken))
										&& table != null) {
									String replace;

									// Column 11 looks names up with findAlternateCompletion; every
									// other column uses findCompletion.
									if (cell.getCol() == 11)
										replace = table.getPanel().getWorkBook().findAlternateCompletion(lastToken);
									else
										replace = table.getPanel().getWorkBook().findCompletion(
												lastToken);

									if (replace != null) {

										String replacedVariable = replace;
										// An empty formula cell outside column 11 gets '=' first,
										// so startPos and offset both move right by one.
										if (formulaCell
												&& textField.getText().length() == 0
												&& cell.getCol() != 11) {
											super.insertString(0, "=", attrs);
											currentText = "=";
											++startPos;
											++offset;
										}
										// currentText records only the typed character, not the
										// suggested name.
										currentText = currentText == null ? String
												.valueOf(c) : currentText
												+ String.valueOf(c);
										// The full suggestion goes in at startPos, and the old
										// partial token it pushed to the right is removed.
										// Continuing the example with 'summary': it fills 4–10,
										// the 2 characters 'su' are removed from 11, and the text
										// ends at 11.
										super.insertString(startPos,
												replacedVariable, attrs);
										if (strLen > 1)
											super.remove(startPos
													+ replacedVariable.length(),
													strLen - 1);


										// The part beyond the typed characters is selected, from
										// the end back to offset + 1, so the next keystroke
										// replaces it. pendingPrefix keeps that part ('mary' from
										// 7 in the example), and caretAnchor marks where it
										// begins.
										Caret caret = textField.getCaret();

										caretAnchor = offset + 1;
										caret.setSelectionVisible(true);
										caret.setDot(textField.getText().length());
										caret.moveDot(offset + 1);
										caret.setSelectionVisible(true);

										autoCompleted = true;
										pendingPrefix = getText(0, textField
												.getText().length()).substring(
												offset + 1);
										formula = currentText;
										return;
									} else {
										// With no suggestion, the whole document is rebuilt from
										// currentText plus the new character, which drops any
										// earlier suggestion text. When the character is a space
										// ending a pending suggestion, the rebuilt text is
										// trimmed.
										prefixSeparator = isPrefixSeparator(c);
										pendingPrefix = null;
										currentText = currentText == null ? String
												.valueOf(c)
												: currentText + String.valueOf(c);
										super
												.remove(0, textField.getText()
														.length());

										if (prefixSeparator) {
											super.insertString(0, currentText
													.trim(), attrs);
										} else {
											super
													.insertString(0, currentText,
															attrs);
										}
										formula = currentText;
										return;
									}
								}
							} else
							// is this character a trigger to end the variable
							// name?
							if (isPrefixSeparator(c)) {
								// When neither branch above applies, a space typed while a
								// suggestion is pending is not inserted; it only ends the
								// suggestion and shows the caret.
								pendingPrefix = null;
								autoCompleted = false;
								textField.getCaret().setVisible(true);
								return;
							}
						} else {
							// For a multi-character or mid-text insert, currentText becomes the
							// field text with str spliced in at offset.
							String text = textField.getText();
							currentText = text.substring(0, offset) + str
									+ text.substring(offset);
						}
						pendingPrefix = null;
						autoCompleted = false;
					}

					// The first single character typed into an empty formula cell gets '=' in
					// front, so typing 5 gives =5.
					if (formulaCell
							&& (textField.getText().length() == 0 && str.length() == 1)) {
						str = "=" + str;
					}

					super.insertString(offset, str, attrs);
					textField.getCaret().setVisible(true);
				} catch (ListenerAbortException ex) {
					return;
				}
			}

			/**
			 * True only for a space typed while a completion tail is pending.
			 */
			private final boolean isPrefixSeparator(char c) {
				try {
					if (c == ' ' && pendingPrefix != null)
						return true;
					return false;
				} catch (ListenerAbortException ex) {
					return false;
				}
			}

			/**
			 * The removed range is cut out of currentText, keeping the text after it.
			 * pendingPrefix survives only if the text now ends at caretAnchor, which is what
			 * removing the selected suggestion leaves.
			 */
			public void remove(int offset, int length) throws BadLocationException {
				try {
					super.remove(offset, length);


					// Example: currentText 'abcdef' with remove(2, 3) leaves 'abf'. An offset past
					// currentText's end leaves currentText unchanged.
					if (currentText != null && offset <= currentText.length())
						currentText = currentText.substring(0, offset)
								+ currentText.substring(Math.min(offset + length, currentText.length()));

					if (caretAnchor != textField.getText().length())
						pendingPrefix = null;

					textField.getCaret().setVisible(true);
				} catch (ListenerAbortException ex) {
					return;
				}
			}

		}


	}

	/**
	 * Prepares the field for the cell at this row and view column. A null value falls back to the
	 * model's getRowFormat for the model column, and a cell outside the selection is selected and
	 * scrolled to first. A cell with its own component returns that component and skips all
	 * text-field set-up, so activeEditor is not set for it.
	 */
	public Component getTableCellEditorComponent(JTable aTable, Object value,
			boolean isSelected, final int row, int col) {

		try {
			table = (GridTable) aTable;
			int modelCol = table.viewToModelColumn(col);

			cell = (SpreadsheetCell) value;
			if (cell == null) {
				cell = ((SpreadsheetModel) table.getModel()).getRowFormat(row, modelCol);
			}
			if (table != null && !table.isCellInSelection(row, col))
				table.setSelectionScrolled(true, row, col, row, col, true);

			if (cell.getComponent() != null)
				return cell.getComponent();
			else {
				activeEditor = this;
				// setText runs through FormulaDocument.insertString, so its max-length check
				// applies to the loaded text too. The currentText built there is replaced just
				// below unless editingStarted is set.
				textField.setText(cell.getRawText());

				// enabled is true only for a cell with no raw text.
				if (cell.getRawText() == null
						|| cell.getRawText().length() == 0) {
					enabled = true;
				} else {
					enabled = false;
				}

				if (editingStarted) {
					textField.selectAll();
				} else {
					currentText = textField.getText().trim();
				}
				textField.getCaret().setVisible(true);
				// formula and triggerChar are cleared so that appendText and the next insert start
				// from this cell's text.
				cancelPending = true;
				formula = null;
				triggerChar = '\0';

				// Without a panel popup, the menu from an earlier edit stays in contextMenu.
				if (table.getPanel().getMainPopupMenu() != null)
					contextMenu = table.getPanel().getMainPopupMenu();
				return textField;


			}
		} catch (EditorAbortException ex) {
			return null;
		}
	}

	public final int getCurrentRow() {
		try {
			return this.cell.getRow();
		} catch (EditorAbortException ex) {
			return 0;
		}
	}

	public final int getCurrentColumn() {
		try {
			return this.cell.getCol();
		} catch (EditorAbortException ex) {
			return 0;
		}
	}

	public Document getEditorDocument() {
		try {
			return textField.getDocument();
		} catch (EditorAbortException ex) {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		try {
			return super.isCellEditable(event);
		} catch (EditorAbortException ex) {
			return false;
		}
	}

	@Override
	public boolean shouldSelectCell(EventObject event) {
		try {
			return super.shouldSelectCell(event);
		} catch (EditorAbortException ex) {
			return false;
		}
	}

	public static FormulaCellEditor getActiveEditor() {
		return activeEditor;
	}

	private boolean invalid = false;

	/**
	 * Commits the edit. With no table, panel or workbook it returns true at once and commits
	 * nothing. Otherwise pending edits are synced first: the GlobalSetupTable and
	 * GlobalSetupTableGroups screens (in any letter case) commit the current document's pending
	 * edits, and every other screen, titled or not, calls the workbook's syncEdits.
	 */
	public boolean stopCellEditing() {
		System.out.println("*******stopCellEditing");
		int col = cell.getCol();
				
		if (table == null
				|| table.getPanel() == null
				|| table.getPanel().getWorkBook() == null)
			return true;
		else{
			
			String screenNm = table.getPanel().getTitle();
			if (screenNm == null ) {
				table.getPanel().getWorkBook().syncEdits();
			} else if (!screenNm.equalsIgnoreCase("GlobalSetupTable")
					&& !screenNm.equalsIgnoreCase("GlobalSetupTableGroups")) {
				table.getPanel().getWorkBook().syncEdits();
			} else if (screenNm.equalsIgnoreCase("GlobalSetupTable")
					|| screenNm.equalsIgnoreCase("GlobalSetupTableGroups")) {
				BudgetAppState.getInstance().getCurrentDocument().commitPending();
			}
		}

		// validateEntry returns true when the entry is rejected. A rejected entry keeps the editor
		// open, sets skipNextSelect and takes the focus back from the message for the correction.
		if (cell == null || !validateEntry()) {

			cancelPending = false;
			// In display mode 6, for columns 7, 9, 12 and 14, a non-empty entry is checked by
			// FormulaParser.validateFormulaStrict with any leading '=' removed. A non-zero result
			// shows the message, marks the editor invalid and keeps it open. An empty entry skips
			// the check.
			if (table.getPanel().getDisplayMode() == 6 && (col ==7|| (col==9) || col ==12  || col==14 )) {
				int invalidCharacterCheck = -1;
				if(textField.getText().length()==0){
					
				}
				else{
				if (textField.getText().charAt(0) == '=') {
					 invalidCharacterCheck = new FormulaParser().validateFormulaStrict(textField.getText().substring(1));
				} else {
					invalidCharacterCheck = new FormulaParser().validateFormulaStrict(textField.getText());
				}
				if(invalidCharacterCheck != 0){
					JOptionPane
					.showMessageDialog(
							this,
							"Please edit your formula or remove the invalid characters.\n\n"+
							"The formula in the cell can only start with '+', '-', '=', or '('\n\n"+
							"The formula cannot have text, and only the following mathematical calculations are allowed  +, -, *, /, (, ) or %\n\n"+
							"For ex: =50*B2 or =+5/(B2) + 50 / B2 or -50 -B2",
							"Incorrect formula and/or characters used!",
							JOptionPane.ERROR_MESSAGE);
					setInvalid(true);
					textField.requestFocus();
					return false;
				}
				}
			}
			
			
			
            
			// A cell with its own component commits that component's text and clears cell, and
			// returns true whatever super.stopCellEditing returns.
			if (cell != null && (cell.getComponent() != null)) {
				setValue(cell.getComponentText());
				super.stopCellEditing();
				cell = null;
				return true;
			}

			setValue(textField.getText());
			// fireActiveCellRemoved runs only when super.stopCellEditing reports success.
			GridTable editedTable = table;
			boolean stopped = super.stopCellEditing();
			// The committed entry reaches the sheet's cell change listeners.
			if (stopped && editedTable != null)
				editedTable.fireActiveCellRemoved();
			// With a stored clipboard, the cell and activeEditor are kept after the stop, so
			// getActiveEditor still returns this editor. A failed stop also keeps this editor
			// active.
			if (stopped && clipboard == null) {
				cell = null;
				savedText = null;
				activeEditor = null;

			} else {
				activeEditor = this;

			}

			return stopped;
		} else {

			skipNextSelect = true;
			textField.requestFocus();
			return false;
		}
	}

	/**
	 * Runs the cell's attribute validator and returns true when the entry is rejected. findIndex
	 * returns 0 for an accepted entry, otherwise a code; formatValue turns the code into a message
	 * and compareValues turns it into a disposition. Disposition 1 warns but accepts, 3 shows a
	 * question icon and rejects, and any other value shows an error and rejects. A cell with no
	 * validator is always accepted.
	 */
	private final boolean validateEntry() {
		CellValueFormatter validator = this.cell.getAttribute();
	
		int row = this.cell.getRow();
		int col = this.cell.getCol();

		setInvalid(false);
		if (validator != null) {
			// perform row/column specific validation
			int result = validator.findIndex(row, col, textField.getText());

			if (result != 0) {
				// Code 101 also empties the field.
				if (result == 101)
					textField.setText("");

				String validValue = validator.formatValue(row, col, result);
				int disposition = validator.compareValues(row, col, result);
				int severity = 0;
				if (disposition != 1)
					setInvalid(true);

				// A code with no message gets a generic text naming the code.
				if (validValue == null)
					validValue = "Unknown error number " + result + " has occured.";
				
				if (disposition == 1)
					severity = JOptionPane.WARNING_MESSAGE;
				else {
					if (disposition == 3)
						severity = JOptionPane.QUESTION_MESSAGE;
					else
						severity = JOptionPane.ERROR_MESSAGE;
				}
				// Every non-zero code beeps. Every code except 100 also shows exactly one dialog,
				// since the two conditions below never both hold.
				getToolkit().beep();
				if (result != 100 && result!=101)
					JOptionPane.showMessageDialog(table, validValue,
							"Validation Error", severity);
				if (result == 101)
					JOptionPane.showMessageDialog(table, validValue,
							"Validation Error", severity);

				// Disposition 2 with any code except 114 marks this editor active.
				if (disposition == 2 && result != 114)
					activeEditor = this;

			} else
				setInvalid(false);
		}

		return getInvalid();
	}

	/**
	 * Discards the edit. It clears the typed-text and suggestion state, resets the invalid flag
	 * and lets the base class cancel. It then puts the cell's raw text back in the field, or
	 * empties the field when there is no cell, and refreshes the table. cell is cleared last
	 * because the restore reads it.
	 */
	public void cancelCellEditing() {
		cancelled = true;
		currentText = pendingPrefix = null;
		setInvalid(false);
		super.cancelCellEditing();
		if (cell == null)
			textField.setText("");
		else if (getInvalid()) {
			 if(getTable().getPanel().getName()=="GlobalSetupTable"
						&& getTable().getPanel().getName()=="GlobalSetupTableGroups"){
				 textField.setText("");

				 }
			 else
			textField.setText(cell.getRawText());
			 }
		else
			textField.setText(cell.getRawText());

		table.refreshAll();

		activeEditor = null;
		savedText = null;
		cell = null;
	}

	public final void setSavedText(String text) {
		try {
			savedText = text;
		} catch (EditorAbortException ex) {
			return;
		}
	}

	/**
	 * Appends to formula, the text recorded by the last insert, or to the field text when nothing
	 * is recorded yet, and replaces the whole field text. Example: formula "=A1+" with text "B2"
	 * gives "=A1+B2".
	 */
	public final void appendText(String text) {
		if (formula == null)
			formula = textField.getText();
		textField.setText(formula + text);
	}

	public final GridTable getTable() {
		return table;
	}

	public final void refreshTable() {
		if (table != null)
			table.refreshAll();
	}

	/**
	 * Copies the selection to the system clipboard and to the clipboard field. With no selection,
	 * the field becomes null.
	 */
	public final void copySelection() {
		try {
			clipboard = textField.getSelectedText();
			textField.copy();
			textField.requestFocus();
		} catch (EditorAbortException ex) {
			return;
		}
	}

	public final void cutSelection() {
		try {
			clipboard = textField.getSelectedText();
			textField.cut();
			textField.requestFocus();
		} catch (EditorAbortException ex) {
			return;
		}
	}

	public final String getClipboard() {
		return clipboard;
	}

	/**
	 * Inserts the stored clipboard through FormulaDocument at the end of currentText, or at the
	 * end of the field text when currentText is null. A BadLocationException, such as when
	 * currentText is longer than the document, falls back to the system clipboard paste.
	 */
	public final void pasteClipboard() {
		try {
			// insert the stored text after the current text,
			// falling back to the system clipboard on failure
			textField.getDocument()
					.insertString(currentText == null ? textField.getText().length() : currentText.length(), clipboard, null);
		} catch (BadLocationException ex) {
			textField.paste();
		}
		textField.requestFocus();
	}

	/**
	 * The cell's rotation value serves as its maximum text length; 0, which is also returned when
	 * there is no cell, means no limit.
	 */
	public final int getMaxLength() {
		try {
			if (cell != null)
				return cell.getRotation();
			else
				return 0;
		} catch (EditorAbortException ex) {
			return 0;
		}
	}

	/**
	 * Scans from the end, toggling quote state on each quote not inside the other kind. It returns
	 * the text after the rightmost operator character outside quotes, or the whole string when
	 * there is none. Example, if isOperatorChar accepts '+': A1+'x+y' returns 'x+y' with its
	 * quotes, since the inner '+' is quoted.
	 */
	public final String extractLastToken(String str) {

		if (str == null || str.length() == 0)
			return str;

		boolean singleQuote = false;
		boolean doubleQuote = false;
		for (int i = str.length() - 1; i > -1; --i) {
			if (str.charAt(i) == '\'' && doubleQuote == false)
				singleQuote = (singleQuote == true) ? false : true;
			if (str.charAt(i) == '"' && singleQuote == false)
				doubleQuote = (doubleQuote == true) ? false : true;

			if (singleQuote == false
					&& (doubleQuote == false && isOperatorChar(str.charAt(i))))
				return str.substring(i + 1);
		}

		return str;

	}


	/**
	 * True for a trimmed token of at least 3 characters that starts and ends with the same quote
	 * kind: 'a' is quoted, but '' is not.
	 */
	public final boolean isQuoted(String token) {
		try {
			if (token == null)
				return false;

			token = token.trim();

			if (token.length() < 3)
				return false;


			if (token.charAt(0) == '\''
					&& token.charAt(token.length() - 1) == '\'')
				return true;
			else if (token.charAt(0) == '"'
					&& token.charAt(token.length() - 1) == '"')
				return true;

			return false;
		} catch (EditorAbortException ex) {
			return false;
		}

	}


	/**
	 * True when the token contains both quote kinds at all, or an odd count of either kind.
	 * Example: "a" gives false, 'a gives true, and 'a'"b" gives true even though both pairs are
	 * closed.
	 */
	public final boolean hasUnclosedQuote(String token) {
		int count = 0;
		int diffTypeCount = 0;

		for (int i = 0; i < token.length(); ++i) {
			char c = token.charAt(i);
			if (c == '"')
				count++;
			else if (c == '\'')
				diffTypeCount++;
		}

		if (diffTypeCount > 0 && count > 0)

			return true;
		else if (diffTypeCount % 2 == 1 || count % 2 == 1)

			return true;

		return false;
	}

	/**
	 * Removes every mouse and focus listener and every binding in the field's own input and action
	 * maps, puts the stock document back, and drops the field, table, cell and menu. Nothing that
	 * touches textField can run afterwards, since it is null.
	 */
	public final void releaseEditor() {
		try {
			EventListener[] listener= textField.getListeners(MouseListener.class);
			int size = listener.length;
			for(int i=0;i<size;i++){
				textField.removeMouseListener((MouseListener)listener[i]);
			}
			listener= textField.getListeners(FocusListener.class);
			size = listener.length;
			for(int i=0;i<size;i++){
				textField.removeFocusListener((FocusListener)listener[i]);
			}
			
			textField.getInputMap().clear();
			textField.getActionMap().clear();
			Document hold = textField.getDocument();
			textField.setDocument(textField.savedDocument);
	        textField.savedDocument = null;
			textField = null;
			
			table = null;
			cell = null;
			contextMenu = null;
		} catch (EditorAbortException ex) {
			return;
		}
	}

	public void setInvalid(boolean invalid) {
		try {
			this.invalid = invalid;
		} catch (EditorAbortException ex) {
			return;
		}
	}

	public boolean getInvalid() {
		return invalid;
	}

	public String getCurrentText() {
		return currentText;
	}

	public void setCurrentText(String currentText) {
		try {
			this.currentText = currentText;
		} catch (EditorAbortException ex) {
			return;
		}
	}

	@Override
	public void setClickCountToStart(int count) {
		try {
			super.setClickCountToStart(count);
		} catch (EditorAbortException ex) {
			return;
		}
	}

	@Override
	public void setValue(Object value) {
		try {
			super.setValue(value);
		} catch (EditorAbortException ex) {
			return;
		}
	}

	@Override
	public void removeCellEditorListener(CellEditorListener listener) {
		try {
			super.removeCellEditorListener(listener);
		} catch (EditorAbortException ex) {
			return;
		}
	}

	@Override
	public void addCellEditorListener(CellEditorListener listener) {
		try {
			super.addCellEditorListener(listener);
		} catch (EditorAbortException ex) {
			return;
		}
	}

}
