/*
 * Modal dialog that reads the fonts of the cells selected in the application's form spreadsheet
 * and shows their shared family, style and size in a chooser panel. When OK is pressed, it writes
 * the chosen values back to those cells. The current selection is read again through
 * showSelectedFont each time the window is activated. Enter and Escape are routed to the OK and
 * Cancel buttons. Attributes the chooser leaves unset are kept per cell from each cell's existing
 * font.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Font selection dialog.
 */
public class FontDialog extends JDialog implements WindowListener {
    private ButtonPanel         buttons   = new ButtonPanel();
    private FontChooserPanel    fontPanel = new FontChooserPanel();

    public FontDialog(JFrame owner) {
        // The third argument makes the dialog modal, so showing it blocks input to the owner frame
        // until the dialog is disposed.
        super(owner, "Select Font", true);

        buildUi();
    }

    /**
     * Create the layout of the dialog.
     */
    private final void buildUi() {
        try {
            Container c = this.getContentPane();
            c.setLayout(new BorderLayout());
            c.add(fontPanel, BorderLayout.CENTER);
            c.add(buttons, BorderLayout.SOUTH);

            // doClick fires the button's registered action listeners, so Enter behaves exactly
            // like pressing OK and Escape like pressing Cancel.
            new EPCaptureKeyStroke(this, KeyEvent.VK_ENTER) {
                public void captureKeyStroke(KeyEvent e) {
                    try {
                        FontDialog.getButtonPanel(FontDialog.this).okButton.doClick();
                    } catch (FontDialogException ex) { }
                }
            };
            new EPCaptureKeyStroke(this, KeyEvent.VK_ESCAPE) {
                public void captureKeyStroke(KeyEvent e) {
                    try {
                        FontDialog.getButtonPanel(FontDialog.this).cancelButton.doClick();
                    } catch (FontDialogException ex) { }
                }
            };

            this.setSize(new Dimension(FontSelection.DIALOG_WIDTH, FontSelection.DIALOG_HEIGHT));
            // Registering itself as listener is what makes windowActivated refresh the chooser
            // from the spreadsheet selection whenever the dialog gains focus.
            this.addWindowListener(this);
        } catch (FontDialogException e) {
        }
    }

    public void windowOpened(WindowEvent e) { }
    public void windowClosing(WindowEvent e) { }
    public void windowClosed(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }

    public void windowActivated(WindowEvent e) {
        try {
            BudgetAppState state = BudgetAppState.getInstance();
            state.getStatusBar().restoreRefreshState();
            state.getStatusBar().updateMenusForMode();

            this.showSelectedFont(BudgetAppState.getInstance().getFormPane());
        } catch (FontDialogException ex) { }
    }
    public void windowDeactivated(WindowEvent e) { }

    /**
     * A null family or a value of -1 means the selected cells are mixed, and the chooser then gets
     * null for that attribute. For example, two selected Arial bold cells of sizes 12 and 14 give
     * family Arial, style "BOLD" and no size.
     */
    public void showSelectedFont(SpreadsheetPanel spreadsheet) {
        String fontFamily   = null;
        int fontStyle       = -1;
        int fontSize        = -1;

        CellRange2[] cs = spreadsheet.getSelectedRows();
        if (cs != null && cs.length > 0) {
            // The first cell of the first selected range seeds the three values that every other
            // cell is compared against.
            Font f = spreadsheet.getCellFont(cs[0].getStart().getRow(), cs[0].getStart().getColumn());
            fontFamily = f.getName().trim();
            fontStyle = f.getStyle();
            fontSize = f.getSize();

            // Every cell of every range is visited, from the last range to the first. Once an
            // attribute differs it is cleared, and later matching cells cannot restore it.
            for (int i = cs.length - 1; i > -1; i--) {
                CellRange2 r = cs[i];
                for (int x = r.getStart().getRow(); x <= r.getEnd().getRow(); x++) {
                    for (int y = r.getStart().getColumn(); y <= r.getEnd().getColumn(); y++) {
                        f = spreadsheet.getCellFont(x, y);
                        if (!f.getName().trim().equals(fontFamily))
                            fontFamily = null;
                        if (f.getStyle() != fontStyle)
                            fontStyle = -1;
                        if (f.getSize() != fontSize)
                            fontSize = -1;
                    }
                }
            }
        }

        this.fontPanel.setSelectedFamily(fontFamily);
        if (fontSize == -1)
            this.fontPanel.setSelectedSize(null);
        else
            this.fontPanel.setSelectedSize(String.valueOf(fontSize));

        if (fontStyle == -1)
            this.fontPanel.setSelectedStyle(null);
        else {
            // Style bits map to the chooser's strings: 1 gives "BOLD", 2 gives "ITALIC", 3 gives
            // "BOLD & ITALIC", and 0 falls through to "PLAIN".
            String style = null;
            if ((fontStyle & Font.BOLD) != 0)
                style = "BOLD";
            if ((fontStyle & Font.ITALIC) != 0) {
                if (style == null)
                    style = "ITALIC";
                else
                    style += " & ITALIC";
            }
            if (style == null)
                style = "PLAIN";
            this.fontPanel.setSelectedStyle(style);
        }
    }

