/*
 * Shows a modal welcome window whose main content is one image, with five rectangles marking
 * clickable spots on it in the label's coordinates. WelcomeMouseHandler, attached to that label in
 * init, shows a hand cursor over any rectangle and on click opens a web or mail link in the
 * browser, triggers the File menu's new budget or open item, or does nothing more; every click
 * then closes the dialog. A checkbox below the image writes the WELCOME_SCREEN property and keeps
 * the Options menu's matching item in step. showCentered builds, sizes, centers and shows it.
 */
package unnamed;

import com.bradania.eplicenser.client.BrowserLauncher;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Welcome dialog with clickable areas on the welcome image. <p>
 */
@SuppressWarnings("serial")
public class WelcomeDialog extends JDialog implements WindowListener {
  /**
   * One handler instance serves as both the mouse listener and the motion listener of the welcome
   * label.
   */
  public WelcomeMouseHandler mouseHandler = new WelcomeMouseHandler();
  private JLabel welcomeLabel = null;
  private JPanel contentPanel = null;
  private JLabel footerLabel = null;

  // boundaries for the icon sets on the welcome image.
  // main budgeting link
  private Rectangle budgetingLinkBounds = new Rectangle(130, 240, 60, 90);   
  
  // action buttons
  private Rectangle sideButtonOneBounds = new Rectangle(204, 240, 60, 90);
  /**
   * Like the other rectangles this is x, y, width, height in the label's own pixels, because the
   * handler tests e.getPoint() from the label; this one covers x 276 to 335 and y 240 to 329.
   */
  private Rectangle sideButtonTwoBounds = new Rectangle(276, 240, 60, 90);
 
  // movie link
  private Rectangle videoLinkBounds = new Rectangle(350, 240, 60, 90);
  
  // help email link
  private Rectangle emailLinkBounds = new Rectangle(340,205,75,15);
  private boolean isShown = false;

  /**
   * pack() replaces the 400x300 size set in configureWindow with the size the content needs; the
   * clamped size is used only to work out the position, e.g. a 500x400 dialog on a 1920x1080
   * screen is placed at (710, 340).
   */
  public static void showCentered(JFrame parent) {  
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    WelcomeDialog myDialog = new WelcomeDialog(parent);
    myDialog.pack();
    
    Dimension size = myDialog.getSize();
    if (size.height > screen.height) {
      size.height = screen.height;
    }
    
    if (size.width > screen.width) {
      size.width = screen.width;
    }
    
    myDialog.setLocation((screen.width - size.width) / 2, 
                         (screen.height - size.height) / 2);
                         
    // The dialog is modal, so this call returns only once the dialog has been hidden or disposed.
    myDialog.setVisible(true); // let the user see it
  }

  public WelcomeDialog(JFrame parent) {
    super(parent, true);
    init();
  }

