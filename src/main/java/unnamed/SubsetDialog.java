/*
 * Shows a modal dialog where the user picks currencies, locations, sets and groups from the budget
 * in the selected frame, then opens a new budget frame that holds a copy of that budget with the
 * unpicked detail lines removed. The four list panels store the picks in the currencies,
 * locations, sets and groups arrays and keep each list in step with its All/None radio buttons;
 * the Updating flags stop the list and the buttons from re-triggering each other. Enter or OK
 * calls confirm, which runs createSubset. createSubset copies every part of the template Report
 * into the new one. applySelections then records selection keys and filters detail lines through
 * computeExclusions and markFlags, and copyFourthLevel pipes each named sheet between two threads.
 * createTemplate copies the same way with no filtering, and instead zeroes totals, notes, detail
 * rows and charge amounts.
 */
package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SubsetDialog extends JDialog
{
  /**
   * Holds this dialog itself; confirm disposes it and hideDialog hides it through this reference.
   */
  private JDialog dialog;
  /**
   * Budget frame that was selected when the dialog opened. Its budget fills the four lists, and
   * createSubset uses it as the template to copy.
   */
  private BudgetInternalFrame internalFrame;

  /**
   * Filled by the panel constructors with ListItem wrappers around the template's entries. The
   * static accessors below are how those inner panels reach these lists.
   */
  private JList currencyList;
  private JList locationList;
  private JList setList;
  private JList groupList;

  /**
   * Sentinel entries created in buildLayout. applySelections puts one of them alone in a pick
   * array when All or None is chosen, and computeExclusions tests them with ==, so these exact
   * instances must be used.
   */
  private LineItemData allItem, noneItem;

  /**
   * Set to true while a list's selection listener moves the radio buttons, so that the All/None
   * item listeners do not change the list selection back; reset to false when the listener
   * finishes.
   */
  private boolean currencyUpdating;
  private boolean locationUpdating;
  private boolean setUpdating;
  private boolean groupUpdating;

  /**
   * All and None are shown on screen. Other belongs to the ButtonGroup but is never added to a
   * panel; the list listener selects it when only some rows are chosen, so one of the three always
   * reflects the list.
   */
  private JRadioButton currencyAll;
  private JRadioButton currencyNone;
  private JRadioButton currencyOther;
  private ButtonGroup currencyGroup;

  private JRadioButton locationAll;
  private JRadioButton locationNone;
  private JRadioButton locationOther;
  private ButtonGroup locationGroup;

  private JRadioButton setAll;
  private JRadioButton setNone;
  private JRadioButton setOther;
  private ButtonGroup setGroup;

  private JRadioButton groupAll;
  private JRadioButton groupNone;
  private JRadioButton groupOther;
  private ButtonGroup groupButtons;

  /**
   * Picks for each dimension. A list listener rebuilds the array only when the selection is
   * partial. applySelections replaces it with the lone allItem or noneItem when the matching
   * button is selected, and otherwise swaps each pick for the same-named entry of the subset
   * report.
   */
  private LineItemData[] currencies;
  private LineItemData[] locations;
  private LineItemData[] sets;
  private LineItemData[] groups;

  private final int listWidth = 150;
  private final int listHeight = 150;

  /**
   * Holds the Include Notes and Include Fringes check boxes plus OK and Cancel; applySelections
   * reads both check boxes.
   */
  private OptionsPanel options;

  /**
   * Static logger obtained once when the class loads; the copy threads reach it through getLogger.
   */
  private static LoggerManager.LoggerWrapper log;
  static
  {
    try
    {
      log = LoggerManager.getInstance().getLogger(SubsetDialog.class.getName());
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Builds no components and sets no frame. createTemplate touches none of the UI fields, so it
   * can run on an instance built this way.
   */
  public SubsetDialog()
  {
    log.debug("SubsetDialog constructor");
  }

  /**
   * Builds the modal dialog over parent for frame bi. Layout has to be built before pack so the
   * packed size covers every panel, and centring has to follow pack because it needs that size.
   */
  private SubsetDialog(Frame parent, BudgetInternalFrame bi)
  {
    super(parent, true);
    log.debug("SubsetDialog(Frame parent, MainInternalFrame bi) constructor");

    setTitle("Create Sub Budget from '" + bi.getCacheKey() + "'");
    this.dialog = this;
    this.internalFrame = bi;
    setResizable(false);
    // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog instead of
    // only hiding it.
    setDefaultCloseOperation(2);
    buildLayout();

    pack();
    EPUI.center(this);
    log.debug("SubsetDialog(Frame parent, MainInternalFrame bi) constructor");
  }

  /**
   * Creates the sentinels and the options panel, then nests the selection, options and hint panels
   * in a GridBagLayout panel that fills the content pane. It also installs the key captures and
   * finally selects All in each dimension.
   */
  private final void buildLayout()
  {
    try
    {
      // Only the display names differ; the empty first argument and zero numbers are never read in
      // this class, because the sentinels are matched by reference.
      this.allItem = new LineItemData("", "<All>", 0.0D, 0);
      this.noneItem = new LineItemData("", "<None>", 0.0D, 0);

      this.options = new OptionsPanel();
      GridBagLayout gbl = new GridBagLayout();
      JPanel glue = new JPanel(gbl);
      // Constructing SelectionPanel creates all radio buttons and lists through the static
      // setters, so it must run before the setSelected calls at the end of this method.
      BudgetUtil.addComponent(gbl, glue, new SelectionPanel(), 2, 1, 1, 1, 1.0D, 1.0D, 0, 'H', 0, 0, 0, 0, 0, 0);
      BudgetUtil.addComponent(gbl, glue, this.options, 3, 1, 1, 1, 1.0D, 1.0D, 0, 'H', 0, 0, 0, 0, 0, 0);

      GridBagLayout contentLayout = new GridBagLayout();
      getContentPane().setLayout(contentLayout);
      BudgetUtil.addComponent(contentLayout, getContentPane(), glue, 1, 1, 1, 1, 1.0D, 1.0D, 0, 'N', 5, 5, 5, 5, 0, 0);
      // Each capture registers itself with this dialog when it is built; neither object is stored.
      new EnterKeyCapture(this);
      new EscapeKeyCapture(this);

      BudgetUtil.addComponent(gbl, glue, new HintPanel(), 1, 1, 1, 1, 1.0D, 1.0D, 0, 'H', 0, 0, 0, 0, 0, 0);

      // Selecting All fires each All item listener, which selects every row of its list; the list
      // listener then sees a full selection and leaves All selected, so the dialog opens with
      // everything picked.
      this.currencyAll.setSelected(true);
      this.locationAll.setSelected(true);
      this.setAll.setSelected(true);
      this.groupAll.setSelected(true);
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Runs on Enter or OK. createSubset catches its own exceptions and shows an error, so the
   * dispose still runs after a failed copy. Disposing ends the blocking setVisible call in
   * showDialog.
   */
  private final void confirm()
  {
    try
    {
      createSubset(this.internalFrame);
      this.dialog.dispose();
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Escape and Cancel only hide the modal dialog. That returns control to showDialog's
   * setVisible(true), which then disposes the dialog.
   */
  private final void hideDialog()
  {
    try
    {
      this.dialog.setVisible(false);
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Unwraps the selected ListItem rows of jl into their LineItemData. Returns null when nothing is
   * selected or when any exception is raised, for example a row that is not a ListItem.
   */
  private final LineItemData[] getSelectedItems(JList jl)
  {
    LineItemData[] lid = (LineItemData[])null;
    try
    {
      Object[] l = jl.getSelectedValues();
      if ((l != null) && (l.length > 0))
      {
        lid = new LineItemData[l.length];
        for (int i = 0; i < l.length; i++)
        {
          lid[i] = ((ListItem)l[i]).getItem();
        }
      }
    }
    catch (Exception ignored)
    {
    }
    return lid;
  }

  /**
   * Builds the subset in order: open a blank frame, copy every collection and setting from the
   * template, rebuild the view state and top sheet, filter with applySelections, pipe the named
   * sheets, rebind currencies, then recalculate. Any exception is reported to the user and logged
   * with code 123.
   */
  private final void createSubset(BudgetInternalFrame templateFrame)
  {
    try
    {
      String sheetName = templateFrame.getTitle();
      // Drops the extension after the last dot, so the title "Budget.xml" gives "Budget". A title
      // with no dot makes substring throw, which the catch reports as a failed subset.
      sheetName = sheetName.substring(0, sheetName.lastIndexOf('.'));

      // Opens the new frame that receives the copy; createTemplate passes the two boolean flags
      // the other way round.
      BudgetInternalFrame subsetFrame = BudgetAppState.getInstance().getStatusBar().getFileMenu().openFile(new File("None"), false, true, sheetName);
      Report subsetBudget = subsetFrame.getBudget();
      Report templateBudget = templateFrame.getBudget();

      // With no template budget, every copy is skipped, but the steps after this block still run
      // on the new frame.
      if (templateBudget != null)
      {
        // Each collection passes through templateBudget.copyItems before it is handed to the
        // subset.
        subsetBudget.setSets(templateBudget.copyItems(templateBudget.getSets()));
        subsetBudget.setCurrencies(templateBudget.copyItems(templateBudget.getCurrencies()));
        subsetBudget.setLocations(templateBudget.copyItems(templateBudget.getLocations()));
        subsetBudget.setGroups(templateBudget.copyItems(templateBudget.getGroups()));
        subsetBudget.setDefinedNames(templateBudget.copyItems(templateBudget.getDefinedNames()));
        subsetBudget.setCharges(templateBudget.copyItems(templateBudget.getCharges()));

        // Emptied first so the view state shows only the cloned groups and the defined names
        // below.
        subsetFrame.getViewState().clearAll();
        HashMap groups = cloneMap(templateBudget.getGroupMap());
        // Uses a second copyItems result, not the map given to setDefinedNames above. remapKeys
        // points each of these names at the key of the clone in groups whose group name matches.
        HashMap names = remapKeys(templateBudget.copyItems(templateBudget.getDefinedNames()), templateBudget.getGroupMap(), groups);

        Iterator itr = groups.values().iterator();
        while (itr.hasNext())
        {
          subsetFrame.getViewState().putGroup((GroupData)itr.next());
        }

        itr = names.values().iterator();
        while (itr.hasNext())
        {
          subsetFrame.getViewState().putItem((DefinedName)itr.next());
        }

        // Refreshed only after both loops have filled the view state, so the find panel sees the
        // complete groups and names.
        subsetFrame.getFindPanel().refresh(subsetFrame.getViewState(), null, 4, 1);

        subsetBudget.setShortcuts(templateBudget.copyItems(templateBudget.getShortcuts()));
        subsetBudget.setUnits(templateBudget.copyItems(templateBudget.getUnits()));
        subsetBudget.setFringes(templateBudget.copyItems(templateBudget.getFringes()));

        // Page settings, settings, record and bit sets are clones, so the currency changes and
        // history entry below alter only the subset's objects.
        subsetBudget.setPageSettings((ReportPageSettings)templateBudget.getPageSettings().clone());

        subsetBudget.setSettings((BudgetSettings)templateBudget.getSettings().clone());
        subsetBudget.setRecord((BudgetRecord)templateBudget.getRecord().clone());

        subsetBudget.setFringeIds((BitSet)templateBudget.getFringeIds().clone());
        subsetBudget.setFlags((BitSet)templateBudget.getFlags().clone());
        subsetBudget.setAccountIds((BitSet)templateBudget.getAccountIds().clone());

        subsetBudget.setNotes(templateBudget.copyItems(templateBudget.getNotes(false)));
        subsetBudget.setCategories(templateBudget.copyItems(templateBudget.getCategories()));
        // The topsheet openFile built shows the blank budget's rows; it is given the copied ones.
        subsetFrame.getTopSheetFrame().setRows(subsetBudget.getCategories());
        // Fills the top sheet from the copied categories; it has to follow setCategories and
        // setRows so it reads the subset's list.
        BudgetDataManager.populateTopSheet(subsetFrame.getTopSheetFrame(), subsetBudget.getCategories(), subsetFrame.getTopSheetFrame().getSheet(), false);

        // Records the template's budget name in the subset's history and stamps the creation time
        // on the cloned record.
        subsetBudget.getRecord().addHistory(templateBudget.getBudgetName());
        subsetBudget.getRecord().setCreationDate(new Date());

        // Runs last inside the block so that it filters the subset report's categories, fringes
        // and selection keys after every copy is in place.
        applySelections(subsetBudget);
      }

      subsetFrame.getBudget().setNotes(subsetBudget.getNotes(false));

      // Runs whether or not the template budget was present; it copies each named sheet of the
      // template into the new frame.
      copyFourthLevel(templateFrame, subsetFrame);

      // Swaps the cloned settings' base and conversion currencies for the subset's own currency
      // entries, looked up by upper-cased name. For example, base currency "usd" is looked up
      // under the key "USD".
      subsetBudget.getSettings().setBaseCurrency((CurrencyFormat)subsetBudget.getCurrencies().get(subsetBudget.getSettings().getBaseCurrency().getName().toUpperCase()));
      subsetBudget.getSettings().setConversionCurrency((CurrencyFormat)subsetBudget.getCurrencies().get(subsetBudget.getSettings().getConversionCurrency().getName().toUpperCase()));

      // Only createSubset refreshes the navigation totals; createTemplate goes straight to the
      // data manager and calculator refreshes.
      BudgetAppState.getInstance().getNavigationState().refreshTotals(true);

      BudgetDataManager.refreshTotals();
      BudgetCalculator.recalculateAndRefresh(true);

      // Puts the cursor on the top-left cell of the first sheet.
      subsetFrame.getSheetView().getSheetAt(0).selectCell(0, 0);

      // All the setters above would mark the budget changed; clearing the flag makes the new frame
      // open as unmodified.
      subsetBudget.setModified(false);
    }
    catch (Exception e)
    {
      MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e, "Subset", "123", "Unable to create the subset.");
      log.error("Unable to create the subset Error[123] - " + e);
    }
  }

  /**
   * Same copy sequence as createSubset, without any filtering, but amounts are blanked: sets,
   * locations and defined names get total 0, groups too through setListValues, category totals are
   * cleared, detail rows are rebuilt, and charges are reset. Currencies keep their values.
   * Failures print a stack trace, show an error and are logged.
   */
  public void createTemplate(BudgetInternalFrame templateFrame)
  {
    try
    {
      String sheetName = templateFrame.getTitle();
      sheetName = sheetName.substring(0, sheetName.lastIndexOf('.'));
      log.info("createTemplate method called");
      BudgetInternalFrame subsetFrame = BudgetAppState.getInstance().getStatusBar().getFileMenu().openFile(new File("None"), true, false, sheetName);
      Report subsetBudget = subsetFrame.getBudget();
      Report templateBudget = templateFrame.getBudget();

      if (templateBudget != null)
      {
        subsetBudget.setSets(templateBudget.copyItems(templateBudget.getSets()));
        // Zeroed right after copying, on the subset's map, so the template's values are untouched.
        setItemValues(subsetBudget.getSets(), 0.0D);
        subsetBudget.setCurrencies(templateBudget.copyItems(templateBudget.getCurrencies()));
        subsetBudget.setLocations(templateBudget.copyItems(templateBudget.getLocations()));
        setItemValues(subsetBudget.getLocations(), 0.0D);
        subsetBudget.setGroups(templateBudget.copyItems(templateBudget.getGroups()));
        // Groups are a SparseObjectArray rather than a HashMap, so they use the index-based
        // helper.
        setListValues(subsetBudget.getGroups(), 0.0D);
        subsetBudget.setDefinedNames(templateBudget.copyItems(templateBudget.getDefinedNames()));
        setItemValues(subsetBudget.getDefinedNames(), 0.0D);

        subsetFrame.getViewState().clearAll();
        HashMap groups = cloneMap(templateBudget.getGroupMap());
        HashMap names = remapKeys(templateBudget.copyItems(templateBudget.getDefinedNames()), templateBudget.getGroupMap(), groups);

        Iterator itr = groups.values().iterator();
        while (itr.hasNext())
        {
          subsetFrame.getViewState().putGroup((GroupData)itr.next());
        }

        itr = names.values().iterator();
        while (itr.hasNext())
        {
          subsetFrame.getViewState().putItem((DefinedName)itr.next());
        }

        subsetFrame.getFindPanel().refresh(subsetFrame.getViewState(), null, 4, 1);

        subsetBudget.setShortcuts(templateBudget.copyItems(templateBudget.getShortcuts()));
        subsetBudget.setUnits(templateBudget.copyItems(templateBudget.getUnits()));
        subsetBudget.setFringes(templateBudget.copyItems(templateBudget.getFringes()));

        subsetBudget.setPageSettings((ReportPageSettings)templateBudget.getPageSettings().clone());

        subsetBudget.setSettings((BudgetSettings)templateBudget.getSettings().clone());
        subsetBudget.setRecord((BudgetRecord)templateBudget.getRecord().clone());

        subsetBudget.setFringeIds((BitSet)templateBudget.getFringeIds().clone());
        subsetBudget.setFlags((BitSet)templateBudget.getFlags().clone());
        subsetBudget.setAccountIds((BitSet)templateBudget.getAccountIds().clone());

        subsetBudget.getRecord().addHistory(templateBudget.getBudgetName());
        subsetBudget.getRecord().setCreationDate(new Date());

        subsetBudget.setNotes(templateBudget.copyItems(templateBudget.getNotes(false)));
        subsetBudget.setCategories(templateBudget.copyItems(templateBudget.getCategories()));
        // The topsheet openFile built shows the blank budget's rows; it is given the copied ones.
        subsetFrame.getTopSheetFrame().setRows(subsetBudget.getCategories());
        BudgetDataManager.populateTopSheet(subsetFrame.getTopSheetFrame(), subsetBudget.getCategories(), subsetFrame.getTopSheetFrame().getSheet(), false);

        // Runs after populateTopSheet, so the top sheet was built from the copied categories
        // before their totals were set to zero.
        clearAmounts(subsetBudget.getCategories());
        // Clears category, account and detail notes and rebuilds plain accounts with fresh lines,
        // so the template keeps its structure but none of its figures.
        clearRowData(subsetBudget);
        // Charges are copied only here, after the rows are cleared, and resetLines then zeroes
        // their exclusions and amounts.
        subsetBudget.setCharges(templateBudget.copyItems(templateBudget.getCharges()));
        resetLines(subsetBudget.getCharges(), 0.0D);
      }

      subsetFrame.getBudget().setNotes(subsetBudget.getNotes(false));

      copyFourthLevel(templateFrame, subsetFrame);

      subsetBudget.getSettings().setBaseCurrency((CurrencyFormat)subsetBudget.getCurrencies().get(subsetBudget.getSettings().getBaseCurrency().getName().toUpperCase()));
      subsetBudget.getSettings().setConversionCurrency((CurrencyFormat)subsetBudget.getCurrencies().get(subsetBudget.getSettings().getConversionCurrency().getName().toUpperCase()));

      BudgetDataManager.refreshTotals();
      BudgetCalculator.recalculateAndRefresh(true);
      subsetFrame.getSheetView().getSheetAt(0).selectCell(0, 0);

      subsetBudget.setModified(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e, "Create Template", "123", "Unable to create a template.");
      log.error("Unable to create a Template Error[123] - " + e);
    }
  }

  /**
   * Sets the total of every category in the list to 0. Each element must be a BudgetCategory, or
   * the cast throws.
   */
  private final void clearAmounts(ArrayList categories)
  {
    try
    {
      Iterator itr = categories.iterator();
      while (itr.hasNext())
      {
        BudgetCategory cat = (BudgetCategory)itr.next();

        cat.setTotal(0.0D);
      }
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Clones every GroupData value into a new map keyed by the clone's id as a string, whatever the
   * source keys were. For example, a group with id 7 is stored under "7". If two groups share an
   * id, the one iterated later replaces the earlier.
   */
  private final HashMap cloneMap(HashMap groups)
    throws CloneNotSupportedException
  {
    try
    {
      HashMap cloned = new HashMap();

      Iterator itr = groups.values().iterator();
      while (itr.hasNext())
      {
        GroupData gd = (GroupData)itr.next();
        GroupData gd2 = (GroupData)gd.clone();

        cloned.put(Integer.toString(gd2.getId()), gd2);
      }
      return cloned;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  /**
   * Changes the DefinedName values of names in place and returns that same map. Each name's group
   * id is trimmed and looked up in the old-key to new-key table from matchKeysByName. A name whose
   * group has no match gets null, since HashMap.get returns null for a missing key.
   */
  private final HashMap remapKeys(HashMap names, HashMap oldGroups, HashMap newGroups)
  {
    try
    {
      HashMap subset = names;
      HashMap matches = matchKeysByName(oldGroups, newGroups);

      Iterator itr = subset.values().iterator();
      while (itr.hasNext())
      {
        DefinedName dn = (DefinedName)itr.next();

        // Example: a group id " 12 " becomes "12". If template group "12" has the same trimmed
        // name as the clone stored under "40", the name's group id becomes "40".
        dn.setGroupId((String)matches.get(dn.getGroupId().trim()));
      }
      return subset;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  /**
   * Pairs each key of subset with the first key of master whose group has the same trimmed name;
   * the comparison is case-sensitive. Keys without a match are left out. With duplicate names, the
   * winner depends on HashMap key order. Cost is old size times new size.
   */
  private final HashMap matchKeysByName(HashMap subset, HashMap master)
  {
    HashMap matches = new HashMap();

    Object[] oldKeys = subset.keySet().toArray();
    Object[] newKeys = master.keySet().toArray();

    GroupData oldCG = null;
    GroupData newCG = null;

    String oldName = null;
    for (int i = 0; i < oldKeys.length; i++)
    {
      oldCG = (GroupData)subset.get(oldKeys[i]);

      oldName = oldCG.getGroupName().trim();
      for (int x = 0; x < newKeys.length; x++)
      {
        newCG = (GroupData)master.get(newKeys[x]);

        if (oldName.equals(newCG.getGroupName().trim()))
        {
          matches.put(oldKeys[i], newKeys[x]);
          break;
        }
      }
    }
    return matches;
  }

  /**
   * Walks every category of the subset. It removes category and account notes, and for plain
   * accounts replaces all detail lines with two new ones: a total line captioned from
   * CaptionDialog, then a plain line. Null categories, account lists and accounts are skipped.
   */
  private final void clearRowData(Report subset)
  {
    Enumeration catEnum = subset.categoryElements();

    while (catEnum.hasMoreElements())
    {
      BudgetCategory cat = (BudgetCategory)catEnum.nextElement();
      if (cat != null)
      {
        cat.setNote((String)null);
        ArrayList accounts = cat.getLineItems();
        if (accounts != null)
        {
          for (int j = 0; j < accounts.size(); j++)
          {
            Account account = (Account)accounts.get(j);
            if (account != null)
            {
              account.setNote((String)null);

              if (account.getType() == BudgetLine.TYPE_PLAIN)
              {
                account.getDetails().clear();

                BudgetDataManager.insertLine(account, BudgetLine.CODE_TOTAL, CaptionDialog.getCaptionText(CaptionDialog.DETAIL_SECTION_INDEX, CaptionDialog.DETAIL_TOTAL), 0, false);

                BudgetDataManager.insertLine(account, BudgetLine.TYPE_PLAIN, null, 0, false);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Sets the total of every non-null value in items. The keys are copied to an array first, so the
   * loop does not iterate the map's live key set.
   */
  private final void setItemValues(HashMap items, double value)
  {
    try
    {
      Object[] keys = items.keySet().toArray();

      for (int i = 0; i < keys.length; i++)
      {
        LineItemData lid = (LineItemData)items.get(keys[i]);
        if (lid != null)
        {
          lid.setTotal(value);
        }
      }
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Visits every index below capacity(), not just usedLength(), and skips empty slots.
   */
  private final void setListValues(SparseObjectArray items, double value)
  {
    try
    {
      for (int i = 0; i < items.capacity(); i++)
      {
        LineItemData lid = (LineItemData)items.get(i);
        if (lid != null)
        {
          lid.setTotal(value);
        }
      }
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * For each non-null charge slot: installs an empty excluded-amounts list, sets both excluded
   * amounts to amount, and clears every set bit of its excluded-groups BitSet in place. On
   * contractual charges it zeroes the flat fee when the charge is percentage type and the
   * percentage otherwise.
   */
  private final void resetLines(SparseObjectArray lines, double amount)
  {
    for (int i = 0; i < lines.capacity(); i++)
    {
      BudgetItem line = (BudgetItem)lines.get(i);
      if (line != null)
      {
        line.setExcludedAmounts(new java.util.ArrayList());
        line.setUserExcluded(amount);
        line.setWorksheetExcluded(amount);

        BitSet bs = line.getExcludedGroups();
        if (bs != null)
        {
          // Clears each set bit from 0 to size()-1 of the same BitSet object, so the line's own
          // group set ends up empty.
          for (int j = 0; j < bs.size(); j++)
          {
            if (bs.get(j))
            {
              bs.set(j, false);
            }
          }
        }

        if ((line instanceof ContractualCharge))
        {
          if (((ContractualCharge)line).getChargeType() == ContractualCharge.PERCENTAGE_TYPE)
          {
            ((ContractualCharge)line).setFlatFee(0.0D);
          }
          else
          {
            ((ContractualCharge)line).setPercentage(0.0D);
          }
        }
      }
    }
  }

  /**
   * Turns the dialog's picks into filters for report r. For each dimension it stores keys under
   * "Cur", "Loc", "Set" and "Grp": ["All"], ["None"], or the upper-cased pick names, for example
   * ["USD","EUR"]. Partial picks are replaced by r's entries of the same name. Every detail line
   * of every plain account is then tested, and fringes are dropped when Include Fringes is
   * unchecked.
   */
  private final void applySelections(Report r)
  {
    // Arrays of length 1 suit the All and None cases; the partial case reallocates the array to
    // the number of picks, and a null pick leaves its key slot null.
    String[] curKeys = new String[1];
    String[] locKeys = new String[1];
    String[] setKeys = new String[1];
    String[] grpKeys = new String[1];

    if (this.currencyAll.isSelected())
    {
      this.currencies = new LineItemData[1];
      this.currencies[0] = this.allItem;
      curKeys[0] = "All";
    }
    else if (this.currencyNone.isSelected())
    {
      this.currencies = new LineItemData[1];
      this.currencies[0] = this.noneItem;
      curKeys[0] = "None";
    }
    else
    {
      curKeys = new String[this.currencies.length];
      for (int i = 0; i < this.currencies.length; i++)
      {
        if (this.currencies[i] != null)
        {
          // Re-points the pick at the subset's currency with that upper-cased name, so lines that
          // computeExclusions keeps get the subset's object and not the template's.
          this.currencies[i] = ((LineItemData)r.getCurrencies().get(this.currencies[i].getName().toUpperCase()));
          curKeys[i] = this.currencies[i].getName().toUpperCase();
        }
      }
    }

    r.getSelectionKeys().put("Cur", curKeys);

    if (this.locationAll.isSelected())
    {
      this.locations = new LineItemData[1];
      this.locations[0] = this.allItem;
      locKeys[0] = "All";
    }
    else if (this.locationNone.isSelected())
    {
      this.locations = new LineItemData[1];
      this.locations[0] = this.noneItem;
      locKeys[0] = "None";
    }
    else
    {
      locKeys = new String[this.locations.length];
      for (int i = 0; i < this.locations.length; i++)
      {
        if (this.locations[i] != null)
        {
          this.locations[i] = ((LocationLineItemXml)r.getLocations().get(this.locations[i].getName().toUpperCase()));
          locKeys[i] = this.locations[i].getName().toUpperCase();
        }
      }
    }

    r.getSelectionKeys().put("Loc", locKeys);

    if (this.setAll.isSelected())
    {
      this.sets = new LineItemData[1];
      this.sets[0] = this.allItem;
      setKeys[0] = "All";
    }
    else if (this.setNone.isSelected())
    {
      this.sets = new LineItemData[1];
      this.sets[0] = this.noneItem;
      setKeys[0] = "None";
    }
    else
    {
      setKeys = new String[this.sets.length];
      for (int i = 0; i < this.sets.length; i++)
      {
        if (this.sets[i] != null)
        {
          this.sets[i] = ((SetLineItemData)r.getSets().get(this.sets[i].getName().toUpperCase()));
          setKeys[i] = this.sets[i].getName().toUpperCase();
        }
      }
    }

    r.getSelectionKeys().put("Set", setKeys);

    if (this.groupAll.isSelected())
    {
      this.groups = new LineItemData[1];
      this.groups[0] = this.allItem;
      grpKeys[0] = "All";
    }
    else if (this.groupNone.isSelected())
    {
      this.groups = new LineItemData[1];
      this.groups[0] = this.noneItem;
      grpKeys[0] = "None";
    }
    else
    {
      grpKeys = new String[this.groups.length];
      for (int i = 0; i < this.groups.length; i++)
      {
        if (this.groups[i] != null)
        {
          // Groups live in a SparseObjectArray keyed by index, so the match is found by scanning
          // names with findGroup instead of a map lookup.
          this.groups[i] = findGroup(this.groups[i].getName().toUpperCase(), r);
          grpKeys[i] = this.groups[i].getName().toUpperCase();
        }
      }
    }

    r.getSelectionKeys().put("Grp", grpKeys);

    // Built after all four key arrays are stored, so the header can use them.
    r.getPageSettings().buildSubsetHeader();

    Enumeration catEnum = r.categoryElements();

    // Notes are stripped from categories, accounts and detail lines only when the notes box is
    // unchecked; it starts checked.
    boolean removeNotes = this.options == null ? false : !this.options.getNotesBox().isSelected();
    while (catEnum.hasMoreElements())
    {
      BudgetCategory cat = (BudgetCategory)catEnum.nextElement();
      if (removeNotes)
      {
        cat.setNote((String)null);
      }
      ArrayList<Account> accounts = cat.getLineItems();
      for (int j = 0; j < accounts.size(); j++)
      {
        Account account = accounts.get(j);
        if (removeNotes)
        {
          account.setNote((String)null);
        }
        if (account.getType() == BudgetLine.TYPE_PLAIN)
        {
          ArrayList list = account.getDetails();

          // markFlags has to run before the removal loop because the remove flags are indexed by
          // each line's position in the unchanged list.
          boolean[] remove = computeExclusions(list, r, removeNotes);
          markFlags(list, remove);

          // Removes from the end backwards so that earlier indexes still match remove after each
          // removal.
          for (int i = list.size() - 1; i >= 0; i--)
          {
            if (remove[i])
            {
              list.remove(i);
            }
          }

          // When filtering leaves only the total line, a plain line is inserted so the account is
          // not left without a plain row.
          if (list.size() == 1)
          {
            DetailLine dl = (DetailLine)list.get(0);
            if ((dl != null) && (dl.getType() == BudgetLine.CODE_TOTAL))
            {
              BudgetDataManager.insertLine(account, BudgetLine.TYPE_PLAIN, null, 0, false);
            }
          }
        }
      }
    }

    // The fringe box starts unchecked, so by default the subset drops fringes: every id set in the
    // fringe bit set and every used fringe slot is disabled in the data manager.
    if (!this.options.getFringesBox().isSelected())
    {
      BitSet fbs = r.getFringeIds();
      for (int i = 0; i < fbs.size(); i++)
      {
        if (fbs.get(i))
        {
          BudgetDataManager.setFringeEnabled(i, false);
        }
      }
      // The fringes themselves are left out too, and no line keeps one of them.
      SparseObjectArray fringes = r.getFringes();
      for (int i = 0; i < fringes.usedLength(); i++)
      {
        if (fringes.get(i) != null)
        {
          BudgetDataManager.setFringeEnabled(i, false);
        }
      }
      r.setFringes(new SparseObjectArray());
    }
  }

  /**
   * Scans group slots 0 to usedLength()-1 and stops at the first non-null group whose name equals
   * name, ignoring case.
   */
  private final Account2 findGroup(String name, Report r)
  {
    Account2 group = null;
    SparseObjectArray accounts = r.getGroups();
    for (int i = 0; i < accounts.usedLength(); i++)
    {
      group = (Account2)accounts.get(i);
      if ((group != null) && (group.getName().toUpperCase().equals(name.toUpperCase())))
      {
        break;
      }
    }
    return group;
  }

  /**
   * Returns one flag per line; true means the line is to be removed. Only types accepted by
   * isUnder100 are tested, and all other lines are always kept. A non-subtotal line is kept only
   * if it matches the currency, location, set and group picks, tested in that order; each test
   * runs only after the earlier ones have matched.
   */
  private final boolean[] computeExclusions(ArrayList lines, Report r, boolean removeNotes)
  {
    try
    {
      boolean[] remove = new boolean[lines.size()];
      // previous is true while no non-subtotal line has been kept since the start or since the
      // last subtotal. Example: lines A removed, S1, B kept, S2 give S1 removed and S2 kept. A
      // subtotal that comes first is always removed.
      boolean previous = true;
      
      for (int i = 0; i < lines.size(); i++)
      {
        remove[i] = false;

        DetailLine line = (DetailLine)lines.get(i);
        if (removeNotes)
        {
          line.setNote((String)null);
        }

        if (BudgetLine.isUnder100(line.getType()))
        {
          boolean currencyMatch = false;
          boolean locationMatch = false;
          boolean setMatch = false;
          boolean groupMatch = false;

          if (line.getType() != BudgetLine.TYPE_SUBTOTAL)
          {
            // checkCur keeps its previous value when a pick slot is null; these placeholder
            // strings are what gets compared before any pick has been read.
            String checkCur = "Select";
            String curKey = "Detail";
            int j = 0;
            for (; j < this.currencies.length; j++)
            {
              if (this.currencies[j] != null)
              {
                checkCur = this.currencies[j].getName();
              }

              if (line.getCurrency() != null)
              {
                curKey = line.getCurrency().getName();
              }
              else
              {
                // A line without its own currency is compared under the report's default currency
                // name.
                curKey = r.getDefaultCurrency().getName();
              }

              // Skips to the next pick unless it is allItem, it is noneItem and the line has no
              // currency, or the names are equal (case-sensitive). Example: picks USD and EUR with
              // a line in EUR fail on USD and match on EUR.
              if ((this.currencies[j] != this.allItem) && ((this.currencies[j] != this.noneItem) || (line.getCurrency() != null)) && (!checkCur.equals(curKey)))
                continue;
              if (checkCur.equals(curKey))
              {
                // Only an exact name match rebinds the line to the pick, which applySelections has
                // already swapped for the subset's currency; All and None matches leave the line's
                // currency as it is.
                line.setCurrency((CurrencyFormat)this.currencies[j]);
              }
              currencyMatch = true;
              break;
            }

            if (currencyMatch)
            {
              String checkLoc = "Select";
              String locKey = "Detail";
              j = 0;
              for (; j < this.locations.length; j++)
              {
                if (this.locations[j] != null)
                {
                  checkLoc = this.locations[j].getName();
                }

                // Unlike currency, there is no default: a line without a location keeps locKey
                // "Detail", so it can match only through All or None.
                if (line.getLocation() != null)
                {
                  locKey = line.getLocation().getName();
                }

                if ((this.locations[j] != this.allItem) && ((this.locations[j] != this.noneItem) || (line.getLocation() != null)) && (!checkLoc.equals(locKey)))
                  continue;
                if (checkLoc.equals(locKey))
                {
                  line.setLocation((LocationLineItemXml)this.locations[j]);
                }
                locationMatch = true;
                break;
              }
            }

            if ((currencyMatch) && (locationMatch))
            {
              String checkSet = "Select";
              String setKey = "Detail";
              j = 0;
              for (; j < this.sets.length; j++)
              {
                if (this.sets[j] != null)
                {
                  checkSet = this.sets[j].getName();
                }
                if (line.getSet() != null)
                {
                  setKey = line.getSet().getName();
                }

                if ((this.sets[j] != this.allItem) && ((this.sets[j] != this.noneItem) || (line.getSet() != null)) && (!checkSet.equals(setKey)))
                  continue;
                if (checkSet.equals(setKey))
                {
                  line.setSet((SetLineItemData)this.sets[j]);
                }
                setMatch = true;
                break;
              }
            }

            if ((currencyMatch) && (locationMatch) && (setMatch))
            {
              j = 0;
              // All and None matches do not break, so later entries are still examined. Only a
              // named group that line.isGroupSelected accepts by index stops the loop.
              for (; j < this.groups.length; j++)
              {
                if (this.groups[j] != null)
                {
                  if (this.groups[j] == this.allItem)
                  {
                    groupMatch = true;
                  }
                  else if (this.groups[j] == this.noneItem)
                  {
                    if (!line.hasGroupSelected())
                      groupMatch = true;
                  }
                  else
                  {
                    
                    // Named group picks are Account2 entries from findGroup, and the line is
                    // checked by the group's index, not its name.
                    if (line.isGroupSelected(((Account2)this.groups[j]).getIndex()))
                    {
                      groupMatch = true;
                      break;
                    }
                  }
                }
              }
            }

            // Any failed dimension removes the line; a kept line sets previous to false, which
            // lets the next subtotal survive.
            remove[i] = ((!currencyMatch) || (!locationMatch) || (!setMatch) || (!groupMatch));
            if (!remove[i])
              previous = false;
           continue;
          }
          // A type 5 line is removed when no line since the previous one was kept.
          remove[i] = previous;
          previous = true;
        }

      }

      return remove;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  private final void markFlags(ArrayList lines, boolean[] remove)
  {
    DetailLine lastLine = null;
    boolean refreshMine = false;
    for (int i = 0; i < lines.size(); i++)
    {
      DetailLine line = (DetailLine)lines.get(i);

      if ((line.getFringeRange() & 0x1) != 0)
      {
        refreshMine = true;
      }

      if ((!remove[i]) && (BudgetLine.isUnder100(line.getType())))
      {
        if (refreshMine)
        {
          refreshMine = false;
          line.setFringeRange((byte)1);
          if (lastLine != null)
          {
            setFlag(lastLine);
          }
        }
        else
        {
          line.setFringeRange((byte)2);
        }

        lastLine = line;
      }
    }

    if (lastLine != null)
    {
      setFlag(lastLine);
    }
  }

  /**
   * Operates on the stored byte; for example, 2 becomes 4 and 1 becomes 5.
   */
  private final void setFlag(DetailLine line)
  {
    try
    {
      // sets flag 0x4 and clears flag 0x2
      line.setFringeRange((byte)((line.getFringeRange() | 0x4) & 0xFFFFFFFD));
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Copies each sheet named in the template's list model into the subset frame. A writer thread
   * serialises the sheet into a PipedOutputStream while a reader thread parses the connected
   * PipedInputStream. Java's piped streams can deadlock when one thread both writes and reads,
   * hence the two threads. Both are joined before the next name, so only one pair runs at a time.
   */
  private final void copyFourthLevel(BudgetInternalFrame templateFrame, BudgetInternalFrame subsetFrame)
  {
    Enumeration names = templateFrame.getBudget().getListModel().elements();

    while (names.hasMoreElements())
    {
      String itemName = (String)names.nextElement();
      try
      {
        PipedOutputStream out = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(out);

        Thread t1 = new CopyOutputThread(out, itemName, templateFrame);
        Thread t2 = new CopyInputThread(in, itemName, subsetFrame);

        t1.start();
        t2.start();

        // Errors inside the threads are reported by the threads themselves; this catch handles
        // only failures in setting up, starting or joining, with code 124, and then moves on to
        // the next name.
        t1.join();
        t2.join();
      }
      catch (Exception ike)
      {
        MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), ike, "ViewBy", "124", "Failed to copy fourtlevel.");
        log.error("Failed to copy fourtlevel. Error[124] - " + ike);
      }
    }
  }

  /**
   * Returns the live array, not a copy; the currency list listener replaces it whenever the
   * selection is partial.
   */
  public LineItemData[] getCurrencies()
  {
    return this.currencies;
  }

  public void setCurrencies(LineItemData[] currencies)
  {
    try
    {
      this.currencies = currencies;
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  public LineItemData[] getGroups()
  {
    return this.groups;
  }

  public void setGroups(LineItemData[] groups)
  {
    try
    {
      this.groups = groups;
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  public LineItemData[] getLocations()
  {
    return this.locations;
  }

  public void setLocations(LineItemData[] locations)
  {
    try
    {
      this.locations = locations;
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  public LineItemData[] getSets()
  {
    return this.sets;
  }

  public void setSets(LineItemData[] sets)
  {
    try
    {
      this.sets = sets;
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Lets the copy threads log through the class's shared logger.
   */
  public static LoggerManager.LoggerWrapper getLogger()
  {
    return log;
  }

  /**
   * Static accessors take the dialog explicitly; the inner panel classes call them with
   * SubsetDialog.this to create and read the shared buttons, lists, flags and pick arrays. Each
   * setter returns the value it stored.
   */
  public static JRadioButton setCurrencyAll(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.currencyAll = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setCurrencyNone(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.currencyNone = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setCurrencyOther(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.currencyOther = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static ButtonGroup setCurrencyGroup(SubsetDialog owner, ButtonGroup value)
  {
    try
    {
      return owner.currencyGroup = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  /**
   * Read by the All and None item listeners to tell whether the list listener is the one changing
   * the buttons.
   */
  public static boolean isCurrencyUpdating(SubsetDialog owner)
  {
    return owner.currencyUpdating;
  }

  public static JList getCurrencyList(SubsetDialog owner)
  {
    return owner.currencyList;
  }

  public static JRadioButton getCurrencyAll(SubsetDialog owner)
  {
    return owner.currencyAll;
  }

  public static JRadioButton getCurrencyNone(SubsetDialog owner)
  {
    return owner.currencyNone;
  }

  public static ButtonGroup getCurrencyGroup(SubsetDialog owner)
  {
    return owner.currencyGroup;
  }

  public static JRadioButton getCurrencyOther(SubsetDialog owner)
  {
    return owner.currencyOther;
  }

  public static JList setCurrencyList(SubsetDialog owner, JList value)
  {
    try
    {
      return owner.currencyList = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static boolean setCurrencyUpdating(SubsetDialog owner, boolean value)
  {
    try
    {
      return owner.currencyUpdating = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return false;
  }

  public static LineItemData[] setCurrencies(SubsetDialog owner, LineItemData[] value)
  {
    try
    {
      return owner.currencies = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static LineItemData[] getCurrencies(SubsetDialog owner)
  {
    return owner.currencies;
  }

  /**
   * Gives the panels the template frame whose budget supplies the list entries.
   */
  public static BudgetInternalFrame getInternalFrame(SubsetDialog owner)
  {
    return owner.internalFrame;
  }

  public static JRadioButton setLocationAll(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.locationAll = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setLocationNone(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.locationNone = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setLocationOther(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.locationOther = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static ButtonGroup setLocationGroup(SubsetDialog owner, ButtonGroup value)
  {
    try
    {
      return owner.locationGroup = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static boolean isLocationUpdating(SubsetDialog owner)
  {
    return owner.locationUpdating;
  }

  public static JList getLocationList(SubsetDialog owner)
  {
    return owner.locationList;
  }

  public static JRadioButton getLocationAll(SubsetDialog owner)
  {
    return owner.locationAll;
  }

  public static JRadioButton getLocationNone(SubsetDialog owner)
  {
    return owner.locationNone;
  }

  public static ButtonGroup getLocationGroup(SubsetDialog owner)
  {
    return owner.locationGroup;
  }

  public static JRadioButton getLocationOther(SubsetDialog owner)
  {
    return owner.locationOther;
  }

  public static JList setLocationList(SubsetDialog owner, JList value)
  {
    try
    {
      return owner.locationList = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static boolean setLocationUpdating(SubsetDialog owner, boolean value)
  {
    try
    {
      return owner.locationUpdating = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return false;
  }

  public static LineItemData[] setLocations(SubsetDialog owner, LineItemData[] value)
  {
    try
    {
      return owner.locations = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static LineItemData[] getLocations(SubsetDialog owner)
  {
    return owner.locations;
  }

  public static JRadioButton setSetAll(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.setAll = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setSetNone(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.setNone = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setSetOther(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.setOther = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static ButtonGroup setSetGroup(SubsetDialog owner, ButtonGroup value)
  {
    try
    {
      return owner.setGroup = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static boolean isSetUpdating(SubsetDialog owner)
  {
    return owner.setUpdating;
  }

  public static JList getSetList(SubsetDialog owner)
  {
    return owner.setList;
  }

  public static JRadioButton getSetAll(SubsetDialog owner)
  {
    return owner.setAll;
  }

  public static JRadioButton getSetNone(SubsetDialog owner)
  {
    return owner.setNone;
  }

  public static ButtonGroup getSetGroup(SubsetDialog owner)
  {
    return owner.setGroup;
  }

  public static JRadioButton getSetOther(SubsetDialog owner)
  {
    return owner.setOther;
  }

  public static JList setSetList(SubsetDialog owner, JList value)
  {
    try
    {
      return owner.setList = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static boolean setSetUpdating(SubsetDialog owner, boolean value)
  {
    try
    {
      return owner.setUpdating = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return false;
  }

  public static LineItemData[] setSets(SubsetDialog owner, LineItemData[] value)
  {
    try
    {
      return owner.sets = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static LineItemData[] getSets(SubsetDialog owner)
  {
    return owner.sets;
  }

  public static JRadioButton setGroupAll(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.groupAll = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setGroupNone(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.groupNone = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static JRadioButton setGroupOther(SubsetDialog owner, JRadioButton value)
  {
    try
    {
      return owner.groupOther = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static ButtonGroup setGroupButtons(SubsetDialog owner, ButtonGroup value)
  {
    try
    {
      return owner.groupButtons = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static boolean isGroupUpdating(SubsetDialog owner)
  {
    return owner.groupUpdating;
  }

  public static JList getGroupList(SubsetDialog owner)
  {
    return owner.groupList;
  }

  public static JRadioButton getGroupAll(SubsetDialog owner)
  {
    return owner.groupAll;
  }

  public static JRadioButton getGroupNone(SubsetDialog owner)
  {
    return owner.groupNone;
  }

  public static ButtonGroup getGroupButtons(SubsetDialog owner)
  {
    return owner.groupButtons;
  }

  public static JRadioButton getGroupOther(SubsetDialog owner)
  {
    return owner.groupOther;
  }

  public static JList setGroupList(SubsetDialog owner, JList value)
  {
    try
    {
      return owner.groupList = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static boolean setGroupUpdating(SubsetDialog owner, boolean value)
  {
    try
    {
      return owner.groupUpdating = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return false;
  }

  public static LineItemData[] setGroups(SubsetDialog owner, LineItemData[] value)
  {
    try
    {
      return owner.groups = value;
    }
    catch (ViewGuardException ignored)
    {
    }
    return null;
  }

  public static LineItemData[] getGroups(SubsetDialog owner)
  {
    return owner.groups;
  }

  /**
   * The only route to confirm, used by both the Enter capture and the OK button.
   */
  public static void handleEnter(SubsetDialog owner)
  {
    owner.confirm();
  }

  /**
   * The only route to hideDialog, used by both the Escape capture and the Cancel button.
   */
  public static void handleEscape(SubsetDialog owner)
  {
    owner.hideDialog();
  }

  /**
   * Builds the dialog over the main frame for the frame selected in the status bar's frame list.
   * setVisible blocks because the dialog is modal; dispose afterwards releases it whether it was
   * closed by confirm or only hidden.
   */
  public static void showDialog()
  {
    try
    {
      SubsetDialog newDlg = new SubsetDialog(BudgetAppState.getInstance().getMainFrame(), BudgetAppState.getInstance().getStatusBar().frameList.getSelectedFrame());

      newDlg.setVisible(true);
      newDlg.dispose();
      Object unused = null;
    }
    catch (ViewGuardException ignored)
    {
    }
  }

  /**
   * Writer half of the pipe: serialises one named sheet of the source frame into output.
   */
  private class CopyOutputThread extends Thread
  {
    public OutputStream output;
    public String itemName;
    public BudgetInternalFrame source;

    public CopyOutputThread(OutputStream output, String itemName, BudgetInternalFrame source)
    {
      this.output = output;
      this.itemName = itemName;
      this.source = source;
    }

    public void run()
    {
      try
      {
        this.source.getSheetView().writeSheet(this.output, this.itemName);
        // Closing marks the end of the stream so the reader's parse can finish; on an exception
        // the close is skipped and only the error is shown.
        this.output.close();
      }
      catch (Exception ike)
      {
        MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), ike, "ViewBy", "124", "Failed copying fourthlevel.");
        SubsetDialog.getLogger().error("Failed copying fourthlevel. Error[124] - " + ike);
      }
    }
  }

  /**
   * Reader half of the pipe: parses the stream into the target frame's sheet view.
   */
  private class CopyInputThread extends Thread
  {
    public InputStream input;
    public String itemName;
    public BudgetInternalFrame target;

    public CopyInputThread(InputStream input, String itemName, BudgetInternalFrame target)
    {
      this.input = input;
      this.itemName = itemName;
      this.target = target;
    }

    public void run()
    {
      try
      {
        this.target.getSheetView().parseStream(this.input);
        this.input.close();

        // The name is added to the target's list model only after the parse succeeds without an
        // exception.
        this.target.getBudget().getListModel().addElement(this.itemName);
      }
      catch (Exception e)
      {
        MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e, "ViewBy", "124", "Failed copying fourthlevel.");
        SubsetDialog.getLogger().error("Failed copying fourthlevel. Error[124] - " + e);
      }
    }
  }

  /**
   * Built with this dialog and key code 27, KeyEvent.VK_ESCAPE; its callback routes to
   * handleEscape.
   */
  private class EscapeKeyCapture extends EPCaptureKeyStroke
  {
    public EscapeKeyCapture(Container component)
    {
      super(component, 27);
    }

    public void captureKeyStroke(KeyEvent event)
    {
      try
      {
        SubsetDialog.handleEscape(SubsetDialog.this);
      }
      catch (ViewGuardException ignored)
      {
      }
    }
  }

  /**
   * Built with this dialog and key code 10, KeyEvent.VK_ENTER; its callback routes to handleEnter.
   */
  private class EnterKeyCapture extends EPCaptureKeyStroke
  {
    public EnterKeyCapture(Container component)
    {
      super(component, 10);
    }

    public void captureKeyStroke(KeyEvent event)
    {
      try
      {
        SubsetDialog.handleEnter(SubsetDialog.this);
      }
      catch (ViewGuardException ignored)
      {
      }
    }
  }

  /**
   * Bottom bar with the two option check boxes; okButton and cancelButton come from ButtonBarPanel
   * and are wired to the same handlers as the Enter and Escape keys.
   */
  private class OptionsPanel extends ButtonBarPanel
  {
    private JCheckBox notesBox = new JCheckBox("Include Notes");

    private JCheckBox fringesBox;

    public OptionsPanel()
    {
      // Notes are included by default, but the fringes box starts unchecked, so applySelections
      // drops fringes unless the user ticks it.
      this.notesBox.setSelected(true);
      this.fringesBox = new JCheckBox("Include Fringes");

      JPanel p = new JPanel();
      p.add(this.notesBox, "West");
      p.add(Box.createHorizontalStrut(45), "Center");
      p.add(this.fringesBox, "East");
      add(p, "West");

      this.okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          try
          {
            SubsetDialog.handleEnter(SubsetDialog.this);
          }
          catch (ModelGuardException ignored)
          {
          }
        }
      });
      this.cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          try
          {
            SubsetDialog.handleEscape(SubsetDialog.this);
          }
          catch (ModelGuardException ignored)
          {
          }
        }
      });
    }

    public JCheckBox getNotesBox()
    {
      return this.notesBox;
    }

    public void setNotesBox(JCheckBox notesBox)
    {
      try
      {
        this.notesBox = notesBox;
      }
      catch (ViewGuardException ignored)
      {
      }
    }

    public JCheckBox getFringesBox()
    {
      return this.fringesBox;
    }
  }

  /**
   * Lays out the four pick panels in one row of four columns with 5-pixel gaps. Their constructors
   * create the radio buttons and lists that buildLayout and applySelections later use.
   */
  private class SelectionPanel extends JPanel
  {
    public SelectionPanel()
    {
      setLayout(new GridLayout(1, 4, 5, 0));

      add(new CurrencyPanel());
      add(new LocationPanel());
      add(new SetPanel());
      add(new GroupPanel());
    }

    /**
     * Group picker. Unlike the other three panels, it lists only non-null, active groups from the
     * SparseObjectArray, in slot order.
     */
    private class GroupPanel extends JPanel
    {
      public GroupPanel()
      {
        SubsetDialog.setGroupAll(SubsetDialog.this, new JRadioButton("All"));
        SubsetDialog.setGroupNone(SubsetDialog.this, new JRadioButton("None"));
        SubsetDialog.setGroupOther(SubsetDialog.this, new JRadioButton());
        SubsetDialog.setGroupButtons(SubsetDialog.this, new ButtonGroup());

        // Selecting every row, unless the list listener is already driving the buttons, makes that
        // listener leave All selected.
        SubsetDialog.getGroupAll(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isGroupUpdating(SubsetDialog.this))
            {
              SubsetDialog.getGroupList(SubsetDialog.this).setSelectionInterval(0, SubsetDialog.getGroupList(SubsetDialog.this).getModel().getSize() - 1);
            }
          }
        });
        // Clearing the selection makes the list listener select None.
        SubsetDialog.getGroupNone(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isGroupUpdating(SubsetDialog.this))
            {
              SubsetDialog.getGroupList(SubsetDialog.this).clearSelection();
            }
          }
        });
        SubsetDialog.getGroupButtons(SubsetDialog.this).add(SubsetDialog.getGroupAll(SubsetDialog.this));
        SubsetDialog.getGroupButtons(SubsetDialog.this).add(SubsetDialog.getGroupNone(SubsetDialog.this));
        SubsetDialog.getGroupButtons(SubsetDialog.this).add(SubsetDialog.getGroupOther(SubsetDialog.this));

        SparseObjectArray groups = SubsetDialog.getInternalFrame(SubsetDialog.this).getBudget().getGroups();
        // Sized for every used slot but filled only with non-null active groups; only the filled
        // entries go to the list.
        ListItem[] items = new ListItem[groups.usedLength()];
        Object unused = null;
        int j = 0;

        for (int i = 0; i < groups.usedLength(); i++)
        {
          Account2 group = (Account2)groups.get(i);
          if ((group != null) && (group.isActive()))
          {
            items[(j++)] = new ListItem(group);
          }
        }

        SubsetDialog.setGroupList(SubsetDialog.this, new JList());
        SubsetDialog.getGroupList(SubsetDialog.this).addListSelectionListener(new ListSelectionListener()
        {
          // Keeps the buttons in step with the rows: an empty selection selects None, a full one
          // selects All, and a partial one selects the hidden Other and rebuilds the groups array
          // from the chosen rows. The flag is raised for the whole handler so the item listeners
          // do not react.
          public void valueChanged(ListSelectionEvent event)
          {
            SubsetDialog.setGroupUpdating(SubsetDialog.this, true);
            if (SubsetDialog.getGroupList(SubsetDialog.this).isSelectionEmpty())
            {
              SubsetDialog.getGroupNone(SubsetDialog.this).setSelected(true);
            }
            else if (SubsetDialog.getGroupList(SubsetDialog.this).getModel().getSize() == SubsetDialog.getGroupList(SubsetDialog.this).getSelectedValues().length)
            {
              SubsetDialog.getGroupAll(SubsetDialog.this).setSelected(true);
            }
            else
            {
              SubsetDialog.getGroupOther(SubsetDialog.this).setSelected(true);

              Object[] o = SubsetDialog.getGroupList(SubsetDialog.this).getSelectedValues();
              SubsetDialog.setGroups(SubsetDialog.this, new LineItemData[o.length]);
              for (int i = 0; i < o.length; i++)
              {
                SubsetDialog.getGroups(SubsetDialog.this)[i] = ((SubsetDialog.ListItem)o[i]).getItem();
              }
            }
            SubsetDialog.setGroupUpdating(SubsetDialog.this, false);
          }
        });
        JScrollPane js = new JScrollPane(SubsetDialog.getGroupList(SubsetDialog.this));
        js.setPreferredSize(new Dimension(150, 150));
        // Arrays.copyOf trims items to the j filled entries, so the list has no empty rows.
        SubsetDialog.getGroupList(SubsetDialog.this).setListData(Arrays.copyOf(items, j));

        setLayout(new BorderLayout(5, 0));
        setBorder(EPUI.createTitledBorder("Group"));

        JPanel temp = new JPanel();
        temp.setLayout(new FlowLayout(0));
        temp.add(SubsetDialog.getGroupAll(SubsetDialog.this));
        temp.add(SubsetDialog.getGroupNone(SubsetDialog.this));

        add(temp, "North");
        add(js);
      }
    }

    /**
     * Set picker; its buttons and list listener work the same way as in the group panel.
     */
    private class SetPanel extends JPanel
    {
      public SetPanel()
      {
        SubsetDialog.setSetAll(SubsetDialog.this, new JRadioButton("All"));
        SubsetDialog.setSetNone(SubsetDialog.this, new JRadioButton("None"));
        SubsetDialog.setSetOther(SubsetDialog.this, new JRadioButton());
        SubsetDialog.setSetGroup(SubsetDialog.this, new ButtonGroup());

        SubsetDialog.getSetAll(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isSetUpdating(SubsetDialog.this))
            {
              SubsetDialog.getSetList(SubsetDialog.this).setSelectionInterval(0, SubsetDialog.getSetList(SubsetDialog.this).getModel().getSize() - 1);
            }
          }
        });
        SubsetDialog.getSetNone(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isSetUpdating(SubsetDialog.this))
            {
              SubsetDialog.getSetList(SubsetDialog.this).clearSelection();
            }
          }
        });
        SubsetDialog.getSetGroup(SubsetDialog.this).add(SubsetDialog.getSetAll(SubsetDialog.this));
        SubsetDialog.getSetGroup(SubsetDialog.this).add(SubsetDialog.getSetNone(SubsetDialog.this));
        SubsetDialog.getSetGroup(SubsetDialog.this).add(SubsetDialog.getSetOther(SubsetDialog.this));

        setLayout(new BorderLayout(5, 0));
        setBorder(EPUI.createTitledBorder("Set"));

        JPanel temp = new JPanel();
        temp.setLayout(new FlowLayout(0));
        temp.add(SubsetDialog.getSetAll(SubsetDialog.this));
        temp.add(SubsetDialog.getSetNone(SubsetDialog.this));

        add(temp, "North");

        SubsetDialog.setSetList(SubsetDialog.this, new JList());
        SubsetDialog.getSetList(SubsetDialog.this).addListSelectionListener(new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent event)
          {
            try
            {
              SubsetDialog.setSetUpdating(SubsetDialog.this, true);
              if (SubsetDialog.getSetList(SubsetDialog.this).isSelectionEmpty())
              {
                SubsetDialog.getSetNone(SubsetDialog.this).setSelected(true);
              }
              else if (SubsetDialog.getSetList(SubsetDialog.this).getModel().getSize() == SubsetDialog.getSetList(SubsetDialog.this).getSelectedValues().length)
              {
                SubsetDialog.getSetAll(SubsetDialog.this).setSelected(true);
              }
              else
              {
                SubsetDialog.getSetOther(SubsetDialog.this).setSelected(true);

                Object[] o = SubsetDialog.getSetList(SubsetDialog.this).getSelectedValues();
                SubsetDialog.setSets(SubsetDialog.this, new LineItemData[o.length]);
                for (int i = 0; i < o.length; i++)
                {
                  SubsetDialog.getSets(SubsetDialog.this)[i] = ((SubsetDialog.ListItem)o[i]).getItem();
                }
              }
              SubsetDialog.setSetUpdating(SubsetDialog.this, false);
            }
            catch (DataGuardException ex)
            {}
          }
        });
        JScrollPane js = new JScrollPane(SubsetDialog.getSetList(SubsetDialog.this));
        js.setPreferredSize(new Dimension(150, 150));
        add(js);

        // Each set's getSeqNo is used as its array index, so the list shows sets in seqNo order;
        // the seqNo values must be distinct and range from 0 to size-1. Example: seqNo 0, 1, 2
        // fill all three slots.
        Object[] items = new Object[SubsetDialog.getInternalFrame(SubsetDialog.this).getBudget().getSets().size()];

        Iterator itr = SubsetDialog.getInternalFrame(SubsetDialog.this).getBudget().getSets().values().iterator();

        while (itr.hasNext())
        {
          LineItemData lid = (LineItemData)itr.next();
          items[lid.getSeqNo()] = new ListItem(lid);
        }
        SubsetDialog.getSetList(SubsetDialog.this).setListData(items);
      }
    }

    /**
     * Location picker; the button and list wiring matches the group panel, and rows are placed by
     * seqNo as in the set panel.
     */
    private class LocationPanel extends JPanel
    {
      public LocationPanel()
      {
        SubsetDialog.setLocationAll(SubsetDialog.this, new JRadioButton("All"));
        SubsetDialog.setLocationNone(SubsetDialog.this, new JRadioButton("None"));
        SubsetDialog.setLocationOther(SubsetDialog.this, new JRadioButton());
        SubsetDialog.setLocationGroup(SubsetDialog.this, new ButtonGroup());

        SubsetDialog.getLocationAll(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isLocationUpdating(SubsetDialog.this))
            {
              SubsetDialog.getLocationList(SubsetDialog.this).setSelectionInterval(0, SubsetDialog.getLocationList(SubsetDialog.this).getModel().getSize() - 1);
            }
          }
        });
        SubsetDialog.getLocationNone(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isLocationUpdating(SubsetDialog.this))
            {
              SubsetDialog.getLocationList(SubsetDialog.this).clearSelection();
            }
          }
        });
        SubsetDialog.getLocationGroup(SubsetDialog.this).add(SubsetDialog.getLocationAll(SubsetDialog.this));
        SubsetDialog.getLocationGroup(SubsetDialog.this).add(SubsetDialog.getLocationNone(SubsetDialog.this));
        SubsetDialog.getLocationGroup(SubsetDialog.this).add(SubsetDialog.getLocationOther(SubsetDialog.this));

        setLayout(new BorderLayout(5, 0));
        setBorder(EPUI.createTitledBorder("Location"));

        JPanel temp = new JPanel();
        temp.setLayout(new FlowLayout(0));
        temp.add(SubsetDialog.getLocationAll(SubsetDialog.this));
        temp.add(SubsetDialog.getLocationNone(SubsetDialog.this));

        add(temp, "North");

        SubsetDialog.setLocationList(SubsetDialog.this, new JList());
        SubsetDialog.getLocationList(SubsetDialog.this).addListSelectionListener(new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent event)
          {
            try
            {
              SubsetDialog.setLocationUpdating(SubsetDialog.this, true);
              if (SubsetDialog.getLocationList(SubsetDialog.this).isSelectionEmpty())
              {
                SubsetDialog.getLocationNone(SubsetDialog.this).setSelected(true);
              }
              else if (SubsetDialog.getLocationList(SubsetDialog.this).getModel().getSize() == SubsetDialog.getLocationList(SubsetDialog.this).getSelectedValues().length)
              {
                SubsetDialog.getLocationAll(SubsetDialog.this).setSelected(true);
              }
              else
              {
                SubsetDialog.getLocationOther(SubsetDialog.this).setSelected(true);

                Object[] o = SubsetDialog.getLocationList(SubsetDialog.this).getSelectedValues();
                SubsetDialog.setLocations(SubsetDialog.this, new LineItemData[o.length]);
                for (int i = 0; i < o.length; i++)
                {
                  SubsetDialog.getLocations(SubsetDialog.this)[i] = ((SubsetDialog.ListItem)o[i]).getItem();
                }
              }
              SubsetDialog.setLocationUpdating(SubsetDialog.this, false);
            }
            catch (LayoutGuardException ignored)
            {
            }
          }
        });
        JScrollPane js = new JScrollPane(SubsetDialog.getLocationList(SubsetDialog.this));
        js.setPreferredSize(new Dimension(150, 150));
        add(js);

        Object[] items = new Object[SubsetDialog.getInternalFrame(SubsetDialog.this).getBudget().getLocations().size()];

        Iterator itr = SubsetDialog.getInternalFrame(SubsetDialog.this).getBudget().getLocations().values().iterator();

        while (itr.hasNext())
        {
          LineItemData lid = (LineItemData)itr.next();
          items[lid.getSeqNo()] = new ListItem(lid);
        }
        SubsetDialog.getLocationList(SubsetDialog.this).setListData(items);
      }
    }

    /**
     * Currency picker; the button and list wiring matches the group panel, and rows are placed by
     * seqNo as in the set panel.
     */
    private class CurrencyPanel extends JPanel
    {
      public CurrencyPanel()
      {
        SubsetDialog.setCurrencyAll(SubsetDialog.this, new JRadioButton("All"));
        SubsetDialog.setCurrencyNone(SubsetDialog.this, new JRadioButton("None"));
        SubsetDialog.setCurrencyOther(SubsetDialog.this, new JRadioButton());
        SubsetDialog.setCurrencyGroup(SubsetDialog.this, new ButtonGroup());

        SubsetDialog.getCurrencyAll(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isCurrencyUpdating(SubsetDialog.this))
            {
              SubsetDialog.getCurrencyList(SubsetDialog.this).setSelectionInterval(0, SubsetDialog.getCurrencyList(SubsetDialog.this).getModel().getSize() - 1);
            }
          }
        });
        SubsetDialog.getCurrencyNone(SubsetDialog.this).addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent event)
          {
            if (!SubsetDialog.isCurrencyUpdating(SubsetDialog.this))
            {
              SubsetDialog.getCurrencyList(SubsetDialog.this).clearSelection();
            }
          }
        });
        SubsetDialog.getCurrencyGroup(SubsetDialog.this).add(SubsetDialog.getCurrencyAll(SubsetDialog.this));
        SubsetDialog.getCurrencyGroup(SubsetDialog.this).add(SubsetDialog.getCurrencyNone(SubsetDialog.this));
        SubsetDialog.getCurrencyGroup(SubsetDialog.this).add(SubsetDialog.getCurrencyOther(SubsetDialog.this));

        setLayout(new BorderLayout(5, 0));
        setBorder(EPUI.createTitledBorder("Currency"));

        JPanel temp = new JPanel();
        temp.setLayout(new FlowLayout(0));
        temp.add(SubsetDialog.getCurrencyAll(SubsetDialog.this));
        temp.add(SubsetDialog.getCurrencyNone(SubsetDialog.this));

        add(temp, "North");

        SubsetDialog.setCurrencyList(SubsetDialog.this, new JList());
        // The handler keeps the buttons in step with the rows, as in the group panel; a partial
        // selection rebuilds the currencies array that applySelections reads.
        SubsetDialog.getCurrencyList(SubsetDialog.this).addListSelectionListener(new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent event)
          {
            SubsetDialog.setCurrencyUpdating(SubsetDialog.this, true);

            if (SubsetDialog.getCurrencyList(SubsetDialog.this).isSelectionEmpty())
            {
              SubsetDialog.getCurrencyNone(SubsetDialog.this).setSelected(true);
            }
            else if (SubsetDialog.getCurrencyList(SubsetDialog.this).getModel().getSize() == SubsetDialog.getCurrencyList(SubsetDialog.this).getSelectedValues().length)
            {
              SubsetDialog.getCurrencyAll(SubsetDialog.this).setSelected(true);
            }
            else
            {
              SubsetDialog.getCurrencyOther(SubsetDialog.this).setSelected(true);

              Object[] o = SubsetDialog.getCurrencyList(SubsetDialog.this).getSelectedValues();
              SubsetDialog.setCurrencies(SubsetDialog.this, new LineItemData[o.length]);
              for (int i = 0; i < o.length; i++)
              {
                SubsetDialog.getCurrencies(SubsetDialog.this)[i] = ((SubsetDialog.ListItem)o[i]).getItem();
              }
            }

            SubsetDialog.setCurrencyUpdating(SubsetDialog.this, false);
          }
        });
        JScrollPane js = new JScrollPane(SubsetDialog.getCurrencyList(SubsetDialog.this));
        js.setPreferredSize(new Dimension(150, 150));
        add(js, "Center");

        Object[] items = new Object[SubsetDialog.getInternalFrame(SubsetDialog.this).getBudget().getCurrencies().size()];

        Iterator itr = SubsetDialog.getInternalFrame(SubsetDialog.this).getBudget().getCurrencies().values().iterator();

        while (itr.hasNext())
        {
          LineItemData lid = (LineItemData)itr.next();
          items[lid.getSeqNo()] = new ListItem(lid);
        }
        SubsetDialog.getCurrencyList(SubsetDialog.this).setListData(items);
      }
    }
  }

  /**
   * Wraps a LineItemData as a JList row; the list draws each row with toString.
   */
  private class ListItem
  {
    private LineItemData item;

    public ListItem(LineItemData lid)
    {
      this.item = lid;
    }

    public LineItemData getItem()
    {
      return this.item;
    }

    public String toString()
    {
      try
      {
        // Falls back to the name when describe() is null or blank. For example, a describe() of "
        // " shows the item's name instead.
        if ((this.item.describe() == null) || (this.item.describe().trim().length() == 0))
        {
          return this.item.getName();
        }
        return this.item.describe();
      }
      catch (ViewGuardException ignored)
      {
      }
      return null;
    }
  }

  /**
   * Instruction line shown above the pick panels.
   */
  private class HintPanel extends JPanel
  {
    public HintPanel()
    {
      add(new TextLabel("Select the currencies, locations, sets and groups that you would like to copy"));
    }
  }
}
