/*
 * Builds the spreadsheet Format menu and wires each item to an action on the focused sheet frame,
 * reached through the BudgetAppState singleton. The cell and text color items first preload the
 * one shared JColorChooser with the selection's current color. They then open a modal chooser
 * whose OK listener writes the chosen color over every selected range and marks the model
 * modified. The font and number format items open their dialogs, and the three justify items pass
 * a fixed code to SheetFrame.justifyCells. updateEnabled is called separately to show, hide or
 * enable the items according to the active application code.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Array;

import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Format menu: font, cell and text colors, justification and number format.
 */
public class FormatMenu extends JMenu {

  /**
   * These item fields are filled in by the constructor and read by updateEnabled, which only ever
   * enables them; no code in this class calls setEnabled(false).
   */
  public JMenuItem fontItem = null;
  public JMenuItem numberFormatItem;
  public JMenuItem cellColorItem = null;
  public JMenuItem textColorItem = null;
  public JMenuItem centerJustifyItem = null;
  public JMenuItem rightJustifyItem = null;
  public JMenuItem leftJustifyItem = null;
  /**
   * One chooser serves both the cell and the text color items; each item sets its color before
   * opening a dialog, and the apply listeners read the color the user left selected when OK is
   * pressed.
   */
  public JColorChooser colorChooser;

  /**
   * Read by the anonymous listeners through getLogger; it stays null when the lookup in the static
   * block throws.
   */
  private static LoggerManager.LoggerWrapper logger = null;
  static {
	  // A MenuActionException2 raised by the lookup is swallowed here, so class loading completes
	  // with logger left null in that case.
	  try {
		  logger = LoggerManager.getInstance().getLogger(FormatMenu.class.getName());
	  }catch(MenuActionException2 myExeption) {
		  
	  }
  }
  
  /**
   * Constructor for FormatMenu.
   * 
   */
  public FormatMenu() {
    super("Format");
    logger.debug("FormatMenu is initialized.");
    colorChooser = new JColorChooser();
    setMnemonic(KeyEvent.VK_M);
    addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent e) {
      }

      @Override
      public void menuDeselected(MenuEvent e) {
      }

