/*
 * Shows a modal trial dialog whose body is an HTML page loaded from a file, with the run count
 * written into the page's usage element. Links in the page drive everything: purchase and register
 * links open a browser, an activate link runs the license check, a trial link continues the trial,
 * and any other link opens its own URL. The outcome is kept in the static trialStatus: -1 while
 * undecided, 0 after the trial link, 2 when the check finds the license expired, and 99 when the
 * window is closed while still -1. closeDialog removes the link handler before disposing.
 */
package unnamed;

import com.bradania.eplicenser.client.BrowserLauncher;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class TrialDialog extends JDialog
{
  private int runCount;
  private String htmlPath;
  private TrialMessagePanel messagePanel;
  private HyperlinkHandler linkHandler;
  // use this string to detect purchase clicks
  private final String purchaseSuffix="purchaseMe";
  // use this string to detect register clicks
  private final String registerSuffix="registerMe";


  private int productCode=0;
  /**
   * Static, so it is shared by all instances and outlives dispose. Each constructor resets it to
   * -1, so read it after the dialog closes and before another TrialDialog is built.
   */
  public static int trialStatus;

  private String productName;
  public TrialDialog(JFrame theParent, String productName, int runCount, int productCode, String htmlPath)
  {
    super(theParent,productName+" Trial",true);
    // runCount and htmlPath must be set before TrialMessagePanel is created below, because its
    // constructor reads them through owner.
    this.runCount=runCount;
    this.productName=productName;
    this.htmlPath=htmlPath;
    this.productCode=productCode;
    trialStatus=-1;
    this.messagePanel=new TrialMessagePanel();
    this.linkHandler=new HyperlinkHandler();
    // The handler stays attached until closeDialog removes it.
    messagePanel.getEditorPane().addHyperlinkListener(linkHandler);
    Container dialogPane = getContentPane();
    dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.Y_AXIS));
    dialogPane.add(messagePanel);
    this.setSize(500,590);
     // Sets status 99 only if the user closes the window before anything has been chosen.
     addWindowListener(new WindowCloseListener());
  }


  public TrialMessagePanel getMessagePanel()
  {
    return messagePanel;
  }

  /**
   * Runs when the activate link is clicked. It shows a wait cursor, checks the trial code, beeps
   * and shows any message the checker returns. It then closes with status 2 if LicenseInfo2
   * reports EXPIRED; otherwise the status goes back to -1 and the dialog stays open.
   */
  private final void checkLicense()
  {
    try{
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // A null result means no message box is shown.
    String msg=new TrialCodeChecker(productName,productCode).check("Trial");
    Toolkit.getDefaultToolkit().beep();
    if (msg!=null)
    {
      JOptionPane.showMessageDialog(this, msg,"EP License",JOptionPane.PLAIN_MESSAGE);
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    if (LicenseInfo2.getState()==LicenseInfo2.EXPIRED)
    {
      trialStatus=2;
      closeDialog();
    } else trialStatus=-1;
    }
    catch (TrialAbortException ex)
    {
      //don't do anything
    }
  }


  /**
   * Runs when the trial link is clicked: it records status 0 and closes the dialog.
   */
  private final void dismissTrial()
  {
     try{
    trialStatus=0;
    closeDialog();
     }
     catch (TrialAbortException ex)
     {
       //don't do anything. Exceptions are just to exit this method
     }
  }


  /**
   * Removes the link handler first, so no click reaches checkLicense or dismissTrial during the
   * pause. dispose does not fire windowClosing, so a status set before this call is kept.
   */
  public void closeDialog()
  {
    messagePanel.getEditorPane().removeHyperlinkListener(linkHandler);

        // Pause briefly on Mac before closing the window.
        if (EPUI.isMAC()) {
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
        dispose();
  }






  /**
   *   Handles hyperlink clicks: opens the browser or runs the
   *   activate and trial actions
   */
  class HyperlinkHandler implements HyperlinkListener
  {

    public HyperlinkHandler()
    {}

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
      // Only clicks are handled; the entered and exited events from hovering are ignored.
      if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
      {
        System.out.println(e.getURL().toString());
        try
        {
          // The suffix tests run in this order and the first match wins; the last two match any
          // URL that ends in activate or trial.
          if (e.getURL().toString().endsWith(purchaseSuffix))
            BrowserLauncher.openURL(LicenseStrings.homePageUrl);
          else if (e.getURL().toString().endsWith(registerSuffix))
          {
            String cdKey=LicenseInfo2.serialNumber;
            // The host ID goes through HostIdEncoder.encode twice before it is put into the query.
            String hostId=HostIdEncoder.encode(HostIdEncoder.encode(LicenseInfo2.getHostId()));
            StringBuffer buffer=new StringBuffer();
            buffer.append(LicenseStrings.websiteUrl);
            // If either value is null, the bare website URL opens with no query.
            if (cdKey!=null&&hostId!=null)
               buffer.append("?cdkey="+cdKey+"&hostid="+hostId);
            BrowserLauncher.openURL(buffer.toString());
          }
          else if (e.getURL().toString().endsWith("activate"))
          {
            checkLicense();
          }
          else if (e.getURL().toString().endsWith("trial"))
          {
            dismissTrial();
          }
          else BrowserLauncher.openURL(e.getURL().toString());
        } catch (IOException ex)
        {
          ex.printStackTrace();
          // A failure to open the browser is printed and reported, and the dialog stays open.
          ErrorReporter.report(TrialDialog.this, ex, "EPLTrialDialog.Hyperactive","IOException");
        }
      }
    }
  }
  /**
   * Panel that shows the trial HTML page together with the run count.
   */

  private class TrialMessagePanel extends JPanel
  {
    private JEditorPane editorPane;

    public final TrialDialog owner=TrialDialog.this;

    /**
     * Runs inside TrialDialog's constructor, so the polling below can hold it up for about ten
     * seconds.
     */
    public TrialMessagePanel()
    {
      super();
      Element elementUsage=null;
      try
      {
         URL url = new URL ("file:"+owner.htmlPath);
         editorPane = new JEditorPane();
         editorPane.setEditable (false);
         editorPane.setPage (url);
         editorPane.setBorder(new EmptyBorder(5,5,5,5));
         HTMLDocument doc=(HTMLDocument)editorPane.getDocument();
         int counter=0;
         // wait for the page to load the "usage" element
         while ((elementUsage==null)&&(counter<10))
         {
           elementUsage=((HTMLDocument)editorPane.getDocument()).getElement("usage");
           try{
           Thread.sleep(1000);
           counter++;
           } catch (InterruptedException ignore){ignore.printStackTrace();}
         }
         if (elementUsage!=null)
         {
           try{
            String sColor;
            short TRIAL_DAYS=TrialTracker.getTrialDays();

            // The second color is used only when the run count equals TrialTracker.getTrialDays.
            // With 30 trial days, a count of 30 is highlighted and a count of 29 is not.
            if (owner.runCount !=TRIAL_DAYS)
              sColor="#199A04";  //dark green
            else
              sColor="#ED003D";  //force red

            String s="<font face = \"arial, verdana, sans-serif\" color = \"#000000\" size = \"2\">\n"+
                     "You have run the program"+
                      " \n<font size = \"4\" color = \""+sColor+"\"><b> "+owner.runCount+" </b></font> "+
                     "times"+
                      ".\n"+
                     "</font>";
            // Replaces the usage element's content with the run-count sentence;
            // BadLocationException and IOException from here are only printed.
            doc.setInnerHTML(elementUsage,s);
           }  catch (BadLocationException e){e.printStackTrace();} catch (IOException e){e.printStackTrace();}
       }
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
        ErrorReporter.report(TrialDialog.this, e, "EPLTrialDialog.TrialMsgPanel","MalformedURLException");
      } catch (IOException e)
      {
        e.printStackTrace();
        ErrorReporter.report(TrialDialog.this, e, "EPLTrialDialog.TrialMsgPanel","IOException");
      }





      this.setLayout(new BorderLayout());
      editorPane.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
      this.add(editorPane,BorderLayout.CENTER);
    }


    public JEditorPane getEditorPane()
    { return editorPane;}
  }
  /**
   *   Marks the trial as cancelled when the window is closed
   *   before any choice was made
   */
  class WindowCloseListener
    implements WindowListener
  {
    public WindowCloseListener()
    {
    }

    public void windowActivated(WindowEvent e)
    {}

    public void windowClosed(WindowEvent e)
    {}

    public void windowClosing(WindowEvent e)
    {
      // Only an undecided status becomes 99, so a status of 0 or 2 is never overwritten here.
      if (trialStatus==-1) trialStatus=99;
    }

    public void windowDeactivated(WindowEvent e)
    {}

    public void windowDeiconified(WindowEvent e)
    {}

    public void windowIconified(WindowEvent e)
    {}

    public void windowOpened(WindowEvent e)
    {}


  }
}
