/*
 * A single modeless dialog that repeats the last find of the active report's FindReplaceOperation;
 * it is built once when the class loads. open and setBudget point it at a report's operation, and
 * the Find Next button, F3, and on Mac Ctrl+Shift+F all run resolveSearch and then refreshText.
 * When a step finds nothing, showNotFound enlarges the dialog to ask whether to continue. Yes
 * winds the operation back and searches again, and No closes. Closing saves the bounds and calls
 * reset, so a reopened dialog starts compact with its button enabled.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Caret;

/**
 * Budget file Find Next dialog.
 */
public class FindNextDialog extends JDialog {
	private static final LoggerManager.LoggerWrapper logger;
	
	private static final long serialVersionUID = 1L;

	private FindReplaceOperation budgetFile;
	private JButton findNextButton;
	private JLabel notFoundLabel;
	private JLabel continueLabel;
	private JPanel confirmPanel;
	private boolean highlightEnabled = true;
	private JTextField searchText;
	private static FindNextDialog instance;
	
	static {
		logger = LoggerManager.getInstance().getLogger(FindNextDialog.class);
		// Built eagerly after the logger, so its owner is whatever main frame BudgetAppState holds
		// when this class is first loaded.
		instance = new FindNextDialog();
	}
	
	/**
	 * @return The singleton instance of Find Next Dialog
	 */
	public static FindNextDialog getInstance() {
		return instance;
	}
	
	/**
	 * Constructor
	 */
	private FindNextDialog() {
		
		super(BudgetAppState.getInstance().getMainFrame(), true);
		// The super call asks for a modal dialog, but this switches it to modeless so the main
		// window stays usable while searching.
		setModalityType( Dialog.ModalityType.MODELESS );
		
		setResizable(false);
		
		// Get the dialog location
		int defaultX = 525;
		int defaultY = 389;
		int defaultWidth = 350;
		int defaultHeight = 140;
		
		// Falls back to 525,389 at 350x140 when no bounds are saved under this key; pack() runs
		// afterwards, so the size comes from the preferred sizes set in buildLayout.
		EPProperties.getInstance().restoreDialogLocationAndSize("FIND_CONFIRM_DIALOG", this, defaultX, defaultY, defaultWidth, defaultHeight);
		
		buildLayout();
		
		addWindowHandlers();
		
		pack();
	}
	
