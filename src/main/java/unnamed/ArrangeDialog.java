/*
 * Presents a modal dialog where the user picks one of two desktop panes and then runs one
 * window-arrangement action on it. The radio pair in DesktopPanel writes the shared desktop field
 * and the arrangeBudgets flag. Each button in ArrangePanel reads these two values, hands the pane
 * to the MdiArranger built in the constructor, and disposes the dialog. The inner classes reach
 * the dialog's state through the static accessors, which take the dialog as an argument. The
 * Escape key also disposes the dialog without running any action.
 */
package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ArrangeDialog extends JDialog {
   private int offset = 0;
   private final int width = 617;
   private final int defaultMode = 1;
   /**
    * Session singleton that supplies both desktop panes, the status bar with its document manager,
    * and the main frame.
    */
   private BudgetAppState session = BudgetAppState.getInstance();
   /**
    * Pane the actions work on. The constructor first sets it to the second desktop pane. Every
    * action does nothing while it is null.
    */
   private JDesktopPane desktop = null;
   private DesktopPanel desktopPanel = new DesktopPanel();
   private ArrangePanel actionPanel = new ArrangePanel();
   /**
    * True while the Sheets radio is chosen (second desktop pane) and false after the Budgets radio
    * (main desktop pane). The actions use it to pick the pane, and Cascade and Maximize All also
    * use it to pick their behaviour.
    */
   public boolean arrangeBudgets;
   public MdiArranger windowArranger = null;
   /**
    * Same object as this. getDialog returns it so that listeners in the inner panels can dispose
    * the dialog.
    */
   private ArrangeDialog self = this;
   static {
      try {
         // Static initializers run in textual order, so this assignment happens before the
         // declaration of log below. That declaration has no initializer, so it does not reset the
         // field. If the lookup throws LoggerException, the field stays null.
         log = LoggerManager.getInstance().getLogger(ArrangeDialog.class.getName());
      } catch (LoggerException le) {
      }
   }
   private static LoggerManager.LoggerWrapper log;

   public static LoggerManager.LoggerWrapper getLogger() {
      return log;
   }

   /**
    * Stores the pane in the given dialog and returns that same pane. This lets the inner panels'
    * listeners replace the pane they all share.
    */
   public static JDesktopPane setDesktop(ArrangeDialog dialog, JDesktopPane desk) {
      JDesktopPane temp = null;
      try {
         dialog.desktop = desk;
         temp = dialog.desktop;
      } catch (LoggerException le) {
      }
      return temp;
   }

   public static BudgetAppState getSession(ArrangeDialog dialog) {
      return dialog.session;
   }

   public static JDesktopPane getDesktop(ArrangeDialog dialog) {
      return dialog.desktop;
   }

   public static ArrangeDialog getDialog(ArrangeDialog dialog) {
      return dialog.self;
   }

   /**
    * Field initializers have already built both panels and set self before this body runs, so
    * MdiArranger receives a non-null reference. The panels' listeners read desktop and
    * arrangeBudgets only when clicked, which is after the defaults below are assigned.
    */
   public ArrangeDialog(JFrame parent) {
      super(parent, "Arrange Window", true);
      log.debug("ArrangeDialog(JFrame parent) is initialized.");
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add("North", desktopPanel);
      getContentPane().add("Center", actionPanel);
      setBackground(Color.lightGray);
      // offset is 0, so this computes 617 × 0 and 1 × 0 and places the dialog at (0, 0).
      this.setLocation(width * offset, defaultMode * offset);
      windowArranger = new MdiArranger(self);
      // Calling setSelected does not fire the radio's action listener. The matching desktop and
      // flag are therefore assigned directly on the next lines.
      desktopPanel.sheetsButton.setSelected(true);
      desktop = session.getSecondDesktopPane();
      arrangeBudgets = true;
      new EscapeKeyListener(this);
   }

   /**
    * Keystroke hook built with the dialog as container and the Escape key code. On capture it
    * closes the dialog without arranging anything.
    */
   private class EscapeKeyListener extends EPCaptureKeyStroke {
      public EscapeKeyListener(Container container) {
         super(container, KeyEvent.VK_ESCAPE);
      }

      public void captureKeyStroke(KeyEvent e) {
         try {
            ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
         } catch (LoggerException le) {
         }
      }
   }

   /**
    * Radio pair that chooses the target pane; the ButtonGroup keeps one of them selected. Each
    * listener writes both the shared desktop and arrangeBudgets, so the two always change
    * together.
    */
   class DesktopPanel extends JPanel {
      public ButtonGroup buttonGroup = new ButtonGroup();
      public JRadioButton budgetsButton = new JRadioButton("Arrange Budgets");
      public JRadioButton sheetsButton = new JRadioButton("Arrange Sheets");

      public DesktopPanel() {
         ArrangeDialog.getLogger().debug("DesktopPanel() is initialized.");
         budgetsButton.setMnemonic(KeyEvent.VK_B);
         sheetsButton.setMnemonic(KeyEvent.VK_S);
         buttonGroup.add(sheetsButton);
         buttonGroup.add(budgetsButton);
         setBorder(EPUI.createTitledBorder("Desktop"));
         new Column(sheetsButton, budgetsButton).setAnchor(
                 Part.LEFT).makePanel(this);
         // Switches to the session's main desktop pane and clears arrangeBudgets. Later actions
         // then keep this pane instead of re-reading the second one.
         budgetsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getDesktopPane());
                  arrangeBudgets = false;
               } catch (ListenerException le) {
               }
            }
         });
         // Restores the constructor's choice: the second desktop pane with arrangeBudgets set.
         sheetsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                  arrangeBudgets = true;
               } catch (ListenerException le) {
               }
            }
         });
      }
   }

   /**
    * Eight action buttons laid out in two columns of four. Most handlers follow the same steps:
    * return if there is no pane, re-read the second desktop pane when arrangeBudgets is set, call
    * the arranger on the current pane, then dispose the dialog.
    */
   class ArrangePanel extends JPanel {
      public JButton tileButton = new JButton("Tile");
      public JButton horizontalButton = new JButton("Horizontal");
      public JButton verticalButton = new JButton("Vertical");
      public JButton cascadeButton = new JButton("Cascade");
      public JButton arrangeIconButton = new JButton("Arrange Icon");
      public JButton iconizeButton = new JButton("Iconize");
      public JButton deIconizeButton = new JButton("De-Iconize");
      public JButton maximizeAllButton = new JButton("Maximize All");

      public ArrangePanel() {
         ArrangeDialog.getLogger().debug("ArrangePanel is initialized.");
         tileButton.setMnemonic(KeyEvent.VK_T);
         cascadeButton.setMnemonic(KeyEvent.VK_C);
         arrangeIconButton.setMnemonic(KeyEvent.VK_A);
         iconizeButton.setMnemonic(KeyEvent.VK_I);
         deIconizeButton.setMnemonic(KeyEvent.VK_D);
         maximizeAllButton.setMnemonic(KeyEvent.VK_M);
         horizontalButton.setMnemonic(KeyEvent.VK_H);
         verticalButton.setMnemonic(KeyEvent.VK_V);
         setBorder(EPUI.createTitledBorder("Action"));
         new Row(new Column(tileButton, horizontalButton, verticalButton,
                 cascadeButton), new Column(arrangeIconButton,
                 iconizeButton, deIconizeButton, maximizeAllButton)).
                 setInsets(new Insets(4, 4, 4, 4)).makePanel(this);
         tileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // With no pane the click is ignored and the dialog stays open.
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  if (arrangeBudgets) {
                     // The pane is fetched from the session again at click time, rather than
                     // reusing the pane read when the dialog opened.
                     ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                  }
                  windowArranger.initArrangement(ArrangeDialog.getDesktop(ArrangeDialog.this));
                  ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
               }
            }
         });
         horizontalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  if (arrangeBudgets) {
                     ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                  }
                  // Horizontal passes mode 1; the Vertical handler below passes 2.
                  windowArranger.tileFrames(ArrangeDialog.getDesktop(ArrangeDialog.this),
                          1);
                  ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
               }
            }
         });
         verticalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  if (arrangeBudgets) {
                     ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                  }
                  windowArranger.tileFrames(ArrangeDialog.getDesktop(ArrangeDialog.this),
                          2);
                  ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
               }
            }
         });
         cascadeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  // Unlike the other actions, Cascade also needs a reference frame. For the second
                  // pane that is the document manager's active frame; for the main pane it is the
                  // application's main frame. When that frame is null nothing is cascaded, but the
                  // dialog is still disposed.
                  BudgetInternalFrame wsFrame = null;
                  JFrame frame = null;
                  if (arrangeBudgets) {
                     wsFrame = ArrangeDialog.getSession(ArrangeDialog.this).getStatusBar().getDocumentManager().getActiveFrame();
                     if (wsFrame != null) {
                        ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                        windowArranger.cascadeFrames(wsFrame,
                                ArrangeDialog.getDesktop(ArrangeDialog.this));
                     }
                  } else {
                     frame = BudgetAppState.getInstance().getMainFrame();
                     if (frame != null) {
                        ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getDesktopPane());
                        windowArranger.cascadeFrames(frame,
                                ArrangeDialog.getDesktop(ArrangeDialog.this));
                     }
                  }
                  ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
               }
            }
         });
         arrangeIconButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  if (arrangeBudgets) {
                     ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                  }
                  windowArranger.arrangeIcons(ArrangeDialog.getDesktop(ArrangeDialog.this));
                  ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
               }
            }
         });
         iconizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  if (arrangeBudgets) {
                     ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                  }
                  // true iconifies the frames; the De-Iconize handler passes false.
                  windowArranger.iconifyFrames(ArrangeDialog.getDesktop(ArrangeDialog.this),
                          true);
                  ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
               }
            }
         });
         deIconizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  if (arrangeBudgets) {
                     ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                  }
                  windowArranger.iconifyFrames(ArrangeDialog.getDesktop(ArrangeDialog.this),
                          false);
                  ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
               }
            }
         });
         maximizeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                  if (ArrangeDialog.getDesktop(ArrangeDialog.this) != null) {
                     // For the second pane only its selected frame is maximized, and nothing
                     // happens when no frame is selected. For the main pane, the static
                     // maximizeFrames is handed the whole desktop.
                     if (arrangeBudgets) {
                        try {
                           ArrangeDialog.setDesktop(ArrangeDialog.this, ArrangeDialog.getSession(ArrangeDialog.this).getSecondDesktopPane());
                           JInternalFrame selected = ArrangeDialog.getDesktop(ArrangeDialog.this).getSelectedFrame();
                           if (selected != null) {
                              selected.setMaximum(true);
                           }
                        } catch (java.beans.PropertyVetoException pve) {
                           // A frame can veto setMaximum. The veto is logged and shown as warning
                           // 101, and the dialog is still disposed afterwards.
                           ArrangeDialog.getLogger().error(
                                   "Arrange Dialog - Error selecting a frame - [Error-101].");
                           MessageUtil.showWarningDialog(ArrangeDialog.getDialog(ArrangeDialog.this),
                                   "Arrange Dialog", "101", "Error selecting a frame.");
                        }
                     } else {
                        MdiArranger.maximizeFrames(ArrangeDialog.getDesktop(ArrangeDialog.this));
                     }
                     ArrangeDialog.getDialog(ArrangeDialog.this).dispose();
                  }
               }
            }
         });
      }

      /**
       * Iconifies (true) or restores (false) only the desktop's frames that implement
       * BoundsHolder, and skips frames already in the requested state. It uses the stored desktop
       * without the re-read the button handlers do. A veto ends the loop at that frame, so later
       * frames keep their state, and a warning dialog is shown.
       */
      public void setAllIconized(boolean aBoolean) {
         JInternalFrame[] frames = null;
         try {
            frames = ArrangeDialog.getDesktop(ArrangeDialog.this).getAllFrames();
            for (int i = 0; i < frames.length; i++) {
               if (aBoolean) {
                  if (frames[i] instanceof BoundsHolder) {
                     if (!frames[i].isIcon()) {
                        frames[i].setIcon(aBoolean);
                     }
                  }
               } else {
                  if (frames[i] instanceof BoundsHolder) {
                     if (frames[i].isIcon()) {
                        frames[i].setIcon(aBoolean);
                     }
                  }
               }
            }
         } catch (PropertyVetoException e) {
            ArrangeDialog.getLogger().error("Arrange - JInternalFrame Error");
            MessageUtil.showWarningDialog(ArrangeDialog.getDialog(ArrangeDialog.this),
                    "Arrange", "", "JInternalFrame Error");
         }
      }
   }
}