  /**
   * Must run before the image and checkbox are added, since both are placed into contentPanel.
   */
  private final void createPanel() {
    try {
      contentPanel = new JPanel();
      contentPanel.setBorder(BorderFactory.createEtchedBorder());
      contentPanel.setLayout(new BorderLayout());
      setContentPane(contentPanel);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private final void addWelcomeImage() {
    try {
      welcomeLabel = new JLabel();
      System.out.println(System.getProperty("user.dir"));
      welcomeLabel.setIcon(new ImageIcon(EPUI.getImage("common/mmb_welcome_final.jpg")));
      
      // The image fills the center of the border layout and the checkbox takes the south edge
      // below it.
      contentPanel.add(welcomeLabel, BorderLayout.CENTER);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }


  private final void addStartupCheckbox() {
    try {
      JCheckBox welcomeCheckBox = new JCheckBox("Do not show at startup");
      welcomeCheckBox.addActionListener(new ActionListener() {

        @Override
		public void actionPerformed(ActionEvent ae) {
          JCheckBox chbox = (JCheckBox)ae.getSource();
          
          // isChecked means the welcome screen should appear, the opposite of the box: ticking "Do
          // not show at startup" stores "FALSE" and unticks the Options menu item.
          boolean isChecked = !chbox.isSelected();
          EPProperties.getInstance().setProperty("WELCOME_SCREEN",
                                                 isChecked ? "TRUE" :
                                                 "FALSE");          
          // Keeps the Options menu's welcome screen item matching the property just written.
          OptionsMenu.getWelcomeScreenItem(BudgetAppState.getInstance().getStatusBar().getOptionsMenu()).setState(isChecked);
        }
      });
      welcomeCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
      welcomeCheckBox.setFocusable(false);
      contentPanel.add(welcomeCheckBox, BorderLayout.SOUTH);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }


  /**
   * Order matters: the panel is created and set as content pane before the image and checkbox are
   * added to it.
   */
  private final void buildContent() {
    try {
      createPanel();
      addWelcomeImage();
      addStartupCheckbox();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private final void configureWindow() {
    try {
      setName("BudgetingSplashScreen");
      setTitle(" Select an option below.");
      setResizable(false);
      setAlwaysOnTop(false);
      setSize(400, 300);
    } catch (WelcomeScreenException e) {
    }
  }


  private final void init() {
    try {
      configureWindow();
      buildContent();
      
      // Relies on addWelcomeImage having assigned welcomeLabel; the rectangles are tested against
      // this label's coordinates.
      welcomeLabel.addMouseListener(mouseHandler);
      welcomeLabel.addMouseMotionListener(mouseHandler);
      // The close button disposes the dialog, the same end that closeWindow reaches.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private final void closeWindow() {
    try {
      dispose();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When delivered, activation and deactivation both raise the dialog to the front; the other
   * window events do nothing.
   */
  @Override
public void windowActivated(WindowEvent windowevent) {
    toFront();
  }

  @Override
public void windowClosed(WindowEvent windowevent) {
  }

  @Override
public void windowClosing(WindowEvent windowevent) {
  }

  @Override
public void windowDeactivated(WindowEvent windowevent) {
    toFront();
  }

  @Override
public void windowDeiconified(WindowEvent windowevent) {
  }

  @Override
public void windowIconified(WindowEvent windowevent) {
  }

  @Override
public void windowOpened(WindowEvent windowevent) {
  }
  
  /**
   * An inner class, so WelcomeDialog.this in its clicks refers to the dialog that owns the label.
   */
  class WelcomeMouseHandler implements MouseListener, MouseMotionListener {

    public WelcomeMouseHandler() {
    }

    @Override
	public void mouseDragged(MouseEvent e) {
    }

    @Override
	public void mouseMoved(MouseEvent e) {
      // The rectangles are tested in order and the first match sets the hand cursor; the cursor
      // goes on the dialog, reached as the parent of the label's root pane, and a point outside
      // every rectangle restores the default cursor.
      if (budgetingLinkBounds.contains(e.getPoint())) { 
        Component c = e.getComponent();
        if (c instanceof JLabel) {
          JLabel l = (JLabel)c;
          ((WelcomeDialog)l.getRootPane().getParent()).setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
      } else if (sideButtonOneBounds.contains(e.getPoint())) {
        Component c = e.getComponent();
        if (c instanceof JLabel) {
          JLabel l = (JLabel)c;
          ((WelcomeDialog)l.getRootPane().getParent()).setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
      } else if (sideButtonTwoBounds.contains(e.getPoint())) {
        Component c = e.getComponent();
        if (c instanceof JLabel) {
          JLabel l = (JLabel)c;
          ((WelcomeDialog)l.getRootPane().getParent()).setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
      } else if (videoLinkBounds.contains(e.getPoint())) {
        Component c = e.getComponent();
        if (c instanceof JLabel) {
          JLabel l = (JLabel)c;
          ((WelcomeDialog)l.getRootPane().getParent()).setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
      } else if (emailLinkBounds.contains(e.getPoint())) {
        Component c = e.getComponent();
        if (c instanceof JLabel) {
          JLabel l = (JLabel)c;
          ((WelcomeDialog)l.getRootPane().getParent()).setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
      } else {
        Component c = e.getComponent();
        if (c instanceof JLabel) {
          JLabel l = (JLabel)c;
          ((WelcomeDialog)l.getRootPane().getParent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
      }
    }

    /**
     * Every branch ends by closing the dialog, including a click outside all rectangles.
     */
    @Override
	public void mouseClicked(MouseEvent e) {
      BudgetAppState bSession = BudgetAppState.getInstance();
      
      // If the browser cannot be opened the error is printed and the dialog still closes.
      if (budgetingLinkBounds.contains(e.getPoint())) { 
        Component c = e.getComponent();
        if (c instanceof JLabel) {
          JLabel l = (JLabel)c;
          ((WelcomeDialog)l.getRootPane().getParent()).setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
         
        // launch url
        String urlPath = "http://www.budget-vendor.example/Content/Products/Budgeting.aspx";
        try {
          BrowserLauncher.openURL(urlPath);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
        
        closeWelcome(WelcomeDialog.this);
      } else if (sideButtonOneBounds.contains(e.getPoint())) {
        try {
          // The dialog is disposed before the menu item's action runs, so that action runs with
          // the welcome window already gone.
          closeWelcome(WelcomeDialog.this);
          bSession.getStatusBar().getFileMenu().newBudgetItem.doClick();
        } catch (NullPointerException npe) {
          // cannot dump the error, has valid side case.... not important
        }
      } else if (sideButtonTwoBounds.contains(e.getPoint())) {
        try {
          closeWelcome(WelcomeDialog.this);
          bSession.getStatusBar().getFileMenu().openItem.doClick();
        } catch (NullPointerException npe) {
          // cannot dump the error, has valid side case.... not important
        }
      } else if (videoLinkBounds.contains(e.getPoint())) {
        // video link was clicked.
        // launch url
        String urlPath = "http://www.youtube.com/view_play_list?p=386ECE3EDE9C87EA";
        // Same pattern as the budgeting link: a failed launch is printed and the dialog closes
        // anyway.
        try {
          BrowserLauncher.openURL(urlPath);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
        
        closeWelcome(WelcomeDialog.this);
      } else if (emailLinkBounds.contains(e.getPoint())) {
        // launch email url.
        String urlPath = "mailto:support@budget-vendor.example";
        try {
          // The mail link goes through the same browser launcher as the web links.
          BrowserLauncher.openURL(urlPath);
        } catch (IOException ex) {
          ex.printStackTrace();
        }

        closeWelcome(WelcomeDialog.this);        
      } else {
        closeWelcome(WelcomeDialog.this);
      }
    }

    @Override
	public void mousePressed(MouseEvent e) {
    }

    @Override
	public void mouseReleased(MouseEvent e) {
    }

    @Override
	public void mouseEntered(MouseEvent e) {
      
    }

    @Override
	public void mouseExited(MouseEvent e) {
      
    }
  }
  
  /**
   * These static accessors expose one dialog's hit rectangles.
   */
  public static Rectangle getBudgetingLinkBounds(WelcomeDialog wd) {
    return wd.budgetingLinkBounds;
  }
  
  public static Rectangle getSideButtonOneBounds(WelcomeDialog wd) {
    return wd.sideButtonOneBounds;
  }
  
  public static Rectangle getSideButtonTwoBounds(WelcomeDialog wd) {
    return wd.sideButtonTwoBounds;
  }
  
  public static Rectangle getVideoLinkBounds(WelcomeDialog wd) {
    return wd.videoLinkBounds;
  }
  
  public static Rectangle getEmailLinkBounds(WelcomeDialog wd) {
    return wd.emailLinkBounds;
  }  

  /**
   * Static entry to the private closeWindow, which disposes the given dialog.
   */
  public static void closeWelcome(WelcomeDialog wd) {
    wd.closeWindow();
  }
}
