/*
 * Shows a modal dialog for editing page header and footer text in left, center and right text
 * areas, working on the clone of a page-settings object and handing it back on OK. The mode passed
 * in picks the source and destination: modes -1, -3 and -4 use the current report's page settings,
 * and any other mode uses the application settings, which are also written to EPProperties and
 * saved. The inner PageSetupPanel keeps the shared selection field naming the section being edited
 * (topsheet or report, header or footer). It loads that section's text into the areas and writes
 * an area's text back whenever the area loses focus. SymbolInserter listeners put placeholder
 * tokens at the caret of the area last left, and StatusPanel's OK button checks text length
 * against a width-based limit before storing, while Cancel and the window close button ask before
 * dropping changed settings.
 */
package unnamed;

import com.bradania.ui.EPScrollPane;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Row;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The constructors build and show the dialog in one step: initialize() ends with setVisible(true)
 * on a modal dialog, so a caller gets control back only after the dialog is disposed.
 */
public class HeaderFooterDialog extends JDialog {

    /**
     * Token codes passed to SymbolInserter; each maps to one placeholder string in its
     * constructor, and any other value makes that constructor throw.
     */
    private final static int CODE_0 = 0, CODE_1 = 1, CODE_2 = 2, CODE_3 = 3, CODE_4 = 4, CODE_5 = 5, CODE_6 = 6, CODE_7 = 7, CODE_8 = 8, CODE_9 = 9, CODE_10 = 10, CODE_11 = 11;
    /**
     * Keys for the text area that last gained focus, kept in focusedAreaKey. They are negative so
     * they cannot be confused with the activeArea values 0 to 3.
     */
    private static int LEFT_AREA_KEY = -2;
    private static int CENTER_AREA_KEY = -3;
    private static int RIGHT_AREA_KEY = -4;
    /**
     * Values of selection, as the commit methods use them: OPTION_ONE is the topsheet header,
     * OPTION_TWO the topsheet footer, OPTION_THREE the report header and OPTION_FOUR the report
     * footer.
     */
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_THREE = 3;
    public static final int OPTION_FOUR = 4;
    public static final int OPTION_ELEVEN = 11;
    /**
     * Stored as the topsheet justification by the left-justify radio; its value 2 is the same
     * number as SwingConstants.LEFT, and getJustifyButton maps it to the left radio.
     */
    public static final int OPTION_TWO_B = 2;

    /**
     * Chooses which settings are edited and where they go on OK: -1, -3 and -4 mean the report's
     * page settings, -3 also means topsheet editing with justify buttons, and -2 disables the
     * budget-specific insert items.
     */
    private int mode;
    /**
     * Section being edited, one of OPTION_ONE to OPTION_FOUR once the panel is built; 0 only until
     * then, and SymbolInserter refuses to insert while it is below 1.
     */
    private int selection = 0;

    /**
     * Every edit made in the dialog goes to this clone; OK passes it to saveSettings or to the
     * report, and Cancel just disposes the dialog.
     */
    private ReportPageSettings pageSettings;
    private PageSetupPanel pageSetupPanel;
    private StatusPanel statusPanel;
    private EPProperties properties;
    private BudgetAppState appState;

    public HeaderFooterDialog(JFrame frame, String entityName, int mode) {
        super(frame, entityName);
        this.mode = mode;
        initialize();
    }

    public HeaderFooterDialog(JDialog owner, String entityName, int mode) {
        super(owner, entityName);
        this.mode = mode;
        initialize();
    }

