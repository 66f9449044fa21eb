/*
 * Builds a right-click menu for a spreadsheet grid with Cut, Copy, Paste and Clear Contents items.
 * Each item calls one method of the GridTable held in the sheet field. The listeners read that
 * field through the enclosing instance at click time, so assigning a new table to sheet changes
 * which table the items act on. A PopupMenuException raised by a table method is dropped, and the
 * user sees nothing.
 */
package unnamed;

import unnamed.SpreadsheetPanel.GridTable;
import com.bradania.ui.EPUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CellPopupMenu extends JPopupMenu
{
  /**
   * The mode values are 1, 2 and 4, powers of two that can be combined with bitwise OR into one
   * int. This class only stores the mode it is given.
   */
  public static final int MODE_DEFAULT = 1;
  public static final int MODE_ALT = 2;
  public static final int MODE_EXTENDED = 4;
  
  public GridTable sheet;
  
  public JMenuItem cutItem;
  public JMenuItem copyItem;
  public JMenuItem pasteItem;
  public JMenuItem clearItem;
  
  public int mode = MODE_DEFAULT;
 
  /**
   * Uses MODE_DEFAULT.
   */
  public CellPopupMenu(GridTable sheet) 
  {
    this(sheet,MODE_DEFAULT);
  }

  public CellPopupMenu(GridTable sheet,int mode)
  {
    this.sheet = sheet;
    this.mode = mode;
    
    // Forces a heavyweight popup, so the menu is not hidden behind heavyweight components that a
    // lightweight Swing popup cannot paint over.
    setLightWeightPopupEnabled(false);

    // Icons are loaded by resource path through EPUI.getImage, and the order of the add calls is
    // the order of the items in the menu.
    add(cutItem = new JMenuItem("Cut",new ImageIcon(EPUI.getImage("common/cut16.png"))));
    add(copyItem = new JMenuItem("Copy",new ImageIcon(EPUI.getImage("common/copy16.png"))));
    add(pasteItem = new JMenuItem("Paste",new ImageIcon(EPUI.getImage("common/paste16.png"))));

    addSeparator();
    
    add(clearItem = new JMenuItem("Clear Contents"));
    
    cutItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Runs applyToSingleRange on whatever table the sheet field holds when the item is
          // clicked.
          CellPopupMenu.this.sheet.applyToSingleRange();
        }
        catch (PopupMenuException e2)
        {
          // ignore
        }
      }
    });

    copyItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          CellPopupMenu.this.sheet.applyToSelection();
        }
        catch (PopupMenuException e2)
        {
          // ignore
        }
      }
    });

    pasteItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          CellPopupMenu.this.sheet.applyMergeCells();

        }
        catch (PopupMenuException e2)
        {
          // ignore
        }
      }
    });

    
    clearItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Clear Contents calls deleteSelectedCells on the table.
          CellPopupMenu.this.sheet.deleteSelectedCells();
        }
        catch (PopupMenuException e2)
        {
          // ignore
        }
      }
    });
    
    
  }
}
