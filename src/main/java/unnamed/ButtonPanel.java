/*
 * Builds a bordered panel holding Ok and Cancel buttons, right-aligned. The buttons are public
 * fields so that an enclosing dialog can attach its own listeners.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel
{
    public JButton     okButton     = new JButton("    Ok      ");
    public JButton     cancelButton = new JButton("Cancel");

    public ButtonPanel()
    {
       okButton.setMnemonic('o');
       cancelButton.setMnemonic('c');

       Box buttonPanel      = Box.createHorizontalBox();

        buttonPanel.add(okButton);
       // Leaves a 5-pixel gap between the two buttons.
       buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);

       setBorder(EPUI.createTitledBorder(""));
        setLayout (new BorderLayout ());
        // EAST keeps the box at its preferred width and pins the buttons to the right edge.
        add (buttonPanel, BorderLayout.EAST);
    }
}
