/*
 * A modal dialog edits a text note in one of two modes. In batch mode the note goes on the
 * selected budget rows of a sheet. Otherwise it goes on a spreadsheet panel's tag. Each static
 * entry point builds the dialog, shows it (which blocks until it is hidden) and then disposes it.
 * OK runs saveNote, which writes the text and the print flag. Cancel, the window close box and the
 * note shortcut key all run cancelEdit, which asks for confirmation when the text differs from the
 * stored note. The includeInPrint field is seeded from the current data, toggled by the toolbar
 * checkbox and read only when saving.
 */
package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Selections are int[][] arrays whose rows are [firstRow, rowCount]; for example {{3,2},{7,1}}
 * covers rows 3, 4 and 7 of cellData.
 */
public class NoteDialog
extends JDialog {
    /**
     * True for the row-note constructor, false for the panel-tag constructor; saveNote, cancelEdit
     * and the checkbox listener branch on it.
     */
    private boolean batchMode = true;
    private JDialog dialog;
    private boolean initializing = true;
    private BudgetInternalFrame mainFrame;
    private SpreadsheetPanel worksheet;
    private ArrayList cellData;
    private int[][] selection;
    private boolean includeInPrint = true;
    private ButtonBarPanel buttonBar;
    private ShortcutKey keyShortcut;
    private JTextArea noteArea;
    private static LoggerManager.LoggerWrapper logger;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_THREE = 3;
    public static final int OPTION_FOUR = 4;
    public static final int OPTION_FIVE = 5;

    public static void showNoteDialog() {
        Object object;
        if (BudgetAppState.getInstance().getActiveConfig() instanceof BudgetSheetFrame) {
            SpreadsheetPanel wsp = BudgetAppState.getInstance().getFormPane();
            int[][] iSel = CellClipboard.mergeRanges(CellClipboard.buildRanges(wsp));
            if (iSel != null) {
                BudgetSheetFrame budgetSheetFrame = (BudgetSheetFrame)BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
                ArrayList alData = budgetSheetFrame.getRows();
                // The dialog opens only when the first selected row's type passes isUnder100; the
                // other rows are filtered again when saving.
                if (BudgetLine.isUnder100(((BudgetLine)alData.get(iSel[0][0])).getType())) {
                    object = new NoteDialog(BudgetAppState.getInstance().getMainFrame(), BudgetAppState.getInstance().getStatusBar().frameHolder.getBudgetFrame(), wsp, alData, iSel);
                    ((NoteDialog)object).setVisible(true);
                    ((NoteDialog)object).dispose();
                    object = null;
                }
            }
        }
    }

    public static void showNoteFor(SpreadsheetPanel wsp) {
        Object object;
        if (wsp != null) {
            object = new NoteDialog(BudgetAppState.getInstance().getMainFrame(), wsp);
            ((NoteDialog)object).setVisible(true);
            ((NoteDialog)object).dispose();
            object = null;
        }
    }

    private NoteDialog(Frame parent, BudgetInternalFrame bFrame, SpreadsheetPanel ws, ArrayList alData, int[][] iSel) {
        super(parent, true);
        logger.debug("Note(Frame parent, MainInternalFrame bi, EPWorkSheetPanel ws, ArrayList alData, int[][] iSel) is initialized.");
        this.setTitle("Note");
        this.initializing = true;
        this.dialog = this;
        this.mainFrame = bFrame;
        this.worksheet = ws;
        this.cellData = alData;
        this.selection = iSel;
        // This must run before buildLayout, because NoteToolBar reads includeInPrint to set the
        // checkbox's initial state.
        this.includeInPrint = this.hasIncludedNote();
        this.setResizable(false);
        // The value 0 is DO_NOTHING_ON_CLOSE, so the close box goes through windowClosing and
        // cancelEdit, and the dialog can stay open if the user declines to discard.
        this.setDefaultCloseOperation(0);
        this.buildLayout();
        this.pack();
        EPUI.center(this);
        this.initializing = false;
        // The text is prefilled only when the selection is one range of exactly one row; with
        // several rows it starts empty and saving overwrites every eligible row.
        if (iSel.length == 1 && iSel[0][1] == 1) {
            BudgetLine bbl = (BudgetLine)this.cellData.get(iSel[0][0]);
            this.noteArea.setText(bbl.getNote());
            if (bbl.describe() != null && bbl.describe().trim().length() > 0) {
                this.setTitle("Note for " + bbl.describe());
            }
        }
    }

    private NoteDialog(Frame parent, SpreadsheetPanel ws) {
        super(parent, true);
        logger.debug("Note(Frame parent, EPWorkSheetPanel ws) is initialized.");
        this.setTitle("Note");
        this.batchMode = false;
        this.dialog = this;
        this.worksheet = ws;
        // The checkbox state mirrors isNoPrint directly, and saveNote writes it back through
        // setNoPrint unchanged.
        this.includeInPrint = ws.isNoPrint();
        this.setResizable(false);
        this.setDefaultCloseOperation(0);
        this.buildLayout();
        this.pack();
        EPUI.center(this);
        // This has to follow buildLayout, because noteArea is created there by NoteTextPanel.
        this.noteArea.setText(ws.getTag());
    }

    private final void buildLayout() {
        try {
            // The toolbar is built first because its checkbox reads includeInPrint; NotePanel then
            // creates noteArea and the OK/Cancel buttons.
            this.getContentPane().add(new NoteToolBar(), "North");
            this.getContentPane().add(new NotePanel(), "Center");
            // The shortcut is registered on the dialog itself; cancelEdit removes it from both the
            // dialog and the worksheet before hiding.
            this.keyShortcut = new ShortcutKey(this);
            this.addWindowListener(new WindowAdapter(){

                public void windowOpened(WindowEvent e) {
                    try {
                        super.windowOpened(e);
                        NoteDialog.this.noteArea.requestFocus();
                    }
                    catch (NoteFailure ignored) {
                    }
                }

                public void windowClosing(WindowEvent e) {
                    try {
                        super.windowClosing(e);
                        logger.info("Note window is closed.");
                        NoteDialog.this.cancelEdit();
                    }
                    catch (NoteFailure ignored) {
                    }
                }
            });
        }
        catch (NoteFailure ignored) {
        }
    }

    /**
     * The dialog is hidden first, which lets the static caller's setVisible(true) return. In batch
     * mode, whitespace-only text becomes null, which clears the note and forces the included flag
     * back to true. Otherwise each eligible row gets the text and the current includeInPrint
     * value. In panel mode, the tag and flag are written, and the budget is marked modified, only
     * when one of them actually changed.
     */
    private final void saveNote() {
        try {
            this.dialog.setVisible(false);
            if (this.batchMode) {
                String sNote = this.noteArea.getText();
                if (sNote != null && sNote.trim().length() == 0) {
                    sNote = null;
                }
                for (int x = 0; x < this.selection.length; ++x) {
                    for (int y = this.selection[x][0]; y < this.selection[x][0] + this.selection[x][1]; ++y) {
                        BudgetLine bbl = (BudgetLine)this.cellData.get(y);
                        if (!BudgetLine.isUnder100(bbl.getType())) continue;
                        // Each row gets its own new String instance; null passes through as-is.
                        bbl.setNote(sNote == null ? sNote : new String(sNote));
                        if (sNote == null) {
                            bbl.setIncluded(true);
                        } else {
                            bbl.setIncluded(this.includeInPrint);
                        }
                        this.mainFrame.getBudget().setModified(true);
                        // The note checkbox is column 1 on topsheet and account sheets and column
                        // 6 on any other sheet type.
                        int nCheckBoxCol = 1;
                        BudgetSheetFrame activeFrame2 = this.mainFrame.getActiveSheet();
                        if (!(activeFrame2 instanceof TopsheetFrame) && !(activeFrame2 instanceof AccountSheetFrame)) {
                            nCheckBoxCol = 6;
                        }
                        // Flag 32 is set on that cell when the note was cleared and unset when a
                        // note was stored.
                        this.worksheet.setObjectFlag(y, nCheckBoxCol, 32, sNote == null);
                    }
                }
                this.worksheet.repaint();
            } else if (!this.noteArea.getText().equals(this.worksheet.getTag()) || this.worksheet.isNoPrint() != this.includeInPrint) {
                BudgetAppState.getInstance().getStatusBar().getCurrentView().getBudget().setModified(true);
                this.worksheet.setTag(this.noteArea.getText());
                this.worksheet.setNoPrint(this.includeInPrint);
            }
        }
        catch (NoteFailure ignored) {
        }
    }

    /**
     * The text is normalised like in saveNote, so "  " compares as null. For a single eligible row
     * it is compared with that row's note, and for a multi-row selection with null, so any
     * non-empty text prompts. In panel mode it is compared with the tag. A "keep editing" answer
     * returns without hiding; otherwise listeners are removed and the dialog is hidden, and
     * nothing is saved.
     */
    private final void cancelEdit() {
        String sNote = this.noteArea.getText();
        if (sNote != null && sNote.trim().length() == 0) {
            sNote = null;
        }
        if (this.batchMode) {
            // A single row that fails isUnder100 falls through to closing without any prompt.
            if (this.selection.length == 1 && this.selection[0][1] == 1) {
                BudgetLine bbl = (BudgetLine)this.cellData.get(this.selection[0][0]);
                if (BudgetLine.isUnder100(bbl.getType()) && this.confirmDiscard(bbl.getNote(), sNote) == 1) {
                    return;
                }
            } else if (this.confirmDiscard(null, sNote) == 1) {
                return;
            }
        } else if (this.confirmDiscard(this.worksheet.getTag(), sNote) == 1) {
            return;
        }
        BudgetUtil.removeKeyListenerRecursive(this.worksheet, this.keyShortcut);
        BudgetUtil.removeKeyListenerRecursive(this, this.keyShortcut);
        this.dialog.setVisible(false);
    }

    // Returns 1 when the user chooses to keep editing, otherwise -1.
    private final int confirmDiscard(String sOldNote, String sNewNote) {
        // Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE, so a reply of 1
        // is NO. Closing the confirmation box yields -1 and discards the edit.
        int reply = -1;
        // A null new note is compared as "", so old "abc" with new null prompts, while an
        // unchanged note closes silently.
        if (sOldNote != null) {
            if (sNewNote == null) {
                sNewNote = "";
            }
            if (!sOldNote.equals(sNewNote)) {
                reply = JOptionPane.showConfirmDialog(this, "Changes have been made to the Note. Do you really want to cancel?", "Change Reminder", 0, 3);
                if (reply == 1) {
                    return reply;
                }
            }
        } else if (sNewNote != null && sNewNote.length() > 0) {
            reply = JOptionPane.showConfirmDialog(this, "Changes have been made to the Note. Do you really want to cancel?", "Change Reminder", 0, 3);
            if (reply == 1) {
                return reply;
            }
        }
        return -1;
    }

    private final boolean canEdit() {
        return true;
    }

    /**
     * This returns true at the first eligible row whose note is printable, so one such row in the
     * selection is enough to start the checkbox ticked. Any NoteFailure gives false.
     */
    private final boolean hasIncludedNote() {
        try {
            for (int x = 0; x < this.selection.length; ++x) {
                for (int y = this.selection[x][0]; y < this.selection[x][0] + this.selection[x][1]; ++y) {
                    BudgetLine bbl = (BudgetLine)this.cellData.get(y);
                    if (!BudgetLine.isUnder100(bbl.getType()) || !bbl.hasPrintableNote()) continue;
                    return true;
                }
            }
            return false;
        }
        catch (NoteFailure ignored) {
            return false;
        }
    }

    static {
        try {
            // The logger is assigned once when the class loads, before any constructor logs
            // through it.
            logger = LoggerManager.getInstance().getLogger(NoteDialog.class.getName());
        }
        catch (NoteFailure ignored) {
        }
    }

    /**
     * The keystroke is bound to whatever the accelerator table holds for "DATA_NOTE"; both its key
     * code and its modifiers must match.
     */
    private class ShortcutKey
    extends EPCaptureKeyStroke {
        public ShortcutKey(Container container) {
            super(container, AcceleratorManager.getInstance().lookupKeyStroke("DATA_NOTE").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("DATA_NOTE").getModifiers());
        }

        public void captureKeyStroke(KeyEvent e) {
            try {
                // Pressing the shortcut behaves exactly like Cancel, including the discard
                // confirmation.
                NoteDialog.this.cancelEdit();
            }
            catch (NoteFailure ignored) {
            }
        }
    }

    private class NotePanel
    extends JPanel {
        public NotePanel() {
            this.setLayout(new BorderLayout());
            this.add(new NoteTextPanel(), "Center");
            this.add(new ButtonBar(), "South");
        }

        private class ButtonBar
        extends ButtonBarPanel {
            public ButtonBar() {
                // ButtonBarPanel supplies okButton and cancelButton; this subclass only attaches
                // their listeners and publishes itself through the outer buttonBar field.
                NoteDialog.this.buttonBar = this;
                this.okButton.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e) {
                        try {
                            logger.info("OK Action is performed.");
                            NoteDialog.this.saveNote();
                        }
                        catch (ActionFailure ignored) {
                        }
                    }
                });
                this.cancelButton.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e) {
                        try {
                            logger.info("Cancel Action is performed.");
                            NoteDialog.this.cancelEdit();
                        }
                        catch (ActionFailure ignored) {
                        }
                    }
                });
            }
        }

        private class NoteTextPanel
        extends JPanel {
            public NoteTextPanel() {
                // The area is sized at 10 rows by 40 columns, which together with pack() fixes the
                // non-resizable dialog's size.
                NoteDialog.this.noteArea = new JTextArea(10, 40);
                JScrollPane sPane = new JScrollPane(NoteDialog.this.noteArea);
                JScrollBar scrollBar = sPane.createVerticalScrollBar();
                // Each arrow click or wheel step scrolls 15 pixels instead of the default unit
                // increment.
                scrollBar.setUnitIncrement(15);
                sPane.setVerticalScrollBar(scrollBar);
                this.add(sPane);
                // Wrapping at word boundaries keeps long notes inside the 40-column width, so no
                // horizontal scrolling is needed.
                NoteDialog.this.noteArea.setLineWrap(true);
                NoteDialog.this.noteArea.setWrapStyleWord(true);
                NoteDialog.this.noteArea.setFont(new Font("Century Gothic", 0, 14));
            }
        }

    }

    private class NoteToolBar
    extends PrintButtonBar {
        public NoteToolBar() {
            logger.debug("NoteToolBar is initialized.");
            this.setFloatable(false);
            // Clearing only empties the text area; the stored note changes only if OK is pressed
            // afterwards.
            AbstractAction clearNoteAction = new AbstractAction("", new ImageIcon(EPUI.getImage("common/refresh16.png"))){

                public void actionPerformed(ActionEvent e) {
                    try {
                        NoteDialog.this.noteArea.setText("");
                        NoteDialog.this.noteArea.requestFocus();
                    }
                    catch (RefreshFailure ignored) {
                    }
                }
            };
            JButton clearButton = new JButton();
            clearButton.setAction(clearNoteAction);
            clearButton.setToolTipText("Clear Note");
            final JCheckBox includeCheck = new JCheckBox("Include in Print Report");
            includeCheck.setSelected(NoteDialog.this.includeInPrint);
            includeCheck.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e) {
                    // In batch mode includeInPrint takes the checkbox value only when the
                    // selection holds at least one isUnder100 row; otherwise it keeps its previous
                    // value. Either way nothing is written until saveNote.
                    if (NoteDialog.this.batchMode) {
                        for (int x = 0; x < NoteDialog.this.selection.length; ++x) {
                            for (int y = NoteDialog.this.selection[x][0]; y < NoteDialog.this.selection[x][0] + NoteDialog.this.selection[x][1]; ++y) {
                                BudgetLine bbl = (BudgetLine)NoteDialog.this.cellData.get(y);
                                if (!BudgetLine.isUnder100(bbl.getType())) continue;
                                NoteDialog.this.includeInPrint = includeCheck.isSelected();
                            }
                        }
                    } else {
                        NoteDialog.this.includeInPrint = includeCheck.isSelected();
                    }
                }
            });
            this.add(includeCheck);
            this.addSeparator();
            this.add(clearButton);
        }
    }

}
