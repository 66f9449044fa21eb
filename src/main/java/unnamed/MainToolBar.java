/*
 * Builds the application's main button strip and routes its clicks into existing menu items,
 * dialogs and navigation of the active budget. Construction creates the actions first, then the
 * buttons that wrap them, then sizing and hover listeners, and last a table pairing each button
 * with its small and large icon paths so setLargeIcons can swap sizes later. A search field with a
 * go button runs one of three lookups chosen by the shared searchMode, which also sets the field's
 * colour. A ball-shaped label maps click points to top, right, bottom or left zones through a
 * circle-based hit test, and the panel's bottom slot shows one named summary panel at a time from
 * a registry.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class MainToolBar extends PrintButtonBar implements FontListener {

  public JButton creditButton;
  public JButton fringesButton;
  public JButton globalsButton;
  public JButton groupsButton;
  public JButton formulaButton;
  public JButton topsheetButton;
  public JButton accountButton;
  public JButton detailButton;
  public JButton fourthLevelButton;
  private JToolBar toolBar;
  public JButton goButton;
  public JButton saveButton;
  public JButton openButton;
  public JButton recalculateButton;
  public JLabel menuLabel;
  public JTextField searchField = null;
  /**
   * Selects what goAction does with the search text. Ctrl or Meta key chords in the field set it,
   * and it goes back to ACCOUNT_NAME after every go and on Escape; updateSearchColor maps it to a
   * background colour.
   */
  public int searchMode = MainToolBar.ACCOUNT_NAME;
  /**
   * Stays null if the lookup in the static block throws BudgetRuntimeException.
   */
  private static LoggerManager.LoggerWrapper logger;
  private Action creditAction;
  private Action groupsAction;
  private Action formulaAction;
  private Action globalsAction;
  private Action topsheetAction;
  private Action accountAction;
  private Action detailAction;
  private Action fourthLevelAction;
  private Action fringesAction;
  private Action goAction;
  private Action saveAction;
  private Action openAction;
  private String openIcon16 = "common/open16.png";
  private String saveIcon16 = "common/save16.png";
  private String creditIcon16 = "common/appliedcredit16.png";
  private String fringesIcon16 = "common/fringes16.png";
  private String groupsIcon16 = "common/groups16.png";
  private String globalsIcon16 = "common/globals16.png";
  private String recalcIcon16 = "common/recalculate16.png";
  private String formulaIcon16 = "common/formulamaker16.png";
  private String topsheetIcon16 = "common/topsheetlevel16.png";
  private String accountIcon16 = "common/accountlevel16.png";
  private String detailIcon16 = "common/detaillevel16.png";
  private String fourthIcon16 = "common/4thlevel16.png";
 private String goIcon16 = "common/go16.png";
  private String topsheetRedIcon16 = "common/topsheetlevelRed16.png";
  private String accountRedIcon16 = "common/accountlevelRed16.png";
  private String detailRedIcon16 = "common/detaillevelRed16.png";
  private String fourthRedIcon16 = "common/4thlevelRed16.png";
  private String ballSmallIcon = "common/mmBallSmall.png";
  private String ballRightSmallIcon = "common/mmBallRightSmall.png";
  private String ballTopSmallIcon = "common/mmBallTopSmall.png";
  private String ballBottomSmallIcon = "common/mmBallBottomSmall.png";
  private String ballLeftSmallIcon = "common/mmBallLeftSmall.png";
  private String openIcon24 = "common/open24.png";
  private String saveIcon24 = "common/save24.png";
  private String printIcon24 = "common/print24.png";
  private String printPreviewIcon24 = "common/printpreview24.png";
  private String pdfIcon24 = "common/pdf24.png";
  private String creditIcon24 = "common/appliedcredit24.png";
  private String fringesIcon24 = "common/fringes24.png";
  private String groupsIcon24 = "common/groups24.png";
  private String globalsIcon24 = "common/globals24.png";
  private String recalcIcon24 = "common/recalculate24.png";
  private String formulaIcon24 = "common/formulamaker24.png";
  private String topsheetIcon24 = "common/topsheetlevel24.png";
  private String accountIcon24 = "common/accountlevel24.png";
  private String detailIcon24 = "common/detaillevel24.png";
  private String fourthIcon24 = "common/4thlevel24.png";
  private String goIcon24 = "common/go24.png";
  private String topsheetRedIcon24 = "common/topsheetlevelRed24.png";
  private String accountRedIcon24 = "common/accountlevelRed24.png";
  private String detailRedIcon24 = "common/detaillevelRed24.png";
  private String fourthRedIcon24 = "common/4thlevelRed24.png";
  private String ballIcon = "common/mmBall.png";
  private String ballRightIcon = "common/mmBallRight.png";
  private String ballTopIcon = "common/mmBallTop.png";
  private String ballBottomIcon = "common/mmBallBottom.png";
  private String ballLeftIcon = "common/mmBallLeft.png";
  /**
   * Records which icon size is showing. updateForSelection, updateGotoIcons and the menu label's
   * mouse handlers read it, and only setLargeIcons changes it.
   */
  public boolean largeIcons;
  /**
   * The three searchMode values; each maps to one branch of goAction and one background colour.
   */
  private final static int ACCOUNT_NAME = 0;
  private final static int FOURTH_LEVEL = 1;
  private final static int COMMAND_SHORTCUT = 2;
  /**
   * Radius of the circle findHitZone uses for the large ball: 24 / tan(30°) ≈ 41.57, whose square
   * is 1728.
   */
  private final double largeArcRadius = 24 / Math.tan(Math.toRadians(30));
  /**
   * The compact counterpart: 19 / tan(30°) ≈ 32.91, whose square is about 1083.
   */
  private final double smallArcRadius = 19 / Math.tan(Math.toRadians(30));
  /**
   * Filled at the end of initToolBar. setLargeIcons walks it, so a button left out of this table
   * keeps its icon size.
   */
  private ToolButton[] toolButtons;
  /**
   * Summary panels by name. addStatusBar and showStatusBar remove currentStatusBar before adding
   * another, so one panel at a time sits in the SOUTH slot.
   */
  private HashMap<String, BudgetSummaryPanel> statusBars;
  private BudgetSummaryPanel currentStatusBar;

  public MainToolBar() {
    super();

    initToolBar();

  }

  static {
    try {
      logger = LoggerManager.getInstance().getLogger(MainToolBar.class.getName());
    } catch (BudgetRuntimeException ex) {}
  }

  /**
   * Order matters: the actions must exist before the add methods wrap them in buttons, and
   * configureButtons, addButtonListeners and the toolButtons table all dereference those buttons.
   * A BudgetRuntimeException from any step ends setup at that step without any report.
   */
  private final void initToolBar() {
    try {
      logger.debug("MainToolBar is initialized.");
      largeIcons = false;
      statusBars = new HashMap<String, BudgetSummaryPanel>();

      // Removing first keeps a repeated call from registering this toolbar twice on the font event
      // bus.
      EPBudgeting.getEventBus().removeListener(FontListener.class, this);
      EPBudgeting.getEventBus().addListener(FontListener.class, this);

      this.setFloatable(false);
      // The outer bar is only a BorderLayout frame: the inner button strip goes NORTH and the
      // shown summary panel goes SOUTH.
      this.setLayout(new BorderLayout());

      toolBar = new PrintButtonBar();
      toolBar.setFloatable(false);
      // A left-aligned flow with no horizontal gap and a 2-pixel vertical gap packs the buttons
      // edge to edge.
      toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));

      createActions();

      addFileButtons();
      toolBar.addSeparator();

      addActionButtons();
      toolBar.addSeparator();

      addMenuLabel();
      toolBar.addSeparator();

      addGotoControls();

      configureButtons();

      addButtonListeners();

      // Pairs each button with its 16- and 24-pixel icon paths. The three print buttons take
      // inline paths for their small size.
      toolButtons = new ToolButton[] {
          new ToolButton(openButton, openIcon16, openIcon24),
          new ToolButton(saveButton, saveIcon16, saveIcon24),
          new ToolButton(this.getPrintButton(), "common/print16.png", printIcon24),
          new ToolButton(this.getPreviewButton(), "common/printpreview16.png", printPreviewIcon24),
          new ToolButton(getPdfButton(), "common/pdf16.png", pdfIcon24),
          new ToolButton(creditButton, creditIcon16, creditIcon24),
          new ToolButton(fringesButton, fringesIcon16, fringesIcon24),
          new ToolButton(globalsButton, globalsIcon16, globalsIcon24),
          new ToolButton(recalculateButton, recalcIcon16, recalcIcon24),
          new ToolButton(groupsButton, groupsIcon16, groupsIcon24),
          new ToolButton(formulaButton, formulaIcon16, formulaIcon24),
          new ToolButton(topsheetButton, topsheetIcon16, topsheetIcon24),
          new ToolButton(accountButton, accountIcon16, accountIcon24),
          new ToolButton(detailButton, detailIcon16, detailIcon24),
          new ToolButton(fourthLevelButton, fourthIcon16, fourthIcon24),
          new ToolButton(goButton, goIcon16, goIcon24)
    };

    add(toolBar, BorderLayout.NORTH);

    // On macOS every JButton in the strip loses its mnemonic; a value of 0 clears it.
    if (EPBudgeting.isMac()) {
      for (Component b : toolBar.getComponents()) {
        if (b instanceof JButton) {
          ((JButton)b).setMnemonic(0);
        }
      }
    }
    } catch (BudgetRuntimeException e) {
    }
  }

  /**
   * One shared hover listener serves the twelve icon buttons. The recalculate button and the three
   * print buttons don't get it.
   */
  private final void addButtonListeners() {
    try {
      ButtonHoverListener bhl = new ButtonHoverListener();

      openButton.addMouseListener(bhl);
      saveButton.addMouseListener(bhl);
      creditButton.addMouseListener(bhl);
      fringesButton.addMouseListener(bhl);
      groupsButton.addMouseListener(bhl);
      formulaButton.addMouseListener(bhl);
      globalsButton.addMouseListener(bhl);
      topsheetButton.addMouseListener(bhl);
      accountButton.addMouseListener(bhl);
      detailButton.addMouseListener(bhl);
      fourthLevelButton.addMouseListener(bhl);
      goButton.addMouseListener(bhl);
    } catch (BudgetRuntimeException e) {
    }
  }

  private final void configureButtons() {
    try {
      // Wraps whatever focus policy the main frame already has and hands goButton to the wrapper,
      // so goButton must exist before this runs.
      BudgetAppState.getInstance().getMainFrame().setFocusTraversalPolicy(new FocusWrapperPolicy(BudgetAppState.getInstance().getMainFrame().getFocusTraversalPolicy(), goButton));

      // Every button gets the menu bar's preferred size here. setLargeIcons later overrides this
      // with a 22- or 30-pixel square for the buttons in toolButtons.
      openButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      saveButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      this.getPrintButton().setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      this.getPreviewButton().setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      this.getPdfButton().setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      creditButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      fringesButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      groupsButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      formulaButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      globalsButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      topsheetButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      accountButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      detailButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      fourthLevelButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));
      goButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth, BudgetMenuBar.preferredHeight));

      // Borders are switched off for the icon buttons; the recalculate and print buttons keep
      // theirs.
      openButton.setBorderPainted(false);
      saveButton.setBorderPainted(false);
      creditButton.setBorderPainted(false);
      fringesButton.setBorderPainted(false);
      formulaButton.setBorderPainted(false);
      groupsButton.setBorderPainted(false);
      globalsButton.setBorderPainted(false);
      topsheetButton.setBorderPainted(false);
      accountButton.setBorderPainted(false);
      detailButton.setBorderPainted(false);
      fourthLevelButton.setBorderPainted(false);
      goButton.setBorderPainted(false);
    } catch (BudgetRuntimeException e) {
    }
  }

  private final void addFileButtons() {

    // Each button takes its name and icon from its Action. Clearing the text afterwards leaves a
    // button that shows only the icon.
    openButton = new JButton(openAction);
    openButton.setText("");
    toolBar.add(openButton);
    openButton.setToolTipText("Open File");
    saveButton = new JButton(saveAction);
    saveButton.setText("");
    toolBar.add(saveButton);
    saveButton.setToolTipText("Save Active Budget");

    this.toolBar.add(this.getPrintButton());
    this.toolBar.add(this.getPreviewButton());
    // There is no PDF button in the strip on macOS. The button still appears in toolButtons, so
    // setLargeIcons resizes it even though it isn't shown.
    if (EPBudgeting.isMac() == false) {
      this.toolBar.add(this.getPdfButton());
    }
  }

  private final void addActionButtons() {
    try {
      creditButton = new JButton(creditAction);
      creditButton.setText("");
      creditButton.setToolTipText("Apply a Credit");
      toolBar.add(creditButton);
      fringesButton = new JButton(fringesAction);
      fringesButton.setText("");
      fringesButton.setToolTipText("View/Apply Fringes");
      toolBar.add(fringesButton);
      groupsButton = new JButton(groupsAction);
      groupsButton.setText("");
      groupsButton.setToolTipText("View/Apply Groups");
      toolBar.add(groupsButton);
      formulaButton = new JButton(formulaAction);
      formulaButton.setToolTipText("Formula Maker/Viewer");
      formulaButton.setText("");
      toolBar.add(formulaButton);
      globalsButton = new JButton(globalsAction);
      globalsButton.setText("");
      globalsButton.setToolTipText("Setup Globals");
      toolBar.add(globalsButton);
      // RecalculateButton has no Action; its listener asks the transaction menu to recalculate.
      recalculateButton = new RecalculateButton();
      recalculateButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            BudgetAppState.getInstance().getStatusBar().getTransactionMenu().recalculate();

            return;
          } catch (BudgetRuntimeException ex) {
          }
        }
      });
      toolBar.add(recalculateButton);
    } catch (BudgetRuntimeException e) {
    }
  }

  private final void addGotoControls() {
    try {
      topsheetButton = new JButton(topsheetAction);
      // Mnemonics 1 to 4 give the four goto buttons Alt+digit shortcuts; initToolBar clears them
      // again on macOS.
      topsheetButton.setMnemonic('1');
      topsheetButton.setToolTipText("Goto Topsheet");
      topsheetButton.setText("");
      toolBar.add(topsheetButton);
      accountButton = new JButton(accountAction);
      accountButton.setMnemonic('2');
      accountButton.setToolTipText("Goto Accounts");
      accountButton.setText("");
      toolBar.add(accountButton);
      detailButton = new JButton(detailAction);
      detailButton.setMnemonic('3');
      detailButton.setToolTipText("Goto Details");
      detailButton.setText("");
      toolBar.add(detailButton);
      fourthLevelButton = new JButton(fourthLevelAction);
      fourthLevelButton.setToolTipText("Goto 4th Level");
      fourthLevelButton.setMnemonic('4');
      fourthLevelButton.setText("");
      toolBar.add(fourthLevelButton);
      toolBar.addSeparator();

      searchField = new JTextField(8);
      toolBar.add(searchField);
      // Enter fires the go button, and Escape hands focus back to the selected sheet. Ctrl or Cmd
      // with M, 0 or J switches searchMode with a beep.
      searchField.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          try {
            super.keyPressed(e);
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              // doClick runs goAction at once, which resets searchMode and whitens and empties the
              // field. With Alt held, focus then comes back to the field so another lookup can be
              // typed.
              goButton.doClick();
              if (e.isAltDown()) {
                searchField.requestFocus();
                searchField.setBackground(GotoAccountDialog.WHITE);
              }
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
              // Focus goes back only when the second desktop pane's selected frame is a
              // BudgetSheetFrame. Any other frame, or none, leaves focus where it is, though the
              // mode still resets.
              JInternalFrame frame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
              if (frame instanceof BudgetSheetFrame) {
                BudgetAppState.getInstance().getStatusBar().setFocusedFrame( ( (BudgetSheetFrame) frame).getSheet());
                if (BudgetAppState.getInstance().getStatusBar().getFocusedFrame() != null) {
                  BudgetAppState.getInstance().getStatusBar().getFocusedFrame().requestFocus();
                }
              }
              searchMode = ACCOUNT_NAME;
            }
            // Ctrl or Cmd+M picks command shortcuts, +0 picks fourth-level names and +J picks
            // account names. The background isn't recoloured here; it follows on the field's next
            // focus change, a hover over the go button, or a call to refresh().
            if (e.isControlDown() || e.isMetaDown()) {
              if (e.getKeyCode() == KeyEvent.VK_M) {
                Toolkit.getDefaultToolkit().beep();
                searchMode = COMMAND_SHORTCUT;
              } else if (e.getKeyCode() == KeyEvent.VK_0) {
                Toolkit.getDefaultToolkit().beep();
                searchMode = FOURTH_LEVEL;
              } else if (e.getKeyCode() == KeyEvent.VK_J) {
                Toolkit.getDefaultToolkit().beep();
                searchMode = ACCOUNT_NAME;
              }
            }
            return;
          } catch (BudgetRuntimeException ex) {
          }
        }
      }
      );
      // Each focus change recolours the field to match the current searchMode.
      searchField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
          try {
            refreshSearchColor(MainToolBar.this);
            return;
          } catch (BudgetRuntimeException ex) {
          }
        }
        public void focusLost(FocusEvent e) {
          try {
            refreshSearchColor(MainToolBar.this);
            return;
          } catch (BudgetRuntimeException ex) {
          }
        }
      }
      );
      // Unlike the other buttons, goButton gets no Action in its constructor. goAction is attached
      // only as a listener, and the icon is set directly.
      goButton = new JButton();
      toolBar.add(goButton);
      goButton.setIcon(IconCache.getInstance().loadIcon(goIcon16));
      goButton.setToolTipText("Getter");
      goButton.addActionListener(goAction);
      // Only prints a trace, and only when verbose output is on.
      goButton.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        }
        public void focusLost(FocusEvent e) {
          if (EPBudgeting.verbose) {
            System.out.println("getter current: " + BudgetAppState.getInstance().getStatusBar().isSelected());
          }
        }
      }
      );
      // Hovering over the go button also brings the field's colour back in line with searchMode.
      goButton.addMouseListener(new MouseListener() {
        public void mouseClicked(MouseEvent e) {
        }
        public void mousePressed(MouseEvent e) {
        }
        public void mouseReleased(MouseEvent e) {
        }
        public void mouseEntered(MouseEvent e) {
          try {
            refreshSearchColor(MainToolBar.this);
            return;
          } catch (BudgetRuntimeException ex) {
          }
        }
        public void mouseExited(MouseEvent e) {
          try {
            refreshSearchColor(MainToolBar.this);
            return;
          } catch (BudgetRuntimeException ex) {
          }
        }
      }
      );
    } catch (BudgetRuntimeException e) {
    }
  }

  /**
   * Marks the goto button that matches the panel's display mode. All four buttons are first reset
   * to plain icons, then one gets the red icon at the current size. Mode 4 red-marks topsheet and
   * is the only mode that enables the credit button; modes 5, 6 and 7 mark account, detail and
   * fourth level, and any other mode leaves all four plain. A null panel changes nothing.
   */
  public void updateForSelection(SpreadsheetPanel plsb) {
    try {
      if (plsb != null) {
        updateGotoIcons();

        if (plsb.getDisplayMode() == 4) {
          creditButton.setEnabled(true);
        } else {
          creditButton.setEnabled(false);
        }

        if (largeIcons) {
          if (plsb.getDisplayMode() == 4) {
            topsheetButton.setIcon(IconCache.getInstance().loadIcon(topsheetRedIcon24));
          } else if (plsb.getDisplayMode() == 5) {
            accountButton.setIcon(IconCache.getInstance().loadIcon(accountRedIcon24));
          } else if (plsb.getDisplayMode() == 6) {
            detailButton.setIcon(IconCache.getInstance().loadIcon(detailRedIcon24));
          } else if (plsb.getDisplayMode() == 7) {
            fourthLevelButton.setIcon(IconCache.getInstance().loadIcon(fourthRedIcon24));
          }
        } else {
          if (plsb.getDisplayMode() == 4) {
            topsheetButton.setIcon(IconCache.getInstance().loadIcon(topsheetRedIcon16));
          } else if (plsb.getDisplayMode() == 5) {
            accountButton.setIcon(IconCache.getInstance().loadIcon(accountRedIcon16));
          } else if (plsb.getDisplayMode() == 6) {
            detailButton.setIcon(IconCache.getInstance().loadIcon(detailRedIcon16));
          } else if (plsb.getDisplayMode() == 7) {
            fourthLevelButton.setIcon(IconCache.getInstance().loadIcon(fourthRedIcon16));
          }
        }
      }
      return;
    } catch (BudgetRuntimeException ex) {
    }
  }

  /**
   * Does nothing unless all four goto buttons have been created.
   */
  private final void updateGotoIcons() {
    if (topsheetButton != null && accountButton != null &&
        detailButton != null && fourthLevelButton != null) {
      if (largeIcons) {
        topsheetButton.setIcon(IconCache.getInstance().loadIcon(topsheetIcon24));
        accountButton.setIcon(IconCache.getInstance().loadIcon(accountIcon24));
        detailButton.setIcon(IconCache.getInstance().loadIcon(detailIcon24));
        fourthLevelButton.setIcon(IconCache.getInstance().loadIcon(fourthIcon24));
      } else {
        topsheetButton.setIcon(IconCache.getInstance().loadIcon(topsheetIcon16));
        accountButton.setIcon(IconCache.getInstance().loadIcon(accountIcon16));
        detailButton.setIcon(IconCache.getInstance().loadIcon(detailIcon16));
        fourthLevelButton.setIcon(IconCache.getInstance().loadIcon(fourthIcon16));
      }
    }
  }

  /**
   * The label shows a ball icon. Pressing swaps in the icon of the zone under the pointer,
   * releasing restores the plain ball at the current size, and a click runs the menu item that
   * zone creates.
   */
  private final void addMenuLabel() {
    try {
      menuLabel = new JLabel();
      menuLabel.setIcon(IconCache.getInstance().loadIcon(ballSmallIcon));
      menuLabel.addMouseListener(new MouseListener() {
        public void mouseClicked(MouseEvent e) {
          try {
            // hitTest returns null for points between zones, such as the exact centre row or
            // column, so clicks there do nothing.
            MenuItemSource mis = hitTest(MainToolBar.this, e.getX(), e.getY(), largeIcons);
            if (mis != null) {
              MainToolBar.clickMenuItem(MainToolBar.this, mis.createMenuItem());
            }
          } catch (BudgetRuntimeException ex) {
          }
        }
        public void mousePressed(MouseEvent e) {
          try {
            // The check guards the cast to JLabel below. Any exception in this handler is logged
            // rather than swallowed.
            if (e != null && e.getSource() != null &&
                e.getSource() instanceof JLabel) {
              MenuItemSource mis = hitTest(MainToolBar.this, e.getX(), e.getY(), largeIcons);
              if (mis != null) {
                if (mis.getIcon() != null) {
                  ( (JLabel) e.getSource()).setIcon(mis.getIcon());
                }
              }
            }
          } catch (Exception ex) {
            MainToolBar.getLogger().logException(ex);
          }
        }
        public void mouseReleased(MouseEvent e) {
          // Restores the ball whichever zone was pressed; the cast takes the event source to be
          // the label this listener sits on.
          if (largeIcons) {
            ( (JLabel) e.getSource()).setIcon(IconCache.getInstance().loadIcon(getBallIconName(MainToolBar.this)));
          } else {
            ( (JLabel) e.getSource()).setIcon(IconCache.getInstance().loadIcon(getBallSmallIconName(MainToolBar.this)));
          }
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
        }
      }
      );
      toolBar.add(menuLabel);
      return;
    } catch (BudgetRuntimeException ex) {
    }
  }

  /**
   * Works out the beam boundary for the hexagonal menu ball at the given point
   * and returns the zone the point falls in.
   */
  private final MenuItemSource findHitZone(int x, int y, boolean large) {
    int beamHeight = 12;
    int centerWidth = 25;
    int beamWidth = 12;
    int totalHeight = 50;
    if (large == false) {
      centerWidth = 20;
      beamHeight = 10;
      beamWidth = 10;
      totalHeight = 40;
    }

    // Horizontal distance from the centre column. At 0 the default beam height stays in place.
    double zoneTopWidth = Math.abs(centerWidth - x);
    if (zoneTopWidth != 0) {
      double zoneTopAngle = Math.asin(zoneTopWidth / (large ? largeArcRadius : smallArcRadius));
      // w / tan(asin(w / R)) equals sqrt(R² − w²), so this is the sagitta R − sqrt(R² − w²)
      // rounded up. For the large ball at x = 40: w = 15, sqrt(1728 − 225) ≈ 38.77, 41.57 − 38.77
      // ≈ 2.80, rounded up to 3. If w exceeds R, asin gives NaN and the int cast yields 0.
      beamHeight = (int) (Math.ceil((large ? largeArcRadius : smallArcRadius) -
                                    zoneTopWidth / Math.tan(zoneTopAngle)));
    }
    int beamUpper;
    // centerWidth also serves as the vertical centre. Below it the boundary is measured up from
    // the bottom edge, above it down from the top. For the large ball at x = 40 and y = 20 it is
    // 12 + 3 = 15; at y = 30 it would be 50 − 12 − 3 = 35.
    if (y > centerWidth) {
      beamUpper = totalHeight - beamWidth - beamHeight;
    } else {
      beamUpper = beamWidth + beamHeight;
    }
    return getDirection(x, y, beamUpper, totalHeight, centerWidth, large);
  }

  /**
   * Returns the zone of the menu ball the point lies in, or null if it lies in none.
   */
  public MenuItemSource getDirection(int x, int y, int beamUpper, int totalHeight, int centerWidth, boolean large) {
    MenuItemSource returnZone = null;
    // Both branches use the same shape. Between the centre and beamUpper lies the horizontal band,
    // split into RIGHT or LEFT by x; beyond beamUpper lies TOP or BOTTOM, for any x strictly
    // inside the width. For example, large (40, 20) with beamUpper 15 falls in the band with x >
    // 25, so RIGHT. A y equal to centerWidth passes no test and returns null.
    if (large) {
      if ( ( (y < centerWidth && y > beamUpper) ||
          y > centerWidth && y < beamUpper) && x > centerWidth) {
        returnZone = ToolZone.RIGHT;
      } else if (x > 0 && x < totalHeight &&
                 (y < beamUpper && y < centerWidth)) {
        returnZone = ToolZone.TOP;
      } else if (x > 0 && x < totalHeight &&
                 (y > beamUpper && y > centerWidth)) {
        returnZone = ToolZone.BOTTOM;
      } else if ( ( (y < centerWidth && y > beamUpper) ||
                 y > centerWidth && y < beamUpper) && x < centerWidth) {
        returnZone = ToolZone.LEFT;
      }

    } else {
      // The same tests for the 40-pixel compact ball, with centre 20, returning ToolZoneCompact
      // constants.
      if ( ( (y < centerWidth && y > beamUpper) ||
          (y > centerWidth && y < beamUpper)) && x > centerWidth) {
        returnZone = ToolZoneCompact.RIGHT;
      } else if (x > 0 && x < totalHeight &&
                 y < beamUpper && y < centerWidth) {
        returnZone = ToolZoneCompact.TOP;
      } else if (x > 0 && x < totalHeight &&
                 y > beamUpper && y > centerWidth) {
        returnZone = ToolZoneCompact.BOTTOM;
      } else if ( ( (y < centerWidth && y > beamUpper) ||
                 (y > centerWidth && y < beamUpper)) && x < centerWidth) {
        returnZone = ToolZoneCompact.LEFT;
      }
    }

    return returnZone;

  }

  /**
   * Most actions forward to an existing menu item through clickMenuItem, which clicks it and
   * returns focus to the sheet frame. Fringes and groups use clickMenuItemAndRefresh with false
   * and so skip the refocus.
   */
  private final void createActions() {
    try {
      openAction = new AbstractAction("File Open",
            new ImageIcon(EPUI.getImage(openIcon16))) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getFileMenu().openItem);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      saveAction = new AbstractAction("Save",
            IconCache.getInstance().loadIcon(saveIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getFileMenu().saveItem);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      creditAction = new AbstractAction("V/A AC",
                                             IconCache.getInstance().loadIcon(
          creditIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              // Opens the credit dialog on a new BudgetItem2, packed and centred by EPUI.
              BudgetItem item = new BudgetItem2();
              ContractualChargeDialog dlg = ContractualChargeDialog.createDialog(BudgetAppState.getInstance().getMainFrame(), BudgetAppState.getInstance().getStatusText(), item, true);
              dlg.pack();
              EPUI.center(dlg);
              dlg.setVisible(true);
              return;
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      fringesAction = new AbstractAction("V/A F",
                                             IconCache.getInstance().loadIcon(
          fringesIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItemAndRefresh(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getBudgetMenu().applyFringesItem, false);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };

      globalsAction = new AbstractAction("S Gl",
                                             IconCache.getInstance().loadIcon(
          globalsIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getHelpMenu().globalsItem);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      groupsAction = new AbstractAction("V/A Gr",
                                             IconCache.getInstance().loadIcon(
          groupsIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItemAndRefresh(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getBudgetMenu().applyGroupsItem, false);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      formulaAction = new AbstractAction("Wh  ",
                                             IconCache.getInstance().loadIcon(
          formulaIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getBudgetMenu().formulaMakerItem);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };

      topsheetAction = new AbstractAction("T ",
                                             IconCache.getInstance().loadIcon(
          topsheetIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getDataMenu().topsheetItem);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      accountAction = new AbstractAction("A ",
                                             IconCache.getInstance().loadIcon(
          accountIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getDataMenu().accountsItem);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      detailAction = new AbstractAction("D ",
                                             IconCache.getInstance().loadIcon(
          detailIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              // From a topsheet or detail sheet, the detail button pops up a ContextMenu of
              // account names instead of switching views. The popup is placed at x 4 and at the
              // button's own y, both taken relative to the button.
              if (BudgetAppState.getInstance().getStatusBar().documentManager.getActiveContext().getActiveSheet() instanceof TopsheetFrame ||
                  BudgetAppState.getInstance().getStatusBar().documentManager.getActiveContext().getActiveSheet() instanceof DetailSheetFrame) {
                ContextMenu menu = new ContextMenu();
                Component component = (Component) e.getSource();
                menu.show(component, 4, component.getY());
              } else {
                clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getDataMenu().detailsItem);
              }
            } catch (BudgetRuntimeException ex) {
            }
          }
        };
      fourthLevelAction = new AbstractAction("D ",
                                             IconCache.getInstance().loadIcon(
          fourthIcon16)) {
          public void actionPerformed(ActionEvent e) {
            try {
              clickMenuItem(MainToolBar.this, BudgetAppState.getInstance().getStatusBar().getNavigationMenu().unhideSheetItem);
            } catch (BudgetRuntimeException ex) {
            }
          }
        };

      goAction = new AbstractAction("GA", null) {
        public void actionPerformed(ActionEvent e) {
          // The text is read through the status bar's toolbar container and trimmed. Blank or null
          // input skips the switch but still runs the reset below.
          String value = BudgetAppState.getInstance().getStatusBar().getToolBarContainer().getSearchField().getText();
          if (value != null && value.trim().length() > 0) {
            String var = value.trim();
            switch (searchMode) {
              case FOURTH_LEVEL:
                // Lowercased before lookup, so "Rent" and "rent" name the same sheet. contains
                // uses equals, so it matches only entries stored in lowercase.
                String fourthLevelName = var.trim().toLowerCase();
                DefaultListModel accounts = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudget().getListModel();
                if (fourthLevelName != null && fourthLevelName.length() > 0) {
                  if (accounts.contains(fourthLevelName) == false) {
                    int reply = JOptionPane.showConfirmDialog(BudgetAppState.getInstance().getMainFrame(), fourthLevelName +
                        " does not exist, " +
                        "create?", "FourthLevel", JOptionPane.YES_NO_OPTION);
                    // JOptionPane.NO_OPTION is 1; a closed dialog counts the same. This break
                    // leaves the switch, so createSheet is skipped and the field is emptied and
                    // refocused; the reset after the switch still runs.
                    if (reply == 1 || reply == JOptionPane.CLOSED_OPTION) {
                      searchField.setText("");
                      searchField.requestFocus();
                      break;
                    }
                  }
                  // Reached when the name is already listed or the user did not refuse, so an
                  // existing name is also passed to createSheet.
                  BudgetAppState.getInstance().getStatusBar().getNavigationMenu().createSheet(fourthLevelName);
                }
                break;
              case COMMAND_SHORTCUT:
                // Only a successful shortcut moves focus to the active sheet's panel.
                boolean ret = MenuShortcutAction.executeShortcut(var, BudgetAppState.getInstance().getStatusBar().getDocumentManager());
                if (ret) {
                  SpreadsheetPanel focusSheet = BudgetAppState.getInstance().getStatusBar().documentManager.getActiveContext().getActiveSheet().getSheet();
                  if (focusSheet != null) {
                      focusSheet.requestFocus();
                  }
                }
                break;
              case ACCOUNT_NAME:
                BudgetAppState.getInstance().getStatusBar().documentManager.getActiveContext().gotoAccount(var.trim());
                break;
            }
          }
          // Runs after every go, whatever the mode or outcome: back to account search, with a
          // white, empty field.
          searchMode = ACCOUNT_NAME;
          searchField.setBackground(GotoAccountDialog.WHITE);
          searchField.setText("");
        }
      };
    } catch (BudgetRuntimeException e) {}
  }

  /**
   * Toggles every component on the inner strip, including the search field and menu label; the
   * summary panel isn't touched. Help actions are disabled whenever a visible current document
   * exists, for either value of enabled.
   */
  public void setToolBarEnabled(boolean enabled) {
    for (int i = 0; i < toolBar.getComponentCount(); i++) {
      toolBar.getComponentAtIndex(i).setEnabled(enabled);
    }
    if ( (BudgetAppState.getInstance().getCurrentDocument() != null) &&
        BudgetAppState.getInstance().getCurrentDocument().isVisible()) {
      BudgetAppState.getInstance().getStatusBar().setHelpActionsEnabled(false);
    }
  }

  private final void updateSearchColor() {
    try {
      // ACCOUNT_NAME gives white, COMMAND_SHORTCUT khaki and FOURTH_LEVEL lavender. Any other
      // value leaves the colour as it is.
      switch (searchMode) {
        case ACCOUNT_NAME:
          searchField.setBackground(GotoAccountDialog.WHITE);
          break;
        case COMMAND_SHORTCUT:
          searchField.setBackground(GotoAccountDialog.KHAKI);
          break;
        case FOURTH_LEVEL:
          searchField.setBackground(GotoAccountDialog.LAVENDER);
          break;
      }
    } catch (BudgetRuntimeException ex) {}
  }

  /**
   * Takes the look of the current skin; with no skin the toolbar keeps its look.
   */
  public void applySkin(String skin) {
    // A null skin or the no-skin name skips the component tree update.
    if (skin != null && !skin.equals(SkinMenu.noSkinName)) {
      SwingUtilities.updateComponentTreeUI(this);
    }
  }

  /**
   * Brings the search colour and the goto buttons up to date with the active sheet.
   */
  public void refresh() {
    updateSearchColor();
    // Without an active configuration only the colour is refreshed.
    if (BudgetAppState.getInstance().getActiveConfig() != null) {
      this.updateForSelection(BudgetAppState.getInstance().getActiveConfig().getSheet());
    }
  }

  /**
   * Swaps every tracked button to its large or small icon and makes it square, 30 or 22 pixels,
   * then swaps the menu ball. largeIcons is set before updateForSelection so the red goto icon it
   * picks matches the new size. That call then redoes the plain goto icons the loop set.
   */
  public void setLargeIcons(boolean boolValue) {
    try {
      int wdt = boolValue ? 30 : 22;
      Dimension dim = new Dimension(wdt, wdt);
      for (int i = 0; i < toolButtons.length; i++) {
        ToolButton tb = toolButtons[i];
        String iconName = boolValue ? tb.getLargeIconName(tb) : tb.getSmallIconName(tb);
        tb.getButton(tb).setIcon(IconCache.getInstance().loadIcon(iconName));
        tb.getButton(tb).setPreferredSize(dim);
      }
      if (boolValue) {
        menuLabel.setIcon(IconCache.getInstance().loadIcon(ballIcon));
      } else {
        menuLabel.setIcon(IconCache.getInstance().loadIcon(ballSmallIcon));
      }
      largeIcons = boolValue;
    if (BudgetAppState.getInstance().getActiveConfig() != null) {
        this.updateForSelection(BudgetAppState.getInstance().getActiveConfig().getSheet());
      }
    } catch (BudgetRuntimeException ex) {}
  }

  /**
   * Clicks the menu item as if the user chose it, then hands focus back to the sheet frame through
   * the status bar.
   */
  private final void doMenuItem(JMenuItem item) {
    item.doClick();
    if (EPBudgeting.verbose) {
      System.out.println("actionMBar");
    }
    BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
  }
  
  /**
   * Like doMenuItem, but the refocus happens only when b is true. Both callers in this class pass
   * false, so focus stays with whatever the item opened.
   */
  private final void doMenuItemAndRefresh(JMenuItem item, boolean b) {
    item.doClick();
    if (b) {
      if (EPBudgeting.verbose) {
        System.out.println("actionMBar2");
      }
      BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
    }
  }

  /**
   * Built fresh from the active sheet on each press of the detail button. On a topsheet it lists
   * the line items of the category at the start row of the first selected row range, and only for
   * a plain category. On a detail sheet it uses the category of the first row's account. Any other
   * frame, or none, gives an empty menu.
   */
  class ContextMenu extends JPopupMenu {
    public ContextMenu() {
      this.removeAll();
      ArrayList al = null;
      BudgetSheetFrame frame = BudgetAppState.getInstance().getStatusBar().documentManager.
          getActiveContext().
          getActiveSheet();
      if (frame != null) {
        al = frame.getRows();
        if (frame instanceof TopsheetFrame) {
          CellRange2[] crs = frame.getSheet().getSelectedRows();
          if (crs != null) {
            CellReference2 cr = crs[0].getStart();
            if (cr != null) {
              BudgetCategory bcat = (BudgetCategory) al.get(cr.getRow());
              if (bcat != null && bcat.getType() == BudgetLine.TYPE_PLAIN) {
              populateMenuFor(MainToolBar.this, this, bcat.getLineItems());              
              }
            }
          }

        } else if (frame instanceof DetailSheetFrame) {
          // Needs al to hold at least one row, and that row must be a DetailLine.
          DetailLine bdl = (DetailLine) al.get(0);
          populateMenuFor(MainToolBar.this, this, bdl.getAccount().getCategory().getLineItems());
        }
      }
    }
  }

  /**
   * Adds one item per plain account with a non-empty name, in list order; choosing an item jumps
   * to that account. The account is captured, so its name is read at click time.
   */
  private final void populateMenu(JPopupMenu menu, ArrayList al) {
    try {
      for (int i = 0; i < al.size(); i++) {
        final Account account = (Account) al.get(i);
        if (account.getType() == BudgetLine.TYPE_PLAIN) {
          String name = account.getName();
          if (name != null && name.length() > 0) {
            JMenuItem item = menu.add(BudgetDataManager.buildMenuItem(account));
            item.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                try {
                  BudgetAppState.getInstance().getStatusBar().documentManager.getActiveContext().gotoAccount(account.getName());
                } catch (BudgetRuntimeException ex) {}
              }
            });
          }
        }
      }
    } catch (BudgetRuntimeException ex) {}
  }

  @Override
  public void onFontChanged(Object source) {
    if (source instanceof FontEvent) {
      FontEvent fe = (FontEvent) source;
      if (fe.getSource() instanceof FontSettings.FontEntry) {
        if ( ( (FontSettings.FontEntry) fe.getSource()).matchesName(
            "FONT_MAINTOOLBAR")) {
        }
      }
    }
  }

  /**
   * Pairs a button with the two icon paths setLargeIcons chooses between.
   */
  protected class ToolButton {
    private JButton button;
    private String smallIconName;
    private String largeIconName;

    public ToolButton(JButton button, String smallIconName, String largeIconName) {
      this.button = button;
      this.smallIconName = smallIconName;
      this.largeIconName = largeIconName;
    }

    public static String getLargeIconName(ToolButton me) {
      return me.largeIconName;
    }

    public static String getSmallIconName(ToolButton me) {
      return me.smallIconName;
    }

    public static JButton getButton(ToolButton me) {
      return me.button;
    }
  }

  /**
   * The print, preview and PDF models only record usage through logUsage. Each factory returns
   * null if building the model throws BudgetRuntimeException.
   */
  @Override
  public BudgetAction createPrintModel() {
    try {
      BudgetAction ret = new BudgetAction("Print...",
                                    "common/print16.png") {
        @Override
        public void run() {
          try {
            BudgetMenuBar.logUsage(1, 0);
          } catch (BudgetRuntimeException ex) {

          }
        }
      };
      return ret.setMnemonic(KeyEvent.VK_P).setToolTip("Print Active Budget");
    } catch (BudgetRuntimeException ex) {}
    return null;
  }

  @Override
  public BudgetAction createPreviewModel() {
    try {
      BudgetAction action = new BudgetAction("Print Preview", "common/printpreview16.png") {

        @Override
        public void run() {
          try {
            BudgetMenuBar.logUsage(2, 0);
          } catch (BudgetRuntimeException ex) {

          }
        }

      };
      return action.setMnemonic(KeyEvent.VK_V, 1).setToolTip(
          "Preview Active Budget as Printed");
    } catch (BudgetRuntimeException ex) {}
    return null;
  }

  @Override
  public BudgetAction createPdfModel() {
    try {
      BudgetAction action = new BudgetAction("Save as PDF...", "common/pdf16.png") {

        @Override
        public void run() {
          try {
            MainToolBar.getLogger().info("createPDFAction() action is performed.");
            BudgetMenuBar.logUsage(3, 0);
          } catch (BudgetRuntimeException ex) {

          }
        }

      };
      return action.setMnemonic(KeyEvent.VK_B, 1).setToolTip(
          "Create PDF for the Active Budget");
    } catch (BudgetRuntimeException ex) {}
    return null;
  }

  /**
   * Moves the panel to a new key without touching the display or currentStatusBar. An unknown
   * sbName leaves nsbName mapped to null.
   */
  public void renameStatusBar(String sbName, String nsbName) {
    try {
      BudgetSummaryPanel bsp = statusBars.get(sbName);
      statusBars.remove(sbName);
      statusBars.put(nsbName, bsp);
    } catch (BudgetRuntimeException ex) {}
  }

  /**
   * Registers the panel and makes it the shown one, replacing whatever was in the SOUTH slot.
   */
  public void addStatusBar(String name, BudgetSummaryPanel bsp) {
    try {
      statusBars.put(name, bsp);
      if (this.currentStatusBar != null) {
        this.remove(currentStatusBar);
      }
      bsp.setMinimumSize(new Dimension(910, 60));
      this.add(bsp, BorderLayout.SOUTH);
      String statProp = EPProperties.getInstance().getProperty("STATUSBAR");
      // Visible when STATUSBAR is unset or trims to exactly TRUE: " TRUE " shows the panel, while
      // "true" or "FALSE" hide it.
      boolean statVis = statProp != null ? statProp.trim().equals("TRUE") ? true : false : true;
      bsp.setVisible(statVis);
      currentStatusBar = bsp;
    } catch (BudgetRuntimeException ex) {}
  }

  public BudgetSummaryPanel getStatusBar(String name) {
    try {
      return statusBars.get(name);
    } catch (BudgetRuntimeException ex) {}
    return null;
  }

  /**
   * Runs the same display steps as addStatusBar for a panel already registered. The name must
   * exist, because the lookup result is used without a null check, and with no try block failures
   * propagate to the caller.
   */
  public void showStatusBar(String name) {
    remove(currentStatusBar);
    statusBars.get(name).setMinimumSize(new Dimension(910, 60));
    add( statusBars.get(name), BorderLayout.SOUTH);
    currentStatusBar = statusBars.get(name);
    String statProp = EPProperties.getInstance().getProperty("STATUSBAR");
    boolean statVis = statProp != null ? statProp.trim().equals("TRUE") ? true : false : true;
    statusBars.get(name).setVisible(statVis);
    statusBars.get(name).repaint();
  }

  /**
   * Detaches and forgets the panel; currentStatusBar keeps its reference.
   */
  public void removeStatusBar(String name) {
    try {
      this.remove(statusBars.get(name));
      statusBars.remove(name);
    } catch (BudgetRuntimeException ex) {}
  }

  public JTextField getSearchField() {
    return searchField;
  }
  /**
   * The key handler and goAction reset the field through this reference, so a replacement receives
   * their setText and setBackground calls while the listeners stay on the original.
   */
  public void setSearchField(JTextField searchField) {
    try {
      this.searchField = searchField;
    } catch (BudgetRuntimeException ex) {}
  }
  public int getSearchMode() {
    return searchMode;
  }
  /**
   * Any int is accepted. Values other than the three constants match no branch in goAction or
   * updateSearchColor.
   */
  public void setSearchMode(int searchMode) {
    try {
      this.searchMode = searchMode;
    } catch (BudgetRuntimeException ex) {}
  }

  /**
   * These static forwarders take the instance explicitly so anonymous listeners can reach the
   * private helpers. hitTest and the click helpers swallow BudgetRuntimeException, with hitTest
   * then returning null.
   */
  public static void refreshSearchColor(MainToolBar mainToolBar) {
    mainToolBar.updateSearchColor();
  }

  public static MenuItemSource hitTest(MainToolBar mainToolBar, int X, int Y, boolean largeIcons) {
    try {
      return mainToolBar.findHitZone(X, Y, largeIcons);
    } catch (BudgetRuntimeException ex) {}
    return null;
  }

  public static void clickMenuItem(MainToolBar mainToolBar, JMenuItem menuItem) {
    try {
      mainToolBar.doMenuItem(menuItem);
    } catch (BudgetRuntimeException ex) {}
  }

  public static LoggerManager.LoggerWrapper getLogger() {
    return logger;
  }

  public static String getBallIconName(MainToolBar mainToolBar) {
    return mainToolBar.ballIcon;
  }

  public static String getBallSmallIconName(MainToolBar mainToolBar) {
    return mainToolBar.ballSmallIcon;
  }

  /**
   * refresh is passed on as the b of doMenuItemAndRefresh: true refocuses the sheet frame after
   * the click.
   */
  public static void clickMenuItemAndRefresh(MainToolBar mainToolBar, JMenuItem menuItem, boolean refresh) {
    try {
      mainToolBar.doMenuItemAndRefresh(menuItem, refresh);
    } catch (BudgetRuntimeException ex) {}
  }

  public static void populateMenuFor(MainToolBar mainToolBar, JPopupMenu menu, ArrayList al) {
    try {
      mainToolBar.populateMenu(menu, al);
    } catch (BudgetRuntimeException ex) {

  }

}
}
