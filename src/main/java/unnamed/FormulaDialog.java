/*
 * Builds a non-modal formula editor that writes formulas into the active cell of the budget sheet
 * selected in the main tabbed pane. The constructor lays out a toolbar (text field,
 * recent-formulas popup, clear, paste and globals toggle) above a card panel that switches between
 * a keypad and a text list of globals used by the selected cell. Keypad buttons feed
 * inputListener, which edits the field at the caret and keeps a leading '='. The replaceOnInput
 * flag links pasting and typing: it decides whether the next key press starts a new formula.
 * Window activation disables the Formula Maker menu item and refreshes the globals list, while
 * deactivation, closing and Enter re-enable it.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.Highlighter;

public class FormulaDialog extends JDialog implements FontListener
{
	/**
	 * Shared application state, used to reach the tabbed pane, the status bar and the report whose
	 * defined names feed the keypad.
	 */
	private BudgetAppState budget = BudgetAppState.getInstance();

	private String titlePrefix = "Formula Maker for ";

	/**
	 * Sorted keys of the report's defined names, filled by loadGlobalNames; buildKeypad reads it,
	 * so it must be loaded first.
	 */
	private Object[] globalNames;

	/**
	 * Fixed keypad keys, placed before the global-name buttons and counted in the keypad's grid
	 * height.
	 */
	private Object[] keyLabels =
	{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/", "*", "-", "+", "(", ")", "." };

	private JTextField formulaField = new JTextField(45);

	private JButton pasteButton = new JButton();

	private JButton clearButton = new JButton();

	private JButton menuButton = new JButton("...");

	private JButton globalsToggleButton = new JButton("G"); //$NON-NLS-1$

	/**
	 * True while the keypad card is showing; the G/F button flips it and isGlobalsShown reports
	 * its negation.
	 */
	private boolean globalsHidden = true;

	private JTextArea globalsArea = null;

	private JPopupMenu recentFormulasMenu = new JPopupMenu();

	private Font smallFont = new Font("Arial", Font.PLAIN, 9);

	private JPanel keypadPanel = null;

	/**
	 * When true, the next keypad press empties the field before inserting, so a new formula starts
	 * after a paste.
	 */
	private boolean replaceOnInput = false;

	private Container contentPane = null;

	private JPanel cardPanel;

	private String globalsCardKey = "1"; //$NON-NLS-1$

	private String keypadCardKey = "2"; //$NON-NLS-1$

	/**
	 * Two decimals with grouping, negatives in parentheses: -1234.5 shows as (1,234.50).
	 */
	public DecimalFormat valueFormat = new DecimalFormat(
			"##,###,###,##0.00;(##,###,###,##0.00)"); //$NON-NLS-1$

	private static LoggerManager.LoggerWrapper logger;
	static
	{
		try
		{
			logger = LoggerManager.getInstance().getLogger(FormulaDialog.class.getName());
		}
		catch (FormulaDialogException ignored)
		{

		}
	}

	public FormulaDialog(JFrame owner, String title)
	{
		super(owner, false);
		logger.debug("FormulaMaker is initialized."); //$NON-NLS-1$
		EPBudgeting.getEventBus().removeListener(FontListener.class, this);
		EPBudgeting.getEventBus().addListener(FontListener.class, this);
		setTitle(titlePrefix + title);

		menuButton.setPreferredSize(new Dimension(23, 22));
		// The popup opens at the press point, in coordinates relative to the button that was
		// pressed.
		menuButton.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				try
				{
					recentFormulasMenu.show((Component) e.getSource(), e.getX(), e.getY());
				}
				catch (FormulaDialogException ignored)
				{
				}
			}
		});

		clearButton.setIcon(new ImageIcon(EPUI.getImage("common/refresh16.png"))); //$NON-NLS-1$

		clearButton.setToolTipText("Clear"); //$NON-NLS-1$

		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					logger.info("Clear action is performed -> FormulaMaker."); //$NON-NLS-1$
					formulaField.setText(""); //$NON-NLS-1$
					formulaField.requestFocus();
				}
				catch (FormulaDialogException ignored)
				{
				}
			}
		});

		pasteButton.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png"))); //$NON-NLS-1$

		pasteButton.setToolTipText("Paste"); //$NON-NLS-1$

		pasteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				logger.info("Paste action is performed -> FormulaMaker."); //$NON-NLS-1$
				// An empty field does nothing, so replaceOnInput and the recent list stay
				// unchanged.
				if (formulaField.getText() != null && formulaField.getText().length() > 0)
				{
					// Assumes the active cell takes the formula; cleared below if it is skipped.
					replaceOnInput = true;
					JTabbedPane tb = budget.getTabbedPane();
					if (tb != null)
					{
						FrameHolderException fh = (FrameHolderException) tb.getSelectedComponent();
						if (fh != null)
						{
							JInternalFrame jif = fh.getFrame();
							if (jif instanceof BudgetSheetFrame)
							{
								SpreadsheetPanel sheet = ((BudgetSheetFrame) jif).getSheet();
								CellRange2[] sel = sheet.getSelectedRows();
								if (sel != null && sel.length > 0)
								{
									// On frames other than SheetFrame, a selection spanning whole
									// rows or the whole table cancels the paste silently;
									// replaceOnInput stays true, so the next key press still
									// clears the field.
									if (!(jif instanceof SheetFrame))
									{
										for (int i = 0; i < sel.length; i++)
										{
											if (sel[i].getType() == CellRange2.TYPE_ROWS
													|| sel[i].getType() == CellRange2.TYPE_ALL)
											{
												return;
											}
										}
									}
									// The active cell takes the formula as a typed entry does:
									// its change reaches the sheet's listeners, which store it in
									// the line.
									CellReference2 cell = sheet.getTable().getActiveCell();
									// The view column is mapped to the model column so that
									// reordered columns still match. A SheetFrame accepts the
									// formula in any column, other frames only in model columns 7,
									// 9, 12 or 14, and -1 stands for no active cell.
									int col = cell == null ? -1 : sheet.getTable().viewToModelColumn(cell.getColumn());
									if (cell != null && (jif instanceof SheetFrame
											|| col == 7
											|| col == 9
											|| col == 12
											|| col == 14))
									{
										String formula = formulaField.getText();
										// A rate is refused as the cell editor refuses a typed rate
										// that is no valid formula.
										if (!(jif instanceof SheetFrame) && new FormulaParser()
												.validateFormulaStrict(formula.charAt(0) == '=' ? formula.substring(1) : formula) != 0)
										{
											JOptionPane.showMessageDialog(FormulaDialog.this,
													"Please edit your formula or remove the invalid characters.",
													"Incorrect formula and/or characters used!", JOptionPane.ERROR_MESSAGE);
											return;
										}
										// The value is written at the model column, then the table
										// is told the active cell was removed.
										sheet.setCellValue(cell.getRow(), col, formula);
										sheet.getTable().fireActiveCellRemoved();
									}
									else
									{
										// A skipped cell keeps the formula out of the recent list
										// and makes the next keypad press append instead of
										// replace.
										replaceOnInput = false;
									}

									if (replaceOnInput)
									{
										// Add the formula to the recent formulas menu
										Component[] comps = recentFormulasMenu.getComponents();
										for (int i = 0; i < comps.length; i++)
										{
											if (((JMenuItem) comps[i]).getText().equals(
													formulaField.getText()))
											{
												return;
											}
										}
										// The list holds at most 10 items, newest at index 0, so
										// at 10 the item at index 9, the oldest, is dropped before
										// inserting.
										if (recentFormulasMenu.getComponentCount() == 10)
										{
											recentFormulasMenu.remove(9);
										}
										JMenuItem mi = new JMenuItem(formulaField.getText());
										mi.setFont(smallFont);
										mi.addActionListener(new ActionListener()
										{
											// Picking a recent formula loads it for editing, so
											// replaceOnInput is cleared and key presses add to it
											// instead of replacing it.
											public void actionPerformed(ActionEvent e)
											{
												try
												{
													formulaField
															.setText(((JMenuItem) e.getSource()).getText());
													formulaField.requestFocus();
													replaceOnInput = false;
												}
												catch (RecentFormulaException ignored)
												{
												}
											}
										});
										recentFormulasMenu.insert(mi, 0);
									}
									try
									{
										// Reselecting the sheet's internal frame returns it to the
										// active state; a veto is ignored.
										jif.setSelected(true);
									}
									catch (PropertyVetoException pve)
									{
									}
								}
							}
						}
					}
				}
			}
		});

		globalsToggleButton.setToolTipText("Display globals used in a formula"); //$NON-NLS-1$
		globalsToggleButton.setPreferredSize(new Dimension(23, 22));
		globalsToggleButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The label shows the card the button will switch to: "F" while globals are shown,
				// "G" while the keypad is shown.
				CardLayout layout = (CardLayout) cardPanel.getLayout();
				if (globalsHidden)
				{
					layout.show(cardPanel, globalsCardKey);
					globalsHidden = false;
					globalsToggleButton.setToolTipText("Hide globals used in a formula"); //$NON-NLS-1$
					globalsToggleButton.setText("F"); //$NON-NLS-1$
				}
				else
				{
					layout.show(cardPanel, keypadCardKey);
					globalsHidden = true;
					globalsToggleButton.setToolTipText("Display globals used in a formula"); //$NON-NLS-1$
					globalsToggleButton.setText("G"); //$NON-NLS-1$
				}
			}
		});

		formulaField.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			}

			public void keyPressed(KeyEvent e)
			{
				try
				{
					// Ctrl or Cmd+Enter pastes the formula into the selection; plain Enter closes
					// the dialog and enables the Formula Maker item again.
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						if (e.isControlDown() || e.isMetaDown())
						{
							pasteButton.doClick();
						}
						else
						{
							// dispose does not go through windowClosing, so the menu item is
							// re-enabled here directly.
							dispose();
							budget.getStatusBar().getBudgetMenu().setFormulaEnabled(true);
						}
					}
				}
				catch (FormulaDialogException ignored)
				{

				}
			}

			public void keyReleased(KeyEvent e)
			{
			}
		});

		PrintButtonBar buttonPanel = new PrintButtonBar();
		buttonPanel.setFloatable(false);
		buttonPanel.add(formulaField);
		buttonPanel.add(menuButton);
		buttonPanel.addSeparator();
		buttonPanel.add(clearButton);
		buttonPanel.addSeparator();
		buttonPanel.add(pasteButton);
		buttonPanel.addSeparator();
		buttonPanel.add(globalsToggleButton);

		globalsToggleButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		globalsToggleButton.setBorderPainted(true);

		// The order matters: the names must be loaded before buildKeypad counts them, and
		// buildKeypad creates keypadPanel before it is wrapped in the card panel.
		loadGlobalNames();
		buildKeypad();
		globalsArea = new JTextArea();
		globalsArea.setWrapStyleWord(true);
		globalsArea.setEditable(false);
		cardPanel = new JPanel();
		cardPanel.setLayout(new CardLayout());
		// CardLayout shows the first card added, so the dialog opens on the keypad, as
		// globalsHidden assumes.
		cardPanel.add(new JScrollPane(keypadPanel), keypadCardKey);
		cardPanel.add(new JScrollPane(globalsArea), globalsCardKey);

		contentPane = getContentPane();
		contentPane.add(buttonPanel, BorderLayout.NORTH);
		contentPane.add(cardPanel);

		// Establish location and size
		EPProperties.getInstance().restoreDialogLocationAndSize("FORMULAMAKER_DIALOG",
				this, 444, 337, 494, 398);

		addWindowListener(new WindowListener()
		{
			public void windowOpened(WindowEvent e)
			{
			}

			public void windowClosing(WindowEvent e)
			{
				try
				{
					// self() is needed because inside this anonymous listener "this" refers to the
					// listener, not the dialog.
					EPProperties.getInstance().saveDialogBounds("FORMULAMAKER_DIALOG", self()); //$NON-NLS-1$
					budget.getStatusBar().getBudgetMenu().setFormulaEnabled(true);
				}
				catch (FormulaDialogException ignored)
				{
				}
			}

			public void windowClosed(WindowEvent e)
			{
			}

			public void windowIconified(WindowEvent e)
			{
			}

			public void windowDeiconified(WindowEvent e)
			{
			}

			public void windowActivated(WindowEvent e)
			{
				// While the dialog is active, the Formula Maker item is disabled; deactivation
				// enables it again.
				budget.getStatusBar().getBudgetMenu().setFormulaEnabled(false);
				if (EPBudgeting.verbose)
				{
					System.out.println("FM Activated"); //$NON-NLS-1$
				}
				logger.info("FormulaMaker Activated."); //$NON-NLS-1$
				try
				{
					// Globals are listed only when the active frame is a DetailSheetFrame; any
					// failure, such as having no selection, is logged and leaves the previous
					// text.
					BudgetSheetFrame frame = budget.getActiveConfig();
					if (frame instanceof DetailSheetFrame)
					{
						SpreadsheetPanel sheet = frame.getSheet();
						CellReference2 sr = sheet.getSelection();
						if (EPBudgeting.verbose)
						{
							System.out.println("*** debug active iRow = " + sr.getRow() + " iCol = " //$NON-NLS-1$ //$NON-NLS-2$
									+ sr.getColumn());
						}
						showGlobalsFor(sheet, sr.getRow(), sr.getColumn());
					}
				}
				catch (Exception e1)
				{
					logger
							.error("Cannot read the active cell. Please click on a cell to view globals used.- " + e1); //$NON-NLS-1$
				}

				// Focus is requested only when the dialog is visible, so activation does not pull
				// focus into a hidden field.
				if (isVisible())
				{
					formulaField.requestFocus();
				}

				budget.getStatusBar().setLoading(false);

				// Announces the activated dialog on the application event bus.
				EventBus.getInstance().post(this, true);
			}

			public void windowDeactivated(WindowEvent e)
			{
				budget.getStatusBar().getBudgetMenu().setFormulaEnabled(true);
				if (EPBudgeting.verbose)
				{
					System.out.println("FM Deactivated"); //$NON-NLS-1$
				}
				logger.info("FormulaMaker Deactivated."); //$NON-NLS-1$
			}
		});

		final LayoutSettings layoutSettings = LayoutSettings.getInstance();
		Point storedLocation = layoutSettings.getFormPosition();

		// This runs after the restore above, so the stored form position, or (30, 30) by default,
		// replaces any restored location.
		setLocation(storedLocation != null ? storedLocation : new Point(30, 30));

		addComponentListener(new ComponentListener()
		{
			public void componentHidden(ComponentEvent e)
			{
			}

			// Each move stores the new location, so the next dialog built opens where this one was
			// left.
			public void componentMoved(ComponentEvent e)
			{
				try
				{
					Component source = e.getComponent();
					layoutSettings.setFormPosition(source.getLocation());
				}
				catch (FormulaDialogException ignored)
				{
				}
			}

			public void componentResized(ComponentEvent e)
			{
			}

			public void componentShown(ComponentEvent e)
			{
			}
		});
	}

	/**
	 * Gives anonymous listeners a reference to the dialog itself.
	 */
	private final JDialog self()
	{
		return this;
	}

	/**
	 * Rows are (labels + names) / 8 + 1. With 17 labels and 10 names that is 27 / 8 + 1 = 4 rows,
	 * or 32 cells for 27 buttons. Reusing an existing keypadPanel lets refresh rebuild into the
	 * same card.
	 */
	private final void buildKeypad()
	{
		try
		{
			MarginButton key = null;

			if (keypadPanel == null)
			{
				keypadPanel = new JPanel();
			}
			int rows = ((keyLabels.length + globalNames.length) / 8) + 1;
			keypadPanel.setLayout(new GridLayout(rows, 8));
			Font keypadFont = new Font("Courier New", Font.BOLD, 14); //$NON-NLS-1$
			Dimension keypadDimension = new Dimension(60, 15);
			key = null;
			for (int i = 0; i < keyLabels.length; i++)
			{
				Object label = keyLabels[i];
				key = new MarginButton(label.toString(), 1, 1, 1, 1);
				key.setPreferredSize(keypadDimension);
				// The Java string holds backslash, '-', '*', '+' and '.', so only "-", "*", "+"
				// and "." get the large bold font; "/", the digits and the parentheses stay small.
				if ("\\-*+.".indexOf(label.toString()) != -1) //$NON-NLS-1$
				{
					key.setFont(keypadFont);
				}
				else
				{
					key.setFont(smallFont);
				}
				key.addActionListener(inputListener);
				keypadPanel.add(key);
			}

			// Each global button is labelled with the DefinedName's own name, looked up by its
			// key, and that label is what inputListener inserts; the tooltip shows its calc and
			// formatted total.
			DefinedName name = null;
			HashMap map = budget.getStatusBar().getBudgetHolder().getReport().getDefinedNames();
			for (int i = 0; i < globalNames.length; i++)
			{
				name = (DefinedName) map.get(globalNames[i]);
				key = new MarginButton(name.getName(), 1, 1, 1, 1);
				key.setToolTipText("Calc : " + name.getCalc() + " Value : " + valueFormat.format(name.getTotal())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				key.setPreferredSize(keypadDimension);
				key.addActionListener(inputListener);
				key.setFont(smallFont);
				keypadPanel.add(key);
			}
		}
		catch (FormulaDialogException ignored)
		{
		}
	}

	/**
	 * The key text replaces the first highlighted selection or goes at the caret, and a leading
	 * '=' is added if missing. For example, with "=12+3" and "12" selected (offsets 1 to 3),
	 * pressing "7" gives "=7+3" with the caret at 2. Pressing "5" in an empty field gives "5",
	 * then "=5" with the caret at 2.
	 */
	public ActionListener inputListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				formulaField.requestFocus();
				// After a successful paste the field is emptied first, so the key starts a fresh
				// formula.
				if (replaceOnInput)
				{
					formulaField.setText(""); //$NON-NLS-1$
					replaceOnInput = false;
				}
				StringBuffer sb = new StringBuffer();
				int iPos = formulaField.getCaretPosition();
				String key = ((JButton) e.getSource()).getText();
				sb.append(formulaField.getText());
				Object[] o = formulaField.getHighlighter().getHighlights();
				if (o != null && o.length > 0)
				{
					// Remove the selected text
					sb.delete(((Highlighter.Highlight) o[0]).getStartOffset(), ((Highlighter.Highlight) o[0])
							.getEndOffset());
					iPos = ((Highlighter.Highlight) o[0]).getStartOffset();
				}
				sb.insert(iPos, key);
				iPos += key.length();
				if (sb.length() > 0)
				{
					if (sb.charAt(0) != '=')
					{
						// Add an = automatically
						sb.insert(0, "="); //$NON-NLS-1$
						// The caret moves one place to the right to allow for the inserted '='.
						iPos++;
					}
				}
				else
				{
					sb.append("="); //$NON-NLS-1$
					iPos++;
				}
				formulaField.setText(sb.toString());
				formulaField.setCaretPosition(iPos);
			}
			catch (FormulaDialogException ignored)
			{

			}
		}
	};

	private final void loadGlobalNames()
	{
		try
		{
			// Sorting the keys puts the global buttons in their natural key order, after the fixed
			// keys.
			globalNames = budget.getStatusBar().getBudgetHolder().getReport().getDefinedNames().keySet().toArray();
			Arrays.sort(globalNames);
		}
		catch (FormulaDialogException ignored)
		{
		}
	}

	/**
	 * Updates the title from the current report, drops the recent formulas and rebuilds the keypad
	 * from that report's names; validate re-lays out the card panel with the new buttons.
	 */
	public void refresh()
	{
		try
		{
			setTitle(titlePrefix + budget.getStatusBar().budgetHolder.getReport().getName());
			recentFormulasMenu.removeAll();
			keypadPanel.removeAll();
			loadGlobalNames();
			buildKeypad();
			cardPanel.validate();

		}
		catch (FormulaDialogException ignored)
		{
		}
	}

	/**
	 * Lists each global found in the cell as its name and description, then indented Calc and
	 * Value lines, in sorted key order. The area is emptied first, so a cell with no globals, or a
	 * null map, leaves it blank.
	 */
	public void showGlobalsFor(SpreadsheetPanel sheet, int iRow, int iCol)
	{
		try
		{
			globalsArea.setText(""); //$NON-NLS-1$
			HashMap map = collectGlobalsUsed(sheet, iRow, iCol);
			if (map != null && map.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				Object[] keys = map.keySet().toArray();
				Arrays.sort(keys);
				Object key = null;
				if (keys != null)
				{
					for (int i = 0; i < keys.length; i++)
					{
						key = keys[i];
						DefinedName name = (DefinedName) map.get(key);
						if (name != null)
						{
							sb.append(name.getName() + "\t" + name.getDescription() + "\n" + "\tCalc : " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
									+ name.getCalc() + "\n" + "\tValue : " + valueFormat.format(name.getTotal()) + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					globalsArea.setText(sb.toString());
					// Moving the caret to 0 scrolls the list back to the top.
					globalsArea.setCaretPosition(0);
				}
			}
		}
		catch (FormulaDialogException ignored)
		{

		}

	}

	/**
	 * Looks up each value returned for the cell, trimmed and upper-cased, in the report's defined
	 * names. A lookup matches only keys stored in upper case. Results are keyed by upper-cased
	 * name, so repeats of one global give a single entry. The result is empty when there are no
	 * names or values, and null if the catch is taken.
	 */
	private final HashMap collectGlobalsUsed(SpreadsheetPanel sheet, int iRow, int iCol)
	{
		try
		{
			HashMap globalNames = BudgetAppState.getInstance().getStatusBar().budgetHolder.getReport().getDefinedNames();
			HashMap result = new HashMap();

			String[] formula = sheet.getCellValues(iRow, iCol);
			if ((globalNames != null && globalNames.size() > 0) && (formula != null))
			{
				for (int i = 0; i < formula.length; i++)
				{
					DefinedName name = (DefinedName) globalNames.get((formula[i]).trim().toUpperCase());
					if (name != null)
						result.put(name.getName().toUpperCase(), name);
				}
			}
			return result;
		}
		catch (FormulaDialogException ignored)
		{
			return null;
		}
	}

	public boolean isGlobalsShown()
	{
		return !globalsHidden;
	}

	/**
	 * Called through the event bus that the constructor subscribes this dialog to; only a
	 * FontEvent whose source FontEntry matches the formula maker name reaches the inner branch.
	 */
	@Override
	public void onFontChanged(Object e)
	{
		try
		{
			if (e instanceof FontEvent)
			{
				FontEvent ev = (FontEvent) e;
				if ((ev.getSource() instanceof FontSettings.FontEntry)
						&& ((FontSettings.FontEntry) ev.getSource()).matchesName("FONT_FORMULAMAKER")) //$NON-NLS-1$
				{
					// No font change is applied here
				}
			}
		}
		catch (FormulaDialogException ignored)
		{
		}
	}

}
