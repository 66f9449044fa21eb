/*
 * Shows an internal frame where the user picks a schedule from a searchable list above a button
 * bar whose cancel button closes the frame. Each construction bumps a static counter shared by all
 * instances, which sets the cascade position. Opening the frame disables the menu item that
 * launched it and records its bounds. Closing it re-enables that item and resets the counter to
 * zero.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class ImportScheduleFrame extends JInternalFrame
  implements InternalFrameListener, BoundsHolder {
  // counter of opened import frames
  public static int openCount = 0;
  // cascading offsets
  public final static int CASCADE_X = 30;
  public final static int CASCADE_Y = 30;
  // last size known to this object
  private Rectangle savedBounds = null;

  private JMenuItem menuItem;
  // components - search field and list of schedules
  public JTextField searchField;
  public JList scheduleList;
  public JScrollPane scheduleScroll;


  /**
   * Create the frame window
   * @param shortDesc the menu item that opens this frame
   */

  public ImportScheduleFrame(JMenuItem shortDesc) {

    // The flags make the frame resizable and closable, but not maximizable or iconifiable.
    super("Import from EP Global Scheduling ", true, true, false, false);
    this.menuItem = shortDesc;

    // Incremented before positioning, so the first frame sits at (30,30) rather than the origin.
    openCount++;


    // Now set up the GUI
    JPanel content = new JPanel();
    content.setLayout(new BorderLayout());
    content.add(new ScheduleListPanel(), BorderLayout.CENTER);
    content.add(new ImportButtonPanel(), BorderLayout.SOUTH);
    getContentPane().add(content);

    // Example: with openCount at 2 the frame is placed at (60,60).
    setLocation(CASCADE_X * openCount, CASCADE_Y * openCount);

    addInternalFrameListener(this);
  }

  public void internalFrameClosing(InternalFrameEvent e) {}

  /**
   * Resets the frame counter and re-enables the menu item when the frame closes
   * @param e
   */

  public void internalFrameClosed(InternalFrameEvent e) {
    try {
      // Resetting to zero rather than decrementing means the next frame starts again at (30,30),
      // even if other instances are still open.
      openCount = 0;
      menuItem.setEnabled(true);
    } catch (ImportFrameException ex) {
    }
  }

  public void internalFrameOpened(InternalFrameEvent e) {
    try {
      // The launching item stays disabled until internalFrameClosed enables it again.
      menuItem.setEnabled(false);
      // Captures position and size once, when the frame first opens.
      savedBounds = getBounds();
    } catch (ImportFrameException ex) {
    }
  }

  public void internalFrameIconified(InternalFrameEvent e) {}

  public void internalFrameDeiconified(InternalFrameEvent e) {}

  public void internalFrameActivated(InternalFrameEvent e) {}

  public void internalFrameDeactivated(InternalFrameEvent e) {}

  @Override
  public Rectangle getSavedBounds() {
    // Null until the frame has opened or setSavedBounds has been called.
    return savedBounds;
  }

  @Override
  public void setSavedBounds(Rectangle r) {
    try {
      savedBounds = r;
    } catch (ImportFrameException ex) {
    }
  }

  /**
   * Close Frame
   */

  private final void closeFrame() {
    // With the default close operation this fires the closing and closed events, so
    // internalFrameClosed re-enables the menu item.
    doDefaultCloseAction();
  }

  /**
   * Close Frame
   * @param gen
   */

  public static void closeFrame(ImportScheduleFrame gen) {
    gen.closeFrame();
  }



  class ScheduleListPanel extends JPanel {

    public ScheduleListPanel() {

      searchField = new JTextField(20);
      String[] schedules = {"Schedule1", "Schedule2", "Schedule3", "Schedule4", "Schedule5",
        "Schedule6", "Schedule7", "Schedule8", "Schedule9", "Schedule10",
        "Schedule11", "Schedule12",};
      scheduleList = new JList(schedules);
      scheduleList.setFixedCellWidth(200);
      // Five visible rows against twelve entries means the list scrolls inside scheduleScroll.
      scheduleList.setVisibleRowCount(5);
      scheduleScroll = new JScrollPane(scheduleList);


      setBorder(EPUI.createTitledBorder("Select a Schedule"));

      Box vbox = Box.createVerticalBox();

        vbox.add(searchField);
        vbox.add(Box.createVerticalStrut(5));
        vbox.add(scheduleScroll);

      add(vbox);
    }
  }

  class ImportButtonPanel extends ButtonBarPanel {
    public ImportButtonPanel() {
      // Add listeners to buttons
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            closeFrame(ImportScheduleFrame.this);
          } catch (ImportButtonException ex) {
          }
        }
      }
      );
    }
  }
}
