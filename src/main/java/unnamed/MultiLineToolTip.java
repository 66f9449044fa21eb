/*
 * Tooltip whose look is set to the multi-line renderer on construction.
 */
package unnamed;

import javax.swing.JToolTip;

public class MultiLineToolTip extends JToolTip {
    public MultiLineToolTip() {
        setUI(new MultiLineToolTipUI());
    }
}
