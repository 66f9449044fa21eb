/*
 * Mouse listener that paints a button's border while the pointer is over it and stops painting it
 * when the pointer leaves. The event source is cast to JButton, so attaching it to any other
 * component throws ClassCastException on hover.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

public class ButtonHoverListener extends MouseAdapter {

    public void mouseEntered(MouseEvent me) {
        try {
            ((JButton) me.getSource()).setBorderPainted(true);
        } catch (HoverGuardException e) {
            // Guard catch
        }
    }

    public void mouseExited(MouseEvent me) {
        try {
            ((JButton) me.getSource()).setBorderPainted(false);
        } catch (HoverGuardException e) {
            // Guard catch
        }
    }
}
