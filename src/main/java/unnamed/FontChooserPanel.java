/*
 * Builds a panel with three labelled drop-downs, for font family, size and style, above a
 * FontPreview that shows the combined font. Each drop-down starts from a value stored in
 * EPProperties, or from a fixed default when that value is missing or empty. The panel listens to
 * its own drop-downs and passes the preview a new family, style and size only when all three have
 * a selection. The setters and getters let a host window load the controls from existing cell
 * fonts and read back what the user chose, with null standing for a cleared control.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Font chooser panel.
 */
public class FontChooserPanel extends JPanel implements ItemListener {
    private TextLabel   fontsLabel;
    private TextLabel   sizesLabel;
    private TextLabel   stylesLabel;
    private JComboBox   fontCombo;
    private JComboBox   sizeCombo;
    private JComboBox   styleCombo;
    /**
     * Refreshed from the drop-downs on each selection event; selectedFamily is also seeded in the
     * constructor.
     */
    private String      selectedFamily;
    private String      selectedStyle;
    private String      selectedSize;
    private FontPreview previewPanel = null;

    public FontChooserPanel() {
        super();
        this.setLayout(new BorderLayout());

        JPanel topPanel = new JPanel();
        JPanel fontPanel = new JPanel();
        JPanel sizePanel = new JPanel();
        JPanel stylePanel = new JPanel();
        JPanel sizeAndStylePanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        // Two rows by one column puts each caption directly above its drop-down.
        fontPanel.setLayout(new GridLayout(2, 1));
        sizePanel.setLayout(new GridLayout(2, 1));
        stylePanel.setLayout(new GridLayout(2, 1));
        sizeAndStylePanel.setLayout(new BorderLayout());
        // Family goes on the left and size on the left of style, all in a strip above the preview
        // placed later.
        topPanel.add(BorderLayout.WEST, fontPanel);
        sizeAndStylePanel.add(BorderLayout.WEST, sizePanel);
        sizeAndStylePanel.add(BorderLayout.CENTER, stylePanel);
        topPanel.add(BorderLayout.CENTER, sizeAndStylePanel);
        this.add(BorderLayout.NORTH, topPanel);

        fontsLabel = new TextLabel();
        fontsLabel.setText("Fonts");
        // One bold font, derived from the panel's inherited font, is shared by all three captions.
        Font f = this.getFont().deriveFont(Font.BOLD);
        fontsLabel.setFont(f);
        fontsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fontPanel.add(fontsLabel);

        sizesLabel = new TextLabel();
        sizesLabel.setText("Sizes");
        sizesLabel.setFont(f);
        sizesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sizePanel.add(sizesLabel);

        stylesLabel = new TextLabel();
        stylesLabel.setText("Styles");
        stylesLabel.setFont(f);
        stylesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        stylePanel.add(stylesLabel);

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // These installed family names only seed selectedFamily below; the family list itself
        // comes from ReportConstants.fontNames.
        String[] fontNames = ge.getAvailableFontFamilyNames();

        EPProperties props = EPProperties.getInstance();
        ComboBoxModel model = new DefaultComboBoxModel(ReportConstants.fontNames);
        fontCombo = new JComboBox(model);
        // A prototype value lets Swing size the drop-down from that one string instead of
        // measuring every entry.
        fontCombo.setPrototypeDisplayValue("Bookman Old Style");
        // A missing property yields "ARIAL" and an empty one falls to the else branch. If the name
        // is not in the list, a non-editable JComboBox keeps its current selection, which is the
        // model's first entry.
        if (!props.getProperty("BUDGETFONT_NAME", "ARIAL").equals(""))
            fontCombo.setSelectedItem(props.getProperty("BUDGETFONT_NAME", "ARIAL"));
        else
            fontCombo.setSelectedItem("ARIAL");
        fontCombo.setMaximumRowCount(9);
        // The listener is added only after the initial selection, so that selection does not reach
        // itemStateChanged while previewPanel is still null; the size and style drop-downs follow
        // the same order.
        fontCombo.addItemListener(this);
        selectedFamily = fontNames[0];
        fontPanel.add(fontCombo);

        model = new DefaultComboBoxModel(ReportConstants.fontSizes);
        sizeCombo = new JComboBox(model);
        sizeCombo.setPrototypeDisplayValue("16");
        // Both a missing and an empty size fall back to "12"; the stored value is matched as text
        // against the size list.
        String size = props.getProperty("BUDGETFONT_SIZE");
        if (size == null)
            sizeCombo.setSelectedItem("12");
        else if (!size.equals(""))
            sizeCombo.setSelectedItem(size + "");
        else
            sizeCombo.setSelectedItem("12");

        sizeCombo.setMaximumRowCount(9);
        sizeCombo.addItemListener(this);
        sizePanel.add(sizeCombo);

        model = new DefaultComboBoxModel(ReportConstants.fontStyles);
        styleCombo = new JComboBox(model);
        styleCombo.setPrototypeDisplayValue("BOLD & ITALIC");
        // The stored style is an index into ReportConstants.fontStyles, applied with
        // setSelectedIndex, not a label.
        String style = props.getProperty("BUDGETFONT_STYLE");
        if (style == null)
            styleCombo.setSelectedItem(EPProperties.DEFAULT_FONT_STYLE);
        else {
            // Non-numeric text and an index outside the list both throw and land in the catch.
            try {
                if (!style.equals(""))
                    styleCombo.setSelectedIndex(Integer.parseInt(style));
                else
                    styleCombo.setSelectedIndex(Integer.parseInt(EPProperties.DEFAULT_FONT_STYLE));
            } catch (Exception e) {
                styleCombo.setSelectedItem("Plain");
            }
        }

        styleCombo.setMaximumRowCount(9);
        styleCombo.addItemListener(this);
        sizeCombo.setMaximumRowCount(9);
        stylePanel.add(styleCombo);
        fontsLabel.setForeground(Color.black);
        sizesLabel.setForeground(Color.black);
        stylesLabel.setForeground(Color.black);

        // The preview starts from whatever each drop-down ended up showing; the casts rely on the
        // three models holding strings.
        previewPanel = new FontPreview((String) fontCombo.getSelectedItem(),
            (String) styleCombo.getSelectedItem(), (String) sizeCombo.getSelectedItem());
        previewPanel.setBackground(Color.white);

        this.add(BorderLayout.CENTER, previewPanel);
    }

