/*
 * Icon-only toolbar button named and tooltipped Recalculate, with no margin or border, a hover
 * listener, and the recalculate icon from IconCache.
 */
package unnamed;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class RecalculateButton extends JButton {
  private static final String LABEL = "Recalculate";
  
  @SuppressWarnings("unused")
  private ActionListener actionListener;
  
  @SuppressWarnings("unused")
  private int count;
  
  public RecalculateButton() {
    this.setMargin(new Insets(0, 0, 0, 0));
    this.setBorderPainted(false);
    this.setToolTipText(LABEL);
    this.setName(LABEL);
    this.addMouseListener(new ButtonHoverListener());
    this.setIcon(IconCache.getInstance().loadIcon("common/recalculate16.png"));
  }
}
