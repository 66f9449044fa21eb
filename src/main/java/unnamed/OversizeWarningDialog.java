/*
 * Shows a fixed-size dialog warning that a report is too large for the page, and offers four
 * actions: shrink the font to 6, switch the page orientation to 0, preview as-is, or close and
 * undo. Each constructor hands its owner, title and modality to JDialog and then builds the
 * layout. The layout stores the PrintOptions first, because the Font and Landscape buttons read it
 * to decide whether they start enabled. The Font and Landscape handlers change settings, set
 * showLegend or showSignature as a marker, and regenerate the report in the background. The Close
 * handler reads those markers to put the font and orientation back.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

public class OversizeWarningDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private JLabel headingLabel;
    private JLabel continueLabel;
    private JLabel fontHintLabel;
    private JLabel landscapeHintLabel;
    private JLabel previewHintLabel;
    private JLabel closeHintLabel;
    private JButton fontButton;
    private JButton landscapeButton;
    private JButton previewButton;
    private JButton closeButton;

    /**
     * Options passed to the constructor. The Font and Landscape buttons read them in their enable
     * checks, and the Font, Landscape and Preview handlers read them through getSettings. The
     * Close handler works on the print setup from BudgetAppState instead.
     */
    private PrintOptions settings;

    /**
     * Every overload passes its owner, title, modality or graphics configuration to the matching
     * JDialog constructor and then calls layoutComponents; this one has no owner.
     */
    public OversizeWarningDialog(PrintOptions settings) { layoutComponents(settings); }
    public OversizeWarningDialog(Frame owner, PrintOptions settings) { super(owner); layoutComponents(settings); }
    public OversizeWarningDialog(Frame owner, boolean modal, PrintOptions settings) { super(owner, modal); layoutComponents(settings); }
    public OversizeWarningDialog(Frame owner, String title, PrintOptions settings) { super(owner, title); layoutComponents(settings); }
    public OversizeWarningDialog(Frame owner, String title, boolean modal, PrintOptions settings) { super(owner, title, modal); layoutComponents(settings); }
    public OversizeWarningDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc, PrintOptions settings) { super(owner, title, modal, gc); layoutComponents(settings); }
    public OversizeWarningDialog(Dialog owner, PrintOptions settings) { super(owner); layoutComponents(settings); }
    public OversizeWarningDialog(Dialog owner, boolean modal, PrintOptions settings) { super(owner, modal); layoutComponents(settings); }
    public OversizeWarningDialog(Dialog owner, String title, PrintOptions settings) { super(owner, title); layoutComponents(settings); }
    public OversizeWarningDialog(Dialog owner, String title, boolean modal, PrintOptions settings) { super(owner, title, modal); layoutComponents(settings); }
    public OversizeWarningDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc, PrintOptions settings) { super(owner, title, modal, gc); layoutComponents(settings); }
        
    private void layoutComponents(PrintOptions settings) {
        try {
            // Must come before any getter below runs, because getFontButton and getLandscapeButton
            // call methods on settings while building their buttons.
            this.settings = settings;
            setLayout(new GroupLayout());
            // Components sit at fixed positions: the labels share x 14 and step down from y 12 to
            // 112, and the four buttons share one row at y 144 with x 24, 125, 265 and 390.
            add(getHeadingLabel(), new Constraints(new Leading(14, 470, 10, 10), new Leading(12, 10, 10)));
            add(getContinueLabel(), new Constraints(new Leading(14, 12, 12), new Leading(26, 10, 10)));
            add(getFontHintLabel(), new Constraints(new Leading(14, 470, 10, 10), new Leading(52, 12, 12)));
            add(getLandscapeHintLabel(), new Constraints(new Leading(14, 12, 12), new Leading(72, 12, 12)));
            add(getPreviewHintLabel(), new Constraints(new Leading(14, 12, 12), new Leading(92, 12, 12)));
            add(getCloseHintLabel(), new Constraints(new Leading(14, 12, 12), new Leading(112, 12, 12)));
            add(getFontButton(), new Constraints(new Leading(24, 10, 10), new Leading(144, 12, 12)));
            add(getLandscapeButton(), new Constraints(new Leading(125, 10, 10), new Leading(144, 12, 12)));
            add(getPreviewButton(), new Constraints(new Leading(265, 10, 10), new Leading(144, 12, 12)));
            add(getCloseButton(), new Constraints(new Leading(390, 10, 10), new Leading(144, 12, 12)));
        
            // If any call above throws SettingsException, the later add calls and this setSize are
            // skipped, and the dialog keeps only what was added so far.
            setSize(490, 220);
        } catch (SettingsException e) {
        }
    }

    /**
     * Like each getter below, builds its component on the first call and returns the same instance
     * afterwards; layoutComponents calls each one once.
     */
    private final JLabel getHeadingLabel() {
        if (headingLabel == null) {
            headingLabel = new JLabel();
            // The sentence continues in continueLabel on the next row, since a plain-text JLabel
            // shows its text on a single line.
            headingLabel.setText("Your report is too large to print in Portrait, and may require adjustments to");
        }
        return headingLabel;
    }

    private final JLabel getContinueLabel() {
        if (continueLabel == null) {
            continueLabel = new JLabel();
            continueLabel.setText("your settings to fit the page.");
        }
        return continueLabel;
    }

    private final JLabel getFontHintLabel() {
        if (fontHintLabel == null) {
            fontHintLabel = new JLabel();
            fontHintLabel.setText("* To automatically reduce the font size to 6 and regenerate the preview, click 'Font'.");
        }
        return fontHintLabel;
    }

    private final JLabel getLandscapeHintLabel() {
        if (landscapeHintLabel == null) {
            landscapeHintLabel = new JLabel();
            landscapeHintLabel.setText("* To switch to landscape orientation, click 'Landscape'.");
        }
        return landscapeHintLabel;
    }

    private final JLabel getPreviewHintLabel() {
        if (previewHintLabel == null) {
            previewHintLabel = new JLabel();
            previewHintLabel.setText("* To preview the report as-is, click 'Preview'.");
        }
        return previewHintLabel;
    }

    private final JLabel getCloseHintLabel() {
        if (closeHintLabel == null) {
            closeHintLabel = new JLabel();
            closeHintLabel.setText("* To cancel the preview and return to the Print Settings screen, click 'Close'");
        }
        return closeHintLabel;
    }

    private final JButton getFontButton() {
        if (fontButton == null) {
            fontButton = new JButton();
            fontButton.setText("Font");
            // Disabled once Font has been applied (showLegend set) or when the size is already 6.
            // For example, size 10 with showLegend false leaves it enabled.
            fontButton.setEnabled(!((settings.getShowLegend()) || (settings.getFontSize() == 6)));
            fontButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Close window
                        dispose();
                        
                        // Change font size, remembering the original font
                        getSettings(OversizeWarningDialog.this).setChanged(false);
                        // The Landscape and Close handlers run the same two resets.
                        getSettings(OversizeWarningDialog.this).resetHiddenColumns();
                        Font header = BudgetAppState.getInstance().getHeaderFont();
                        // The current header font is stored in settings before it is replaced, so
                        // Close can restore it; swapping this with the setHeaderFont call below
                        // would store the 6-point font instead.
                        getSettings(OversizeWarningDialog.this).setFont(header);
                        // Keeps the header's name and style and changes only the size. A 10-point
                        // bold header becomes 6-point bold, and Close later sets the size back to
                        // 10 from the stored font.
                        Font smallFont = new Font(header.getName(), header.getStyle(), 6);
                        BudgetAppState.getInstance().setHeaderFont(smallFont);
                        getSettings(OversizeWarningDialog.this).setFontSize(6);
                        // showLegend marks that this dialog changed the font; it disables this
                        // button when the dialog is built again and makes Close undo the change.
                        getSettings(OversizeWarningDialog.this).setShowLegend(true);
                        
                        // Regenerate report
                        ReportGenerator.getInstance().generateInBackground(OversizeWarningDialog.this, 0);
                    } catch (SettingsException ex) {
                    }
                }
            });
        }
        return fontButton;
    }

    private final JButton getLandscapeButton() {
        if (landscapeButton == null) {
            landscapeButton = new JButton();
            landscapeButton.setText("Landscape");
            // Disabled once Landscape has been applied, or when the page format is already
            // landscape (0), the state this button would produce.
            landscapeButton.setEnabled(!((settings.getShowSignature()) || (BudgetAppState.getInstance().getStatusBar().sheetSection.getSheet().getPageFormat().getOrientation() == 0)));
                                                                                
            landscapeButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Close window
                        dispose();
                        
                        // Change orientation to landscape
                        getSettings(OversizeWarningDialog.this).setChanged(false);
                        getSettings(OversizeWarningDialog.this).resetHiddenColumns();
                        // Orientation 0 is written both to the sheet's page format and to the
                        // sheet view's report page settings so the two agree; Close sets both back
                        // to 1.
                        BudgetAppState.getInstance().getStatusBar().sheetSection.getSheet()
                            .getPageFormat().setOrientation(0);
                        BudgetAppState.getInstance().getStatusBar().getSheetView()
                            .getReport().getPageSettings().setOrientation(0);
                        // showSignature marks that Landscape was applied; it disables this button
                        // when the dialog is built again and tells Close to restore orientation 1.
                        getSettings(OversizeWarningDialog.this).setShowSignature(true);

                        // Regenerate report
                        ReportGenerator.getInstance().generateInBackground(OversizeWarningDialog.this, 0);
                    } catch (SettingsException ex) {
                    }
                }
            });
        }
        return landscapeButton;
    }

    private final JButton getPreviewButton() {
        if (previewButton == null) {
            previewButton = new JButton();
            previewButton.setText("Preview");
            previewButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Close window
                        dispose();
                        
                        // Preview the report as-is
                        getSettings(OversizeWarningDialog.this).setChanged(true);
                        // Report type 2 is set before generateInBackground so that run uses it;
                        // the other handlers leave the type untouched.
                        ReportGenerator.getInstance().setReportType(2);
                        ReportGenerator.getInstance().generateInBackground(OversizeWarningDialog.this, 0);
                    } catch (SettingsException ex) {
                    }
                }
            });
        }
        return previewButton;
    }

    private final JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton();
            closeButton.setText("Close");
            closeButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    // Undo any font or orientation change made from this dialog
                    PrintOptions settings = BudgetAppState.getInstance().getPrintSetup();
                    // This local settings shadows the field and is the print setup held by
                    // BudgetAppState, not the object passed to the constructor.
                    settings.setChanged(false);
                    settings.resetHiddenColumns();
                    // Undoes the Font action only when its marker is set. The size is taken from
                    // the font remembered by the Font handler, and the header font goes back to
                    // it. If neither marker is set, only the two resets above run before the
                    // dialog closes.
                    if (settings.getShowLegend()) {
                        settings.setFontSize(settings.getFont().getSize());
                        BudgetAppState.getInstance().setHeaderFont(settings.getFont());
                        BudgetAppState.getInstance().getPrintSetup().setShowLegend(false);
                    }
                    // Undoes Landscape by writing orientation 1 to the same two places the
                    // Landscape handler set to 0, then clears the marker. Unlike the other
                    // handlers, dispose runs only after the restore.
                    if (settings.getShowSignature()) {
                        BudgetAppState.getInstance().getStatusBar().sheetSection.getSheet()
                            .getPageFormat().setOrientation(1);
                        BudgetAppState.getInstance().getStatusBar().getSheetView()
                            .getReport().getPageSettings().setOrientation(1);
                        BudgetAppState.getInstance().getPrintSetup().setShowSignature(false);
                    }

                    // Close window
                    dispose();
                }
            });
        }
        return closeButton;
    }

    /**
     * Lets the anonymous listeners reach the settings field through OversizeWarningDialog.this;
     * returns the PrintOptions given to the constructor.
     */
    public static PrintOptions getSettings(OversizeWarningDialog dialog) {
        return dialog.settings;
    }
}
