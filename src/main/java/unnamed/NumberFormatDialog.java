/*
 * Lets the user choose how the selected spreadsheet cells are shown: as plain values (General), as
 * a number pattern with an optional currency symbol, or as a date pattern. The choice is then
 * written back to the sheet. The constructor builds a type list, a card panel with one card per
 * type, and an OK/Cancel bar. It then guesses the type from the selected cell's current format and
 * selects it in the list. Each list selection reloads the cell's existing format into the panels
 * before the matching card is shown. OK dispatches on the selected type name to one apply method
 * and disposes the dialog when that method returns true; deactivating the dialog stores its
 * position, which the next dialog restores.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for choosing the General, Number or Date format of the selected cells.
 * A list of format types switches between card panels, with the action buttons below.
 */
public class NumberFormatDialog extends JDialog {
    /**
     * The selected value of this panel's list names both the card to show and the apply method
     * that OK runs.
     */
    private FormatTypePanel formatTypePanel;
    private ButtonBarPanel buttonPanel;
    /**
     * Holds one card per format type, keyed by the same strings as the type list entries.
     */
    private CardPanel cardPanel;

    /**
     * Constructs a modal JDialog on the JFrame specified, builds its layout, adds the listeners
     * and selects the format type of the selected cell.
     */
    public NumberFormatDialog( JFrame ownerFrame ) {
        // Modal, so a caller's setVisible(true) blocks until close() disposes the dialog.
        super(ownerFrame,"Number Format",true);
        setResizable(false);
        // initComponents must create the panels before addListeners attaches to their buttons and
        // list.
        initComponents();
        addListeners();
        // Runs after the listeners are attached, so a successful selection fires the list
        // listener, which loads the cell's format and shows the matching card.
        formatTypePanel.selectType(detectCategory());
    }

