package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * A menu that lets the user switch the look and feel between the
 * available skins
 */
public class SkinMenu extends JMenu {
  /**
   * Taken once from the singleton when the menu is built; later calls reach it through
   * getMainWindow.
   */
  private BudgetAppState mainWindow = BudgetAppState.getInstance();
  private JRadioButtonMenuItem lastRadioItem = null;
  private ButtonGroup skinGroup = new ButtonGroup();
  public String currentSkin = null;
  private LayoutSettings skinPrefs = LayoutSettings.getInstance();
  private ColorIcon iconProvider = new ColorIcon();
  /**
   * Selecting this code switches to the cross-platform look and feel and then applies the
   * application theme.
   */
  private String defaultSkinCode = "WC";
  /**
   * Selecting this code loads the Windows look and feel by class name; it fails where that class
   * is absent.
   */
  private final static String windowsSkinCode = "WD";
  private JCheckBoxMenuItem removeOnExitItem;
  /**
   * The skin item listener refreshes open windows, dialogs and fonts only while this is true.
   */
  public boolean skinApplied = false;

  public static String defaultSkinName;
  public static String noSkinName;

  static {
    try {
      defaultSkinName = "EPB Default";
      noSkinName = "None";
    } catch (SkinMenuException ex) {
    }
  }

  /**
   * Creates the skin menu
   */
  public SkinMenu() {
    super("Skins");
    setMnemonic(KeyEvent.VK_K);


    // Adds the "Remove Skin on Exit" menu item
    removeOnExitItem = new JCheckBoxMenuItem("Remove Skin on Exit");
    removeOnExitItem.setMnemonic('R');
    removeOnExitItem.setIcon(iconProvider);
    removeOnExitItem.addActionListener(new ActionListener() {
      /**
       * Stores no skin in the preferences when the item is checked,
       * otherwise stores the current skin
       * @param arg0 an ActionEvent object
       */
      public void actionPerformed(ActionEvent arg0) {
        try {
          // When checked, a null skin is stored, so no skin is saved for the next start; when
          // unchecked, the current skin is stored again.
          if (getRemoveOnExitItem(SkinMenu.this).isSelected())
            getSkinPrefs(SkinMenu.this).setSkin(null);
          else
            getSkinPrefs(SkinMenu.this).setSkin(currentSkin);
        } catch (SkinMenuException ex) {
        }
      }
    }
    );

    add(removeOnExitItem);
    addSeparator();
    // The only skin item built here. Further skins must be added through addSkinItem, and they
    // appear below the separator in call order.
    addSkinItem(defaultSkinName, 'C', defaultSkinCode);
    // The menu starts hidden and must be made visible by its owner.
    setVisible(false);
  }

  /**
   * Returns the "Remove Skin on Exit" menu item
   * @return the removeOnExitItem object
   */
  public JCheckBoxMenuItem getRemoveOnExitItem() {
    return removeOnExitItem;
  }

  /**
   * Gets the current Skin name
   * @return the current skin name
   */
  public String getCurrentSkin() {
    return currentSkin;
  }

  /**
   * Sets the skin item which has the name given by the skinName parameter
   * @param skinName the name of the item to select
   */
  public void selectSkinItem(String skinName) {
    try {
      // doClick runs the item's action listener, so matching an item stores, records and applies
      // its skin exactly as a user click would. Every radio item whose text matches is clicked,
      // and a null skinName throws NullPointerException.
      Component[] items = getMenuComponents();
      for (int i = 0; i < getMenuComponentCount(); i++) {
        if (items[i] instanceof JRadioButtonMenuItem) {
          if (skinName.equals(((JRadioButtonMenuItem) items[i]).getText())) {
            ((JRadioButtonMenuItem) items[i]).doClick();
          }
        }
      }
    } catch (SkinMenuException ex) {
    }
  }

