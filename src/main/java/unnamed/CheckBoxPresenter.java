/*
 * Paints check-box and plain-text cell values straight onto a Graphics for a report presenter. The
 * caller asks isPresenterOf whether a value is handled, sizes the cell through getPreferredSize,
 * then calls paint with the cell bounds. A selected JCheckBox with a label is drawn as a checkmark
 * icon followed by its text; a String is drawn centred in the cell unless it is exactly "FALSE",
 * which leaves the cell blank.
 */
package unnamed;

import com.bradania.ui.EPUI;

import inetsoft.report.Presenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckBoxPresenter
    implements Presenter {
    public CheckBoxPresenter(Component component) {
        checkIcon = new ImageIcon(EPUI.getImage("common/checkmark16.png"));
    }

    /**
     * When non-null this size wins over every computed size in getPreferredSize; setting it back
     * to null restores the computed sizing.
     */
    public Dimension preferredSize = null;
    public ImageIcon checkIcon;
    private Font font = BudgetAppState.getInstance().getHeaderFont();

    public void setFont(Font font) {
        try {
            this.font = font;
        } catch (PresenterException ex) {
        }
    }

    public boolean isFill() {
        return true;
    }

    /**
     * Accepts JCheckBox and String and their subclasses, the same set the instance check below
     * admits.
     */
    public boolean isPresenterOf(Class presentClass) {
        return JCheckBox.class.isAssignableFrom(presentClass) || String.class.isAssignableFrom(presentClass);
    }

    public boolean isPresenterOf(Object presentObj) {
        if (!((presentObj instanceof JCheckBox) || (presentObj instanceof String))) {
            return false;
        }
        return true;
    }

    /**
     * Sizing order: the explicit override, then a component's own preferred size, then a fixed
     * width of 1000 with the height of a default JCheckBox, so string cells get a wide row as tall
     * as a check box.
     */
    public Dimension getPreferredSize(Object presentObject) {
        if (preferredSize != null) {
            return preferredSize;
        }
        if (presentObject instanceof JComponent) {
            return ((JComponent) presentObject).getPreferredSize();
        }
        return new Dimension(1000, (int) new JCheckBox().getPreferredSize().getHeight());
    }

    public void setPreferredSize(Dimension value) {
        try {
            this.preferredSize = value;
        } catch (PresenterException ex) {
        }
    }

    public void paint(Graphics g, Object obj, int x, int y, int w, int h) {
        String displayText;
        displayText = "";
        // Label baseline at three quarters of the cell height, e.g. y=10 and h=20 give 25.
        int offsetTop = y + (int) (h * 0.75);
        int offsetLeft = x;
        if (obj instanceof JCheckBox) {
            JCheckBox checkBox = (JCheckBox) obj;
            // An unselected or unlabelled check box draws nothing, because displayText stays
            // empty.
            if (checkBox.isSelected() && checkBox.getText() != null && !checkBox.getText().equals("")) {
                g.drawImage(checkIcon.getImage(), x + 2, y + 5, checkIcon.getImageObserver());
                // The label starts just past the icon: a 16-pixel-wide icon at x=0 puts the text
                // at 18.
                offsetLeft = x + 2 + checkIcon.getImage().getWidth(checkIcon.getImageObserver());
                displayText = checkBox.getText();
            }
        }
        else if (obj instanceof String) {
            String content = (String) obj;
            g.setColor(Color.black);
            if (!content.equals("FALSE")) {
                FontMetrics metrics = g.getFontMetrics();
                int startX = metrics.stringWidth(content);
                int fontSize = metrics.getFont().getSize();
                // Horizontal centring: w=100 and a 40-pixel text give 30; text wider than the cell
                // is clamped to start 1 pixel in and runs past the right edge.
                int offsetX = (w - startX) / 2;
                // The baseline sits at h minus half the spare height, e.g. h=20 with a 12-point
                // font gives 20-4=16.
                int offsetY = h - (h - fontSize) / 2;
                if (offsetX < 1) {
                    offsetX = 1;
                }
                g.drawString(content, x + offsetX, y + offsetY);
            }
        }
        // Only the check-box branch fills displayText, so this draws the check-box label and never
        // the String value.
        if (!displayText.equals("")) {
            g.drawString(displayText, offsetLeft, offsetTop);
        }
    }
}
