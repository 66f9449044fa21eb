package unnamed;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Formula bar. It holds a cell-address field plus cancel and accept buttons, and an edit field
 * that shares its document with the cell editor.
 */
public class CellEditorPanel extends JPanel {

    public SpreadsheetPanel sheet;
    public JTextField editField;
    public JTextField inputField;
    public JButton cancelButton;
    public JButton acceptButton;
    /**
     * The last address accepted or set; Escape in the input field reverts to it.
     */
    public String committedText = "";
    public DocumentListener documentListener;
    /**
     * Kept so that dispose can give editField back its own document.
     */
    public Document originalDocument;
    /**
     * Creates an instance of a cell editor panel
     *
     * @param editor The underlying implementation of the formula editor
     *               itself.  The editor's document is shared by the "formula
     *               bar" editor.
     * @param sheet The parent spreadsheet
     */
    public CellEditorPanel(FormulaCellEditor editor, SpreadsheetPanel sheet) {

        this.sheet = sheet;

        // Create the other necessary controls
        ImageIcon cancelIcon = this.sheet.getWorkBook().getRemoveIcon();
        ImageIcon acceptIcon = this.sheet.getWorkBook().getCheckIcon();
        cancelButton = new JButton(cancelIcon);
        acceptButton = new JButton(acceptIcon);
        cancelButton.setBorderPainted(false);
        cancelButton.setFocusPainted(false);
        cancelButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setDisabledIcon(null);
        // Both buttons start disabled, which matches input mode.
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    cancelEdit();
                } catch (EditorStateException ex1) {
                }
            }
        });
        acceptButton.setBorderPainted(false);
        acceptButton.setFocusPainted(false);
        acceptButton.setMargin(new Insets(0, 0, 0, 0));
        acceptButton.setDisabledIcon(null);
        acceptButton.setEnabled(false);
        acceptButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    acceptEdit();
                } catch (EditorStateException ex1) {
                }
            }
        });
        // This is the field for the cell's location.  The user can type
        // in an address and press enter to navigate to it
        inputField = new JTextField(8);
        // Enter jumps to the typed cell address when it parses. Escape restores the committed
        // text. VK_ESCAPE equals the ESC character code, so comparing it with the typed character
        // works.
        inputField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                try {
                    if (e.getKeyChar() == '\n') {
                        // Attempt to select the cell
                        CellReference2 ref = DateValue.parseCellRefOnly(inputField.getText());
                        if (ref != null) {
                            committedText = inputField.getText();
                            CellEditorPanel.this.sheet.selectCell(ref.getRow(), ref.getColumn());
                        } else { // Not a cell address; revert the text
                            inputField.setText(committedText);
                        }
                    } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                        // Revert the display to the committed text
                        inputField.setText(committedText);
                    }
                } catch (EditorStateException ex) {
                }
            }
        });
        // Create the field for displaying/editing the raw text
        editField = new JTextField(0xFF);

        // Install the text document for the formula bar.  Save the original,
        // which is the JTextField's default
        originalDocument = editField.getDocument();
        // From here on, editField and the cell editor edit one shared document, so text typed in
        // either shows in both.
        editField.setDocument(editor.getEditorDocument());

        // Focusing the formula bar starts editing the selected cell, so typing goes into that
        // cell's editor. Losing focus commits the edit, unless focus goes to the cancel button.
        editField.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent arg0) {
                try {
                    CellEditorPanel.this.sheet.getTable().editCellAt(CellEditorPanel.this.sheet.getSelection().getRow(),
                            CellEditorPanel.this.sheet.getSelection().getColumn());
                } catch (EditorStateException ex) {
                }
            }

            @Override
            public void focusLost(FocusEvent arg0) {
                try {
                    if (arg0.getOppositeComponent() != cancelButton) {
                        acceptEdit();
                    }
                } catch (EditorStateException ex) {
                }
            }
        });
        // Install a key listener to cancel or accept the input
        editField.addKeyListener(new KeyAdapter() {

            // Handle newlines (Enter keys) and escapes
            @Override
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    acceptEdit();
                    // Propagate the action to the table
                    int row = CellEditorPanel.this.sheet.getWorkBook().isEnterMovesRight() ? 1 : 0;
                    // The first argument is 1 when isEnterMovesRight is set and 0 otherwise, and the
                    // event's source is the table.
                    CellEditorPanel.this.sheet.getTable().handleActionEvent(row,
                            new ActionEvent(CellEditorPanel.this.sheet.getTable(), e.getID(),
                            e.paramString(), e.getModifiers()), false);
                } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    cancelEdit();
                }
            }
        });
        // Install a document listener that switches the panel between input
        // and edit modes as the text changes
        documentListener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent arg0) {
                try {
                    showTextInput();
                } catch (EditorStateException ex) {
                }
            }

            // Inserting or removing text enters edit mode, while attribute-only changes return to
            // input mode.
            @Override
            public void insertUpdate(DocumentEvent arg0) {
                try {
                    showEditButtons();
                } catch (EditorStateException ex) {
                }
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                try {
                    showEditButtons();
                } catch (EditorStateException ex) {
                }
            }
        };
        // The listener is attached to the shared document, which is the document that dispose
        // detaches it from.
        editField.getDocument().addDocumentListener(documentListener);
        // Interconnect the components
        add(inputField);
        add(cancelButton);
        add(acceptButton);
        add(editField);
    }

    /**
     * Commits any changes in the grid editor and returns to displaying the
     * editor in input mode
     */
    public final void acceptEdit() {
        // Force the editable cell to commit its changes
        if (sheet.getTable().getCellEditor() != null) {
            // With no cell being edited, only the panel's mode is reset.
            sheet.getTable().getCellEditor().stopCellEditing();
        }
        // Return to text input mode
        showTextInput();
    }

    /**
     * Throws away any changes in the grid editor and returns to displaying the
     * editor in input mode
     */
    public final void cancelEdit() {
        // Force the editable cell to cancel any changes
        if (sheet.getTable().getCellEditor() != null) {
            sheet.getTable().getCellEditor().cancelCellEditing();
        }
        // Now return to text input mode
        showTextInput();
    }

    /**
     * Displays the panel in a mode suitable for text input
     */
    public final void showTextInput() {
        try {
            inputField.setEnabled(true);
            cancelButton.setEnabled(false);
            acceptButton.setEnabled(false);
        } catch (EditorStateException ex) {
        }
    }

    /**
     * Displays the panel in a mode suitable for cell editing; e.g., accept
     * and cancel buttons are enabled and the text input field is disabled
     */
    public final void showEditButtons() {
        // A user is editing a cell
        try {
            inputField.setEnabled(false);
            cancelButton.setEnabled(true);
            acceptButton.setEnabled(true);
        } catch (EditorStateException ex) {
        }
    }

    /**
     * Obtains the document used by this panel for display and editing of
     * raw content
     *
     * @return The text document
     */
    public final Document getEditorDocument() {
        // Obtain the document for the editor's text field
        try {
            return editField.getDocument();
        } catch (EditorStateException ex) {
        }
        return null;
    }

    /**
     * Places text into the input field, which holds the cell location
     *
     * @param message The text
     */
    public final void setInputText(String message) {
        // Update the text within the input field
        try {
            inputField.setText(message);
            // Also becomes the value that Escape reverts to.
            committedText = message;
        } catch (EditorStateException ex) {
        }
    }

    /**
     * Places text into the document currently in use
     *
     * @param message The text
     */
    public final void setDocumentText(String message) {
        try {
            // Update the text within the document
            Document document = getEditorDocument();
            // Removing and inserting fire document events that switch to edit mode, so
            // showTextInput must run after both steps to end in input mode.
            document.remove(0, document.getLength());
            document.insertString(0, message, null);
            showTextInput();
        } catch (BadLocationException ex) {
        }
    }

    /**
     * Unbinds listeners and releases all resources in use by this instance
     */
    public final void dispose() {
        // Remove the listeners
        EventListener[] listeners = cancelButton.getListeners(ActionListener.class);
        // Removes every listener of each type on these components, including any added elsewhere.
        for (int i = 0; i < listeners.length; i++) {
            cancelButton.removeActionListener((ActionListener) listeners[i]);
        }
        listeners = acceptButton.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            acceptButton.removeActionListener((ActionListener) listeners[i]);
        }
        listeners = inputField.getListeners(KeyListener.class);
        for (int i = 0; i < listeners.length; i++) {
            inputField.removeKeyListener((KeyListener) listeners[i]);
        }
        listeners = editField.getListeners(KeyListener.class);
        for (int i = 0; i < listeners.length; i++) {
            editField.removeKeyListener((KeyListener) listeners[i]);
        }
        listeners = editField.getListeners(FocusListener.class);
        for (int i = 0; i < listeners.length; i++) {
            editField.removeFocusListener((FocusListener) listeners[i]);
        }
        // The listener must come off the shared document before the original is restored, or it
        // would stay attached to the shared one.
        editField.getDocument().removeDocumentListener(documentListener);
        documentListener = null;
        // Put the original document back for the formula editor
        editField.setDocument(originalDocument);
        originalDocument = null;
        // Release references to all referenced structures
        sheet = null;
        // After dispose the fields are null, and any later call on this panel throws
        // NullPointerException.
        editField = null;
        inputField = null;
        cancelButton = null;
        acceptButton = null;
        committedText = null;
        documentListener = null;
    }
}
