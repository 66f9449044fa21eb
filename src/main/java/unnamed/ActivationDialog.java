/*
 * Builds a modal Swing dialog that collects an activation key and a name, shows the host ID and
 * serial number above them, and reports through isAccepted whether it was confirmed. The
 * constructors run initComponents to lay out the header, field and button panels; showDialog
 * sizes, places and opens the dialog, blocking until it is hidden again. Window, focus and key
 * listeners move focus through the key field, the name field and the OK button, and select a
 * field's text on entry so that typing replaces the placeholder. SizeLimitFilter caps each field
 * at 40 characters.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/** Modal dialog asking for an activation key and a name or organization. */
public class ActivationDialog extends JDialog {

	/**
	 * Reset to true by showDialog and accept, and set to false only by cancel; callers read it
	 * through isAccepted after the modal showDialog returns.
	 */
	public boolean accepted = true;
	/**
	 * Lets the first windowOpened or windowActivated event after showDialog move focus to the key
	 * field once; later activations leave focus where the user put it.
	 */
	public boolean focusPending = true;
	/**
	 * Assigned in createRootPane, which JDialog's constructor calls before this class's field
	 * initializers run; because this field has no initializer, it keeps that value instead of
	 * being reset afterwards.
	 */
	public ActionListener escapeListener;
	/**
	 * Guards addNotify so that the insets are added to the size only the first time a peer is
	 * created, not each time the dialog becomes displayable again.
	 */
	public boolean sizeAdjusted = false;

	public ActivationDialog() {
		super();
		// The no-argument JDialog constructor is not modal, so modality is set here; the parent
		// constructor passes true instead.
		setModal(true);
		initComponents();
	}
	
	public ActivationDialog(JDialog parent) {
		super(parent, true);
		initComponents();
	}
	
	// Creating controls
	public JPanel headerPanel = new JPanel();
	/**
	 * These field initializers run before each constructor's body, so initComponents finds every
	 * component already created even though the fields are declared below the constructors.
	 */
	public JLabel titleLabel = new JLabel();
	
	public JPanel secondaryPanel = new JPanel();
	public JLabel hostLabel = new JLabel();
	public JLabel serialLabel = new JLabel();

	public JPanel keyPanel = new JPanel();
	public JLabel keyLabel = new JLabel();
	public JTextPane keyField = new JTextPane();
	public JLabel nameLabel = new JLabel();
	public JTextPane nameField = new JTextPane();
		
	public JPanel buttonPanel = new JPanel();
	public JButton okButton = new JButton();
	public JButton cancelButton = new JButton();
	
