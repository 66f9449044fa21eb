/*
 * Modal dialog that shows a read-only name above an editable description field, with a button bar
 * underneath. The caller fills the name through setNameText, reads the description through
 * getDescriptionField, and reaches the OK and Cancel buttons through getButtonPanel. Pressing
 * Enter in the description field, or Enter while the OK button has focus, clicks OK, and Escape on
 * the OK button clicks Cancel. Keyboard use therefore runs through the same button listeners as
 * mouse clicks.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NameDescriptionDialog extends JDialog
{
    private JLabel nameLabel;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JTextField nameField;
    private ButtonBarPanel buttonPanel;
    private JPanel fieldsPanel;
    /**
     * Starts at 0 and is not assigned again anywhere in this class; getResult returns it as it is,
     * so any other value has to be written into this public field from outside.
     */
    public int result = 0;
    
    public NameDescriptionDialog(JFrame frame, String title)
    {
        // The true argument makes the dialog modal, so showing it blocks the caller until the
        // dialog is hidden.
        super(frame,title,true);
        nameLabel = new JLabel("Name : ");
        // The name is for display only: it cannot be edited, it cannot take focus so Tab skips it,
        // and it is drawn in blue with no border so it reads as a value rather than an input.
        nameField = new JTextField(5);
        nameField.setForeground(Color.blue);
        nameField.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        nameField.setEditable(false);
        nameField.setFocusable(false);
        descriptionLabel = new JLabel("Description : ");
        // Thirty columns sets this field's preferred width; the name field asks for only five.
        descriptionField = new JTextField(30);
        buttonPanel = new ButtonBarPanel();
        Box nBox = Box.createHorizontalBox();
        nBox.add(nameLabel);
        nBox.add(nameField);
        Box dBox = Box.createHorizontalBox();
        dBox.add(descriptionLabel);
        dBox.add(descriptionField);
        fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new BoxLayout(fieldsPanel,BoxLayout.Y_AXIS));
        fieldsPanel.setBorder(EPUI.createTitledBorder(""));
        fieldsPanel.add(nBox);
        fieldsPanel.add(Box.createVerticalStrut(5));
        fieldsPanel.add(dBox);
        Container c = getContentPane();
        c.setLayout(new BoxLayout(c,BoxLayout.Y_AXIS));
        c.add(fieldsPanel);
        c.add(buttonPanel);
        // A JTextField fires its action on Enter, so this sends Enter to OK through doClick and
        // runs the same listeners as a mouse click.
        descriptionField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                	try {

                    NameDescriptionDialog.this.buttonPanel.getOkButton().doClick();
                	}
                	catch (DialogException e3) {}
                }
            });
        // Handles keys only while the OK button has focus, and only when a key is released.
        buttonPanel.getOkButton().addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                	try {

                    NameDescriptionDialog.this.handleKeyEvent(e);
                	}
                	catch (DialogException e3) {}
                }
            });
    }
    
    public JLabel getNameLabel()
    {
        return nameLabel;
    }
    
    public JLabel getDescriptionLabel()
    {
        return descriptionLabel;
    }
    
    public void setNameText(String text)
    {
    	try {

        nameField.setText(text);
    	}
    	catch (DialogException e3) {}
    }
    
    public String getNameText()
    {
    	try {

        return nameField.getText();
    	}
    	catch (DialogException e3) {return null;}
    }
    
    public JTextField getDescriptionField()
    {
        return descriptionField;
    }
    
    public ButtonBarPanel getButtonPanel()
    {
        return buttonPanel;
    }
    
    public JPanel getFieldsPanel()
    {
        return fieldsPanel;
    }
    
    public int getResult()
    {
        return result;
    }
    
    /**
     * Key codes other than Enter and Escape pass through with no action.
     */
    public void handleKeyEvent(KeyEvent k)
    {
    	try {

        if((k.getKeyCode() == KeyEvent.VK_ENTER))
            buttonPanel.getOkButton().doClick();
        
        else if(k.getKeyCode() == KeyEvent.VK_ESCAPE)
            buttonPanel.getCancelButton().doClick();
    	}
    	catch (DialogException e3) {}
    		
    }
}
