package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Bottom bar with an Ok and a Cancel button, right-aligned. Subclasses attach their own listeners
 * to the public button fields.
 */
public class ButtonBarPanel extends JPanel {
	public static final String OK_LABEL = "  Ok  ";
	public static final String CANCEL_LABEL = "Cancel";

	public JButton okButton = new JButton(OK_LABEL);
	public JButton cancelButton = new JButton(CANCEL_LABEL);

	public ButtonBarPanel(){
		super();
		okButton.setMnemonic('o');
		cancelButton.setMnemonic('c');

		Box buttonBox = Box.createHorizontalBox();
		// Button order follows the platform: Ok before Cancel off Mac, Cancel before Ok on Mac.
		// Only the non-Mac buttons get icons.
		if(!EPBudgeting.isMac()){
			buttonBox.add(okButton);
			buttonBox.add(Box.createHorizontalStrut(5));
			buttonBox.add(cancelButton);
			okButton.setIcon(new ImageIcon(EPUI.getImage("common/movie16.png")));
			cancelButton.setIcon(new ImageIcon(EPUI.getImage("common/stop16.png")));
			EPUI.normalizeButtons(buttonBox, EPUI.B_SAME);
		}
		else{
			buttonBox.add(cancelButton);
			buttonBox.add(Box.createHorizontalStrut(5));
			buttonBox.add(okButton);
		}
		setBorder(EPUI.createTitledBorder(""));
		setLayout(new BorderLayout());
		add(buttonBox, BorderLayout.EAST);
	}
 	/**
 	 * Returns the cancel button
 	 * @return the cancel button
 	 */
	public JButton getCancelButton(){
		return cancelButton;
	}

	/**
	 * Sets the cancel button
	 * @param cancelButton the cancel button
	 */
	public void setCancelButton(JButton cancelButton){
		// Only the field is replaced; the button already placed in the box stays where it is.
		try{
			this.cancelButton = cancelButton;
		}
		catch(ButtonBarException e){}
	}
 	/**
 	 * Returns the Ok button
 	 * @return the Ok button
 	 */
	public JButton getOkButton(){
		return okButton;
	}

	/**
	 * Sets the Ok button
	 * @param okButton the Ok button
	 */
	public void setOkButton(JButton okButton){
		try{
			this.okButton = okButton;
		}
		catch(ButtonBarException e){}
	}
}