	// Using a GridBagLayout
	private final void initComponents() {
		
		try {
			
		this.setVisible(false);
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		// Starting size only; showDialog later packs the dialog to its preferred size.
		this.setSize(468, 188);

		headerPanel.setLayout(new GridBagLayout());
		this.getContentPane().add("North", headerPanel);
		
		titleLabel.setText("Activation");
		headerPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 16, 8, 16), 0, 0));

		hostLabel.setText("Host ID : " + HostIdEncoder.encode(LicenseInfo.hostId));
		serialLabel.setText("Serial Number : " + LicenseInfo.serialNumber);
		Box infoPanel = Box.createHorizontalBox();
		infoPanel.add(hostLabel);
		infoPanel.add(Box.createHorizontalStrut(30));
		infoPanel.add(serialLabel);
		// A weightx of 0 and a fill of NONE keep the host and serial labels centered at their
		// natural width under the title.
		headerPanel.add(infoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(16, 16, 8, 16), 0, 0));
		
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
		
		keyPanel.setLayout(new GridBagLayout());
		this.getContentPane().add("Center", keyPanel);
		
		keyLabel.setText("Activation Key : ");
		keyPanel.add(keyLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 16, 0, 8), 4, 2));
		
		// The placeholder has eight four-character groups: 32 characters plus 7 dashes make 39,
		// which fits within the 40-character filter installed below.
		keyField.setText("XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
		keyPanel.add(keyField, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 16), 12, 4));
		keyField.setFont(new Font("DialogInput", Font.PLAIN, 12));
		keyField.setBorder(BorderFactory.createLineBorder(Color.gray));
		StyledDocument keyDoc = keyField.getStyledDocument();
		// The check only guards the cast; if the document were not an AbstractDocument, the field
		// would have no length limit.
		if (keyDoc instanceof AbstractDocument) {
			AbstractDocument document = (AbstractDocument)keyDoc; 
			SizeLimitFilter filter = new SizeLimitFilter(40);
			document.setDocumentFilter(filter);
		}
		// A text pane takes Tab as text, so this listener moves focus to the name field
		// explicitly; any tab character that still reaches the document is turned into a space by
		// SizeLimitFilter.
		keyField.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyChar() == '\t') { //if Tab was pressed then
					nameField.requestFocusInWindow();
				}
			}
		});
		
		nameLabel.setText("Name or Organization : ");
		keyPanel.add(nameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 16, 0, 8), 4, 2));

		nameField.setText("Name");
		nameField.setBorder(BorderFactory.createLineBorder(Color.gray));
		StyledDocument nameDoc = nameField.getStyledDocument();
		if (nameDoc instanceof AbstractDocument) {
			AbstractDocument document = (AbstractDocument)nameDoc;
			SizeLimitFilter filter = new SizeLimitFilter(40);
			document.setDocumentFilter(filter);
		}
		nameField.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Shift+Tab is tested first because a shifted Tab also has the key char '\t' and
				// would otherwise match the plain-Tab branch.
				if (e.isShiftDown() && e.getKeyChar() == '\t') { //if Shift + Tab was pressed then
					keyField.requestFocusInWindow(); //move to key field
				} else if (e.getKeyChar() == '\t') { //else if Tab was pressed then
					okButton.requestFocusInWindow(); //move to ok button
				}
			}
		});
		keyPanel.add(nameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 16), 12, 4));
		nameField.setFont(new Font("DialogInput", Font.PLAIN, 12));
		
		keyPanel.add(new JLabel(" "), new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 16, 0, 8), 4, 2));
		
		this.getContentPane().add("South", buttonPanel);

		okButton.setText("Ok");
		okButton.setActionCommand("Register Application");
		cancelButton.setText("Cancel");
		cancelButton.setActionCommand("Cancel");
		buttonPanel.setBorder(EPUI.createTitledBorder(""));
		buttonPanel.setLayout(new BorderLayout());
		
		Box box = Box.createHorizontalBox();
		box.add(okButton);
		box.add(Box.createHorizontalStrut(5));
		box.add(cancelButton);
		
		JLabel macInstructions = new JLabel("Ctrl/Apple + V to paste Activation Key.");
		macInstructions.setFont(new Font(macInstructions.getFont().getName(), macInstructions.getFont().getStyle(), 10));
		macInstructions.setForeground(Color.blue);
		buttonPanel.add(macInstructions, BorderLayout.WEST);
		buttonPanel.add(box, BorderLayout.EAST);

		// A single listener serves both buttons and tells them apart by the event source.
		ButtonListener buttoninstance = new ButtonListener();
		cancelButton.addActionListener(buttoninstance);
		okButton.addActionListener(buttoninstance);
		
		// Opening or activating the window triggers the one-time focus move to the key field
		// controlled by focusPending.
		this.addWindowListener(new DialogWindowListener());
		
		// Selecting all text on focus gain lets a pasted key replace the placeholder. With 39
		// characters selected, pasting a 39-character key is checked as 39 + 39 - 39 = 39, which
		// is within the limit; inserting it without a selection would give 78 and be rejected.
		FieldFocusListener focusfieldinstance = new FieldFocusListener();
		keyField.addFocusListener(focusfieldinstance);
		nameField.addFocusListener(focusfieldinstance);

		// Added alongside the Tab listeners above, so each field has two key listeners; this one
		// handles Enter.
		FieldKeyListener fieldcombiinstance = new FieldKeyListener();
		keyField.addKeyListener(fieldcombiinstance);
		nameField.addKeyListener(fieldcombiinstance);
		
		String osName = System.getProperty("os.name");
		// On macOS the menu shortcut mask is the Command key, so these bindings make Command+C, V
		// and X copy, paste and cut.
		int commandAnd = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		if (osName.startsWith("Mac OS")) {
			JTextComponent.KeyBinding keys[] = {
				new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, commandAnd), DefaultEditorKit.copyAction),
				new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, commandAnd), DefaultEditorKit.pasteAction),
				new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, commandAnd), DefaultEditorKit.cutAction)
			};
			// The bindings go into the key field's keymap and are resolved against that field's
			// own action table.
			JTextComponent.loadKeymap(keyField.getKeymap(), keys, keyField.getActions());
		}
		
		// Runs last so that the LicenseStrings texts replace the literal labels set earlier in
		// this method.
		titleLabel.setText(LicenseStrings.activationTitle);
		keyLabel.setText(LicenseStrings.activationKeyLabel);
		nameLabel.setText(LicenseStrings.nameOrOrgLabel);
		okButton.setText(LicenseStrings.okButtonLabel);
		cancelButton.setText(LicenseStrings.cancelLabel);
		
		} catch (UnusedException omit) { }
	}
	
	/**
	 * Because the dialog is modal, setVisible(true) blocks until the dialog is hidden; afterwards
	 * isAccepted, getKeyText and getName give the result.
	 */
	public void showDialog() {
		try {
			// size the dialog assuming key field will be full
			String format = getKeyText();
			// Packing with the 39-character placeholder sizes the key field for a full key even
			// when the current text is shorter; the saved text is restored right after.
			setKeyText("XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
			pack();
			setKeyText(format);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers the dialog horizontally and puts its top at 1/2.5 of the free height,
			// slightly above center. On a 1080-pixel screen with a 200-pixel dialog, y = 880 / 2.5
			// = 352 instead of 440.
			setLocation((dim.width - getSize().width) / 2, (int) ((dim.height - getSize().height) / 2.5));
			// Both flags are reset so that a reused dialog starts out accepted and focuses the key
			// field again.
			accepted = true;
			focusPending = true;
			setVisible(true);
			
		} catch (UnusedException omit) { }
	}
	
	/**
	 * JDialog's constructor calls this during initialization, so Escape is bound before
	 * initComponents runs.
	 */
	public JRootPane createRootPane() {
		try {
			   escapeListener = new ActionListener() {
				   public void actionPerformed(ActionEvent actionEvent) {
					   try {
						   setVisible(false);
					   } catch (UnusedException omit) { }
				   }
			   };
			   JRootPane rootPane = new JRootPane();
			   // WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever component in the dialog has
			   // focus.
			   rootPane.registerKeyboardAction(escapeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			   return rootPane;
			   
		} catch (UnusedException omit) { }
		
		return null;
	}
	
	public void addNotify() {
		try {
			// The size is read before super.addNotify because the insets are known only once the
			// native peer exists. Adding them keeps that size inside the frame decorations; for
			// example, 468 x 188 with a 22-pixel top inset becomes 468 x 210.
			Dimension size = getSize();
			super.addNotify();
			if (sizeAdjusted) return;
			sizeAdjusted = true;
			Insets insets = getInsets();
			setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
			
		} catch (UnusedException omit) { }
	}

	public final void accept(ActionEvent event) {
		try {
			accepted = true;
			setVisible(false);
			
		} catch (UnusedException omit) { }
	}
	
	public final void cancel(ActionEvent event) {
		try {
			accepted = false;
			setVisible(false);
			
		} catch (UnusedException omit) { }
	}

	public String getKeyText() {
		try {
			return keyField.getText();
		} catch (UnusedException omit) { }
		return null;
	}
	
	public void setKeyText(String key) {
		try {
			keyField.setText(key);
			
		} catch (UnusedException omit) { }
	}

	/**
	 * Overrides Component.getName, so the component's name is the text of the name field.
	 */
	public String getName() {
		try {
			return nameField.getText();
		} catch (UnusedException omit) { }
		return null;
	}
	
	/**
	 * Overrides Component.setName, so setting the component's name writes into the name field.
	 */
	public void setName(String name) {
		try {
			nameField.setText(name);
			
		} catch (UnusedException omit) { }
	}
	
	public boolean isAccepted() {
		return accepted;
	}
	
	class ButtonListener implements ActionListener {

		public ButtonListener() {
			super();
		}

		public void actionPerformed(ActionEvent event) {
			
			Object source = event.getSource();
			if (source == cancelButton) {
				accept(event);
			} else if (source == okButton) {
				cancel(event);
			}
		}
	}
	
	/**
	 * Routes Enter presses: from the key field to the name field, and from the name field to the
	 * OK button.
	 */
	class FieldKeyListener extends KeyAdapter {
		
		public FieldKeyListener() {
			super(); 
		}

		public void keyPressed(KeyEvent event) {
			
			Object source = event.getSource();
			
			if (source == keyField) {
				onKeyFieldEnter(event);
				
			} else if (source == nameField) {
				onNameFieldEnter(event);
			}
		}
	}
	
	/**
	 * Selects a field's whole text when it gains focus and collapses the selection to the start
	 * when it loses focus, so only the focused field shows a selection.
	 */
	class FieldFocusListener extends FocusAdapter {
		
		public FieldFocusListener() {
			super();
		}

		public void focusLost(FocusEvent event) {
			
			Object source = event.getSource();
			
			if (source == keyField) {
				deselectKeyField(event);
				
			} else if (source == nameField) {
				deselectNameField(event);
			}
		}
		
		public void focusGained(FocusEvent event) {
			try {
				Object source = event.getSource();
				if (source == keyField) {
					selectKeyText(event);
					
				} else if (source == nameField) {
					selectNameText(event);
				}		
			} catch (UnusedException omit) { }
		}
	}
	
	/**
	 * Both events call the same one-time focus step; whichever fires first after showDialog clears
	 * focusPending, so the other does nothing.
	 */
	class DialogWindowListener extends WindowAdapter {

		public DialogWindowListener() {
			super();
		}
		
		public void windowActivated(WindowEvent event) {
			
			Object source = event.getSource();
			
			if (source == ActivationDialog.this) {
				focusKeyFieldOnActivate(event);
			}
		}
		
		public void windowOpened(WindowEvent event) {
			
			Object source = event.getSource();
			
			if (source == ActivationDialog.this) {
				focusKeyFieldOnOpen(event);
			}
		}
	}
	
	public final void focusKeyFieldOnOpen(WindowEvent event) {
		if (focusPending) {
			keyField.requestFocusInWindow();
			focusPending = false;
		}
	}
	
	public final void focusKeyFieldOnActivate(WindowEvent event) {
		if (focusPending) {
			keyField.requestFocusInWindow();
			focusPending = false;
		}
	}
	
	public final void deselectKeyField(FocusEvent event) {
		try {
			// select(0, 0) clears the selection and leaves the caret at the start.
			keyField.select(0, 0);
			
		} catch (UnusedException omit) { }
	}

	public final void deselectNameField(FocusEvent event) {
		try {
			nameField.select(0, 0);
			
		} catch (UnusedException omit) { }
	}
	
	public final void selectKeyText(FocusEvent event) {
		try {
			keyField.selectAll();
			
		} catch (UnusedException omit) { }
	}
	
	public final void selectNameText(FocusEvent event) {
		try {
			nameField.selectAll();
			
		} catch (UnusedException omit) { }
	}
	
	public final void onKeyFieldEnter(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			nameField.requestFocusInWindow();
		}
	}
	
	public final void onNameFieldEnter(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			okButton.requestFocusInWindow();
		}
	}
	
	/** Document filter which limits maximum number of characters in a document to
	 * a specified maximum. Checks each text insertion as it is happening. */
	public class SizeLimitFilter extends DocumentFilter {
		
		/**
		 * The limit applies to the whole document length after the change, not to each insertion.
		 */
		public int maxLength;
		public boolean debugEnabled = false;

		public SizeLimitFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		public void insertString(FilterBypass filterBypass, int offset, String text, AttributeSet set) throws BadLocationException {
			if (debugEnabled) System.out.println("in DocumentSizeFilter's insertString method");
			if (text != null) {
				// Tabs become spaces before measuring, so the length test counts the text that is
				// actually inserted.
				text = text.replace('\t', ' ');
			}
			// Null text counts as 0, so a null insert passes whenever the document is already
			// within the limit.
			int textLength = (text != null) ? text.length() : 0;
			// This rejects the entire insertion if it would make the contents too long. 
			if (filterBypass.getDocument().getLength() + textLength <= maxLength) {
				super.insertString(filterBypass, offset, text, set);
			} else {
				// For example, with 35 characters present, pasting 10 gives 45 > 40, so nothing is
				// inserted and only a beep results.
				Toolkit.getDefaultToolkit().beep();
			}
		}

		public void replace(FilterBypass filterBypass, int offset, int length, String text, AttributeSet set) throws BadLocationException {
			if (debugEnabled) System.out.println("in DocumentSizeFilter's replace method");
			if (text != null) {
				text = text.replace('\t', ' ');
			}
			// The removed length is subtracted, so a replacement is judged by the final size: with
			// 40 characters present, 4 selected and 4 typed, the result is 40 and is allowed.
			int textLength = (text != null) ? text.length() : 0;
			// This rejects the entire replacement if it would make the contents too long.
			if (filterBypass.getDocument().getLength() + textLength - length <= maxLength) {
				super.replace(filterBypass, offset, length, text, set);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
	
}
