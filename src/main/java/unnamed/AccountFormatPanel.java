/*
 * Builds a titled Swing panel of five drop-down boxes for picking the digit widths of the
 * category, account, subaccount and set fields, plus the separator placed between category and
 * account. Each box holds fixed strings, so the getters parse the selected string back to an int
 * and the setters map an int onto the matching array entry, ignoring values out of range. Callers
 * register an ActionListener per box to react when a choice changes. The panel keeps no state of
 * its own beyond the boxes' current selections.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public
class AccountFormatPanel extends JPanel {

   /**
    * Widths here are at least one, so a width's index is its value minus one, which the setters
    * rely on.
    */
   private String[] digits1To6 = {
      "1", "2", "3", "4", "5", "6"
   };
   /**
    * Subaccount widths may be zero, so here the index equals the value.
    */
   private String[] digits0To6 = {
      "0", "1", "2", "3", "4", "5", "6"
   };
   /**
    * Callers work with the position of a separator, 0 to 2, never with this text.
    */
   private String[] separatorOptions = {
      "None", "Space", "Hyphen"
   };

   private JComboBox categoryWidthBox = new JComboBox(digits1To6);
   private JComboBox accountWidthBox = new JComboBox(digits1To6);
   private JComboBox subAccountWidthBox = new JComboBox(digits0To6);
   private JComboBox setWidthBox = new JComboBox(digits1To6);
   private JComboBox separatorBox = new JComboBox(separatorOptions);

   public AccountFormatPanel() {
      // Defaults: width 2 for category, account and set (index 1 holds "2"), width 0 for
      // subaccount, and no separator.
      categoryWidthBox.setSelectedItem(digits1To6[1]);
      accountWidthBox.setSelectedItem(digits1To6[1]);
      subAccountWidthBox.setSelectedItem(digits0To6[0]);
      setWidthBox.setSelectedItem(digits1To6[1]);
      separatorBox.setSelectedItem(separatorOptions[0]);

      setBorder(EPUI.createTitledBorder("Account Format"));
      TextLabel categoryLabel = new TextLabel("Category Width : ");
      categoryLabel.setDisplayedMnemonic(KeyEvent.VK_H);
      TextLabel accountLabel = new TextLabel("Account Width : ");
      accountLabel.setDisplayedMnemonic(KeyEvent.VK_W);
      TextLabel subAccountLabel = new TextLabel("SubAccount Width : ");
      subAccountLabel.setDisplayedMnemonic(KeyEvent.VK_U);
      TextLabel setLabel = new TextLabel("Set Width : ");
      setLabel.setDisplayedMnemonic(KeyEvent.VK_T);
      TextLabel separatorLabel = new TextLabel("Category/Account Separator : ");
      separatorLabel.setDisplayedMnemonic(KeyEvent.VK_SLASH);
      // Labels go in a right-aligned column and boxes in a left-aligned, horizontally filled
      // column, so each label sits beside the box at the same position.
      Row row = new Row(
         new Column(categoryLabel,
                     accountLabel,
                     subAccountLabel,
                     setLabel,
                     separatorLabel).setAnchor(Part.RIGHT),
         new Column(categoryWidthBox,
                     accountWidthBox,
                     subAccountWidthBox,
                     setWidthBox,
                     separatorBox).setAnchor(Part.LEFT).setFill(Part.HORIZONTAL)
            );
      row.makePanel(this);
   }

   /**
    * Returns the chosen category width as an int; e.g. selecting "3" yields 3.
    */
   public int getCategoryWidth() {
      try {
         return Integer.parseInt(
               (String)categoryWidthBox.getSelectedItem());
      } catch (AccountFormatException x) {
         return 0;
      }
   }

   public int getAccountWidth() {
      try {
         return Integer.parseInt(
            (String)accountWidthBox.getSelectedItem());
      } catch (AccountFormatException x) {
         return 0;
      }
   }

   /**
    * Unlike the other widths this can return 0, since the subaccount box offers "0".
    */
   public int getSubAccountWidth() {
      try {
         return Integer.parseInt(
            (String)subAccountWidthBox.getSelectedItem());
      } catch (AccountFormatException x) {
         return 0;
      }
   }

   public int getSetWidth() {
      try {
         return Integer.parseInt(
            (String)setWidthBox.getSelectedItem());
      } catch (AccountFormatException x) {
         return 0;
      }
   }

   /**
    * Returns the position of the chosen separator: 0 None, 1 Space, 2 Hyphen.
    */
   public int getSeparatorIndex() {
      try {
         return separatorBox.getSelectedIndex();
      } catch (AccountFormatException x) {
         return 0;
      }
   }

   /**
    * Accepts 1 to 6 and selects digits1To6[i - 1]; e.g. 4 selects "4" at index 3. Any other value
    * leaves the selection unchanged.
    */
   public void setCategoryWidth(int i) {
      try {
         if (i >= 1 && i <= digits1To6.length)
            categoryWidthBox.setSelectedItem(digits1To6[i - 1]);
      } catch (AccountFormatException x) {}
   }

   public void setAccountWidth(int i) {
      if (i >= 1 && i <= digits1To6.length)
         accountWidthBox.setSelectedItem(digits1To6[i - 1]);
   }

   /**
    * Accepts 0 to 6 and selects the entry at index i directly; other values are ignored.
    */
   public void setSubAccountWidth(int i) {
      if (i >= 0 && i < digits0To6.length)
         subAccountWidthBox.setSelectedItem(digits0To6[i]);
   }

   public void setSetWidth(int i) {
      if (i >= 1 && i <= digits1To6.length)
         setWidthBox.setSelectedItem(digits1To6[i - 1]);
   }

   /**
    * Maps 0, 1 and 2 to the matching separator text and selects it; any other value leaves divider
    * null and the box unchanged.
    */
   public void setSeparatorIndex(int i) {
      String divider = null;
      if (i == 0)
         divider = separatorOptions[0];
      else if (i == 1)
         divider = separatorOptions[1];
      else if (i == 2)
         divider = separatorOptions[2];
      if (divider != null)
         separatorBox.setSelectedItem(divider);
   }

   /**
    * JComboBox fires action events when its selection changes, including changes made through the
    * setters above, so listeners also run on programmatic updates.
    */
   public void addCategoryWidthListener(ActionListener l) {
      try {
         categoryWidthBox.addActionListener(l);
      } catch (AccountFormatException x) {}
   }

   public void addAccountWidthListener(ActionListener l) {
      try {
         accountWidthBox.addActionListener(l);
      } catch (AccountFormatException x) {}
   }

   public void addSubAccountWidthListener(ActionListener l) {
      try {
         subAccountWidthBox.addActionListener(l);
      } catch (AccountFormatException x) {}
   }

   public void addSetWidthListener(ActionListener l) {
      try {
         setWidthBox.addActionListener(l);
      } catch (AccountFormatException x) {}
   }

   public void addSeparatorListener(ActionListener l) {
      try {
         separatorBox.addActionListener(l);
      } catch (AccountFormatException x) {}
   }
}
