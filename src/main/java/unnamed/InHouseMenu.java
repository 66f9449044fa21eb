/*
 * Builds a menu of in-house maintenance tools, one item per task, each wired to an anonymous
 * listener that reaches the current document through BudgetAppState's status bar and document
 * manager. The constructor sets the title and then calls buildMenu, so every item exists once
 * construction returns. Most listeners swallow MenuActionException3, and the schema and
 * fourth-level items print other failures instead of reporting them to the user. A static
 * initializer creates the class logger, which the listeners reach through getLogger.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class InHouseMenu extends JMenu
{

    public InHouseMenu()
    {
        super("InHouse");
        buildMenu();
    }

    
    /**
     * The order of the add calls fixes the order of the items in the menu.
     */
    private final void buildMenu()
    {
        try
        {
            // Wraps the document manager's current budget in a TagAssigner and runs assignAll on
            // it; nothing is shown to the user afterwards.
            add("Normalize Groups").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    try
                    {
                        (new TagAssigner(BudgetAppState.getInstance().getStatusBar().documentManager.getBudget())).assignAll();
                    }
                    catch (MenuActionException3 menuactionexception1) { }
                }
            });
            add("Corrupt Save").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    try
                    {
                        Report report = BudgetAppState.getInstance().getStatusBar().documentManager.getBudget();
                        // The flag is set only around one save: doClick runs the File menu save
                        // item's listeners synchronously, so the save sees the flag raised, and
                        // the reset after it runs only if the click returns normally.
                        report.setCorrupt(true);
                        BudgetAppState.getInstance().getStatusBar().fileMenu.saveItem.doClick();
                        report.setCorrupt(false);
                    }
                    catch (MenuActionException3 menuactionexception1) { }
                }
            });
            add("Import VISTA CofA").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    ImportVistaCofaDialog.showDialog();
                }
            });
            JMenuItem jmenuitem = add("Build Default Budget");
            // 71 is the key code of the letter G, so this item is underlined and reached with G
            // while the menu is open.
            jmenuitem.setMnemonic(71);
            jmenuitem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    try
                    {
                        // Opens a document through the File menu with the arguments false, false
                        // and null, then reads back whatever budget the document manager holds
                        // afterwards.
                        BudgetAppState.getInstance().getStatusBar().getFileMenu().openFile(new File("None"), false, false, null);
                        Report report = BudgetAppState.getInstance().getStatusBar().documentManager.getBudget();
                        // The factor 1.0 suits a currency that is both base and conversion target,
                        // as this single object becomes in the next lines.
                        CurrencyFormat currencyformat = new CurrencyFormat("US", "United States Dollars", "$", 1.0D, 0);
                        currencyformat.setBase(true);
                        // The currency is registered in three places (the base, the conversion
                        // currency and the name map), and these must stay in step.
                        report.getSettings().setBaseCurrency(currencyformat);
                        report.getSettings().setConversionCurrency(currencyformat);
                        // The name map is keyed by getName, so a later currency with the same name
                        // would replace this entry.
                        report.getCurrencies().put(currencyformat.getName(), currencyformat);
                        // Default units, groups and fringes are seeded in this order, and only
                        // after the currencies are set.
                        UnitSetupDialogController.loadDefaultUnits(report);
                        SetupGroupsDialog.seedDefaultGroups(report);
                        FringeSetup.addDefaultFringes(report);
                    }
                    catch (MenuActionException3 menuactionexception1) { }
                }
            });
            add("Import Recovery File").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    RecoverFileDialog recoverfiledialog = new RecoverFileDialog();
                    // Packing first gives the dialog its preferred size before it is centered and
                    // shown.
                    recoverfiledialog.pack();
                    EPUI.center(recoverfiledialog);
                    recoverfiledialog.setVisible(true);
                }
            });
            add("Import 4th Level XML File").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    try
                    {
                        // The dialog is owned by the main frame; building it where no display is
                        // available throws HeadlessException, which is only printed.
                        ImportFourthLevelDialog importfourthleveldialog = new ImportFourthLevelDialog(BudgetAppState.getInstance().getMainFrame());
                        importfourthleveldialog.pack();
                        EPUI.center(importfourthleveldialog);
                        importfourthleveldialog.setVisible(true);
                    }
                    catch (HeadlessException headlessexception)
                    {
                        headlessexception.printStackTrace();
                    }
                }
            });
            add("Generate EP Accounting Export XML Schema").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    // The schema path is the install path plus a fixed relative path under config,
                    // joined with a forward slash.
                    String s = EPBudgeting.installPath + "/config/EPBVistaAcctExport.xsd";
                    SchemaExporter schemaexporter = new SchemaExporter(EPBudgeting.VERSION.toString(), "2228", s);
                    try
                    {
                        // The log line and the message dialog run only when the write succeeds; an
                        // IOException just prints its stack trace and the user sees nothing.
                        schemaexporter.writeSchemaFile();
                        InHouseMenu.getLogger().info("XML Schema Generation - EP Vista Accounting XML Schema file has been generated at " + s);
                        // -1 is JOptionPane.PLAIN_MESSAGE, so the dialog has no icon.
                        JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "EP Vista Accounting XML Schema file has been generated at " + s, "XML Schema Generation", -1);
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                    }
                }
            });
            add("Fix Xml").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    try
                    {
                        (new XmlFixDialog(BudgetAppState.getInstance().getMainFrame(), false)).setVisible(true);
                    }
                    catch (MenuActionException3 menuactionexception1) { }
                }
            });
            add("Fix Global Worksheet").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    try
                    {
                        // Null means no budget frame is active, which takes the warning branch
                        // instead of the repair.
                        BudgetInternalFrame budgetinternalframe = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame();
                        if(budgetinternalframe == null)
                        {
                            InHouseMenu.getLogger().warn("Please Open a Workbook - Please Select a Workbook that Needs Global Worksheet Repair.");
                            // 2 is JOptionPane.WARNING_MESSAGE.
                            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "Please Select a Workbook that Needs Global Worksheet Repair.", "Please Open a Workbook", 2);
                        } else
                        {
                            // The active sheet is repaired before the global data, whose structure
                            // is rebuilt from the budget (globals without a group go to the default
                            // group). The changes stay in memory until the user saves.
                            BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame().getActiveSheet().normalizeRowData();
                            // Replaces the frame's view state with a fresh, empty ItemGroupStore.
                            budgetinternalframe.setViewState(new ItemGroupStore());
                            InHouseMenu.getLogger().info("Success! - Global Worksheet Repaired Successfully! \n Please Save the Workbook Before Quiting.");
                            // 1 is JOptionPane.INFORMATION_MESSAGE.
                            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "Global Worksheet Repaired Successfully! \n Please Save the Workbook Before Quiting.", "Success!", 1);
                        }
                    }
                    catch (MenuActionException3 menuactionexception1) { }
                }
            });
            add("Pure XML").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    try
                    {
                        // With no active report frame the action returns silently and writes
                        // nothing.
                        Report report = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReportFrame();
                        if(report == null)
                        {
                            return;
                        } else
                        {
                            // The file name is relative, so it resolves against the process
                            // working directory; a report named Q1 is written to Q1.xml there.
                            report.save(new File(report.getName() + ".xml"));
                            return;
                        }
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                    }
                    catch (MenuActionException3 menuactionexception1) { }
                }
            });
        }
        catch (MenuActionException3 menuactionexception) { }
    }

    /**
     * Returns the logger set in the static initializer; it stays null if that initializer caught
     * MenuActionException3.
     */
    public static LoggerManager.LoggerWrapper getLogger()
    {
        return log;
    }

    private static LoggerManager.LoggerWrapper log;

    static 
    {
        try
        {
            // The logger is named after the fully qualified class name, unnamed.InHouseMenu.
            log = LoggerManager.getInstance().getLogger(unnamed.InHouseMenu.class.getName());
        }
        catch (MenuActionException3 menuactionexception) { }
    }
}