	/**
	 * Binds the report's operation and sets the title, button text and continue text, but does not
	 * show the dialog; display does that.
	 */
	public void open(Report report) {
		budgetFile = report.getFindOperation();
		
		// Enabled only for a non-null operation whose last search succeeded; a null operation
		// leaves the button disabled with the forward texts.
		findNextButton.setEnabled(budgetFile == null ? false : budgetFile.isSucceeded() ?  true : false);
		
		String title = report.getTitle();
		setTitle("Find Next for " + title);
		
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Selected budget file to search : %s)", title));
		}
		
		// Order 0 is treated as forward, and any other order as backward, here and in the continue
		// text.
		String buttonText = budgetFile == null || budgetFile.getOrder() == 0 ? "Find Next" : "Find Previous";
		findNextButton.setText(buttonText);
		
		String continueText = budgetFile == null || budgetFile.getOrder() == 0 ? "Continue search from beginning of budget?" : "Continue search from end of budget?";
		continueLabel.setText(continueText);
	}
	
	/**
	 * Follows the active budget, so F3 continues the last search of that budget.
	 */
	public void setBudget(Report report) {
		// Unlike open, this leaves the title, button text and continue text unchanged.
		budgetFile = report.getFindOperation();
		findNextButton.setEnabled(budgetFile != null && budgetFile.isSucceeded());
	}

	public void findNext() {
		// doClick fires the button's listeners only while it is enabled, so a disabled button
		// turns F3 into a no-op.
		findNextButton.doClick();
	}

	/**
	 * Add window closing event handlers
	 */
	private final void addWindowHandlers() {
		
		// Saves the dialog bounds and resets the dialog on close.
		addWindowListener(new WindowAdapter() {
			// windowClosing covers the title-bar close box, and windowClosed covers dispose() from
			// Cancel or No, so both paths save bounds and reset.
			@Override
			public void windowClosing(WindowEvent e) {
				EPProperties.getInstance().saveDialogBounds("FIND_CONFIRM_DIALOG", FindNextDialog.this);
				reset();
			}
			@Override
			public void windowClosed(WindowEvent e) {
				EPProperties.getInstance().saveDialogBounds("FIND_CONFIRM_DIALOG", FindNextDialog.this);
				reset();
			}
		});
	}
	
	/**
	 * Return the dialog to default state in case it gets reopened again.
	 */
	private final void reset() {
		
		// Re-enables the button even when no operation is bound; open or setBudget corrects it
		// later.
		findNextButton.setEnabled(true);
		searchText.setEnabled(true);
		highlightEnabled = true;
		notFoundLabel.setVisible(false);
		continueLabel.setVisible(false);
		confirmPanel.setVisible(false);
		
		// 290x145 is the compact height without the not-found rows; showNotFound uses 290x220.
		Dimension currentSize = new Dimension(290, 145);
		setSize(currentSize);
	}
	
	/**
	 * Build layout for the dialog.
	 */
	private final void buildLayout() {
		
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		
		Dimension buttonSize = new Dimension(97, 24);
		
		// Panel A
		JPanel panelA = new JPanel();
		panelA.setLayout(new BoxLayout(panelA, BoxLayout.X_AXIS));
		
		findNextButton = new JButton("Find Next");
		findNextButton.setMaximumSize(buttonSize);
		findNextButton.setMinimumSize(buttonSize);
		findNextButton.setPreferredSize(buttonSize);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setMaximumSize(buttonSize);
		cancelButton.setMinimumSize(buttonSize);
		cancelButton.setPreferredSize(buttonSize);
		
		panelA.add(findNextButton);
		panelA.add(cancelButton);
		// Replaces the BoxLayout set above, so the two buttons are centred with 10-pixel gaps.
		panelA.setLayout( new FlowLayout(FlowLayout.CENTER, 10, 2) );
		panelA.setBorder(BorderFactory.createEmptyBorder(10, 20, 1, 1));
		Dimension sizeA = new Dimension(250, 50);
		panelA.setMinimumSize(sizeA);
		panelA.setMaximumSize(sizeA);
		panelA.setPreferredSize(sizeA);
		panelA.setAlignmentX(LEFT_ALIGNMENT);
		
		// Search Label
		JLabel label = new JLabel("You searched for the highlighted text below : ");
		label.setAlignmentX(LEFT_ALIGNMENT);
		label.setBorder(new EmptyBorder(10, 15, 10, 1));
		label.setForeground(Color.black);
		
		// Panel B + Search Text
		JPanel panelB = new JPanel();
		searchText = new JTextField(30);
		// Display only: the field shows the matched text with the match selected.
		searchText.setEditable(false);
		searchText.setAlignmentX(LEFT_ALIGNMENT);
		Dimension textSize = new Dimension(280, 25);
		searchText.setMinimumSize(textSize);
		searchText.setMaximumSize(textSize);
		searchText.setPreferredSize(textSize);
		
		panelB.add(searchText);
		panelB.setAlignmentX(LEFT_ALIGNMENT);
		panelB.setMinimumSize(new Dimension(280, 30));
		panelB.setMaximumSize(new Dimension(280, 30));
		panelB.setPreferredSize(new Dimension(280, 30));
		panelB.setLayout( new FlowLayout(FlowLayout.LEFT) );
		panelB.setBorder(new EmptyBorder(0, 13, 0, 0));
		
		// budgetFile is still null during construction, so this call changes nothing here.
		refreshText();
		
		// No match found label
		notFoundLabel = new JLabel("End of search, no more occurrences found");
		notFoundLabel.setAlignmentX(LEFT_ALIGNMENT);
		Dimension dimension2 = new Dimension(280, 22);
		notFoundLabel.setLayout(null);
		notFoundLabel.setBorder(new EmptyBorder(2, 17, 0, 0));
		notFoundLabel.setForeground(Color.black);
		notFoundLabel.setVisible(false);
		
		notFoundLabel.setMinimumSize(dimension2);
		notFoundLabel.setMaximumSize(dimension2);
		notFoundLabel.setPreferredSize(dimension2);
		
		// Continue Label
		continueLabel = new JLabel("");
		continueLabel.setAlignmentX(LEFT_ALIGNMENT);
		continueLabel.setBorder(new EmptyBorder(0, 17, 0, 0));
		continueLabel.setVisible(false);
		
		continueLabel.setMinimumSize(dimension2);
		continueLabel.setMaximumSize(dimension2);
		continueLabel.setPreferredSize(dimension2);
		continueLabel.setForeground(Color.black);
		
		// Panel C - Search continue confirmation
		confirmPanel = new JPanel();
		confirmPanel.setBorder( BorderFactory.createEmptyBorder(0, 30, 10, 0));
		confirmPanel.setAlignmentX(LEFT_ALIGNMENT);
		
		JButton yesButton = new JButton("Yes");
		yesButton.setMaximumSize(buttonSize);
		yesButton.setMinimumSize(buttonSize);
		yesButton.setPreferredSize(buttonSize);
		
		JButton noButton = new JButton("No");
		noButton.setMaximumSize(buttonSize);
		noButton.setMinimumSize(buttonSize);
		noButton.setPreferredSize(buttonSize);
		
		confirmPanel.add( yesButton );
		confirmPanel.add( noButton );
		
		Dimension sizeC = new Dimension(250, 32);
		confirmPanel.setMinimumSize(sizeC);
		confirmPanel.setMaximumSize(sizeC);
		confirmPanel.setPreferredSize(sizeC);
		confirmPanel.setVisible(false);
		
		// Rows stack top to bottom: label, matched text, buttons, then the three not-found rows,
		// which stay hidden until showNotFound.
		contentPane.add(label);
		contentPane.add(panelB);
		contentPane.add(panelA);
		contentPane.add(notFoundLabel);
		contentPane.add(continueLabel);
		contentPane.add(confirmPanel);

		cancelButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		findNextButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Step the search first, then refresh the field so it shows the new match.
				resolveSearch();
				refreshText();
			}
		});
		
		// Global key dispatcher for the F3 and Ctrl+Shift+F shortcuts
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher( new KeyEventDispatcher() {
			
			@Override
			public boolean dispatchKeyEvent( KeyEvent e) {
				
				if( e.getID() == KeyEvent.KEY_PRESSED ) {
					
					if( e.getKeyCode() == KeyEvent.VK_F3 ) {
						findNext();
					}
					
					if ( EPBudgeting.isMac() ) {
						if ( e.getKeyCode() == KeyEvent.VK_F && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0 && (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
							findNext();
						}
					}
				}
				
				// Returning false lets the key continue to the focused component.
				return false;
			}
		});
		
		// Adding event to Yes button
		yesButton.addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Winds back by reversing the order and calling findNext once per counted match;
				// with order 0 and a match count of 3, findNext runs three times in order 1 before
				// the order returns to 0. Only the backward branch resets the match count.
				if (budgetFile.getOrder() == 0) {
					budgetFile.setOrder(1);
					for (int i = 0; i < budgetFile.getMatchCount(); i++) {
						budgetFile.findNext();
					}
					budgetFile.setOrder(0);
				} else {
					budgetFile.setOrder(0);
					for (int i = 0; i < budgetFile.getMatchCount(); i++) {
						budgetFile.findNext();
					}
					budgetFile.resetMatchCount();
					budgetFile.setOrder(1);
				}

				// The button must be re-enabled before findNext(), since doClick does nothing
				// while it is disabled.
				highlightEnabled = true;
				findNextButton.setEnabled(highlightEnabled);
				findNext();
				
				notFoundLabel.setVisible(false);
				continueLabel.setVisible(false);
				confirmPanel.setVisible(false);
				
				FindNextDialog.this.setResizable(true);
				Dimension currentSize = new Dimension(290, 145);
				FindNextDialog.this.setSize(currentSize);
				FindNextDialog.this.setResizable(false);
			}
		} );
		
		// Adding event to No button
		noButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
	}
	
	private final void refreshText() {
		if (budgetFile != null) {
			
			// Descriptions with these prefixes are shown as they are, with no selection.
			if (budgetFile.describe().startsWith("Fringe:") || budgetFile.describe().startsWith("Group:") || 
					budgetFile.describe().startsWith("Location:") || budgetFile.describe().startsWith("Set:") ||
					budgetFile.describe().startsWith("Currency:") || budgetFile.describe().startsWith("Contr.Chg:")) {
				
				searchText.setText(budgetFile.describe());
			} else {
				// Element 0 is the text, element 1 the selection start, and element 2 the
				// inclusive end, hence the +1; start 4 and end 7 select characters 4 through 7.
				Object[] searchItem = budgetFile.getSelections();
				
				// While highlightEnabled is false after a not-found, the field keeps its previous
				// text.
				if (searchItem != null && searchItem.length > 0 && highlightEnabled) {
					searchText.setText((String) searchItem[0]);
					searchText.setSelectionStart((Integer) searchItem[1]);
					searchText.setSelectionEnd((Integer) searchItem[2] + 1);
					
					// Setting caret visible and selection visible
					Caret caret = searchText.getCaret();
					caret.setVisible(true);
					// Makes the selection painted even though the non-editable field may not have
					// focus.
					caret.setSelectionVisible(true);
				}
			}
		}
	}
	
	/**
	 * Close action handler
	 */
	private final void close() {
		dispose();
	}
	
	/**
	 * Button handler for Find Next.
	 */
	private final void resolveSearch() {
		
			
		if (budgetFile != null) {
			// A true result needs no handling here; the caller's refreshText shows the new match.
			if (!budgetFile.findNext()) {
				if (budgetFile.isExhausted()) {
					// An exhausted search shows the continue question only once the operation is
					// no longer running.
					boolean final_Cycle = budgetFile.isRunning();
					if (!final_Cycle) {
						showNotFound(budgetFile);
					}
				}
				else if (budgetFile.hasErrorFlag()) {
					showMessage(budgetFile);
				} else {
					showNotFound(budgetFile);
				}
			}
		}
	}
	
	/**
	 * Shows extended notification with continuation question.
	 * 
	 * @param budgetFile
	 */
	private final void showNotFound(FindReplaceOperation budgetFile) {
		
		// Disabling the button also makes F3 do nothing until Yes or close re-enables it.
		highlightEnabled = false;
		FindNextDialog.this.findNextButton.setEnabled(highlightEnabled);
		FindNextDialog.this.setResizable(true);
		
		Dimension currentSize = new Dimension(290, 220);
		FindNextDialog.this.setSize(currentSize);
		
		notFoundLabel.setVisible(true);
		continueLabel.setVisible(true);
		confirmPanel.setVisible(true);
		
		FindNextDialog.this.validate();
		FindNextDialog.this.repaint();
		FindNextDialog.this.setResizable(false);
		
		// Needed because F3 can reach this while the dialog is hidden.
		FindNextDialog.this.setVisible(true);
	}
	
	/**
	 * Shows the operation's error message.
	 * 
	 * @param budgetFile
	 */
	private final void showMessage(FindReplaceOperation budgetFile) {
		// The operation's label becomes the title of the error box, which is parented to the main
		// frame.
		JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), budgetFile.getErrorMessage(), budgetFile.getLabel(), JOptionPane.ERROR_MESSAGE);
	}
	
	
	public void display() {
		setVisible(true);
		// Refreshes after showing so the field reflects the currently bound operation.
		refreshText();
	}
}
