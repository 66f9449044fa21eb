/*
 * A modal dialog that imports a tab-separated chart-of-accounts file into a new budget. OK or
 * Enter calls importIfValid, which runs validateFile; validateFile reads every line through
 * readRecords and parseLine into the records field and checks that the first record has type C. If
 * the file passes, the dialog hides and importRecords opens a budget, copies the account format
 * settings into it, and calls populateBudget to add category, account and section-total rows
 * before recalculating. Cancel or Escape only hides the dialog. The fileChooser and settingsPanel
 * fields are assigned inside the nested panel constructors, so they exist only once buildLayout
 * has run.
 */
package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class  ImportVistaCofaDialog extends JDialog
{
    //******************************************************************
    //  CLASS CONSTANTS
    //******************************************************************

       private final String title = "Import VISTA CofA" ;

    //******************************************************************
    //  INSTANCE FIELDS
    //******************************************************************
       private JDialog             dialog ;
    private boolean               initializing = true ;

    // references to components that need to be referenced in multiple
    // methods
    private ValidatingFileChooser       fileChooser ;
    /**
     * This field and fileChooser are filled in by AccountEntryPanel and FileSelectionPanel while
     * buildLayout builds the panels.
     */
    private AccountFormatPanel        settingsPanel ;
        private JCheckBox                checkBox ;


        /**
         * Holds the VistaRecord objects from the last successful read in validateFile, and
         * importRecords reuses them instead of reading the file again.
         */
        private ArrayList records ;

	//******************************************************************
	public static void  showDialog()
	{
        try{
                 ImportVistaCofaDialog dialog =
                         new ImportVistaCofaDialog
                         ( BudgetAppState.getInstance().getMainFrame() ) ;
                 // The dialog is modal, so setVisible(true) blocks until the dialog is hidden;
                 // dispose runs only after the user imports or cancels.
                 dialog.setVisible( true ) ;
                 dialog.dispose() ;
                 dialog = null ;
           }catch (DialogException e ) {
               return;
            }

	}
	private ImportVistaCofaDialog(Frame frame)
	{

		super(frame, true ) ;
                this.initializing = true ;

        setTitle
        ( title ) ;
        dialog = this ;

		setResizable( false ) ;
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE ) ;

		// The components must be added before pack so that pack can size the dialog to them.
		buildLayout() ;
		pack() ;

		EPUI.center(this) ;

                this.initializing = false ;
	}

    //******************************************************************
    private final void buildLayout()
    {try{
        JPanel mainPanel = new MainPanel() ;

        this.getContentPane().add(mainPanel, BorderLayout.CENTER) ;
        
        // Both handlers are attached to the dialog itself, so Enter acts like OK and Escape acts
        // like Cancel.
        new EnterKeyStroke(this) ;
        new EscapeKeyStroke(this) ;

        addWindowListener
        (
            new WindowAdapter()
            {
                @Override
                public  void  windowOpened( WindowEvent e )
                {try{
                    super.windowOpened(e);
                    }catch (DialogException ex ) {
                        return;
                     }
                }
            }
        ) ;
    }catch (DialogException e ) {
        return;
     }
    }

    //******************************************************************
    private final void importIfValid()
    {
        if( validateFile() )
        {
            // The dialog is hidden before the import starts, and the import works on the records
            // that validation has just read.
            dialog.setVisible( false ) ;
            importRecords();
        }

    }
    //******************************************************************
    private final void hideDialog()
    {try{dialog.setVisible( false ) ;}catch (DialogException e ) {
        return;
     }
    }

    //******************************************************************
    private final boolean validateFile()
    {
        // A missing or unreadable file returns false with no message, so the dialog stays open and
        // nothing happens.
        if (( fileChooser.getSelectedFile() == null) ||
            ( fileChooser.getSelectedFileWithExtension() == null) ||
            ( fileChooser.getSelectedFileWithExtension().canRead() == false))
        {
           return false ;
        }
        // A read failure is shown in an error dialog and blocks the import.
        try {records = readRecords(); } catch (IOException ex) {
            MessageUtil.showErrorDialog(dialog, ex, "", "", "");
            return false;
        }

        // parseLine drops lines that are empty or contain only tabs, so an empty list means no
        // line had any content.
        if (records == null || records.size() == 0) {
            JOptionPane.showMessageDialog
                ( BudgetAppState.getInstance().getMainFrame(),
                  "The selected file appears to be empty!",
                  title,
                  JOptionPane.ERROR_MESSAGE ) ;

            return false;
        }

        // Only the first record is checked, and the check ignores case, so a first column of "c"
        // also passes.
        VistaRecord record = (VistaRecord)records.get(0);
        if(!record.recType.equalsIgnoreCase("C")) {
            JOptionPane.showMessageDialog
                ( BudgetAppState.getInstance().getMainFrame(),
                  "The selected file does not appear to be valid !  Found an invalid record type; expecting 'C' but found '" + record.recType + "' !",
                  title,
                  JOptionPane.ERROR_MESSAGE ) ;

            return false;
        }


        return true ;
    }
    //******************************************************************
    private final void importRecords()
    {
      try{

        // Opens a new budget sheet through the file menu, and its budget is the one filled in
        // below.
        BudgetInternalFrame  budgetSheet = BudgetAppState.getInstance().getStatusBar().getFileMenu().openFile(new File("None"), true, false, null) ;            
          

        Report budget = budgetSheet.getBudget() ;
         
        budget.getRecord().setActive(true) ;
         
        // The category, account, sub-account and set widths and the separator index are copied
        // from the format panel before any rows are added.
        budget.getSettings().setCategoryWidth
                    (settingsPanel.getCategoryWidth()) ;
         budget.getSettings().setAccountWidth
                    (settingsPanel.getAccountWidth()) ;
         budget.getSettings().setSubAccountWidth
                    (settingsPanel.getSubAccountWidth()) ;
         budget.getSettings().setSetWidth
                    (settingsPanel.getSetWidth()) ;
         budget.getSettings().setSeparator
                    (settingsPanel.getSeparatorIndex()) ;

         // Rows must exist before the budget is attached and recalculated, and the totals are
         // refreshed after that.
         populateBudget(records, budget) ;

        BudgetDataManager.attachBudget(budget) ;
        BudgetCalculator.recalculateAndRefresh(true) ;
        
        BudgetAppState.getInstance().getNavigationState().refreshTotals(true) ;
        
        // Selects the first row of the topsheet once everything is rebuilt.
        budgetSheet.getSheetView().getSheet(BudgetUtil.appendMarker("0")).selectRows(true, 0, 0);
    }catch (DialogException e ) {
        return;
     }

    }

    /**
     * Every line goes through parseLine, and lines that return null are skipped, so the list keeps
     * file order without blank lines.
     */
    private final ArrayList readRecords() throws IOException
    {
        ArrayList records = new ArrayList();
        BufferedReader reader = null;

        try{
         reader =
                    new BufferedReader
                    (
                        new InputStreamReader
                        (
                            new FileInputStream
                            (
                                fileChooser.getSelectedFileWithExtension()
                            )
                        )
                    ) ;
         String line;

         while( (line = reader.readLine()) != null) {
             VistaRecord record = parseLine(line);
             if (record != null)
                 records.add(record);
         }

         // Saves the file's parent directory, which FileSelectionPanel uses as the starting
         // directory next time. This step is reached only when the whole file was read without an
         // exception.
         LayoutSettings.getInstance().setImportPath(fileChooser.getSelectedFileWithExtension().getParent());
            
      }
      finally
      {if(reader != null){ reader.close() ; }

      }
      return records;
    }

    private final VistaRecord parseLine(String line) {
        VistaRecord record = null;

        // Expected columns are type, code, description, account type and flag. Empty columns
        // keep their position, and missing trailing columns are read as empty.
        StringTokenizer tokens = new StringTokenizer(line, "\t");
        // countTokens ignores empty tokens, so size is 0 only for an empty or tab-only line, and
        // in that case the method returns null.
        int size = tokens.countTokens();
        if (size > 0) {

            // split with a limit of -1 keeps trailing empty fields, and results is padded with ""
            // to at least five entries. For example, "C\t100\tLabor" becomes
            // ["C","100","Labor","",""], so indexes 3 and 4 are always safe.
            String[] fields = line.split("\t", -1);
            String[] results = new String[Math.max(5, fields.length)];
            java.util.Arrays.fill(results, "");
            System.arraycopy(fields, 0, results, 0, fields.length);
            record = new VistaRecord();
            record.recType = results[0].trim();

            record.description = results[2].trim();
            record.accountType = results[3].trim();

            // The code column is split on spaces and hyphens. For example, "10-200-05" gives
            // category 10, account 200 and sub-account 05. Zero parts or more than three parts
            // leave all three fields null.
            tokens = new StringTokenizer(results[1].trim(), " -");
            size = tokens.countTokens();

            if (size == 1) {
                record.category = tokens.nextToken().trim();
            } else if (size == 2) {
                record.category = tokens.nextToken().trim();
                record.accountNo = tokens.nextToken().trim();
            } else if (size == 3) {
                record.category = tokens.nextToken().trim();
                record.accountNo = tokens.nextToken().trim();
                record.subAccountNo = tokens.nextToken().trim();
            }

            // A record counts as a category only when the flag column is N and the account number
            // is missing, zero or not numeric. So "10-00" with N is a category, while "10-200"
            // with N is an account.
            record.isCategory = false;
            if (results[4].trim().equalsIgnoreCase("N")) {
                if (record.accountNo == null) {
                    record.isCategory = true;
                } else {
                    try {
                        if (Integer.parseInt(record.accountNo) == 0)
                            record.isCategory = true;
                    } catch (java.lang.NumberFormatException ex) {
                        record.isCategory = true;
                    }
                }
            }
        }

        return record;
    }

    private final void populateBudget(ArrayList records, Report budget) {
        int rNum=0;
        int accountNum=0;
        Object newCat= null;
        String newCatType = null;
        BudgetCategory category = null;
        Account account = null;

        // The budget is reset before any rows are appended, and row numbers count up from 0 in
        // rNum.
        BudgetDataManager.resetBudget(budget, 0);
        for (int i=0; i < records.size(); i++) {
            VistaRecord record = (VistaRecord) records.get(i);
            // The code parts are joined with no separator before normalizing, so "10", "200" and
            // "05" become "1020005".
            String name = (record.category==null?"":record.category) + (record.accountNo==null?"":record.accountNo) + (record.subAccountNo==null?"":record.subAccountNo);
            name = BudgetDataManager.normalizeKey(name);

            if (record.isCategory) {
                // When a category's account type differs from the previous category's type, a
                // total row for the previous type is inserted first. For example, EA, EA, EB
                // produces a Total Above-The-Line row before the first EB category.
                if (i > 0 && !newCatType.equals(record.accountType))
                    BudgetDataManager.addRow(budget, BudgetLine.TYPE_PRODUCTION_TOTAL, categoryName(newCatType), rNum++);
                newCatType = record.accountType;

                category = BudgetDataManager.addRow(budget, BudgetLine.TYPE_PLAIN, null, rNum++);
                category.setName(name);
                category.setDescription(record.description);

                // A new category keeps only its Total account, and account numbering restarts at 0.
                BudgetDataManager.resetCategory(category, 0);
                newCat = null;
                accountNum=0;
            } else {
                // Each account goes under the most recent category, with its own row counter that
                // restarts at 0 after every category row.
                account = BudgetDataManager.addRow(category, BudgetLine.TYPE_PLAIN, null, accountNum++);
                account.setName(name);
                account.setDescription(record.description);
            }
        }

        // Closes the last section with its total row, but only if at least one category record was
        // seen.
        if (newCatType != null)
            BudgetDataManager.addRow(budget, BudgetLine.TYPE_PRODUCTION_TOTAL, categoryName(newCatType), rNum++);
    }

    /**
     * Maps the type codes EA through EG, ignoring case, to fixed section-total labels; any other
     * code gets the production-total caption text instead.
     */
    private final String categoryName(String categoryType) {
        try{
        if (categoryType.equalsIgnoreCase("EA"))
            return "Total Above-The-Line";
        else if (categoryType.equalsIgnoreCase("EB"))
            return "Total Below-The-Line Production";
        else if (categoryType.equalsIgnoreCase("EC"))
            return "Total Below-The-Line Post";
        else if (categoryType.equalsIgnoreCase("ED"))
            return "Total Below-The-Line Other";
        else if (categoryType.equalsIgnoreCase("EE"))
            return "Total Below-The-Line Contingencies";
        else if (categoryType.equalsIgnoreCase("EF"))
            return "Total Completion Costs";
        else if (categoryType.equalsIgnoreCase("EG"))
            return "Total Cost Recovery";
        else                
            return  CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_PRODUCTION_TOTAL);
        }catch (DialogException e ) {
            return null;
         }
    }

    /**
     * Holds one parsed line. The category, account and sub-account fields stay null when the code
     * column has fewer parts.
     */
    private class VistaRecord {
        public String recType;
        
        public String category;
        public String accountNo;
        public String subAccountNo;

        public String accountType;

        public String description;

        public boolean isCategory;
        
        /**
         * Writes every field on one line as name=value pairs.
         */
        @Override
        public String toString() {
            try{
            StringBuffer sLine = new StringBuffer();

            sLine.append("sRecType=" + recType);

            sLine.append(", sCat=" + category);
            sLine.append(", sAcctNo=" + accountNo);
            sLine.append(", sSubAcctNo=" + subAccountNo);

            sLine.append(", sDesc=" + description);

            sLine.append(", sAcctType=" + accountType);

            sLine.append(", bIsCat=" + isCategory);

            return (sLine.toString());
            }catch (DialogException e ) {
                return null;
             }
         }
    }    
         /**
     * ESCAPE KEY STROKE
     */
    private  class EscapeKeyStroke extends EPCaptureKeyStroke
    {
        /**
         * Escape only hides the dialog, so nothing is imported and the modal showDialog call
         * returns.
         */
        public  EscapeKeyStroke(Container container)
        {
            super( container, KeyEvent.VK_ESCAPE ) ;
        }

        public  void  captureKeyStroke(KeyEvent e )
        {try{
            hideDialog();
            }catch (DialogException ex ) {
                return;
             }
        }
    };

    /**
     * ENTER KEY STROKE
     */
    private  class EnterKeyStroke extends EPCaptureKeyStroke
    {
        /**
         * Enter goes through the same validation and import path as the OK button.
         */
        public  EnterKeyStroke(Container container)
        {
            super( container, KeyEvent.VK_ENTER ) ;
        }

        public  void  captureKeyStroke( KeyEvent e )
        {try{
            importIfValid();
            }catch (DialogException ex ) {
                return;
             }

        }
    };

    /**
     * Builds the sub-panels in order: account format settings, file selection, then the OK and
     * Cancel buttons.
     */
    private  class MainPanel  extends JPanel
    {
        public  MainPanel()
        {
            GridBagLayout gbl = new GridBagLayout() ;
            setLayout( gbl );
            BudgetUtil.addComponent(gbl,this, new SettingsPanel(), 1, 1, 1, 1, 1.0, 1.0,
                                 0, 'H', 0,0,0,0, 0,0) ;
            BudgetUtil.addComponent(gbl,this, new FileSelectionPanel(), 2, 1, 1, 1, 1.0, 1.0,
                                 0, 'H', 0,0,0,0, 0,0) ;
            BudgetUtil.addComponent(gbl,this, new ButtonPanel(), 3, 1, 1, 1, 1.0, 1.0,
                                 0, 'H', 0,0,0,0, 0,0) ;
        }
        private class SettingsPanel extends JPanel {

            public SettingsPanel() {
                GridBagLayout gbl = new GridBagLayout();
                setLayout(gbl);
                BudgetUtil.addComponent(gbl, this,
                    new AccountEntryPanel(), 1, 1, 1, 1, 1.0, 1.0, 0,
                    'H', 0, 0, 0, 0, 0, 0);
            }

                private class AccountEntryPanel extends JPanel {

                        public AccountEntryPanel() {
                                GridBagLayout gbl = new GridBagLayout();
                                setLayout(gbl);
                                // The format panel is stored in settingsPanel while being added,
                                // and importRecords reads its widths and separator from that
                                // field.
                                BudgetUtil.addComponent(gbl, this,
                                   settingsPanel = new AccountFormatPanel(), 1, 1, 1, 1, 1.0, 1.0, 0,
                                   'H', 0, 0, 0, 0, 0, 0);
                        }
                }
        }


                private  class  FileSelectionPanel  extends JPanel
        {
            public  FileSelectionPanel()
            {
                setBorder( EPUI.createTitledBorder("Import File") ) ;

                // The chooser is stored in fileChooser as it is added. Its own buttons are hidden
                // because ButtonPanel's OK and Cancel drive it.
                add( fileChooser =
                     new ValidatingFileChooser() ) ;

                fileChooser.setControlButtonsAreShown( false ) ;

                // The starting directory is the saved import path if there is one, otherwise the
                // user.dir property, or "." when that property is unset.
                String importPath
                        = LayoutSettings.getInstance().getImportPath() ;
                String userDir =
                        System.getProperty( "user.dir", "." ) ;
                fileChooser.setCurrentDirectory
                (
                    new File
                    (
                        importPath != null ? importPath : userDir
                    )
                ) ;

            // Create the file filter and add it to the file chooser.
            ExtensionFileFilter  filterTab =  fileChooser.addFileFilter
                  (".vis",
                    "VISTA CofA (*.vis)");

            // The .vis filter is selected by default, but the accept-all filter stays available so
            // other file types can still be picked.
            fileChooser.setAcceptAllFileFilterUsed(true);

            fileChooser.setFileFilter(filterTab);
            }
        }


        // " <<<<<<<<<<<<<<<<<<<<<<  BUTTON PANEL  >>>>>>>>>>>>>>>>>>>>>> "
        private class ButtonPanel extends ButtonBarPanel
        {
            public  ButtonPanel()
            {
                // OK shares importIfValid with the Enter key, and Cancel shares hideDialog with
                // the Escape key.
                okButton.addActionListener
                (
                    new ActionListener()
                    {
                        @Override
                        public void  actionPerformed(ActionEvent e)
                        {try{
                            importIfValid();
                            }catch (ListenerException ex ) {
                                return;
                             }

                        }
                    }
                ) ;

                cancelButton.addActionListener
                (
                    new ActionListener()
                    {
                        @Override
                        public void  actionPerformed(ActionEvent e)
                        {try{
                            hideDialog();
                            }catch (ListenerException ex ) {
                                return;
                             }

                        }
                    }
                ) ;
            }
        }

    }
}