    /**
     * Passing null clears the selection. A non-null value that is in the list fires a SELECTED
     * event, and the preview then updates if the other two drop-downs are also set.
     */
    public final void setSelectedFamily(String s) {
        try {
            fontCombo.setSelectedItem(s);
        } catch (ComboException ex) { }
    }

    public final void setSelectedSize(String s) {
        try {
            sizeCombo.setSelectedItem(s);
        } catch (ComboException ex) { }
    }

    public final void setSelectedStyle(String s) {
        try {
            styleCombo.setSelectedItem(s);
        } catch (ComboException ex) { }
    }

    /**
     * ItemListener method that listens for selection changes
     * in any of the font formatting drop-downs.
     */
    public void itemStateChanged(ItemEvent evt) {
        // A change fires DESELECTED for the old item and then SELECTED for the new one. Acting
        // only on the second avoids a double update and ignores a selection being cleared.
        if (evt.getStateChange() != ItemEvent.SELECTED)
            return;

        selectedFamily = (String) fontCombo.getSelectedItem();
        selectedStyle = (String) styleCombo.getSelectedItem();
        selectedSize = (String) sizeCombo.getSelectedItem();

        // Any null means a drop-down was cleared through a setter, so the preview keeps its last
        // font until all three are chosen again.
        if (selectedFamily != null) {
            if (selectedStyle != null) {
                if (selectedSize != null) {
                    previewPanel.updateFont(selectedFamily, selectedStyle, selectedSize);
                }
            }
        }
    }

    /**
     * The OK handlers read the preview's font field from here when all three attributes are
     * chosen.
     */
    public FontPreview getPreviewPanel() {
        return previewPanel;
    }

    /**
     * JComboBox returns -1 here when the selection has been cleared.
     */
    public int getFamilyIndex() {
        try {
            return fontCombo.getSelectedIndex();
        } catch (ComboException ex) { return 0; }
    }

    public int getStyleIndex() {
        try {
            return styleCombo.getSelectedIndex();
        } catch (ComboException ex) { return 0; }
    }

    public int getSizeIndex() {
        try {
            return sizeCombo.getSelectedIndex();
        } catch (ComboException ex) { return 0; }
    }

    /**
     * Null here means the family was cleared, which the OK handlers treat as keeping each cell's
     * own family; the style and size getters follow the same rule.
     */
    public String getFamily() {
        try {
            return (String)fontCombo.getSelectedItem();
        } catch (ComboException ex) {
            return null;
        }
    }

    public String getStyle() {
        try {
            return (String)styleCombo.getSelectedItem();
        } catch (ComboException ex) {
            return null;
        }
    }

    public String getFontSize() {
        try {
            return (String)sizeCombo.getSelectedItem();
        } catch (ComboException ex) {
            return null;
        }
    }
}