      // Only cancelling the menu gives the focus back to the sheet; select and deselect do nothing.
      @Override
      public void menuCanceled(MenuEvent e) {
        try {
          BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
        } catch (MenuActionException2 d) {
          // Do nothing
        }
      }
    });
    // Each add call appends in order, so the menu reads font, cell color, text color, separator,
    // the three justify items, separator, number format.
    fontItem = add("Font...");
    fontItem.setIcon(BudgetAppState.getInstance().getStatusBar()
        .getAppState());
    // set mnemonic to f
    fontItem.setMnemonic(KeyEvent.VK_F);
    fontItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // A new font dialog is built on every click, parented to the main frame and centered
        // before it is shown; a MenuActionException2 from any step means nothing is shown.
        try {
          FormatMenu.getLogger().info("Font... action is performed.");
          FontSelection fontSelect = new FontSelection();
          FontDialog fontDia = fontSelect.createFontDialog(BudgetAppState
              .getInstance().getMainFrame());
          EPUI.center(fontDia);
          fontDia.setVisible(true);
        } catch (MenuActionException2 e) {
          // Do nothing
        }
      }
    });

    // Set Cell Color
    ActionListener applyCellColor = new ActionListener() {
      // Runs as the chooser dialog's OK listener and re-reads the selection at that moment. For
      // each range it paints the rectangle from the start corner to the end corner with the
      // chooser's color. The model is flagged modified once after the loop, even when the new
      // color matches the old one.
      @Override
      public void actionPerformed(ActionEvent event) {
        try {
          CellRange2[] ranges = BudgetAppState.getInstance().getStatusBar()
              .getFocusedFrame().getSelectedRows();
          for (int i = 0; i < ranges.length; i++) {
            CellReference2 start = ranges[i].getStart();
            CellReference2 end = ranges[i].getEnd();
            BudgetAppState.getInstance().getStatusBar()
                .getFocusedFrame().setRangeBackground(start.getRow(),
                    start.getColumn(), end.getRow(), end.getColumn(),
                    colorChooser.getColor());
          }
          BudgetAppState.getInstance().getStatusBar().getNavigationState()
              .getModel().setModified(true);
        } catch (MenuActionException2 e) {
          // Do nothing
        }
      }
    };

    cellColorItem = add("Cell Color...");
    cellColorItem.setIcon(BudgetAppState.getInstance()
        .getStatusBar().getAppState());
    cellColorItem.setMnemonic(KeyEvent.VK_E);
    cellColorItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // A null or empty selection opens no dialog at all; Array.getLength gives the same count
        // as ranges.length.
        FormatMenu.getLogger().info("Cell Color... action is performed.");;
        CellRange2[] ranges = BudgetAppState.getInstance().getStatusBar()
            .getFocusedFrame().getSelectedRows();
        if (ranges != null && Array.getLength(ranges) > 0) {
          {
            // A selection of exactly one cell reads the active cell's color rather than the range
            // start, and an unset background shows as white.
            if (ranges.length == 1 && ranges[0].getCellCount() == 1) {
              int row = BudgetAppState.getInstance().getStatusBar()
                  .getFocusedFrame().getTable().getActiveCell().getRow();
              int column = BudgetAppState.getInstance().getStatusBar()
                  .getFocusedFrame().getTable().getActiveCell().getColumn();
              Color cellColor = BudgetAppState.getInstance().getStatusBar()
                  .getFocusedFrame().getCellBackground(row, column);
              if (cellColor == null) {
                // use default for new cells
                cellColor = Color.white;
              }
              colorChooser.setColor(cellColor);
            } else {
              //Look at every cell in the range
              Color color = null;
              // The scan ends with the shared color when every cell matches, counting unset cells
              // as white, and with white on any mismatch. Example: backgrounds red, red, unset
              // give red, red, then white with an early exit. Setting r and col past their ends
              // leaves only the current range. Later ranges keep comparing against white, and no
              // branch changes white to anything else, so the result stays white.
              for (int i = 0; i < ranges.length; i++) {
                int startRow = ranges[i].getStart().getRow();
                int startCol = ranges[i].getStart().getColumn();
                int endRow = ranges[i].getEnd().getRow();
                int endCol = ranges[i].getEnd().getColumn();
                for (int r = startRow; r <= endRow; r++) {
                  for (int col = startCol; col <= endCol; col++) {
                    Color c = BudgetAppState.getInstance().getStatusBar()
                    .getFocusedFrame().getCellBackground(r,col);
                    if (color == null) {
                      if (c == null) {
                        // use default for new cells
                        color = Color.white;
                      } else {
                        color = c;
                      }
                    } else if (c == null) {
                      color = Color.white;
                      r = endRow+1; col = endCol+1; //Pop out of the loop
                    } else if (!c.equals(color)){
                      color = Color.white;
                      r = endRow+1; col = endCol+1; //Pop out of the loop
                    }
                  }
                }
              }
              colorChooser.setColor(color);
            }
          }
          // The dialog is modal, with applyCellColor as the OK listener and no cancel listener, so
          // Cancel or closing the window leaves the cells unchanged.
          JColorChooser
              .createDialog(
                  BudgetAppState.getInstance().getMainFrame(), " Pick Cell/Background Color",
                  true,
                  colorChooser,
                  applyCellColor, null).setVisible(true);
      }
    }
    // END setCellColor
    });

    // Set Text Color
    ActionListener applyTextColor = new ActionListener() {
      // Mirrors applyCellColor for text: at OK time each selected range gets the chooser's color
      // as its foreground, then the model is flagged modified once.
      @Override
      public void actionPerformed(ActionEvent event) {
        CellRange2[] ranges = BudgetAppState.getInstance().getStatusBar()
            .getFocusedFrame().getSelectedRows();
        for (int i = 0; i < ranges.length; i++) {
          CellReference2 start = ranges[i].getStart();
          CellReference2 end = ranges[i].getEnd();
          BudgetAppState.getInstance().getStatusBar()
              .getFocusedFrame().setRangeForeground(start.getRow(),
                  start.getColumn(), end.getRow(), end.getColumn(),
                  colorChooser.getColor());
        }
        BudgetAppState.getInstance().getStatusBar().getNavigationState()
            .getModel().setModified(true);
      }
    };

    // BEGIN setTextColor
    textColorItem = add("Text Color...");
    textColorItem.setIcon(BudgetAppState.getInstance()
        .getStatusBar().getAppState());

    textColorItem.setMnemonic(KeyEvent.VK_T);
    textColorItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        FormatMenu.getLogger().info("Text Color... action is performed.");;
        BudgetAppState.getInstance().getStatusBar()
            .getFocusedFrame().getSelectedRows();
        CellRange2[] ranges = BudgetAppState.getInstance().getStatusBar()
            .getFocusedFrame().getSelectedRows();
        if (ranges != null && Array.getLength(ranges) > 0) {
          {
            // A single-cell selection reads the active cell's text color, showing black when none
            // is set.
            if (ranges.length == 1 && ranges[0].getCellCount() == 1) {
              int row = BudgetAppState.getInstance().getStatusBar()
                  .getFocusedFrame().getTable().getActiveCell().getRow();
              int column = BudgetAppState.getInstance().getStatusBar()
                  .getFocusedFrame().getTable().getActiveCell().getColumn();
              Color textColor = BudgetAppState.getInstance().getStatusBar()
                  .getFocusedFrame().getCellForeground(row, column);
              if (textColor == null) {
                textColor = Color.black;
              }
              colorChooser.setColor(textColor);
            } else {
              //Look at every cell in the range
              Color color = null;
              // Same uniform-color scan as the cell color item, reading text colors instead; a cell
              // with no text color counts as black, the text default.
              for (int i = 0; i < ranges.length; i++) {
                int startRow = ranges[i].getStart().getRow();
                int startCol = ranges[i].getStart().getColumn();
                int endRow = ranges[i].getEnd().getRow();
                int endCol = ranges[i].getEnd().getColumn();
                for (int r = startRow; r <= endRow; r++) {
                  for (int col = startCol; col <= endCol; col++) {
                    Color c = BudgetAppState.getInstance().getStatusBar()
                    .getFocusedFrame().getCellForeground(r,col);
                    if (color == null) {
                      if (c == null) {
                        // use default for new cells
                        color = Color.black;
                      } else {
                        color = c;
                      }
                    } else if (c == null) {
                      // A cell with no text color matches only when the running color is black;
                      // otherwise the selection counts as mixed. Example: unset, unset, blue give
                      // black, black, then white with an early exit, and blue followed by unset
                      // also gives white. Mixed text colors therefore preload white, not black.
                      if (!color.equals(Color.black)) {
                        color = Color.white;
                        r = endRow+1; col = endCol+1; //Pop out of the loop
                      }
                    } else if (!c.equals(color)){
                      color = Color.white;
                      r = endRow+1; col = endCol+1; //Pop out of the loop
                    }
                  }
                }
              }
              colorChooser.setColor(color);
            }
          }

          // Opened only for a non-empty selection; OK runs applyTextColor, and Cancel changes
          // nothing.
          JColorChooser
              .createDialog(
                  BudgetAppState.getInstance().getMainFrame(), " Pick Text/Foreground Color",
                  true, colorChooser,
                  applyTextColor, null).setVisible(true);
        }
      }
    });
    // END setTextColor

    addSeparator();

    leftJustifyItem = add("Left Justify");
    // BEGIN Justify Cell
    leftJustifyItem.setIcon(IconCache
        .getInstance().loadIcon("common/leftjustify16.png"));
    leftJustifyItem.setMnemonic(KeyEvent.VK_L);
    leftJustifyItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        try {
          FormatMenu.getLogger().info("Left Justify action is performed.");;
          // Left Justify passes code 2 for the focused frame, Center passes 0 and Right passes 4;
          // each one then flags the model modified.
          SheetFrame.justifyCells(
              BudgetAppState.getInstance().getStatusBar()
                  .getFocusedFrame(), 2);
          BudgetAppState.getInstance().getStatusBar()
              .getNavigationState().getModel().setModified(true);
        } catch (MenuActionException2 e) {
          // Do nothing
        }
      }
    });
    // END Left Justify Cell

    // BEGIN Center Justify
    centerJustifyItem = add("Center Justify");
    centerJustifyItem.setIcon(IconCache
        .getInstance().loadIcon("common/centerjustify16.png"));
    centerJustifyItem.setMnemonic(KeyEvent.VK_C);
    centerJustifyItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        try {
          FormatMenu.getLogger().info("Center Justify action is performed.");;
          SheetFrame
              .justifyCells(BudgetAppState.getInstance()
                  .getStatusBar().getFocusedFrame(), 0);
          BudgetAppState.getInstance().getStatusBar()
              .getNavigationState().getModel().setModified(true);
        } catch (MenuActionException2 e) {
          // Do nothing
        }
      }
    });
    // END Center Justify

    // BEGIN Right Justify
    rightJustifyItem = add("Right Justify");
    rightJustifyItem.setIcon(IconCache
        .getInstance().loadIcon("common/rightjustify16.png"));
    rightJustifyItem.setMnemonic(KeyEvent.VK_R);
    rightJustifyItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        try {
          FormatMenu.getLogger().info("Right Justify action is performed.");;
          SheetFrame
              .justifyCells(BudgetAppState.getInstance()
                  .getStatusBar().getFocusedFrame(), 4);
          BudgetAppState.getInstance().getStatusBar()
              .getNavigationState().getModel().setModified(true);
        } catch (MenuActionException2 e) {
          // Do nothing
        }
      }
    });
    // END Right Justify

    addSeparator();

    numberFormatItem = add("Number Format...");
    numberFormatItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
    numberFormatItem.setMnemonic(KeyEvent.VK_U);
    numberFormatItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e1) {
        try {
          FormatMenu.getLogger().info("Number Format... action is performed.");;
          // A fresh dialog is created on each click, packed to its preferred size and shown over
          // the main frame.
          NumberFormatDialog numFormatDia = new NumberFormatDialog(
              BudgetAppState.getInstance().getMainFrame());
          numFormatDia.pack();
          numFormatDia.setVisible(true);
          numberFormatItem.setEnabled(true);
        } catch (MenuActionException2 e) {
          // Do nothing
        }
      }
    });
    // Registers this menu with the status bar through setToolsMenu; updateEnabled repeats the call
    // each time it runs.
    BudgetAppState.getInstance().getStatusBar().setToolsMenu(this);
  }

  /**
   * Makes the menu visible, then switches on the active application code. For 2 and 7 all seven
   * items are enabled, for 3 the whole menu is hidden again, and any other code leaves each item's
   * enabled state as it was. A MenuActionException2 anywhere silently skips the remaining steps.
   */
  public void updateEnabled() {
    try {
      int activeApp = BudgetAppState.getInstance().getActiveApp();
      BudgetAppState.getInstance().getStatusBar().setToolsMenu(this);
      setVisible(true);
      switch (activeApp) {
      case 2:
      case 7:
        cellColorItem.setEnabled(true);
        textColorItem.setEnabled(true);
        centerJustifyItem.setEnabled(true);
        rightJustifyItem.setEnabled(true);
        leftJustifyItem.setEnabled(true);
        fontItem.setEnabled(true);
        numberFormatItem.setEnabled(true);
        break;
      case 3:
        setVisible(false);
        break;
      default:
        break;
      }
    } catch (MenuActionException2 e) {
      // Do nothing
    }
  }

  /**
   * Static accessor through which the anonymous listeners share one logger; it returns null when
   * the static lookup failed.
   */
  public static LoggerManager.LoggerWrapper getLogger() {
	return logger;
}
}