    /**
     * Shortcut to allow inner classes to get an instance of the
     * inner ButtonPanel class.
     */
    public static ButtonPanel getButtonPanel(FontDialog dialog) {
        // Static accessors let the anonymous key-stroke handlers and the listener classes reach
        // the panels of a given dialog instance.
        return dialog.buttons;
    }

    /**
     * Shortcut to allow inner classes access to the FontChooserPanel.
     */
    public static FontChooserPanel getFontPanel(FontDialog dialog) {
        return dialog.fontPanel;
    }

    /* button panel */
    class ButtonPanel extends ButtonBarPanel {
        public ButtonPanel() {
            super();
            okButton.addActionListener(new OkListener());
            cancelButton.addActionListener(new CancelListener());
        }
        class CancelListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Cancel discards the chooser state without touching the spreadsheet.
                    FontDialog.this.dispose();
                } catch (FontSelectionException ex) { }
            }
        }
        class OkListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                String name = FontDialog.getFontPanel(FontDialog.this).getFamily();
                String style = FontDialog.getFontPanel(FontDialog.this).getStyle();
                String size = FontDialog.getFontPanel(FontDialog.this).getFontSize();

                // The strings are those showSelectedFont produces and map to the Font style values
                // 0 to 3. The value -1 means no style was chosen, and an unrecognized string also
                // leaves -1.
                int s = -1;
                if (style != null) {
                    if (style.equals("PLAIN"))
                        s = 0;
                    else if (style.equals("BOLD"))
                        s = 1;
                    else if (style.equals("ITALIC"))
                        s = 2;
                    else if (style.equals("BOLD & ITALIC"))
                        s = 3;
                }

                // A null size stays -1; otherwise the string must parse as an integer, or
                // Integer.parseInt throws NumberFormatException before any cell is changed.
                int fontSize = -1;
                if (size != null)
                    fontSize = Integer.parseInt(size);

                if (EPBudgeting.verbose)
                    System.out.println("font: " + name + " style: " + s + " size: " + fontSize);

                // With no family, style or size set, no cell is changed and the dialog just
                // closes.
                if (name != null || style != null || size != null) {
                    Font f = null;
                    // Only when all three are set is the preview panel's font used whole, applied
                    // to each range with a single setFontRange call.
                    if (name != null && style != null && size != null)
                        f = FontDialog.getFontPanel(FontDialog.this).getPreviewPanel().font;

                    SpreadsheetPanel spreadsheet = BudgetAppState.getInstance().getFormPane();
                    CellRange2[] cs = spreadsheet.getSelectedRows();
                    if (cs != null && cs.length > 0) {
                        for (int i = cs.length - 1; i > -1; i--) {
                            CellRange2 r = cs[i];
                            if (f != null)
                                spreadsheet.setFontRange(f, r.getStart().getRow(), r.getStart().getColumn(),
                                                r.getEnd().getRow(), r.getEnd().getColumn());
                            else {
                                // With some attributes unset, each cell gets a new font that takes
                                // the chosen values and keeps its own for the rest. For example,
                                // choosing only size 14 turns a 10pt italic Serif cell into a 14pt
                                // italic Serif cell.
                                for (int x = r.getStart().getRow(); x <= r.getEnd().getRow(); x++) {
                                    for (int y = r.getStart().getColumn(); y <= r.getEnd().getColumn(); y++) {
                                        f = spreadsheet.getCellFont(x, y);
                                        String fName = name;
                                        if (fName == null)
                                            fName = f.getName();
                                        int fStyle = s;
                                        if (fStyle == -1)
                                            fStyle = f.getStyle();
                                        int fSize = fontSize;
                                        if (fSize == -1)
                                            fSize = f.getSize();
                                        spreadsheet.setFontRange(new Font(fName, fStyle, fSize), x, y, x, y);
                                    }
                                }
                                // f doubles as each cell's font in the loop, so it is reset here;
                                // otherwise the next range would see a non-null f and receive the
                                // last cell's font as a whole.
                                f = null;
                            }
                        }
                    }
                }
                FontDialog.this.dispose();
            }
        }
    }
}
