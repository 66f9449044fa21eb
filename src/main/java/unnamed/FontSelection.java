package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

 /**
  * Factory for three font choosers: an internal frame, a modal dialog owned by another dialog, and
  * a modal dialog owned by a frame. Each create method keeps the new instance in a field and
  * returns it, or returns null on RenderException4.
  */
 public class FontSelection {
   private FontInternalFrame   internalFrame;
   private ModalFontDialog     dialog;
   private FontDialog          dialogFrame;

    public static final int DIALOG_WIDTH = 350;
    public static final int DIALOG_HEIGHT = 175;

    static {
        // Static blocks and field initializers run in textual order, so this assignment works
        // despite the later declaration. Giving log an initializer below would overwrite the
        // logger.
        try {
            log = LoggerManager.getInstance().getLogger(FontSelection.class.getName());
        } catch (RenderException4 ex) { }
    }

    private static LoggerManager.LoggerWrapper log;

    public FontSelection() {
        log.debug("FontSelection is initialized.");
    }

    public FontInternalFrame createInternalFrame() {
        try {
            internalFrame = new FontInternalFrame();
            return internalFrame;
        } catch (RenderException4 ex) { return null; }
    }

    public ModalFontDialog createDialog(Object o, BudgetSettings b) {
        try {
            dialog = new ModalFontDialog(o, b);
            return dialog;
        } catch (RenderException4 ex) { return null; }
    }

    public FontDialog createFontDialog(JFrame owner) {
        try {
            dialogFrame = new FontDialog(owner);
            return dialogFrame;
        } catch (RenderException4 ex) { return null; }
    }

    // the inner class that implements the JInternalFrame that is the entire
    // font selection panel.
    class FontInternalFrame extends JInternalFrame implements InternalFrameListener {
        /**
         * Initial position of the frame within its parent container.
         */
        public static final int LOCATION_X = 125;
        public static final int LOCATION_Y = 1;

        private Rectangle savedBounds = null;

        /*
         * The following members are used when this internal frame is opened
         * from a menu item. The frame is made modal by "disabling" the
         * given menu item.
         */
        private JMenuItem menuItem = null;
        /**
         * Set only by the menu constructor. When false, menuItem is null and is never touched.
         */
        private boolean openedFromMenu;

        // button panel for the internal frame
        private InternalFrameButtonPanel buttons = new InternalFrameButtonPanel();

        // the panel used for selecting font characteristics.
        private FontChooserPanel fontPanel = new FontChooserPanel();

        public FontInternalFrame() {
            // if this contructor is called, then the internal frame was not opened
            // from a menu item. Set this flag so the system doesn't try to
            // reactivate the menu item when the frame is closed.
            super("Select Font", false, true, false, false);
            openedFromMenu = false;             // init the flag
            buildUi();
        }

        /**
         * When this constructor is called, the JMenuItem specified is presumed
         * to be the widget used to invoke the action that resulted in opening
         * this internal frame. Store a reference to that menu item so it may
         * be enabled and disabled as the internal frame is opened and closed.
         */
        public FontInternalFrame(JMenuItem menuItem) {
            // Arguments are resizable, closable, maximizable, iconifiable. The menu version can be
            // resized and iconified. The other one can only be closed.
            super("Select Font", true, true, false, true);
            openedFromMenu = true;              // set the flag
            this.menuItem = menuItem;
            buildUi();
        }

        /**
         * Build the widget layout for this internal frame.
         */
        private final void buildUi() {
            try {
                Container c = this.getContentPane();
                c.setLayout(new BorderLayout());
                c.add(fontPanel, BorderLayout.CENTER);
                c.add(buttons, BorderLayout.SOUTH);

                // capture enter key events and trigger the action of the OK
                // button as the action of those key events.
                new EPCaptureKeyStroke(this, KeyEvent.VK_ENTER) {
                    public void captureKeyStroke(KeyEvent e) {
                        try {
                            FontInternalFrame.getButtonPanel(FontInternalFrame.this).okButton.doClick();
                        } catch (InternalFrameException ex) { }
                    }
                };
                new EPCaptureKeyStroke(this, KeyEvent.VK_ESCAPE) {
                    public void captureKeyStroke(KeyEvent e) {
                        try {
                            FontInternalFrame.getButtonPanel(FontInternalFrame.this).cancelButton.doClick();
                        } catch (InternalFrameException ex) { }
                    }
                };

                // Shares the dialog size constants with ModalFontDialog.
                this.setSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
                this.setLocation(LOCATION_X, LOCATION_Y);
                this.addInternalFrameListener(this);
            } catch (RenderException4 ex) { }
        }

        // implement all the InternalFrameListener methods.
        public void internalFrameClosing(InternalFrameEvent e) { }

        /**
         * When this is closed, the menu item should be
         * enabled again.
         */
        public void internalFrameClosed(InternalFrameEvent e) {
            // Paired with internalFrameOpened: the menu item is disabled while the frame is open,
            // so it cannot open a second copy.
            if (openedFromMenu)
                menuItem.setEnabled(true);
        }

        public void internalFrameOpened(InternalFrameEvent e) {
            // Bounds as first shown, returned by getSavedBounds until setSavedBounds replaces
            // them.
            savedBounds = this.getBounds();
            if (openedFromMenu)
                menuItem.setEnabled(false);
        }

        public void internalFrameIconified(InternalFrameEvent e) { }
        public void internalFrameDeiconified(InternalFrameEvent e) { }

        public void internalFrameActivated(InternalFrameEvent e) {
            try {
                BudgetAppState state = BudgetAppState.getInstance();
                state.setActiveApp(8);
                state.getStatusBar().restoreRefreshState();
                state.getStatusBar().updateMenusForMode();

                // Reloaded on each activation so the combos follow the cells selected at that
                // moment.
                this.showSelectedFont(BudgetAppState.getInstance().getFormPane());
            } catch (RenderException4 ex) { }
        }

        public void showSelectedFont(SpreadsheetPanel spreadsheet) {
            try {
                String fontFamily   = null;
                int fontStyle       = -1;
                int fontSize        = -1;

                // got to see if there are any spreadsheet cells selected -- those
                // determine what to show in the font panel components.
                CellRange2[] cs = spreadsheet.getSelectedRows();
                if (cs != null && cs.length > 0) {
                    Font f = spreadsheet.getCellFont(cs[0].getStart().getRow(), cs[0].getStart().getColumn());
                    fontFamily = f.getName().trim();
                    fontStyle = f.getStyle();
                    fontSize = f.getSize();

                    // now check every selected cell; any font attribute that
                    // differs between cells is cleared.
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
                    // Bit mask to label: 0 gives "PLAIN", 1 "BOLD", 2 "ITALIC", 3 "BOLD & ITALIC".
                    // These labels must match the style items and OkListener below.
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
            } catch (RenderException4 ex) { }
        }

        public void internalFrameDeactivated(InternalFrameEvent e) { }


        /**
         * Get the previous bounds of the font selection window. This might
         * be useful if a class needed to restore the bounds after they
         * had been reset elsewhere.
         */
        public Rectangle getSavedBounds() { return this.savedBounds; }

        /**
         * Set the previous bounds of this window.
         */
        public void setSavedBounds(Rectangle x) {
            try {
                this.savedBounds = x;
            } catch (RenderException4 ex) { }
        }

        /**
         * These methods allows inner class to get references to the button panel
         * and FontChooserPanel members.
         */
        public static InternalFrameButtonPanel getButtonPanel(FontInternalFrame frame) {
            return frame.buttons;
        }

        public static FontChooserPanel getFontPanel(FontInternalFrame frame) {
            return frame.fontPanel;
        }

        /**
         * Button panel for the font selection internal frame.
         */
        class InternalFrameButtonPanel extends ButtonBarPanel {
            public InternalFrameButtonPanel() {
                super();

                okButton.addActionListener(new OkListener());
                cancelButton.addActionListener(new CancelListener());
            }

            class OkListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                    String name = FontInternalFrame.getFontPanel(FontInternalFrame.this).getFamily();
                    String style = FontInternalFrame.getFontPanel(FontInternalFrame.this).getStyle();
                    String size = FontInternalFrame.getFontPanel(FontInternalFrame.this).getFontSize();

                    // Label to Font style constant. An unknown label leaves -1, which keeps each
                    // cell's own style.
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

                    int fontSize = -1;
                    if (size != null)
                        fontSize = Integer.parseInt(size);

                    if (EPBudgeting.verbose)
                        System.out.println("font: " + name + " style: " + s + " size: " + fontSize);

                    // All three combos empty means nothing is applied.
                    if (name != null || style != null || size != null) {
                        Font f = null;
                        // A full choice uses the preview font for each whole range. A partial one
                        // rebuilds each cell and fills empty attributes from that cell's current
                        // font.
                        if (name != null && style != null && size != null)
                            f = FontInternalFrame.getFontPanel(FontInternalFrame.this).getPreviewPanel().font;

                        SpreadsheetPanel spreadsheet = BudgetAppState.getInstance().getFormPane();
                        CellRange2[] cs = spreadsheet.getSelectedRows();
                        if (cs != null && cs.length > 0) {
                            for (int i = cs.length - 1; i > -1; i--) {
                                CellRange2 r = cs[i];

                                if (f != null)
                                    spreadsheet.setFontRange(f, r.getStart().getRow(), r.getStart().getColumn(),
                                                    r.getEnd().getRow(), r.getEnd().getColumn());
                                else {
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
                                    f = null;
                                }
                            }
                        }
                    }
                    // Closes through the frame's default close action rather than a bare dispose,
                    // so the internal frame listeners run and internalFrameClosed can re-enable
                    // the menu item.
                    FontInternalFrame.this.doDefaultCloseAction();
                }
            }
            class CancelListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Cancel takes the same close path as OK, so the menu item is restored
                        // either way.
                        FontInternalFrame.this.doDefaultCloseAction();
                    } catch (FrameCloseException ex) { }
                }
            }
        }
    }

    // the inner class the implements the dialog window that is the entire
    // font selection panel widget
    class ModalFontDialog extends JDialog {
        private FontChooserPanel fontPanel;
        private DialogButtonPanel buttons;
        private BudgetLookup owner;
        private BudgetSettings listener;

        public ModalFontDialog(Object o, BudgetSettings b) {
            // o must be a JDialog; it becomes the modal owner. It is kept as owner only when it is
            // also a BudgetLookup. Otherwise owner stays null and OK applies nothing.
            super((JDialog)o, "Select Font", true);
            // Closing from the title bar disposes the dialog, the same as Cancel.
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            if (o instanceof BudgetLookup) owner = (BudgetLookup)o;
            listener = b;
            fontPanel = new FontChooserPanel();
            buttons = new DialogButtonPanel();

            buildUi();
            // Fixed at DIALOG_WIDTH x DIALOG_HEIGHT.
            this.setResizable(false);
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

                new EPCaptureKeyStroke(this, KeyEvent.VK_ENTER) {
                    public void captureKeyStroke(KeyEvent e) {
                        try {
                            DialogButtonPanel buttons = ModalFontDialog.getButtons(ModalFontDialog.this);
                            buttons.okButton.doClick();
                        } catch (ModalDialogException ex) { }
                    }
                };
                new EPCaptureKeyStroke(this, KeyEvent.VK_ESCAPE) {
                    public void captureKeyStroke(KeyEvent e) {
                        try {
                            DialogButtonPanel buttons = ModalFontDialog.getButtons(ModalFontDialog.this);
                            buttons.cancelButton.doClick();
                        } catch (ModalDialogException ex) { }
                    }
                };

                this.setSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
            } catch (RenderException4 ex) { }
        }

        public static FontChooserPanel getFontPanel(ModalFontDialog dialog) {
            return dialog.fontPanel;
        }

        public static BudgetSettings getListener(ModalFontDialog dialog) {
            return dialog.listener;
        }

        public static BudgetLookup getOwner(ModalFontDialog dialog) {
            return dialog.owner;
        }

        public static DialogButtonPanel getButtons(ModalFontDialog dialog) {
            return dialog.buttons;
        }

        /**
         * Button panel for the font selection dialog.
         */
        class DialogButtonPanel extends ButtonBarPanel {
            public DialogButtonPanel() {
                super();

                okButton.addActionListener(new OkListener());
                cancelButton.addActionListener(new CancelListener());
            }

            /**
             * Dismiss (dispose) this dialog.
             */
            private final void dismiss() {
                try {
                    ModalFontDialog.this.dispose();     //dispose of the font selection dialog
                } catch (ModalDialogException ex) { }
            }

            /**
             * Allow inner classes access to the outer dismiss method.
             */
            public static void dismissOwner(DialogButtonPanel panel) {
                panel.dismiss();
            }

            /*
             * Inner classes that handle the button pressed events.
             */
            class OkListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                    // The preview font is applied only when it differs from the listener's font
                    // and a BudgetLookup owner exists. The owner is updated first, then a
                    // BUDGETFONT event is fired. The dialog is dismissed in every case.
                    Font font = ModalFontDialog.getFontPanel(ModalFontDialog.this).getPreviewPanel().font;
                    if (fontsDiffer(ModalFontDialog.getListener(ModalFontDialog.this).getFont(), font)) {
                        if (ModalFontDialog.getOwner(ModalFontDialog.this) != null) {
                            ModalFontDialog.getOwner(ModalFontDialog.this).setBudgetFont(font);

                            EPBudgeting.getEventBus().fire(FontListener.class, 1,
                                new FontEvent("BUDGETFONT", font));
                        }
                    }
                    DialogButtonPanel.dismissOwner(DialogButtonPanel.this);
                }

                /**
                 * This method checks if two font value objects are different.
                 * This is not generalized and designed for internal use only.
                 *
                 * @param   a   One of the Font objects to check.
                 * @param   b   The other Font object.
                 *
                 * @return  Flag indicating whether the values of the two Fonts
                 *          are different or not.
                 */
                private final boolean fontsDiffer(Font a, Font b) {
                    // Compares name, then style, then size. Two null fonts count as equal.
                    try {
                        boolean differ = false;

                        if (a != null || b != null) {
                            if (!a.getName().equals(b.getName()))
                                differ = true;
                            else if (a.getStyle() != b.getStyle())
                                differ = true;
                            else if (a.getSize() != b.getSize())
                                differ = true;
                        }
                        return differ;
                    } catch (ButtonPanelException ex) { return false; }
                }
           }

            class CancelListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                    try {
                        DialogButtonPanel.dismissOwner(DialogButtonPanel.this);
                    } catch (ButtonPanelException ex) { }
                }
            }
        }
    }
}
