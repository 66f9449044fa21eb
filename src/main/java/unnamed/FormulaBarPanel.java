package unnamed;

import com.bradania.ui.EPPanel;

import java.awt.Color;
import java.awt.FlowLayout;

/**
 * This panel holds the button panel of the given spreadsheet panel.
 */
public class FormulaBarPanel extends EPPanel {
    public FormulaBarPanel(SpreadsheetPanel panel) {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setBackground(new Color(204, 204, 204));
        // The same grey for normal and selected, so selection leaves the color unchanged.
        setSelectedBackground(new Color(204, 204, 204));

        add(panel.getCellEditorPanel());

    }
}
