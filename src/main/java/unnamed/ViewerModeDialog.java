/*
 * Shows a modal notice of the switch to viewer mode: an information icon next to one label per
 * message line, above an OK button that disposes the dialog. Ctrl+R asks whether to reset the
 * trial counter. On yes, it opens ResetTrialCounterDialog, centered by EPUI.center, and disposes
 * this dialog once that dialog's setVisible call returns.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ViewerModeDialog extends JDialog
{
  private MessagePanel messagePanel;
  private ButtonPanel buttonPanel;

  public ViewerModeDialog(JFrame parent, String [] msg)
  {
    super(parent,"Switching to Viewer Mode",true);
    // msg must hold at least one line, because MessagePanel reads msg[0] unconditionally.
    messagePanel=new MessagePanel(msg);
    buttonPanel=new ButtonPanel();
    Container dialogPane = getContentPane();
    dialogPane.setLayout(new BorderLayout());
    dialogPane.add(messagePanel, BorderLayout.CENTER);
    dialogPane.add(buttonPanel,BorderLayout.SOUTH);
    //Register Ctrl+R (secret action) to reset trial counter
    InputMap iMap = getRootPane().getInputMap();
    ActionMap aMap = getRootPane().getActionMap();
    // The key "Reset" links this keystroke to ResetCounterAction in the action map.
    iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_MASK),"Reset");
    aMap.put("Reset",new ResetCounterAction());
    // Add action listeners
    buttonPanel.getOkButton().addActionListener(new OkActionListener());
  }



  class OkActionListener
    implements ActionListener
  {
    public  OkActionListener()
    {

    }

    public void actionPerformed(ActionEvent e)
    {
      try{
      // Disposing hides the dialog, which ends the modal wait of the code that showed it.
      ViewerModeDialog.this.dispose();
      }
      catch (ViewerAbortException ex)
      {
        //don't do anything...
      }
    }
  }


  class ResetCounterAction
    extends AbstractAction

  {
    public ResetCounterAction ()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
      int retVal = JOptionPane.showConfirmDialog( ViewerModeDialog.this,
                      "Do you want to reset the Trial Counter?",
                      "Reset Trial Counter", JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE);
      // Nothing happens on No or when the confirm box is closed.
      if(retVal == JOptionPane.YES_OPTION)
      {
        //create dialog and center on parent
        ResetTrialCounterDialog dialog = new ResetTrialCounterDialog(ViewerModeDialog.this);
        dialog.pack();
        EPUI.center(dialog);
        dialog.setVisible(true);
        ViewerModeDialog.this.dispose();
      }
    }
  }


  class ButtonPanel
    extends JPanel
  {
    private JButton okButton;
    public ButtonPanel()
    {
      okButton=new JButton("Ok");
      okButton.setMnemonic('O');
      // The struts add 5 pixels of space above and below the button.
      Box box = Box.createVerticalBox();
      box.add(Box.createVerticalStrut(5));
      box.add(okButton);
      box.add(Box.createVerticalStrut(5));
      this.setLayout(new GridBagLayout());
      this.add(box, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
    }
    public JButton getOkButton()
    {return okButton;}
    public void setOkButton(JButton okButton)
    {
       try{
      this.okButton=okButton;
       }
       catch (ViewerAbortException ex)
       {
         //don't do anything...
       }
    }
  }


    class MessagePanel
    extends JPanel
  {
    private JLabel[] labels;
    public MessagePanel(String [] msg)
    {
       // labels has N+1 slots: index 0 holds the icon and 1 to N hold the message lines, so two
       // lines give an array of length 3.
       int N=msg.length;
       labels=new JLabel[N+1];



    labels[0] = new JLabel(new ImageIcon(EPUI.getImage("common/information16.gif")));

    Box   box = Box.createVerticalBox();
      // The first line is added before the loop, which starts at 1; an empty msg array throws
      // here.
      labels[1] = new JLabel(msg[0]);
    box.add(labels[1]);
    for (int i=1;i<N;i++)
    {
      labels[i+1] = new JLabel(msg[i]);
      box.add(labels[i+1]);
    }
    box.add(Box.createVerticalStrut(5));
    // The icon goes on the left, then 15 pixels of space, then the stacked lines.
    Box hbox = Box.createHorizontalBox();
    hbox.add(labels[0]);
    hbox.add(Box.createHorizontalStrut(15));
    hbox.add(box);

    this.add(hbox);
    }

    public JLabel[] getLabels()
    {return labels;}

    public void setLabels(JLabel[] labels)
    {
      try{
      this.labels=labels;
      }
      catch (ViewerAbortException ex)
      {
        //don't do anything...
      }
    }
  }
}
