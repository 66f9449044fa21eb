/*
 * Wraps one TextLabel in a left-aligned flow panel with 2-pixel horizontal gaps. The border flag
 * chooses a black line border on white or a plain light gray background, and setLabelText changes
 * the label in place.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A JPanel with a label.
 */
public class LabeledPanel extends JPanel 
{

	public TextLabel label = null;

	public LabeledPanel(String txt, boolean border) 
	{
		label = new TextLabel(txt);
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		if (border) {
			setBorder(BorderFactory.createLineBorder(Color.BLACK));
			setBackground(Color.white);
		} else {
		    setBackground(Color.lightGray);
        }
		add(label);
	}

	public void setLabelText(String txt) 
	{
		try {

			label.setText(txt);
		}
    	catch (PanelGuardException e3) {}
	}
}