  /**
   * Adds a skin item in the skin menu
   * @param skinName the name of the skin to add
   * @param accelKey the mnemonic for the newly added skin menu item
   * @param skinCode the code of the skin applied when the item is selected
   */
  public void addSkinItem(final String skinName, char accelKey, final String skinCode) {
    try {
      // The item starts selected only when its name is exactly "Default"; the group allows one
      // selected item at a time.
      lastRadioItem = new JRadioButtonMenuItem(skinName, "Default".equals(skinName));
      lastRadioItem.setMnemonic(accelKey);
      lastRadioItem.setIcon(iconProvider);
      // register an event listener
      lastRadioItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
          // The stored name is the menu text of the clicked item, not the skinName argument
          // captured here.
          String skinName1 = ((JRadioButtonMenuItem) arg0.getSource()).getText();
          // remember setting
          getSkinPrefs(SkinMenu.this).setSkin(skinName1);
          // set current skin field
          currentSkin = skinName1;
          // attempt to apply the selected skin
          applySkin(skinCode);
          // update components in the main frame
          if (skinApplied == true) {
            // Rebuilds UI delegates for the whole main frame tree under the newly installed look
            // and feel.
            updateComponentUI(getMainWindow(SkinMenu.this).getMainFrame());
            // update components in the internal frames
            JInternalFrame[] allins = getMainWindow(SkinMenu.this).getDesktopPane().getAllFrames();
            for (int i = 0; i < allins.length; i++) {
              JInternalFrame ins = allins[i];
              if (ins instanceof BudgetInternalFrame) {
                BudgetInternalFrame epins = (BudgetInternalFrame) ins;
                // Only sheets that are currently not visible get an explicit refresh in this loop;
                // visible sheets rely on the main-frame pass above.
                if (epins.topSheet != null && !epins.topSheet.isVisible()) {
                  updateComponentUI(epins.topSheet);
                }
                if (epins.middleSheet != null && !epins.middleSheet.isVisible()) {
                  updateComponentUI(epins.middleSheet);
                }
                if (epins.bottomSheet != null && !epins.bottomSheet.isVisible()) {
                  updateComponentUI(epins.bottomSheet);
                }
              }
            }
            // refresh open standalone ui components
            ArrayList openWins = getMainWindow(SkinMenu.this).getOpenWindows();
            refreshComponents(SkinMenu.this, openWins);
            // update components in dialogs owned by open sheet frames
            BudgetInternalFrame activeSheet = getMainWindow(SkinMenu.this).getStatusBar().documentManager.getActiveFrame();
            // Stays empty when no sheet is active, so the loop below does nothing.
            ArrayList openFrames = new ArrayList();
            if (activeSheet != null)
              openFrames = activeSheet.getOpenSheets();
            ArrayList dialogs = new ArrayList();
            for (int i = 0; i < openFrames.size(); i++) {
              Object invocFrm = openFrames.get(i);
              // DialogProvider is tested first, so an object that is both a DialogProvider and a
              // JInternalFrame contributes its dialog, not itself.
              if (invocFrm instanceof DialogProvider) {
                DialogProvider dlgProvider = (DialogProvider) invocFrm;
                if (dlgProvider != null)
                  dialogs.add(dlgProvider.getDialog());
              } else if (invocFrm instanceof JInternalFrame) {
                JInternalFrame intlFrm = (JInternalFrame) invocFrm;
                if (intlFrm != null)
                  dialogs.add(intlFrm);
              }
            }
            refreshComponents(SkinMenu.this, dialogs);
            // update sheet font based on new skin
            refreshFonts();
          }
        }
      }
      );
      // add created instance to the group
      skinGroup.add(lastRadioItem);
      // add to the menu
      add(lastRadioItem);
    } catch (SkinMenuException ex) {
    }
  }

  /**
   * Refresh passed ArrayList of Components
   * @param atRisk the list of components to refresh
   */
  private final void refreshComponents(ArrayList atRisk) {
    for (int i = 0; i < atRisk.size(); i++) {
      // Null entries are skipped. An entry that is not a Container throws ClassCastException and
      // stops the loop.
      Container tmp = (Container) atRisk.get(i);
      if (tmp != null) {
        updateComponentUI(tmp);
      }
    }
  }

  /**
   * Updates the UI of the given container with the current System Skin
   * @param gen the Container to update
   */
  public void updateComponentUI(Container gen) {
    SwingUtilities.updateComponentTreeUI(gen);
  }

  /**
   * Applies the skin represented by the skinCode parameter
   * @param skinCode a String constant matching an available skin.
   */
  public void applySkin(String skinCode) {
    try {
      if (skinCode != null) {
        if (defaultSkinCode.equals(skinCode)) {
          // Installing the base look and feel must come before applyTheme, which receives this
          // menu.
          UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
          EPBudgeting.applyTheme(this);
        } else if (windowsSkinCode.equals(skinCode)) {
          UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } else if (skinCode.equals("K")) {
          UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
        } else {
          // Any code not matched above is treated as a theme pack file name under the install
          // path's config/skin folder, for example "blue" becomes <installPath>/config/skin/blue.
          SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(EPBudgeting.installPath + "/config/skin/" + skinCode));
          UIManager.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
        }
      }
    } catch (InstantiationException ex) {
      // Class loading and instantiation failures are labelled "113"; every other failure here is
      // labelled "122". The specific catches must stay ahead of the final Exception catch.
      MessageUtil.showErrorDialog(this.mainWindow.getMainFrame(), ex, "SkinMenu", "113", "Error on class constructor.");
    } catch (IllegalAccessException ex) {
      MessageUtil.showErrorDialog(this.mainWindow.getMainFrame(), ex, "SkinMenu", "122", "Error processing skins.");
    } catch (UnsupportedLookAndFeelException ex) {
      MessageUtil.showErrorDialog(this.mainWindow.getMainFrame(), ex, "SkinMenu", "122", "Error processing skins.");
    } catch (ClassNotFoundException ex) {
      MessageUtil.showErrorDialog(this.mainWindow.getMainFrame(), ex, "SkinMenu", "113", "Error on class constructor.");
    } catch (Exception ex) {
      MessageUtil.showErrorDialog(this.mainWindow.getMainFrame(), ex, "SkinMenu", "122", "Error processing skins.");
    }
  }

  /**
   * Applies the budget font to the sheets of all budget frames,
   * re-selects the previously selected frame and stores the font
   * settings in the properties
   */
  public void refreshFonts() {
    // load budget font
    Font epFont = BudgetUtil.loadBudgetFont();
    // iterate thru budget frames and update their fonts
    JDesktopPane desktop = BudgetAppState.getInstance().getDesktopPane();
    // Captured before the loop so that selection can be restored afterwards.
    JInternalFrame activeFrame = desktop.getSelectedFrame();
    JInternalFrame[] allFrames = desktop.getAllFrames();
    WorkBook activeSheet = null;
    for (int i = 0; i < allFrames.length; i++) {
      if (allFrames[i] instanceof BudgetInternalFrame) {
        JInternalFrame frm = allFrames[i];
        activeSheet = ((BudgetInternalFrame) frm).getSheetView();
        if (activeSheet != null) {
          activeSheet.setDefaultFont(epFont);
        }
      }
    }
    // attempt to re-highlight previous selected frame
    try {
      // A veto is only printed to stderr; the font settings below are still stored.
      if (activeFrame != null && !activeFrame.isSelected()) {
        activeFrame.setSelected(true);
      }
    } catch (PropertyVetoException ex) {
      ex.printStackTrace(System.err);
    }
    // update settings in properties file
    EPProperties forumProps = EPProperties.getInstance();
    if (forumProps != null) {
      // The style is stored as Font's int flags and the size in points, for example a bold
      // 12-point font stores "1" and "12".
      forumProps.setProperty("BUDGETFONT_NAME", epFont.getName());
      forumProps.setProperty("BUDGETFONT_STYLE", String.valueOf(epFont.getStyle()));
      forumProps.setProperty("BUDGETFONT_SIZE", String.valueOf(epFont.getSize()));
    }
  }

  /**
   * Exposes the removeOnExitItem menu item
   * as a checkbox type component
   * @param gen the SkinMenu instance or subclass with the removeOnExitItem field
   * @return the removeOnExitItem JCheckBoxMenuItem object in gen.
   */
  public static JCheckBoxMenuItem getRemoveOnExitItem(SkinMenu gen) {
    return gen.removeOnExitItem;
  }

  /**
   * Returns the reference to a LayoutSettings instance
   * @param gen the SkinMenu instance or subclass with the skinPrefs field
   * @return the LayoutSettings instance in gen
   */
  public static LayoutSettings getSkinPrefs(SkinMenu gen) {
    return gen.skinPrefs;
  }

  /**
   * Returns the reference to the application's main window
   * @param gen the SkinMenu instance or subclass whose mainWindow field must be retrieved
   * @return the BudgetAppState instance, representing the app's main window
   */
  public static BudgetAppState getMainWindow(SkinMenu gen) {
    return gen.mainWindow;
  }

  /**
   * Pass-through method to help retrieve and refresh Windows found in guarded
   * instances
   * @param gen the SkinMenu instance or subclass used to refresh the set of input windows
   * @param atRisk the ArrayList of guarded window containers to be refreshed
   */
  public static void refreshComponents(SkinMenu gen, ArrayList atRisk) {
    try {
      // SkinMenuException is swallowed; any other runtime exception propagates to the caller.
      gen.refreshComponents(atRisk);
    } catch (SkinMenuException ex) {
    }
  }
}