    /**
     * Order matters here: pageSettings must exist before the panels, and statusPanel before
     * pageSetupPanel, because the PageSetupPanel constructor reads pageSettings and writes its
     * hint text through statusPanel.
     */
    private final void initialize() {
        setModal(true);
        // Closing is routed through the window listener that StatusPanel adds, which clicks Cancel
        // so the discard prompt runs.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        appState = BudgetAppState.getInstance();
        ReportPageSettings aSetting = null;

        // Report modes read the settings of the report shown in the status bar's report panel;
        // every other mode reads the application-wide settings.
        if (mode == -1 || mode == -3 || mode == -4) {
            Report report = appState.getStatusBar().reportPanel.getReport();
            aSetting = report.getPageSettings();
        } else
            aSetting = appState.getSettings();

        // Editing the clone keeps the source object untouched until OK hands the edited settings
        // back.
        pageSettings = (ReportPageSettings)aSetting.clone();
        properties = EPProperties.getInstance();
        statusPanel = new StatusPanel();
        pageSetupPanel = new PageSetupPanel();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pageSetupPanel, BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        pack();
        EPUI.center(this);
        setResizable(true);
        // Because the dialog is modal, setVisible does not return until the dialog has been
        // disposed, so the initial focus is requested when the window opens.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // The left area gets first focus, so it is the first area to lose focus and set
                // activeArea.
                pageSetupPanel.leftArea.requestFocus();
            }
        });
        // Must stay last: for a modal dialog this call blocks until the dialog is disposed, so
        // nothing after it would run while the dialog is open.
        setVisible(true);
    }

    private final void closeWindow() {
        dispose();
    }

    /**
     * Writes margins, orientation and the six report header and footer texts into EPProperties,
     * saves them, then installs pageSettings as the application settings. Topsheet texts,
     * justifications and the details-header flag are not written as properties here.
     */
    public void saveSettings() {

        properties.setProperty("BDGT_COMP_PAGE_MARGINT", pageSettings.getTopMargin()+"");
        properties.setProperty("BDGT_COMP_PAGE_MARGINL", pageSettings.getLeftMargin()+"");
        properties.setProperty("BDGT_COMP_PAGE_MARGINB", pageSettings.getBottomMargin()+"");
        properties.setProperty("BDGT_COMP_PAGE_MARGINR", pageSettings.getRightMargin()+"");

        properties.setProperty("BDGT_COMP_PAGE_ORIENTATION", pageSettings.getOrientationValue(0)+"");

        properties.setProperty("BDGT_COMP_PAGE_HDR_LEFT", pageSettings.getReportHeaderLeft());
        properties.setProperty("BDGT_COMP_PAGE_HDR_CENTER", pageSettings.getReportHeaderCenter());
        properties.setProperty("BDGT_COMP_PAGE_HDR_RIGHT", pageSettings.getReportHeaderRight());

        properties.setProperty("BDGT_COMP_PAGE_FTR_LEFT", pageSettings.getReportFooterLeft());
        properties.setProperty("BDGT_COMP_PAGE_FTR_CENTER", pageSettings.getReportFooterCenter());
        properties.setProperty("BDGT_COMP_PAGE_FTR_RIGHT", pageSettings.getReportFooterRight());

        properties.saveProperties();
        
        // Runs after saveProperties, so the application state gets the settings only once the
        // properties have been written.
        appState.setSettings(pageSettings);
    }

    /**
     * Pushes the text of all three areas into pageSettings under the current selection; OK and
     * Cancel call it first so text still being typed counts when the dirty flag is checked.
     */
    public void commitAllText() {
        pageSetupPanel.commitLeftText();
        pageSetupPanel.commitCenterText();
        pageSetupPanel.commitRightText();
    }

    /**
     * Holds the section radios, justify radios, insert menu and the three text areas, and moves
     * text between the areas and pageSettings as the selection changes or an area loses focus.
     */
    class PageSetupPanel extends JPanel {

        public String pageNumberLabel = "Page #";
        public String currentDateLabel = "Current Date";
        public String currentTimeLabel = "Current Time";
        public String appVersionLabel = "Application Version #";
        public String budgetNumberLabel = "Budget #";
        public String budgetCreatedLabel = "Budget Creation Date";
        public String budgetFileLabel = "Budget File Name";
        public String lastModifiedLabel = "Last Modified Date";
        public String budgetTitleLabel = "Budget Title";
        public String budgetRevisionLabel = "Budget Revision #";

        /**
         * Area that last gained focus; the justify radios apply their choice to this area's
         * topsheet justification. Starts at the center key, so a justify click before any area has
         * had focus sets the center.
         */
        public int focusedAreaKey = CENTER_AREA_KEY;

        /**
         * Area that last lost focus: 1 left, 2 center, 3 right, matching OPTION_ONE to
         * OPTION_THREE as SymbolInserter reads them. 0 means none, and it is reset to 0 whenever
         * the section changes.
         */
        public int activeArea = 0;

        public JPanel topPanel = new JPanel();
        public JPanel bottomPanel = new JPanel();
        public JPanel centerRow = new JPanel();
        public JPanel leftRightRow = new JPanel();
        public JPanel gridPanel = new JPanel(new GridLayout(1, 2, 0, 0));
        public JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        public JRadioButton headerRadio = new JRadioButton("Header");
        public JRadioButton footerRadio = new JRadioButton("Footer");
        public JRadioButton leftJustifyRadio, centerJustifyRadio, rightJustifyRadio;

        public JCheckBox detailsHeaderCheckBox = new JCheckBox("<html>Add Header to first Page of<br>Details Report</html>");

        public ImageIcon insertIcon = new ImageIcon(EPUI.getImage("common/triangle12.gif"));
        public JButton insertButton = new JButton("Insert text", insertIcon);
        public ButtonGroup sectionGroup = new ButtonGroup();
        public ButtonGroup justifyGroup = new ButtonGroup();
        public TextLabel setupLabel = new TextLabel("<HTML>Setup text for : </HTML>");
        public TextLabel insertLabel = new TextLabel("<HTML>Insert to text : </HTML>");
        public TextLabel spareLabel;
        /**
         * Each area gets its own LineLimitedDocument, built with 1 and later given the section
         * kind through setSectionKind.
         */
        public LineLimitedDocument centerDocument = new LineLimitedDocument(1);
        public LineLimitedDocument leftDocument = new LineLimitedDocument(1);
        public LineLimitedDocument rightDocument = new LineLimitedDocument(1);
        public JTextArea leftArea = null, centerArea = null, rightArea = null;
        public TextLabel leftLabel = new TextLabel("<HTML>Left :</HTML>", 2);
        public TextLabel centerLabel = new TextLabel("<HTML>Center :</HTML>", 2);
        public TextLabel rightLabel = new TextLabel("<HTML>Right :</HTML>", 2);
        public JPopupMenu insertMenu = new JPopupMenu();
        public JMenuItem pageNumberItem = new JMenuItem(pageNumberLabel);
        public JMenuItem currentDateItem = new JMenuItem(currentDateLabel);
        public JMenuItem currentTimeItem = new JMenuItem(currentTimeLabel);
        public JMenuItem appVersionItem = new JMenuItem(appVersionLabel);
        public JMenuItem budgetNumberItem = new JMenuItem(budgetNumberLabel);
        public JMenuItem budgetCreatedItem = new JMenuItem(budgetCreatedLabel);
        public JMenuItem budgetFileItem = new JMenuItem(budgetFileLabel);
        public JMenuItem lastModifiedItem = new JMenuItem(lastModifiedLabel);
        public JMenuItem budgetTitleItem = new JMenuItem(budgetTitleLabel);
        public JMenuItem budgetRevisionItem = new JMenuItem(budgetRevisionLabel);
        public JToolBar toolBar = new JToolBar();

        public Font smallFont = new Font("Dialog", Font.PLAIN, 9);

        /**
         * Builds the controls, wires listeners, lays them out and then loads the starting section:
         * the topsheet header in mode -3, the report header otherwise.
         */
        public PageSetupPanel() {
            sectionGroup.add(headerRadio);
            sectionGroup.add(footerRadio);
            headerRadio.setSelected(true);

            insertButton.setHorizontalTextPosition(SwingConstants.LEFT);

            // Each area is built on its own document with 4 rows and 3 columns; the scroll panes
            // and layout decide the shown size.
            centerArea = new JTextArea(centerDocument, null, 4, 3);
            leftArea = new JTextArea(leftDocument, null, 4, 3);
            rightArea = new JTextArea(rightDocument, null, 4, 3);
            // Tab and Shift+Tab are rebound on all three areas so the keyboard can move between
            // them.
            configureFocusKeys(centerArea);
            configureFocusKeys(leftArea);
            configureFocusKeys(rightArea);

            // Each document is given references to the other two, so the three sections of one
            // header or footer are linked both ways.
            centerDocument.setLeftSection(leftDocument);
            centerDocument.setRightSection(rightDocument);

            leftDocument.setCenterSection(centerDocument);
            leftDocument.setRightSection(rightDocument);

            rightDocument.setLeftSection(leftDocument);
            rightDocument.setCenterSection(centerDocument);

            EPScrollPane leftAreaScrollPane = new EPScrollPane(leftArea);
            EPScrollPane centerAreaScrollPane = new EPScrollPane(centerArea);
            EPScrollPane rightAreaScrollPane = new EPScrollPane(rightArea);

            leftJustifyRadio = new JRadioButton(new ImageIcon(EPUI.getImage("common/leftjustify24.png")));
            leftJustifyRadio.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            leftJustifyRadio.setToolTipText("Left Justify");

            centerJustifyRadio = new JRadioButton(new ImageIcon(EPUI.getImage("common/centerjustify24.png")));
            centerJustifyRadio.setToolTipText("Center Justify");
            centerJustifyRadio.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

            rightJustifyRadio = new JRadioButton(new ImageIcon(EPUI.getImage("common/rightjustify24.png")));
            rightJustifyRadio.setToolTipText("Right Justify");
            rightJustifyRadio.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

            leftJustifyRadio.setPressedIcon(new ImageIcon(EPUI.getImage("common/leftjustify24.png")));
            leftJustifyRadio.setSelectedIcon(new ImageIcon(EPUI.getImage("common/leftjustify24.png")));

            centerJustifyRadio.setPressedIcon(new ImageIcon(EPUI.getImage("common/centerjustify24.png")));
            centerJustifyRadio.setSelectedIcon(new ImageIcon(EPUI.getImage("common/centerjustify24.png")));

            rightJustifyRadio.setPressedIcon(new ImageIcon(EPUI.getImage("common/rightjustify24.png")));
            rightJustifyRadio.setSelectedIcon(new ImageIcon(EPUI.getImage("common/rightjustify24.png")));

            justifyGroup = new ButtonGroup();

            justifyGroup.add(leftJustifyRadio);
            justifyGroup.add(centerJustifyRadio);
            justifyGroup.add(rightJustifyRadio);

            insertMenu.add(pageNumberItem);
            insertMenu.add(currentDateItem);
            insertMenu.add(currentTimeItem);

            insertMenu.add(appVersionItem);
            insertMenu.add(budgetNumberItem);
            insertMenu.add(budgetCreatedItem);
            insertMenu.add(budgetFileItem);
            insertMenu.add(lastModifiedItem);

            insertMenu.add(lastModifiedItem);
            insertMenu.add(budgetTitleItem);
            insertMenu.add(budgetRevisionItem);
            
            // Listeners are wired before the layout and before the starting section is loaded, so
            // the setText calls below happen with the focus and action listeners already in place.
            registerListeners();

            Box buttonBox = Box.createHorizontalBox();
            buttonBox.add(headerRadio);
            buttonBox.add(footerRadio);
            Box checkBoxBox = Box.createHorizontalBox();
            checkBoxBox.add(detailsHeaderCheckBox);
            // The checkbox starts from the stored flag; its listener writes changes straight back
            // to pageSettings.
            detailsHeaderCheckBox.setSelected(pageSettings.isDetailsHeaderCheckBox());

            Box btnBox = Box.createHorizontalBox();
            btnBox.add(insertButton);
            Box justifyBox = Box.createHorizontalBox();
            justifyBox.add(leftJustifyRadio);
            justifyBox.add(centerJustifyRadio);
            justifyBox.add(rightJustifyRadio);
            // The center area sits alone on the top row and the left and right areas sit side by
            // side below it.
            new Column(centerLabel, centerAreaScrollPane).makePanel(centerRow);
            new Row(new Column(leftLabel, leftAreaScrollPane), new Column(rightLabel, rightAreaScrollPane)).makePanel(leftRightRow);
            Box areaBox = Box.createVerticalBox();
            areaBox.add(Box.createVerticalStrut(2));
            areaBox.add(centerRow);
            areaBox.add(leftRightRow);
            setBorder(EPUI.createTitledBorder(""));
            setLayout(new BorderLayout());
            add(areaBox, BorderLayout.CENTER);
            toolBar.setFloatable(false);
            toolBar.add(buttonBox);
            toolBar.add(checkBoxBox);
            toolBar.addSeparator();
            toolBar.add(justifyBox);
            toolBar.addSeparator();
            toolBar.add(btnBox);
            add(toolBar, BorderLayout.NORTH);
            // Mode -2 keeps only the page number, date and time items usable in the insert menu.
            if (mode == -2) {
                appVersionItem.setEnabled(false);
                budgetNumberItem.setEnabled(false);
                budgetCreatedItem.setEnabled(false);
                budgetFileItem.setEnabled(false);
                lastModifiedItem.setEnabled(false);
                budgetTitleItem.setEnabled(false);
                budgetRevisionItem.setEnabled(false);
            }

            // Topsheet mode starts on the header: section kind is set on all three documents
            // before their text is loaded, and the justify buttons are enabled only here.
            if (mode == -3) {
                selection = OPTION_ONE;
                activeArea = 0;
                ((LineLimitedDocument)leftArea.getDocument()).setSectionKind(selection);
                ((LineLimitedDocument)centerArea.getDocument()).setSectionKind(selection);
                ((LineLimitedDocument)rightArea.getDocument()).setSectionKind(selection);
                leftArea.setText(pageSettings.getTopsheetHeaderLeft());
                centerArea.setText(pageSettings.getTopsheetHeaderCenter());
                rightArea.setText(pageSettings.getTopsheetHeaderRight());
                setJustifyEnabled(true);
                // headerRadio was selected above, so this hides the page number item while the
                // topsheet header is shown.
                pageNumberItem.setVisible(!headerRadio.isSelected());
                statusPanel.getStatusField().setText("Topsheet can be a total of only 11 lines (including spaces).");
            }

            // Every mode except -3 starts on the report header, with justify buttons off and their
            // borders cleared.
            if (mode != -3) {
                selection = OPTION_THREE;
                activeArea = 0;
                ((LineLimitedDocument)leftArea.getDocument()).setSectionKind(selection);
                ((LineLimitedDocument)centerArea.getDocument()).setSectionKind(selection);
                ((LineLimitedDocument)rightArea.getDocument()).setSectionKind(selection);
                leftArea.setText(pageSettings.getReportHeaderLeft());
                // Moving the caret to 0 after setText shows each area from its first line.
                leftArea.setCaretPosition(0);
                centerArea.setText(pageSettings.getReportHeaderCenter());
                centerArea.setCaretPosition(0);
                rightArea.setText(pageSettings.getReportHeaderRight());
                rightArea.setCaretPosition(0);
                pageNumberItem.setVisible(true);
                setJustifyEnabled(false);
                statusPanel.getStatusField().setText("Header and Footer can only have up to 2 lines (including spaces).");
            }
        }

        // Lets plain Tab and Shift+Tab move focus out of the text area instead of typing a tab.
        public void configureFocusKeys(final JTextArea area) {
            final Set keystrokes = area.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
            final Set backwardKeystrokes = area.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
            // Leaves the area's keys as they are unless exactly one forward and one backward
            // stroke are defined.
            if ((keystrokes.size() != 1) || (backwardKeystrokes.size() != 1)) {
                return;
            }
            final AWTKeyStroke forwardTab = (AWTKeyStroke)keystrokes.iterator().next();
            final AWTKeyStroke backwardTab = (AWTKeyStroke)backwardKeystrokes.iterator().next();
            final int fwdModifiers = forwardTab.getModifiers();
            final int bckModifiers = backwardTab.getModifiers();
            // masks holds both forms of the Ctrl bit and maskall both forms of Shift and Ctrl, so
            // the test works whichever modifier style the stroke carries.
            final int masks = (KeyEvent.CTRL_MASK | KeyEvent.CTRL_DOWN_MASK);
            final int maskall = (KeyEvent.SHIFT_MASK | KeyEvent.SHIFT_DOWN_MASK  // bitwise or of 4 masks
								 | KeyEvent.CTRL_MASK | KeyEvent.CTRL_DOWN_MASK);
            // The forward stroke must be Tab with Ctrl and nothing else; for example Ctrl+Tab
            // passes, while plain Tab (modifiers 0) or Alt+Ctrl+Tab returns early.
            if ((forwardTab.getKeyCode() != KeyEvent.VK_TAB) ||
                ((fwdModifiers & masks) == 0) || ((fwdModifiers & masks) != fwdModifiers)) {
                return;
            }
            // The backward stroke must be Tab with only Shift and/or Ctrl, and at least one of
            // them; Ctrl+Shift+Tab passes.
            if ((backwardTab.getKeyCode() != KeyEvent.VK_TAB) ||
                ((bckModifiers & maskall) == 0)  || ((bckModifiers & maskall) != bckModifiers)) {
                return;
            }
            // Replaces the strokes with plain Tab forward and Shift+Tab backward, so Tab leaves
            // the area instead of typing a tab.
            Set newStrokes = new HashSet(1);
            newStrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
            area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
									   Collections.unmodifiableSet(newStrokes));
            Set newBackwardStrokes = new HashSet(1);
            newBackwardStrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK));
            area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
									   Collections.unmodifiableSet(newBackwardStrokes));
        }

        /**
         * Wires the insert menu, the section radios, the details checkbox, focus tracking on the
         * three areas and the justify radios.
         */
        public void registerListeners() {
            // One block covers all ten items, so if one SymbolInserter constructor throws, the
            // items after it get no listener.
            try {
                pageNumberItem.addActionListener(new SymbolInserter(CODE_0));
                currentDateItem.addActionListener(new SymbolInserter(CODE_2));
                currentTimeItem.addActionListener(new SymbolInserter(CODE_3));
                appVersionItem.addActionListener(new SymbolInserter(CODE_9));
                budgetNumberItem.addActionListener(new SymbolInserter(CODE_10));
                budgetCreatedItem.addActionListener(new SymbolInserter(CODE_4));
                budgetFileItem.addActionListener(new SymbolInserter(CODE_5));
                lastModifiedItem.addActionListener(new SymbolInserter(CODE_6));
                budgetTitleItem.addActionListener(new SymbolInserter(CODE_7));
                budgetRevisionItem.addActionListener(new SymbolInserter(CODE_8));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Opens the insert menu just under the button on each click.
            insertButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Component source = (Component)e.getSource();
                    // The y value is the button's height plus a 2-pixel gap. show() reads
                    // it relative to the button itself.
                    int menuY = source.getHeight() + 2;
                    insertMenu.show(source, 0, menuY);
                }
            });
            // Switching to the header maps a footer selection to its header: OPTION_TWO becomes
            // OPTION_ONE and OPTION_FOUR becomes OPTION_THREE; other values stay as they are.
            headerRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (selection == OPTION_TWO) {
                        selection = OPTION_ONE;
                        statusPanel.getStatusField().setText("Topsheet can be a total of only 11 lines (including spaces).");
                    } else if (selection == OPTION_FOUR) {
                        selection = OPTION_THREE;
                    }
                    // The area choice is cleared, so an insert after a switch asks the user to
                    // pick an area again.
                    activeArea = 0;
                    ((LineLimitedDocument)leftArea.getDocument()).setSectionKind(selection);
                    ((LineLimitedDocument)centerArea.getDocument()).setSectionKind(selection);
                    ((LineLimitedDocument)rightArea.getDocument()).setSectionKind(selection);
                    // The topsheet header is the only section with justify buttons enabled and the
                    // page number item hidden.
                    if (mode == -3) {
                        leftArea.setText(pageSettings.getTopsheetHeaderLeft());
                        centerArea.setText(pageSettings.getTopsheetHeaderCenter());
                        rightArea.setText(pageSettings.getTopsheetHeaderRight());
                        setJustifyEnabled(true);
                        pageNumberItem.setVisible(false);
                    } else {
                        leftArea.setText(pageSettings.getReportHeaderLeft());
                        leftArea.setCaretPosition(0);
                        centerArea.setText(pageSettings.getReportHeaderCenter());
                        centerArea.setCaretPosition(0);
                        rightArea.setText(pageSettings.getReportHeaderRight());
                        rightArea.setCaretPosition(0);
                        setJustifyEnabled(false);
                        pageNumberItem.setVisible(true);
                    }
                }
            });
            // Switching to the footer maps OPTION_ONE to OPTION_TWO and OPTION_THREE to
            // OPTION_FOUR, then loads that footer's text. Justify buttons are always off and the
            // page number item always shown.
            footerRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (selection == OPTION_ONE)
                        selection = OPTION_TWO;
                    else if (selection == OPTION_THREE)
                        selection = OPTION_FOUR;
                    activeArea = 0;
                    ((LineLimitedDocument)leftArea.getDocument()).setSectionKind(selection);
                    ((LineLimitedDocument)centerArea.getDocument()).setSectionKind(selection);
                    ((LineLimitedDocument)rightArea.getDocument()).setSectionKind(selection);
                    if (mode == -3) {
                        leftArea.setText(pageSettings.getTopsheetFooterLeft());
                        leftArea.setCaretPosition(0);
                        centerArea.setText(pageSettings.getTopsheetFooterCenter());
                        centerArea.setCaretPosition(0);
                        rightArea.setText(pageSettings.getTopsheetFooterRight());
                        rightArea.setCaretPosition(0);
                        // Only topsheet mode changes the hint here; report mode keeps the header
                        // hint, which already names both header and footer.
                        statusPanel.getStatusField().setText("Topsheet Footer can only have up to 2 lines (including spaces).");
                    } else {
                        leftArea.setText(pageSettings.getReportFooterLeft());
                        leftArea.setCaretPosition(0);
                        centerArea.setText(pageSettings.getReportFooterCenter());
                        centerArea.setCaretPosition(0);
                        rightArea.setText(pageSettings.getReportFooterRight());
                        rightArea.setCaretPosition(0);
                    }
                    pageNumberItem.setVisible(true);
                    setJustifyEnabled(false);
                }
            });
            detailsHeaderCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The flag goes straight into pageSettings, so it is kept or dropped together
                    // with the other edits on OK or Cancel.
                    if (e.getSource() == detailsHeaderCheckBox)
                        pageSettings.setDetailsHeaderCheckBox(detailsHeaderCheckBox.isSelected());
                }
            });
            // Losing focus writes the left text into the section named by selection at that moment
            // and marks the left area as the insert target.
            leftArea.addFocusListener(new FocusAdapter() {
                public void focusLost(final FocusEvent evt) {
                    commitLeftText();
                    activeArea = 1;
                }

                public void focusGained(final FocusEvent evt) {
                    focusedAreaKey = LEFT_AREA_KEY;
                    // In topsheet header editing, focusing an area highlights the justify button
                    // that matches its stored justification.
                    if ((mode == -3) && (headerRadio.isSelected())) {
                        int leftJustification = pageSettings.getTopsheetLeftJustification();
                        updateJustifyBorders(getJustifyButton(leftJustification));
                    }
                }
            });
            centerArea.addFocusListener(new FocusAdapter() {
                public void focusLost(final FocusEvent evt) {
                    commitCenterText();
                    activeArea = 2;
                }

                public void focusGained(final FocusEvent evt) {
                    focusedAreaKey = CENTER_AREA_KEY;
                    if ((mode == -3) && (headerRadio.isSelected())) {
                        int centerJustification = pageSettings.getTopsheetCenterJustification();
                        updateJustifyBorders(getJustifyButton(centerJustification));
                    }
                }
            });
            rightArea.addFocusListener(new FocusAdapter() {
                public void focusLost(final FocusEvent evt) {
                    commitRightText();
                    activeArea = 3;
                }

                public void focusGained(final FocusEvent evt) {
                    focusedAreaKey = RIGHT_AREA_KEY;
                    if ((mode == -3) && (headerRadio.isSelected())) {
                        int rightJustification = pageSettings.getTopsheetRightJustification();
                        updateJustifyBorders(getJustifyButton(rightJustification));
                    }
                }
            });
            // Each justify radio acts only in topsheet mode and sets the justification of the area
            // that last gained focus, then moves the red highlight to itself.
            leftJustifyRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (mode == -3) {
                        if (focusedAreaKey == LEFT_AREA_KEY)
                            pageSettings.setTopsheetLeftJustification(OPTION_TWO_B);
                        else if (focusedAreaKey == CENTER_AREA_KEY)
                            pageSettings.setTopsheetCenterJustification(OPTION_TWO_B);
                        else if (focusedAreaKey == RIGHT_AREA_KEY)
                            pageSettings.setTopsheetRightJustification(OPTION_TWO_B);
                        updateJustifyBorders(leftJustifyRadio);
                    }
                }
            });
            centerJustifyRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (mode == -3) {
                        if (focusedAreaKey == LEFT_AREA_KEY)
                            pageSettings.setTopsheetLeftJustification(SwingConstants.CENTER);
                        else if (focusedAreaKey == CENTER_AREA_KEY)
                            pageSettings.setTopsheetCenterJustification(SwingConstants.CENTER);
                        else if (focusedAreaKey == RIGHT_AREA_KEY)
                            pageSettings.setTopsheetRightJustification(SwingConstants.CENTER);
                        updateJustifyBorders(centerJustifyRadio);
                    }
                }
            });
            rightJustifyRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (mode == -3) {
                        if (focusedAreaKey == LEFT_AREA_KEY)
                            pageSettings.setTopsheetLeftJustification(SwingConstants.RIGHT);
                        else if (focusedAreaKey == CENTER_AREA_KEY)
                            pageSettings.setTopsheetCenterJustification(SwingConstants.RIGHT);
                        else if (focusedAreaKey == RIGHT_AREA_KEY)
                            pageSettings.setTopsheetRightJustification(SwingConstants.RIGHT);
                        updateJustifyBorders(rightJustifyRadio);
                    }
                }
            });
        }

        /**
         * Gives the chosen radio a 2-pixel red line border and the others a 2-pixel empty border;
         * both are 2 pixels wide, so the buttons keep their size and position.
         */
        private final void updateJustifyBorders(final JRadioButton button) {
            if (leftJustifyRadio.equals(button)) {
                leftJustifyRadio.setBorderPainted(true);
                leftJustifyRadio.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
            } else
                leftJustifyRadio.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            if (centerJustifyRadio.equals(button)) {
                centerJustifyRadio.setBorderPainted(true);
                centerJustifyRadio.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
            } else
                centerJustifyRadio.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            if (rightJustifyRadio.equals(button)) {
                rightJustifyRadio.setBorderPainted(true);
                rightJustifyRadio.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
            } else
                rightJustifyRadio.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }

        /**
         * Enables or disables all three justify radios together; disabling also clears any
         * highlight.
         */
        private final void setJustifyEnabled(boolean enabled) {
            leftJustifyRadio.setEnabled(enabled);
            centerJustifyRadio.setEnabled(enabled);
            rightJustifyRadio.setEnabled(enabled);
            if (!enabled) {
                // Passing null matches none of the radios, so all three get the empty border.
                final JRadioButton button = null;
                updateJustifyBorders(button);
            }
        }

        /**
         * Maps a stored justification to its radio: SwingConstants.CENTER to center,
         * SwingConstants.RIGHT to right, any other value, including 2 from the left radio, to
         * left.
         */
        private final JRadioButton getJustifyButton(final int label) {
            switch (label) {
              case SwingConstants.CENTER:
                  return centerJustifyRadio;
              case SwingConstants.RIGHT:
                  return rightJustifyRadio;
              default:
                  return leftJustifyRadio;
            }
        }

        /**
         * Copies the center text into the field for the current selection; the setter is called
         * only when the text differs from what is stored, and a selection outside OPTION_ONE to
         * OPTION_FOUR writes nothing.
         */
        public void commitCenterText() {
            final String centerText = centerArea.getText();
            if (centerText != null) {
                switch (selection) {
                  case OPTION_ONE:
                      if (!centerText.equals(pageSettings.getTopsheetHeaderCenter())) {
                          pageSettings.setTopsheetHeaderCenter(centerText);
                      }
                      break;
                  case OPTION_THREE:
                      if (!centerText.equals(pageSettings.getReportHeaderCenter())) {
                          pageSettings.setReportHeaderCenter(centerText);
                      }
                      break;
                  case OPTION_FOUR:
                      if (!centerText.equals(pageSettings.getReportFooterCenter())) {
                          pageSettings.setReportFooterCenter(centerText);
                      }
                      break;
                  case OPTION_TWO:
                      if (!centerText.equals(pageSettings.getTopsheetFooterCenter())) {
                          pageSettings.setTopsheetFooterCenter(centerText);
                      }
                      break;
                }
            }
        }

        /**
         * Same pattern as commitCenterText, for the left text and the matching left fields.
         */
        public void commitLeftText() {
            final String leftText = leftArea.getText();
            if (leftText != null) {
                switch (selection) {
                  case OPTION_ONE:
                      if (!leftText.equals(pageSettings.getTopsheetHeaderLeft())) {
                          pageSettings.setTopsheetHeaderLeft(leftText);
                      }
                      break;
                  case OPTION_THREE:
                      if (!leftText.equals(pageSettings.getReportHeaderLeft())) {
                          pageSettings.setReportHeaderLeft(leftText);
                      }
                      break;
                  case OPTION_FOUR:
                      if (!leftText.equals(pageSettings.getReportFooterLeft())) {
                          pageSettings.setReportFooterLeft(leftText);
                      }
                      break;
                  case OPTION_TWO:
                      if (!leftText.equals(pageSettings.getTopsheetFooterLeft())) {
                          pageSettings.setTopsheetFooterLeft(leftText);
                      }
                      break;
                }
            }
        }

        /**
         * Same pattern as commitCenterText, for the right text and the matching right fields.
         */
        public void commitRightText() {
            final String rightText = rightArea.getText();
            if (rightText != null) {
                switch (selection) {
                  case OPTION_ONE:
                      if (!rightText.equals(pageSettings.getTopsheetHeaderRight())) {
                          pageSettings.setTopsheetHeaderRight(rightText);
                      }
                      break;
                  case OPTION_THREE:
                      if (!rightText.equals(pageSettings.getReportHeaderRight())) {
                          pageSettings.setReportHeaderRight(rightText);
                      }
                      break;
                  case OPTION_FOUR:
                      if (!rightText.equals(pageSettings.getReportFooterRight())) {
                          pageSettings.setReportFooterRight(rightText);
                      }
                      break;
                  case OPTION_TWO:
                      if (!rightText.equals(pageSettings.getTopsheetFooterRight())) {
                          pageSettings.setTopsheetFooterRight(rightText);
                      }
                      break;
                }
            }
        }

        /**
         * The selection accessors read and write the dialog's shared selection field, the same one
         * the radios and commit methods use.
         */
        public int getSelection() {
            return selection;
        }

        public void setSelection(int sel) {
            selection = sel;
        }

        public int getActiveArea() {
            return activeArea;
        }

        public void setActiveArea(int area) {
            activeArea = area;
        }

        /**
         * Replacing an area here does not move listeners, key bindings or layout to the new area;
         * those were set up on the areas built in the constructor.
         */
        public JTextArea getCenterArea() {
            return centerArea;
        }

        public void setCenterArea(JTextArea area) {
            centerArea = area;
        }

        public JTextArea getLeftArea() {
            return leftArea;
        }

        public void setLeftArea(JTextArea area) {
            leftArea = area;
        }

        public JTextArea getRightArea() {
            return rightArea;
        }

        public void setRightArea(JTextArea area) {
            rightArea = area;
        }
    }

    /**
     * Bottom bar with a read-only status line and the OK and Cancel buttons it inherits; it owns
     * the rules for storing or dropping the edited settings.
     */
    class StatusPanel extends ButtonBarPanel {
        private JTextField statusField = new JTextField(40);

        public StatusPanel() {
            JPanel panel = new JPanel();
            // Taking a plain panel's background and an empty border makes the read-only field look
            // like a label.
            statusField.setBackground(panel.getBackground());
            statusField.setBorder(new EmptyBorder(1, 1, 1, 1));
            statusField.setEditable(false);
            panel.setLayout(new BorderLayout());
            panel.add(statusField, BorderLayout.WEST);
            add(statusField, BorderLayout.WEST);
            // OK commits all text, checks the length of the resolved text against a width-based
            // limit, and closes. If the settings are dirty they are first stored in the
            // application settings or the report, depending on mode.
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean topSheetEntered = true;
                    ImageablePageFormat numberFormatter;

                    // Non-report modes measure with the application's number formatter, report
                    // modes with the report's page format; only the imageable width is read.
                    if (mode != -1 && mode != -3 && mode != -4) {
                        numberFormatter = BudgetAppState.getInstance().getNumberFormatter();
                    } else {
                        numberFormatter = BudgetAppState.getInstance().getStatusBar().reportPanel.getReport().getPageFormat();
                    }

                    Report report = BudgetAppState.getInstance().getStatusBar().reportPanel.getReport();
                    commitAllText();
                    // Rough count of header-font characters that fit across the printable width,
                    // each taken as font size / 1.95 wide. Example: width 540 and size 10 give 540
                    // / 5.128 = 105.3, cast to 105.
                    int fontFactor = (int)(numberFormatter.getImageableWidth() / (appState.getHeaderFont().getSize() / 1.95));
                    // Only the section selected when OK is pressed is checked; the topsheet header
                    // (OPTION_ONE) has no length check.
                    if (selection == OPTION_TWO) { // Top Sheet Footer
                        int actualHeaderTextLength = 0;
                        actualHeaderTextLength += pageSettings.getResolvedTopsheetFooterLeft() == null ? 0 : pageSettings.getResolvedTopsheetFooterLeft().length();
                        actualHeaderTextLength += pageSettings.getResolvedTopsheetFooterCenter() == null ? 0 : pageSettings.getResolvedTopsheetFooterCenter().length();
                        actualHeaderTextLength += pageSettings.getResolvedTopsheetFooterRight() == null ? 0 : pageSettings.getResolvedTopsheetFooterRight().length();
                        if (actualHeaderTextLength > fontFactor)
                            topSheetEntered = confirmOverflow(fontFactor, "Topsheet Footer");
                    } else if (selection == OPTION_THREE || selection == OPTION_FOUR) { // Header/Footer
                        // Report header and footer are measured separately, and the longer of the
                        // two is compared with the limit; null parts count as 0.
                        int actualFooterTextLength = 0;
                        int actualHeaderTextLength = 0;
                        actualHeaderTextLength += pageSettings.getResolvedReportHeaderLeft() == null ? 0 : pageSettings.getResolvedReportHeaderLeft().length();
                        actualHeaderTextLength += pageSettings.getResolvedReportHeaderCenter() == null ? 0 : pageSettings.getResolvedReportHeaderCenter().length();
                        actualHeaderTextLength += pageSettings.getResolvedReportHeaderRight() == null ? 0 : pageSettings.getResolvedReportHeaderRight().length();
                        actualFooterTextLength += pageSettings.getResolvedReportFooterLeft() == null ? 0 : pageSettings.getResolvedReportFooterLeft().length();
                        actualFooterTextLength += pageSettings.getResolvedReportFooterCenter() == null ? 0 : pageSettings.getResolvedReportFooterCenter().length();
                        actualFooterTextLength += pageSettings.getResolvedReportFooterRight() == null ? 0 : pageSettings.getResolvedReportFooterRight().length();
                        if (Math.max(actualHeaderTextLength, actualFooterTextLength) > fontFactor)
                            topSheetEntered = confirmOverflow(fontFactor, "Report Header/Footer");
                    }

                    // If the user backs out of an overflow warning, nothing is stored and the
                    // dialog stays open for more editing.
                    if (topSheetEntered) {
                        // Unchanged settings are not stored; the dirty flag is cleared before
                        // storing in both branches.
                        if (pageSettings.isDirty()) {
                            pageSettings.clearDirty();
                            if (mode != -1 && mode != -3 && mode != -4) {
                                saveSettings();
                            } else {
                                report.setPageSettings(pageSettings);
                            }
                        }
                        requestClose(HeaderFooterDialog.this);
                    }
                }

                // Shows the limit and section name and returns true only for OK; Cancel or closing
                // the prompt returns false.
                private final boolean confirmOverflow(int limit, String sectionType) {
                    int outcome = JOptionPane.showConfirmDialog(HeaderFooterDialog.this, "There are more than " + limit + " characters in your " + sectionType + "! " +
                        "\nThis might cause text overlap or overflow to the next line.\n" + " Do you still want to continue?", sectionType + " is too long", JOptionPane.OK_CANCEL_OPTION);
                    return outcome == JOptionPane.OK_OPTION;
                }
            });
            // Cancel commits the typed text first so the dirty check sees it; when settings are
            // dirty the dialog closes only after the user answers Yes.
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitAllText();
                    int outcome = JOptionPane.YES_OPTION;
                    if (pageSettings.isDirty()) {
                        outcome = JOptionPane.showConfirmDialog(HeaderFooterDialog.this, MessageUtil.cancelChangesMessage("PageSetup"), "Confirmation",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (outcome == JOptionPane.YES_OPTION) {
                            pageSettings.clearDirty();
                            HeaderFooterDialog.this.dispose();
                        }
                    } else {
                        HeaderFooterDialog.this.dispose();
                    }
                }
            });
            // Closing the window clicks Cancel, so it follows the same prompt; with
            // DO_NOTHING_ON_CLOSE the window stays open when the user answers No.
            HeaderFooterDialog.this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    cancelButton.doClick();
                }
            });
        }

        public JTextField getStatusField() {
            return statusField;
        }

        public void setStatus(String statusText) {
            statusField.setText(statusText);
        }
    }

    /**
     * Menu listener that inserts one placeholder token into the area that last lost focus.
     */
    class SymbolInserter implements ActionListener {
        public String symbol;

        /**
         * Chooses the token for a code; for example CODE_0 gives {P} and CODE_8 gives {REV#}. Any
         * other code throws, which registerListeners catches.
         */
        public SymbolInserter(int type) throws Exception {
            switch (type) {
              case CODE_0:
                  symbol = "{P}";
                  break;
              case CODE_1:
                  symbol = "{N}";
                  break;
              case CODE_2:
                  symbol = "{D}";
                  break;
              case CODE_3:
                  symbol = "{T}";
                  break;
              case CODE_4:
                  symbol = "{C}";
                  break;
              case CODE_5:
                  symbol = "{F}";
                  break;
              case CODE_6:
                  symbol = "{M}";
                  break;
              case CODE_7:
                  symbol = "{BT}";
                  break;
              case CODE_8:
                  symbol = "{REV#}";
                  break;
              case CODE_9:
                  symbol = "{V}";
                  break;
              case CODE_10:
                  symbol = "{BN}";
                  break;
              case CODE_11:
                  symbol = "{TFN}";
                  break;
              default:
                  throw new Exception("Invalid Btn Symbol type = " + type);
            }
        }

        /**
         * Inserts at the target area's current caret, commits that area's text under the current
         * selection, and gives the area focus back.
         */
        public void actionPerformed(final ActionEvent evt) {
            // A selection below 1 means no section has been loaded into the areas yet.
            if (pageSetupPanel.getSelection() < 1) {
                JOptionPane.showMessageDialog(HeaderFooterDialog.this, "Please select the header to setup text: Topsheet, Header, Footer.");
                return;
            }
            int activeArea = pageSetupPanel.getActiveArea();
            int caretPosition;
            // activeArea 1, 2 and 3 mean left, center and right; they line up with OPTION_ONE to
            // OPTION_THREE only by value.
            switch (activeArea) {
              case OPTION_ONE:
                  caretPosition = pageSetupPanel.getLeftArea().getCaretPosition();
                  pageSetupPanel.getLeftArea().insert(symbol, caretPosition);
                  pageSetupPanel.commitLeftText();
                  pageSetupPanel.getLeftArea().grabFocus();
                  break;
              case OPTION_TWO:
                  caretPosition = pageSetupPanel.getCenterArea().getCaretPosition();
                  pageSetupPanel.getCenterArea().insert(symbol, caretPosition);
                  pageSetupPanel.commitCenterText();
                  pageSetupPanel.getCenterArea().grabFocus();
                  break;
              case OPTION_THREE:
                  caretPosition = pageSetupPanel.getRightArea().getCaretPosition();
                  pageSetupPanel.getRightArea().insert(symbol, caretPosition);
                  pageSetupPanel.commitRightText();
                  pageSetupPanel.getRightArea().grabFocus();
                  break;
              // activeArea is 0 after startup or a section switch until an area loses focus.
              default:
                  JOptionPane.showMessageDialog(HeaderFooterDialog.this, "Please select the text area to insert the symbol: Left, Center or Right.");
                  break;
            }
        }
    }


    /**
     * Static accessors give outside code the dialog's private state without extra instance
     * methods.
     */
    public static int getMode(HeaderFooterDialog comp) {
        return comp.mode;
    }

    public static BudgetAppState getAppState(HeaderFooterDialog comp) {
        return comp.appState;
    }

    public static int getSelection(HeaderFooterDialog comp) {
        return comp.selection;
    }

    public static ReportPageSettings getPageSettings(HeaderFooterDialog comp) {
        return comp.pageSettings;
    }

    /**
     * Disposes the dialog, which lets the blocked setVisible call in initialize return.
     */
    public static void requestClose(HeaderFooterDialog comp) {
        comp.closeWindow();
    }

    public static StatusPanel getStatusPanel(HeaderFooterDialog comp) {
        return comp.statusPanel;
    }

    public static int getCenterAreaKey() {
        return CENTER_AREA_KEY;
    }

    /**
     * Stores the selection directly, without updating the documents or reloading area text, and
     * returns the value stored.
     */
    public static int setSelection(HeaderFooterDialog comp, int sel) {
        comp.selection = sel;
        return sel;
    }

    public static int getLeftAreaKey() {
        return LEFT_AREA_KEY;
    }

    public static int getRightAreaKey() {
        return RIGHT_AREA_KEY;
    }

    public static PageSetupPanel getPageSetupPanel(HeaderFooterDialog comp) {
        return comp.pageSetupPanel;
    }
}
