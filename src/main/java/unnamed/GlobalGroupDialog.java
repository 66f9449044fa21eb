package unnamed;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class GlobalGroupDialog extends JDialog implements ActionListener, KeyListener {

	/**
	 * Code for a duplicate group name. validationMessage puts the entered name in front of its
	 * message.
	 */
	private static final int DUPLICATE_GROUP_NAME_ERROR = 112;

	private JTextField nameField = new JTextField();
	private JTextArea descriptionArea = new JTextArea();
	private ButtonBarPanel buttons = new ButtonBarPanel();
	private Insets margin = new Insets(0, 2, 2, 0);
	private String enteredName = "";
	private String originalName = "";
	private String enteredDescription = "";
	private ItemGroupStore store = null;
	private boolean confirmed = false;
	/**
	 * Gates the duplicate-name check. It is set by typing in the name field or by pressing Delete,
	 * and cleared by reset.
	 */
	private boolean edited = false;

	/**
	 * The store supplies the existing groups that the duplicate check compares against.
	 */
	public GlobalGroupDialog(JDialog parent, String title, ItemGroupStore store) {
		super(parent);

		JLabel nameLabel;
		JLabel descriptionLabel;
		JPanel labelPanel;
		JPanel textFieldPanel;
		JScrollPane scrollPane;
		int hgap = 5;
		int vgap = 5;

		this.store = store;
		edited = false;

		nameLabel = new JLabel("Name:");
		descriptionLabel = new JLabel("Description:");

		labelPanel = new JPanel(new BorderLayout(hgap, vgap));
		textFieldPanel = new JPanel(new BorderLayout(hgap, vgap));
		scrollPane = new JScrollPane(descriptionArea);

		// Clears the fields and sets confirmed and edited to false before the length-limited
		// documents replace the defaults.
		reset();

		nameField.setColumns(25);
		// Installing a new document discards any earlier text. Names are capped at 25 characters,
		// descriptions at 128.
		nameField.setDocument(new LengthLimitedDocument(25));
		nameField.addKeyListener(this);
		descriptionArea.setFont(nameField.getFont());
		descriptionArea.setLineWrap(true);
		descriptionArea.setMargin(margin);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.addKeyListener(this);
		descriptionArea.setDocument(new LengthLimitedDocument(128));

		// Lets TAB leave the description area instead of inserting a tab character.
		setPlainTabTraversal(descriptionArea);

		nameLabel.setVerticalAlignment(JLabel.TOP);
		nameLabel.setHorizontalAlignment(JLabel.RIGHT);
		descriptionLabel.setVerticalAlignment(JLabel.TOP);
		descriptionLabel.setHorizontalAlignment(JLabel.RIGHT);
		buttons.setAlignmentX(RIGHT_ALIGNMENT);
		buttons.getOkButton().addActionListener(this);
		buttons.getCancelButton().addActionListener(this);

		labelPanel.add(nameLabel, BorderLayout.NORTH);
		labelPanel.add(descriptionLabel, BorderLayout.CENTER);

		textFieldPanel.add(nameField, BorderLayout.NORTH);
		textFieldPanel.add(scrollPane, BorderLayout.CENTER);

		// Insert everything into the content pane
		super.setTitle(title);
		super.setSize(300, 200);
		super.getContentPane().setLayout(new BorderLayout(hgap, vgap));
		super.getContentPane().add(labelPanel, BorderLayout.WEST);
		super.getContentPane().add(textFieldPanel, BorderLayout.CENTER);
		super.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Modal, so showing the dialog blocks the caller until OK or Cancel hides it.
		super.setModal(true);
		// Enter in either field triggers OK validation.
		this.getRootPane().setDefaultButton(buttons.getOkButton());
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getEnteredName() {
		return this.enteredName;
	}

	public String getEnteredDescription() {
		return this.enteredDescription;
	}

	/** 
	 * @param name The name to pre-populate the textfield with.
	 */
	public void setEnteredName(String name) {

		try {
			this.nameField.setText(name);
			// Reads the text back so the stored value obeys the length limit. A name of 30
			// characters is refused whole, leaving the field and enteredName empty.
			this.enteredName = this.nameField.getText();
			// Kept so that re-entering the opening name, in any case, is never reported as a
			// duplicate.
			this.originalName = this.nameField.getText();
		}
		catch (DialogException4 e) {
			return;
		}
	}

	public void setEnteredDescription(String desc) {
		
		try {
			this.descriptionArea.setText(desc);
			this.enteredDescription = this.descriptionArea.getText();
		}
		catch (DialogException4 e) {
			return;
		}
	}

	/**
	 * Scan for duplicate names, and if one exists, 
	 * then return true.  Otherwise, return false.
	 * 
	 * A match with the name the dialog was opened with
	 * does not count as a duplicate.
	 */
	 
	private final boolean isDuplicateName() {
	        boolean flag = false;
		// Assumes getGroups returns a HashMap of GroupData. The keys are ignored, and group names
		// are compared case-insensitively against the trimmed field text.
		HashMap registry = (HashMap) store.getGroups();
		Set keys = registry.keySet();

		for (String key: (Set<String>) keys) {
			if (((GroupData) registry.get(key)).getGroupName().equalsIgnoreCase(this.nameField.getText().trim())
			&&  !this.originalName.equalsIgnoreCase(this.nameField.getText().trim())){
				flag = true;
				break;
			}
		}
		
		return flag;
	}

	/**
	 * Return the message for the given error code.
	 * For a duplicate name, the entered name is put
	 * in front of the message.
	 *
	 * @param error An error code, indicating that some form of validation broke.
	 */
	private final String validationMessage(int error) {

		String message;

		message = GlobalValidator.messageFor(error);

		if (error == DUPLICATE_GROUP_NAME_ERROR){
			// For example, the name "Sales" gives "Sales" followed by the looked-up message.
			message = this.nameField.getText().trim() + message;
		}
		return message;
	}

	public void actionPerformed(ActionEvent event) {

		String command;
		boolean close = true;
		int error = 0;

		// Starts as true and is cleared on cancel or on a validation error, so only a valid OK
		// leaves it set.
		this.confirmed = true;
		JButton okButton = this.buttons.getOkButton();
		command = event.getActionCommand();

		// Any command other than the OK button's text, including Cancel, counts as a cancel.
		if (okButton.getText().equals(command)) {
			enteredName = nameField.getText().trim();
			// The name is trimmed but the description is kept exactly as typed.
			enteredDescription = descriptionArea.getText();

			// Validate the name, then the description, then, if the
			// name was edited, look for a duplicate name.
	     	if (error == 0)
				error = GlobalValidator.checkBlankError(enteredName);
			// Runs only if the name passed, so only the first failing check is reported.
			if (error == 0)
				error = GlobalValidator.checkOptionalValue(enteredDescription);
			if (error == 0 && edited){
				if (isDuplicateName())
					error = DUPLICATE_GROUP_NAME_ERROR;
			}
			// On an error the dialog stays open so the user can correct the input.
			if (error != 0) {
				JOptionPane.showMessageDialog(
								null, validationMessage(error), 
								"Validation Error", JOptionPane.ERROR_MESSAGE);
				
				close = false;
				confirmed = false;
			}
		}
		else
			confirmed = false;

		if (close) {
			super.setVisible(false);
			super.dispose();
		}
	}

	public void keyTyped(KeyEvent e) {

		// Keys typed in the name field count as an edit unless Alt is the only modifier.
		if (this.nameField.hasFocus() && e.getModifiers() != InputEvent.ALT_MASK){
			edited = true;
		}
		
	}

	public void keyPressed(KeyEvent e) {

		// Delete (char 127) counts as an edit whichever component has focus.
		if (e.getKeyChar() == (char) 127){
			edited = true;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Reset all the member variables to their
	 * default states.
	 */
	public void reset() {

		try {
			setEnteredName("");
			setEnteredDescription("");
			confirmed = false;
			edited = false;
		}
		catch (DialogException4 e) {
			return;
		}
	}

	/**
	 * If the set of forward focus traversal keys or the set of backward
	 * focus traversal keys are not of size one, no modifications are made.
	 * If the only elements in these sets are CTRL-TAB and CTRL-SHIFT-TAB,
	 * they are replaced by TAB and SHIFT-TAB, so that TAB moves the focus
	 * out of the text area.
	 */
	public static void setPlainTabTraversal(JTextArea area) {

		Set oldForwardKeys = area.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		Set oldBackwardKeys = area.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

		// Return if either of the focusTraversalKeys were customized.
		if (oldForwardKeys.size() != 1 || oldBackwardKeys.size() != 1) 
			return;

		AWTKeyStroke oldForward = (AWTKeyStroke) oldForwardKeys.iterator().next();
		AWTKeyStroke oldBackward = (AWTKeyStroke) oldBackwardKeys.iterator().next();
		int forwardModifiers = oldForward.getModifiers();
		int backwardModifiers = oldBackward.getModifiers();

		// Both the old and new style masks are accepted, since a keystroke may carry either one.
		int ctrlModifiers = InputEvent.CTRL_MASK | InputEvent.CTRL_DOWN_MASK;
		int ctrlShiftModifiers = InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;

		// Return if the forward KeyStroke is not TAB with CTRL
		// and no other modifiers.
		if ((oldForward.getKeyCode() != KeyEvent.VK_TAB) ||
			(forwardModifiers & ctrlModifiers) == 0 || 
			(forwardModifiers | ctrlModifiers) != ctrlModifiers)  return;
		
		// Return if the backward KeyStroke is not TAB with CTRL
		// and/or SHIFT and no other modifiers.
		if ((oldBackward.getKeyCode() != KeyEvent.VK_TAB) || 
			(backwardModifiers & ctrlShiftModifiers) == 0 ||	
			(backwardModifiers | ctrlShiftModifiers) != ctrlShiftModifiers) return;

		// Use plain TAB forward and SHIFT-TAB backward.
		final Set oneStrokeForward;
		oneStrokeForward = new HashSet(1);
		oneStrokeForward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		// The sets are wrapped as unmodifiable so the installed keys cannot be changed through
		// them later.
		area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
								Collections.unmodifiableSet(oneStrokeForward));
		final Set oneStrokeBackward;
		oneStrokeBackward = new HashSet(1);
		oneStrokeBackward.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK | InputEvent.SHIFT_DOWN_MASK));
		area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
								Collections.unmodifiableSet(oneStrokeBackward));
	}

	/**
	 * Rejects an insertion as a whole rather than cutting it short. Pasting 10 characters into a
	 * 20-character name with a limit of 25 inserts nothing and beeps.
	 */
	private class LengthLimitedDocument extends PlainDocument {

		private int maxLength = 0;

		public LengthLimitedDocument(int maxLength) {
			this.maxLength = maxLength;
		}
		
		public void insertString(int offset, String s, AttributeSet a)
				throws BadLocationException {
				
			try {
				// A null insertion is ignored, leaving the text unchanged.
				if (s == null) 
					return; 
				else if ((super.getLength() + s.length()) > maxLength) {
					Toolkit.getDefaultToolkit().beep();
					return; 
				} 
				else
					super.insertString(offset, s, a);
			}
			catch (DialogException4 e) {
				return;
			}
		}
	}
}