    /**
      * Construct layout of this dialog window.
      */
    private final void initComponents() {
        formatTypePanel = new FormatTypePanel();
        buttonPanel = new ButtonBarPanel();
        cardPanel = new CardPanel();

        JPanel panel = new JPanel();
        panel.setBorder(EPUI.createTitledBorder(""));
        panel.setLayout(new GridBagLayout());
        // Type list in grid column 0 and the card panel spanning columns 1 and 2 of the same row.
        panel.add( formatTypePanel,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1),0,0) );
        panel.add( cardPanel,new GridBagConstraints(1,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(1,1,1,1),0,0) );

        Container container = getContentPane();
        // Stacks the bordered panel above the button bar.
        container.setLayout( new BoxLayout(container,BoxLayout.Y_AXIS) );
        container.add(panel);
        container.add( buttonPanel );
        Point loc = LayoutSettings.getInstance().getNewFormPosition(); // restore the saved position
        // When no position has been stored yet, the dialog is centred instead.
        if( loc == null )
            EPUI.center(this);
        else
            setLocation(loc);
    }

    /**
     * This method is called from the constructor of this class.
     * 
     * @return the format category matching the content of the selected cell.
     **/
    private final String detectCategory() {
        // Reads the format of the cell at the focused frame's selection. A null format means
        // General. Otherwise only the first line of its text is tested: any 'm', 'd' or 'y', in
        // either case, means Date, and anything else means Number. For example, "mm/dd/yy" is Date
        // at its first character, while "#,##0.00" and "$#,##0" are Number.
        BudgetAppState appState = BudgetAppState.getInstance();
        SpreadsheetPanel sheet = appState.getStatusBar().getFocusedFrame();
        FormatPattern format = sheet.getCellData(sheet.getSelection().getRow(),sheet.getSelection().getColumn());
        if( format != null ) {
            // Text after the first newline is ignored, so only the pattern line decides the type.
            int pos = format.toString().indexOf("\n");
            String content;
            if( pos == -1 )
                content = format.toString();
            else
                content = format.toString().substring(0,pos);
            char[] chars = content.toLowerCase().toCharArray();
            for( int i = 0; i < chars.length; i++ ) {
                if( chars[i] == 'm' || chars[i] == 'd' || chars[i] == 'y' )
                    return FormatTypePanel.DATE_TYPE;
            }
            return FormatTypePanel.NUMBER_TYPE;
        }
        else {
            return FormatTypePanel.GENERAL_TYPE;
        }
    }

    /**
     * Loads the format of the selected cell into the matching panel.
     */
    private final void loadCellFormat() {
        // Applies the same first-line m/d/y test as detectCategory to decide which panel to fill.
        // Date formats go by text to the date panel, and other formats go as the whole
        // FormatPattern to the number panel. A cell without a format shows its raw value in the
        // General card's sample label.
        SpreadsheetPanel sheet = BudgetAppState.getInstance().getStatusBar().getFocusedFrame();
        FormatPattern format = sheet.getCellData(sheet.getSelection().getRow(),sheet.getSelection().getColumn());
        if( format != null ) {
            int pos = format.toString().indexOf("\n");
            String content;
            if( pos == -1 )
                content = format.toString();
            else
                content = format.toString().substring(0,pos);
            char[] chars = content.toLowerCase().toCharArray();
            boolean isDateFormat = false;
            for( int i = 0; i < chars.length; i++ ) {
                if( chars[i] == 'm' || chars[i] == 'd' || chars[i] == 'y' ) {
                    isDateFormat = true;
                    break;
                }
            }
            // Only the first line of a date format is passed on, while the number path receives
            // the full FormatPattern object.
            if( isDateFormat )
                selectSeparatorFrom(content);
            else
                applyCellFormat(format);
        }
        else {
            try {
                // A null value leaves the sample label unchanged (initially "99999"). A read
                // failure is printed and shown in an error dialog, and the dialog stays open.
                String text = sheet.getCellValue(sheet.getSelection().getRow(),sheet.getSelection().getColumn());
                if( text != null )
                    cardPanel.getGeneralPanel().getSampleLabel().setText(text);
            }catch( InvalidException ex ) {
                ex.printStackTrace();
                MessageUtil.showErrorDialog(this,ex,"Number Format","","Error in reading cell data");
            }
        }
    }

    /**
     * Selects the date separator found in the given date format, then selects the format itself
     * in the date panel.
     */
    private final void selectSeparatorFrom(String content) {
        // Separators are tried in the panel's order "/", "-", "." and the first one contained in
        // the pattern wins; for example, "dd-mmm-yy" selects "-". Selecting it fires
        // SeparatorListener, which rebuilds the date list with that separator before selectFormat
        // searches it. That is why "dd-mmm-yy" can then match list entry 8. If no separator is
        // found, the combo keeps its current item.
        String[] separators = cardPanel.getDatePanel().getSeparators();
        for( int i = 0; i < separators.length; i++ ) {
            if( content.indexOf(separators[i]) != -1 ) {
                try {
                    cardPanel.getDatePanel().getSeparatorCombo().setSelectedItem(separators[i]);
                    break;
                }catch( Exception ex ) {
                }
            }
        }
        // Must come after the separator selection above, because selectFormat compares against the
        // list built for the current separator.
        cardPanel.getDatePanel().selectFormat(content);
    }

    /**
     * Reload the currency format of the selected cell 
     */
    private final void applyCellFormat( FormatPattern format  ) {
        // The pattern string and the format's literal are handed to the number panel. A literal of
        // exactly "C" is widened to "C$" before it is looked up in the symbol combo.
        String type = format.toPatternString();
        String symbol = format.getLiteral();
        if( symbol.equals("C") )
            symbol = "C$";
        cardPanel.getNumberPanel().selectFromFormat(symbol,type);
    }

    /**
      * Listen the ok,Cancel and format type list buttons and overrides their functions.
      */
    private final void addListeners() {
        try {
            // Each button routes through the static helpers below, which reach this dialog's
            // private methods.
            buttonPanel.getOkButton().addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        onOk(NumberFormatDialog.this);
                    }catch( FormatException ex ) {
                    }}} );
            buttonPanel.getCancelButton().addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        onCancel(NumberFormatDialog.this);
                    }catch( FormatException ex ) {
                    }}} );
            // On every selection change, the selected cell's format is reloaded into the panels
            // first. The card named by the list value is then shown; the list entries and the card
            // names are the same FormatTypePanel constants.
            formatTypePanel.getTypeList().addListSelectionListener( new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    try {
                        CardLayout layout = (CardLayout) getCardPanel(NumberFormatDialog.this).getLayout();
                        reloadCellFormat(NumberFormatDialog.this);
                        layout.show( getCardPanel(NumberFormatDialog.this),(String)((JList)e.getSource()).getSelectedValue() );
                    }catch( FormatException ex ) {
                    }}} );
            // Only the deactivation callback of this listener does work: it stores the dialog's
            // position.
            addWindowListener(new DialogWindowListener() );
        }catch( FormatException ex ) {
        }
    }

    /** 
     * It will call the respective functions of General,Number and Date Formats.
     */
    private final void applyFormat() {
        try {
            // With no type selected, the dialog closes without changing anything. Otherwise the
            // matching apply method runs, and the dialog closes only if it returns true, so a date
            // with no format chosen keeps the dialog open.
            String cardName = (String)formatTypePanel.getTypeList().getSelectedValue();
            if( cardName == null || cardName.equals("") )
                close(); // card not selected. close dialog. 
            else {
                boolean okay = false;
                if( cardName.equals(FormatTypePanel.GENERAL_TYPE) )
                    okay = applyGeneral();
                else if( cardName.equals(FormatTypePanel.NUMBER_TYPE) )
                    okay = applyNumber();
                else if( cardName.equals(FormatTypePanel.DATE_TYPE) )
                    okay = applyDate();
                if( okay )
                    close();
            }
        }catch( FormatException ex ) {
        }
    }

    /**
      * Sets the General Format of the cell 
      */
    private final boolean applyGeneral() {
        try {
            BudgetAppState appState = BudgetAppState.getInstance();
            // Resets the focused frame's selection to the default format, then sets the registry's
            // confirm-on-close flag. A FormatException makes this return false, which keeps the
            // dialog open.
            SheetFrame.applyDefaultFormat(appState.getStatusBar().getFocusedFrame());
            appState.getStatusBar().getNavigationState().getRegistry().setConfirmOnClose(true);
            return true;
        }catch( FormatException ex ) {
            return false;
        }
    }

    /**
     * Applies the selected number format and currency symbol to the selected cell ranges.
     */
    private final boolean applyNumber() {
        // fmt is the list pattern with the symbol attached, or null when no pattern is selected.
        // If no pattern is given but a non-blank symbol is chosen, the sample template
        // "#.#########" with the symbol placeholder is used instead. The leading blank entry " "
        // trims to empty, so choosing it never triggers the fallback.
        boolean okay = true;
        String fmt = cardPanel.getNumberPanel().getFormattedValue();
        String cur = (String)cardPanel.getNumberPanel().getSymbolCombo().getSelectedItem();
        if( (fmt == null || fmt.trim().length() == 0 || fmt.equals("null")) &&
                (cur != null && (cur.trim().length() > 0 && !cur.equals("null"))) )
            fmt = cardPanel.getNumberPanel().getSampleFormat();

        // Writes to the form pane's selected ranges, passing each range's corner cells together
        // with ',' as grouping, '.' as decimal and the chosen symbol. A null or empty symbol is
        // sent as "".
        SpreadsheetPanel sheet = BudgetAppState.getInstance().getFormPane();
        CellRange2[] rows = sheet.getSelectedRows();
        CellReference2 start = null;
        CellReference2 end = null;
        // With no selected ranges nothing is written, yet okay is still true, so applyFormat
        // closes the dialog.
        if( rows != null && Array.getLength(rows) > 0 ) {
            for( int i = 0; i < Array.getLength(rows); i++ ) {
                start = rows[i].getStart();
                end = rows[i].getEnd();
                int r1 = start.getRow();
                int c1 = start.getColumn();
                int r2 = end.getRow();
                int c2 = end.getColumn();
                if( cur == null || cur.length() == 0 )
                    cur = "";
                sheet.setRangeCurrencyText(r1,c1,r2,c2,fmt,',','.',cur);
            }
        }
        return okay;
    }

    /**
     * Apply the Date Format(it is specifed ) to the selected cell(s). If the custom format is specifed, then it will give preference to that. Else it
     * will format the cell as specifed in the list.
     */
    private final boolean applyDate() {
        // Text in the custom field takes precedence and is announced before it is applied.
        // Otherwise the list index picks a pattern built with the current separator, for example
        // index 3 with "-" gives "mm-dd-yyyy". These cases must stay in the same order as the
        // entries refreshFormatList builds.
        String custom = cardPanel.getDatePanel().getCustomFormatField().getText();
        boolean okay = true;
        if( custom.trim().length() == 0 ) { 
            // not custom - use list
            String separator = (String)cardPanel.getDatePanel().getSeparatorCombo().getSelectedItem();
            switch( cardPanel.getDatePanel().getFormatList().getSelectedIndex() ) {
                case 0: custom = "m" + separator + "d";break;
                case 1: custom = "m" + separator + "d" + separator + "yy";break;
                case 2: custom = "mm" + separator + "dd" + separator + "yy";break;
                case 3: custom = "mm" + separator + "dd" + separator + "yyyy";break;
                case 4: custom = "mmm" + separator + "dd" + separator + "yy";break;
                case 5: custom = "mmm dd, yy";break;
                case 6: custom = "mmmm dd, yyyy";break;
                case 7: custom = "dd" + separator + "mmm";break;
                case 8: custom = "dd" + separator + "mmm" + separator + "yy";break;
                case 9: custom = "dd" + separator + "mmm" + separator + "yyyy";break;
                case 10: custom = "mmm" + separator + "yy";break;

                // Covers index -1 (no list entry selected): a warning is shown and false is
                // returned, so the dialog stays open.
                default: okay = false;
                    JOptionPane.showMessageDialog(this,"Please select a date format.","Warning",JOptionPane.WARNING_MESSAGE);
                    break;
            }
        }else
            JOptionPane.showMessageDialog(this,"Custom Format, " + custom + ", will be applied.","Date Format Information",JOptionPane.INFORMATION_MESSAGE);
        if( okay ) {
            SpreadsheetPanel sheet = BudgetAppState.getInstance().getFormPane();
            CellRange2[] rows = sheet.getSelectedRows();
            CellReference2 start = null;
            CellReference2 end = null;
            if( rows != null && Array.getLength(rows) > 0 ) {
                for( int i = 0; i < Array.getLength(rows); i++ ) {
                    start = rows[i].getStart();
                    end = rows[i].getEnd();
                    int r1 = start.getRow();
                    int c1 = start.getColumn();
                    int r2 = end.getRow();
                    int c2 = end.getColumn();
                    // Unlike applyNumber, the format is set cell by cell, with both corners
                    // included; for example, a range from (2,1) to (3,2) sets four cells.
                    for( int r = r1; r <= r2; r++ ) {
                        for( int c = c1; c <= c2; c++ ) {
                            sheet.setCellCurrency(r,c,custom);
                        }
                    }
                }
            }
        }
        return okay;
    }

    /**
     * Close the dialog window
     */
    private final void close() {
        // Disposing ends the modal wait of the code that opened the dialog.
        dispose();
    }

    /**
     * Does nothing.
     */
    public static void main(String[] arg) {
    }

    /**
     * These static helpers let the anonymous listeners in addListeners call the dialog's private
     * members.
     */
    public static void onOk(NumberFormatDialog dlg ) { dlg.applyFormat(); }
    public static void onCancel(NumberFormatDialog dlg ) { dlg.close(); }
    public static CardPanel getCardPanel( NumberFormatDialog dlg ) { return dlg.cardPanel; }
    public static void reloadCellFormat( NumberFormatDialog dlg ) { dlg.loadCellFormat(); }

    /**
     *Panel listing the types of format. Represents the type of format in JList.
     */
    private class FormatTypePanel extends JPanel {
        /**
         * The three constants below serve both as the visible list entries and as the card names
         * in CardPanel.
         */
        private JList typeList;
        public static final String GENERAL_TYPE = "General";
        public static final String NUMBER_TYPE = "Number";
        public static final String DATE_TYPE = "Date";
        public FormatTypePanel() {
            JLabel l1 = new JLabel("Select format :");
            l1.setPreferredSize( new Dimension(75,26));
            String[] items = { GENERAL_TYPE,NUMBER_TYPE,DATE_TYPE };
            typeList = new JList( items );
            // Shows room for eight rows although only three types exist.
            typeList.setVisibleRowCount( 8 );
            JScrollPane sp = new JScrollPane(typeList);
            Box box = Box.createVerticalBox();
            box.add(l1);
            box.add(sp);
            setLayout( new FlowLayout(FlowLayout.LEFT) );
            setBorder( BorderFactory.createEtchedBorder() );
            add(box);
        }
        public JList getTypeList() { return typeList; }

        public void selectType( String type ) {
            try {
                // Scrolls to the entry. If the type is not in the list, the selection is left
                // unchanged and no card switch happens.
                typeList.setSelectedValue(type,true);
            }catch( FormatException ex ) {
            }
        }
    }

    /**
     * Uses CardLayout with the FormatTypePanel constants as keys, so a list value can be passed
     * straight to CardLayout.show. The first card added (General) is shown until a type is
     * selected.
     */
    private class CardPanel extends JPanel {
        private SamplePanel generalPanel;
        private NumberFormatPanel numberPanel;
        private DateFormatPanel datePanel;
        public CardPanel() {
            generalPanel = new SamplePanel();
            numberPanel = new NumberFormatPanel();
            datePanel = new DateFormatPanel();
            setBorder( BorderFactory.createEtchedBorder() );
            setLayout( new CardLayout() );
            add(generalPanel,FormatTypePanel.GENERAL_TYPE);
            add(numberPanel,FormatTypePanel.NUMBER_TYPE);
            add(datePanel,FormatTypePanel.DATE_TYPE);
        }
        public SamplePanel getGeneralPanel() { return generalPanel; }

        public NumberFormatPanel getNumberPanel() { return numberPanel; }

        public DateFormatPanel getDatePanel() { return datePanel; }
    }

    /**
      * NumberFormatPanel displays the list of<BR>different Number Formats.
     */
    class NumberFormatPanel extends JPanel {
        /**
         * symbolLeft and symbolRight are both the location combo's entries and the values that
         * buildFormat and locationFor compare against.
         */
        private String symbolLeft = "LEFT";
        private String symbolRight = "RIGHT";
        /**
         * "$" is the placeholder that buildFormat writes into patterns and that locationFor and
         * stripSeparators look for; the symbol chosen in the combo is passed separately to the
         * sheet.
         */
        private String currencySymbol = "$";
        private JComboBox symbolCombo;
        private JComboBox locationCombo;
        /**
         * Entries with a ";(...)" part give negatives their own parenthesised section, which
         * buildFormat and selectFromFormat handle specially.
         */
        private final String[] numberFormats = { "0","0.00","#,##0","#,##0.0","#,##0.00", "#,##0.000","#,##0.0000",
                "#,##0;(#,##0)","#,##0.0;(#,##0.0)","#,##0.00;(#,##0.00)","#,##0.000;(#,##0.000)","#,##0.0000;(#,##0.0000)" };
        private JList formatList;
        private Object[] currencySymbols;
        /**
         * Field initialisers run in textual order, so symbolLeft and symbolRight are already set
         * when this array is built.
         */
        private String[] locations = { symbolLeft, symbolRight };
        public NumberFormatPanel() {
            buildLayout();
        }

        /**
         * Returns the location of the currency symbol
         * from location combobox.
         */public String getSelectedLocation() {
             try {
                 return (String)locationCombo.getSelectedItem();
             }catch( FormatException fe ) {
             }
             return null;
         }

        public JComboBox getSymbolCombo() { return symbolCombo; }
        public JList getFormatList() { return formatList; }
        public Object[] getCurrencySymbols() { return currencySymbols; }

        /**
          * Internal Layout of the Panel
         */
        private final void buildLayout() {
            // Places the help toolbar on top, then a labelled column for the symbol and location
            // combos, with the pattern list below it.
            try {
                JPanel panel = new JPanel();
                panel.setLayout( new BorderLayout() );

                NumberHelpToolBar hToolbar = new NumberHelpToolBar();
                panel.add(hToolbar, BorderLayout.NORTH);

                // The symbols must be loaded before the combo is built from them and before
                // containsFormat scans them.
                currencySymbols = loadCurrencySymbols();
                symbolCombo = new JComboBox( currencySymbols );
                formatList = new JList(numberFormats);
                formatList.setVisibleRowCount(5);
                formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                locationCombo = new JComboBox(locations);
                JPanel panel1 = new JPanel();
                new Column(
                        new Row(
                                new Column(
                                        new TextLabel("Currency Symbol :"),
                                        new TextLabel("Currency Symbol Location :")
                                ).setAnchor(Part.LEFT),
                                new Column(
                                        symbolCombo,
                                        locationCombo
                                ).setAnchor(Part.LEFT)
                        ),
                        new Row(
                                new JScrollPane(formatList)
                        )
                ).setInsets( new Insets(2,2,2,2) ).makePanel(panel1);

                setLayout( new BoxLayout(this,BoxLayout.Y_AXIS) );
                add(panel);
                add(panel1);
            }catch( FormatException ex ) {
            }
        }

        /**
           * Loads the symbols of the registered currency formats, after a blank entry.
         */
        private final Object[] loadCurrencySymbols() {
            // Collects the symbols of the registry's currency formats in the order of the map's
            // values, skipping null symbols. A blank " " is placed first so the combo offers a
            // no-symbol choice, which getFormattedValue recognises by trimming.
            Object[] classes = BudgetAppState.getInstance().getStatusBar().getNavigationState().getRegistry().getCurrencyFormats().values().toArray();
            ArrayList list = new ArrayList();
            list.add(" ");
            for( int i = 0; i < classes.length; i++ ) {
                CurrencyFormat cf = (CurrencyFormat)classes[i];
                if( cf.getSymbol() != null ){list.add(cf.getSymbol());}
            }

            return list.toArray();
        }

        /**
         * Check whether the currency symbol exists in the combo box or not.
         */public boolean containsFormat( String value ) {
             // Linear scan for an exact equals match among the loaded symbols, including the
             // leading blank entry.
             try {
                 boolean exist = false;
                 for( int i = 0; i < currencySymbols.length; i++ ) {
                     if( value.equals(currencySymbols[i]) ) {
                         exist = true;
                         break;
                     }
                 }
                 return exist;
             }catch( FormatException ex ) {
             }
             return false;
         }

        /**
         * Select the specified number format from the list.
         */
        private final void selectFormatItem( String item ) {
            try {
                formatList.setSelectedValue(item,true);
            }catch( FormatException ex ) {
            }
        }

        /**
            * Select the specified currency format location from the list.
            */
        private final void selectLocation( String location ) {
            try {
                locationCombo.setSelectedItem(location);
            }catch( FormatException ex ) {
            }
        }

        /**
            * Select the specified currency format referred by symbol
            * from the list.
            */
        private final void selectSymbol( String symbol ) {
            try {
                symbolCombo.setSelectedItem(symbol);
            }catch( FormatException ex ) {
            }
        }

        /**
        * Returns the number format selected in the list.
        */public String getSelectedFormat() {
            try {
                return (String)formatList.getSelectedValue();
            }catch( FormatException ex ) {
            }
            return null;
        }

        /**
        * Returns the currency symbol currently in use.
        */public String getSelectedSymbol() {
            try {
                return (String)symbolCombo.getSelectedItem();
            }catch( FormatException ex ) {
            }
            return null;
        }

        /**
        * Returns the selected number format, with the currency symbol added when one is selected.
        */public String getFormattedValue() {
            // Example: pattern "#,##0.00" with a non-blank symbol at LEFT gives "$#,##0.00". With
            // the blank entry " " the pattern is returned as is, and with no pattern selected the
            // result is null.
            String formatted = getSelectedFormat();
            if( getSelectedSymbol().trim().length() > 0 && formatted != null )
                formatted = buildFormat(formatted,getSelectedLocation());
            return formatted;
        }

        /**
        * Returns the formatted currency symbol.
        */public String getSampleFormat() {
            try {
                // Builds the fallback used by applyNumber when a symbol is chosen but no pattern
                // is.
                return buildFormat("#.#########",getSelectedLocation());
            }catch( FormatException ex ) {
            }
            return null;
        }

        /**
         * Returns the formatted currency symbol with the negative format checking.
         */
        private final String buildFormat( String format, String location ) {
            // A null location is treated as LEFT. For LEFT, the placeholder goes before the
            // pattern and after any "(", so "#,##0;(#,##0)" becomes "$#,##0;($#,##0)". For RIGHT,
            // a pattern ending in ")" is split at ";" and gets the placeholder before the ";" and
            // before the final ")", so "#,##0;(#,##0)" becomes "#,##0$;(#,##0$)". Any other
            // pattern just gets it appended, so "0.00" becomes "0.00$".
            try {
                StringBuffer buf = new StringBuffer();
                if( location == null || location.equals(symbolLeft) ) {
                    int pos = format.indexOf("(");
                    buf.append(currencySymbol);
                    if( pos == -1 ) // no () for negative
                        buf.append(format);
                    else {
                        buf.append(format.substring(0,pos));
                        buf.append("(");
                        buf.append(currencySymbol);
                        buf.append(format.substring(pos + 1,format.length()));
                    }
                }
                else {
                    if( format.endsWith(")") ) {
                        int pos = format.indexOf(";");
                        buf.append(format.substring(0,pos));
                        buf.append(currencySymbol);
                        buf.append(format.substring(pos,format.length() - 1));
                        buf.append(currencySymbol);
                        buf.append(")");
                    }
                    else {
                        buf.append(format);
                        buf.append(currencySymbol);
                    }
                }
                return buf.toString();
            }catch( FormatException ex ) {
            }
            return null;
        }

        /**
        * Check where the currency should be formatted in the list, either in the left or right.
        */private final String locationFor( String format ) {
            // Result is RIGHT only when the placeholder occurs somewhere other than the start; for
            // example, "#,##0$" gives RIGHT, while "$#,##0", a pattern without "$", or null gives
            // LEFT.
            String location = symbolLeft;
            if( format != null ) {
                if( format.indexOf(currencySymbol) != -1 )
                    if( format.startsWith(currencySymbol) )
                        location = symbolLeft;
                    else
                        location = symbolRight;
            }
            return location;
        }

        /**
        * Removes the currency symbol characters from the given text.
        */
        private final String stripSeparators( String input ) {
            // StringTokenizer treats each character of currencySymbol as a delimiter and drops it,
            // so "$#,##0;($#,##0)" becomes "#,##0;(#,##0)".
            StringBuffer buf = new StringBuffer();
            StringTokenizer st = new StringTokenizer(input,currencySymbol);
            while( st.hasMoreTokens() )
                buf.append(st.nextToken());
            return buf.toString();
        }

        /**
        * Returns the part of the format before the first ";" found from the given position.
        */
        private final String substringBeforeSeparator( int pos, String format ) {
            try {
                // The search for ";" starts at pos, so a ";" before pos is not found and the whole
                // format is returned.
                pos = format.indexOf(";",pos);
                if( pos == -1 )
                    return format;
                return format.substring(0,pos);
            }catch( FormatException ex ) {
            }
            return null;
        }

        /**
        * Selects the currency symbol, its location and the number format matching the given format.
        */public void selectFromFormat( String currencySymbol, String format ) {
            // The parameter currencySymbol shadows the field: selectSymbol uses the cell's symbol,
            // while locationFor and stripSeparators use the "$" field. The location has to be read
            // before stripping, because stripping removes the "$" it looks for.
            selectSymbol(currencySymbol);
            selectLocation(locationFor(format));
            format = stripSeparators(format);
            // Example: "#,##0;(#,##0)" has "(" at index 6, and the ";" at index 5 lies before it,
            // so the whole string is kept and matches the list entry of the same text.
            // "0.00;-0.00" has no "(" and is cut to "0.00".
            int pos = format.indexOf("(");
            if( pos == -1 )
                selectFormatItem(substringBeforeSeparator(0,format));
            else
                selectFormatItem(substringBeforeSeparator(pos,format));
        }
    }

    /**
        * NumberHelpToolBar - the class which displays the help menu for the number format.
     */
    private class NumberHelpToolBar extends PrintButtonBar {
        /**
         * Toolbar whose single Help button explains the "#" and "0" pattern characters in a
         * message box.
         */
        private JButton helpButton;
        public NumberHelpToolBar() {
            Action help = new AbstractAction("Help",new ImageIcon(EPUI.getImage("common/help16.png"))) {
                public void actionPerformed( ActionEvent ae ) {
                    try {
                        JOptionPane.showMessageDialog(NumberFormatDialog.this,
                                "# - Does not display extra zeros \n" +
                                        "and rounds up float values.\n\n"
                                        + "0 - Displays extra zeros when a \n"
                                        + "number has fewer digits than there \n"
                                        + "are zeros in the format.\n"
                                , "Help On Number Format"
                                , JOptionPane.INFORMATION_MESSAGE);
                    }catch( FormatException2 ex ) {
                    }
                }
            };

            // Right-aligned, fixed in place and with rollover buttons.
            setLayout( new FlowLayout(FlowLayout.RIGHT) );
            helpButton = add(help);
            helpButton.setToolTipText("Help On Number Format");
            setFloatable(false);
            setRollover(true);
        }
        /**
        * Returns the help button
     */     public JButton getHelpButton() { return helpButton; }
     }

    /**
      * DateFormatPanel - displays the different formats for date<BR>
     */
    private class DateFormatPanel extends JPanel {
        /**
         * The editable separator combo lets typed separators drive the list. dateFormats runs
         * parallel to formatListModel, so pattern i belongs to the sample shown at list index i.
         */
        private JComboBox separatorCombo;
        private Vector dateFormats;
        public String[] separators;
        private JTextField customFormatField;
        private DefaultListModel formatListModel;
        private JList formatList;

        public DateFormatPanel() {
            // buildLayout creates the combo and fills the list once before the listener exists, so
            // that first fill does not trigger a second refresh.
            buildLayout();
            addListeners();
        }

        public JComboBox getSeparatorCombo() { return separatorCombo; }
        public JTextField getCustomFormatField() { return customFormatField; }
        public DefaultListModel getFormatListModel() { return formatListModel; }
        public JList getFormatList() { return formatList; }
        public Vector getDateFormats() { return dateFormats; }
        public String[] getSeparators() { return separators; }

        /**
         * Layout of the date format panel
         */
        private final void buildLayout() {
            try {
                // Must exist before refreshFormatList, which clears it.
                dateFormats = new Vector();
                JPanel panel = new JPanel();
                panel.setLayout( new BorderLayout() );

                DateHelpToolBar hToolbar=new DateHelpToolBar();
                panel.add(hToolbar, BorderLayout.NORTH);

                // This order is also the order in which selectSeparatorFrom searches a cell's
                // pattern.
                separators = new String[] { "/","-","." };
                separatorCombo = new JComboBox(separators);
                separatorCombo.setEditable(true);
                customFormatField = new JTextField(18);
                formatListModel = new DefaultListModel();
                // Fills the model with the combo's initial item, the first separator "/".
                refreshFormatList();
                formatList = new JList(formatListModel);
                formatList.setVisibleRowCount(5);

                JPanel panel1 = new JPanel();
                new Column(
                        new Row(
                                new TextLabel("Separator :"),
                                separatorCombo
                        ).setAnchor( Part.RIGHT ),
                        new Row(
                                new TextLabel("Custom Format :"),
                                customFormatField
                        ).setAnchor( Part.RIGHT ),
                        new Row( new JScrollPane(formatList), Part.SAME ).setAnchor(Part.RIGHT)
                ).setFill( Part.HORIZONTAL ).setInsets( new Insets(2,2,2,2) ).makePanel(panel1);

                setLayout( new BoxLayout(this,BoxLayout.Y_AXIS) );
                add(panel);
                add(panel1);
            }catch( FormatException ex ) {
            }
        }

        private final void addListeners() {
             try {
                 separatorCombo.addItemListener( new SeparatorListener() );
             }catch( FormatException ex ) {
             }
         }

        /**
         * Rebuilds the sample list and the matching date patterns for the selected separator.
         */
        public void refreshFormatList() {
            // Rebuilds the sample list and the pattern vector in lockstep for the combo's current
            // separator. For example, with "." the entry at index 3 pairs with "mm.dd.yyyy".
            // Entries 5 and 6 do not use the separator. The eleven positions must match the switch
            // in applyDate.
            try {
                String separator = (String)separatorCombo.getSelectedItem();
                formatListModel.clear();
                dateFormats.clear();
                formatListModel.addElement("3" + separator + "4");
                dateFormats.add("m" + separator + "d");
                formatListModel.addElement("3" + separator + "4" + separator + "01");
                dateFormats.add("m" + separator + "d" + separator + "yy");
                formatListModel.addElement("03" + separator + "04" + separator + "01");
                dateFormats.add("mm" + separator + "dd" + separator + "yy");
                formatListModel.addElement("03" + separator + "04" + separator + "2001");
                dateFormats.add("mm" + separator + "dd" + separator + "yyyy");
                formatListModel.addElement("Mar" + separator + "04" + separator + "01");
                dateFormats.add("mmm" + separator + "dd" + separator + "yy");
                formatListModel.addElement("Mar 4, 01");
                dateFormats.add("mmm dd, yy");
                formatListModel.addElement("March 4, 2001");
                dateFormats.add("mmmm dd, yyyy");
                formatListModel.addElement("04" + separator + "Mar");
                dateFormats.add("dd" + separator + "mmm");
                formatListModel.addElement("04" + separator + "Mar" + separator + "01");
                dateFormats.add("dd" + separator + "mmm" + separator + "yy");
                formatListModel.addElement("04" + separator + "Mar" + separator + "2001");
                dateFormats.add("dd" + separator + "mmm" + separator + "yyyy");
                formatListModel.addElement("Mar" + separator + "01");
                dateFormats.add("mmm" + separator + "yy");
            }catch( FormatException ex ) {
            }
        }

        /**
        * Selects the given date pattern in the list, or puts it in the custom format field when it is not listed.
        */public void selectFormat( String format ) {
            // A null pattern does nothing. Otherwise an exact match in the current patterns
            // selects that list row, and an unmatched pattern is put into the custom field, which
            // applyDate then prefers over the list.
            if( format == null ){}
            else {
                boolean found = false;
                for( int i = 0; i < dateFormats.size(); i++ ) {
                    String value = (String)dateFormats.get(i);
                    if( value != null && format.equals(value) ) {
                        formatList.setSelectedIndex(i);
                        found = true;
                        break;
                    }
                }
                if( !found )
                    customFormatField.setText(format);
            }
        }

        /**
         * Any item event, selection or deselection, rebuilds the list from the combo's current
         * item.
         */
        private class SeparatorListener implements ItemListener {
            private SeparatorListener(){}
            public void itemStateChanged( ItemEvent ie ) {
                try {
                    refreshFormatList();
                }catch( SeparatorException ex ){
                }
            }
        }
    }

    /**
      * Tool bar with a help button describing the date format patterns.
     */
    class DateHelpToolBar extends PrintButtonBar{
        /**
         * Toolbar whose Help button explains the m, d and y pattern letters and notes that any
         * separator may be used.
         */
        private JButton helpButton;
        public DateHelpToolBar(){
            Action help=new AbstractAction("Help",new ImageIcon(EPUI.getImage("common/help16.png"))) {
                public void actionPerformed(ActionEvent evt ){
                    try{
                        JOptionPane.showMessageDialog(NumberFormatDialog.this,
                                "m = 1 Digit Month. Ex. Jan=1, Dec=12.\n" +
                                        "mm = 2 Digit Month. Ex. Jan=01, Dec=12.\n" +
                                        "mmm = Short Month Name.\n" +
                                        "mmmm = Long Month Name.\n" +
                                        "d = 1 Digit Day-Of-Month.\n" +
                                        "dd = 2 Digit Day-Of-Month.\n" +
                                        "yy = 2 Digit Year.\n" +
                                        "yyyy = 4 Digit Year.\n" +
                                        "You can use any char for date separator.\n\n"
                                , "Help On Date Format"
                                , JOptionPane.INFORMATION_MESSAGE);
                    }catch(HelpException ex ){
                    }
                }
            };

            // Laid out the same way as NumberHelpToolBar: right-aligned, not floatable, with
            // rollover.
            setLayout( new FlowLayout(FlowLayout.RIGHT) );
            helpButton=add(help);
            helpButton.setToolTipText("Help On Date Format");
            setFloatable(false);
            setRollover(true);
        }
    }

    /**
     * General card: shows the cell's raw value in a titled box above the "No format." note. The
     * label starts as "99999" until loadCellFormat replaces it.
     */
    private class SamplePanel extends JPanel {
        private JLabel sampleLabel = new JLabel("99999");
        public SamplePanel() {
            JLabel noformat = new JLabel("No format.");
            Box box = Box.createHorizontalBox();
            box.add( Box.createHorizontalStrut(5) );
            box.add( sampleLabel );
            JPanel panel = new JPanel();
            panel.setBorder( new TitledBorder(new LineBorder(Color.gray,1),"Sample") );
            panel.add(box);
            Box box1 = Box.createVerticalBox();
            box1.add(panel);
            box1.add( Box.createVerticalStrut(15) );
            box1.add(noformat);
            add(box1);
        }
        public JLabel getSampleLabel() { return sampleLabel; }
    }

    /**
     * Only windowDeactivated does work. It stores the dialog's location, which initComponents
     * restores for the next dialog.
     */
    class DialogWindowListener implements WindowListener {
        public DialogWindowListener() {
        }
        public void windowOpened( WindowEvent we ) {
        }
        public void windowClosing( WindowEvent we ) {
        }
        public void windowClosed( WindowEvent we ) {
        }
        public void windowIconified( WindowEvent we ) {
        }
        public void windowDeiconified( WindowEvent we ) {
        }
        public void windowActivated( WindowEvent we ) {
        }
        public void windowDeactivated( WindowEvent we ) {
            try {
                LayoutSettings.getInstance().setNewFormPosition( getLocation() );
            }catch( FormatException ex ){
            }
        }
    }
}
