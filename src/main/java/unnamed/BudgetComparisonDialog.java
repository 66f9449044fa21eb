/*
 * Builds a modal dialog where the user collects two or more budget files (.mbd or .vis) from an
 * embedded file chooser into a list, picks a report type and an account view, and on OK starts a
 * background job that turns the files into a comparison frame. Add appends a FileRef to
 * budgetFiles and, when Report.showInList is set, appends the file name to the list model. Each
 * change to that model rescans it for .vis names and turns the Topsheet option on or off. OK
 * copies the radio choices into reportType and accountView, builds the title and the progress
 * maximum, starts a ReportTask, then takes the dialog down through releaseResources. budgetFiles,
 * reportType, accountView and the report options panel are read by both the dialog and the task's
 * worker thread.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.EventListener;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Modal dialog owned by the frame passed to the constructor. Its state lives in budgetFiles plus
 * the two int codes, and the nested panels read and write that state through the static accessors
 * at the bottom.
 */
public class BudgetComparisonDialog extends JDialog
{
	// Main panel component variables
	private ButtonPanel buttonPanel;
	/**
	 * Created before fileSelection, because the FileSelectionPanel constructor places this panel
	 * inside its own layout rather than in the content pane.
	 */
	private ReportOptionsPanel reportOptions;
	private FileSelectionPanel fileSelection;
    
	/**
	 * Items of the vis-total combo box. The item selected when a file is added is stored in that
	 * file's FileRef.
	 */
	public static final String EFC_TYPE = "EFC";
	public static final String TOTAL_COST_PLUS_COMMIT_TYPE = "Total Cost Plus Commit";
	
	/**
	 * Kept in fields so releaseResources can detach exactly these listener instances again.
	 */
	private WindowCloseHandler closeHandler;
	private EPCaptureKeyStroke enterKeyCapture;
	private EPCaptureKeyStroke escapeKeyCapture;
    	
	// Data instance variables
	private Vector<FileRef> budgetFiles;	// the selected budget files
	/**
	 * Holds one of the REPORT_TYPE_* codes, written only when OK is pressed with two or more
	 * files; selectedReportType returns the same literal values 0 to 2.
	 */
	private int reportType;
	public static final int REPORT_TYPE_VARIANCE = 0;
	public static final int REPORT_TYPE_AVERAGE = 1;
	public static final int REPORT_TYPE_BOTH = 2;
	/**
	 * Holds one of the ACCOUNT_VIEW_* codes, set at the same time as reportType and used both for
	 * the progress weight and by the formatter.
	 */
	private int accountView;
	public static final int ACCOUNT_VIEW_ALL = 0;
	public static final	int ACCOUNT_VIEW_TOPSHEET = 1;
	public static final	int ACCOUNT_VIEW_ACCOUNT = 2;
			
	/**
	 * Assigned in the static block below; if getLogger throws UiException the empty catch leaves
	 * it null.
	 */
	private static LoggerManager.LoggerWrapper log;
	/**
	 * Compared against lowercased list entries, so "B.VIS" counts as a vis file. The chooser
	 * filter check compares extensions with equals, which is case-sensitive.
	 */
	private static final String VIS_EXTENSION = ".vis"; 
	
	static {
        try {
            log = LoggerManager.getInstance().getLogger(BudgetComparisonDialog.class.getName());
        } catch (UiException e) {
        }
    }
	
	/**
	 * Stacks the file selection panel, which already contains the report options, above the button
	 * panel on a vertical BoxLayout, then wires window close, Enter and Escape.
	 */
	public BudgetComparisonDialog(JFrame jfMain)
	{
		super(jfMain, "Create Budget Comparison Report", true);
		log.debug("BudgetCompDialog(JFrame jfMain) constructor");
		
		setResizable(true);
		// The window's close button does nothing by itself; WindowCloseHandler decides whether the
		// dialog really closes.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		Container dialogContentPane = getContentPane();
		dialogContentPane.setLayout(new BoxLayout(dialogContentPane, BoxLayout.Y_AXIS));
		reportOptions = new ReportOptionsPanel();
		fileSelection = new FileSelectionPanel();
		// Every add, remove or change in the budget list model rescans the whole list, so Topsheet
		// availability always follows the current contents.
		fileSelection.addBudgetListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent lde) 
			{
				try {
					checkForVisFiles(lde);
				} catch (UiException e) {
				}
			}

			public void intervalRemoved(ListDataEvent lde) 
			{
				try {
					checkForVisFiles(lde);
				} catch (UiException e) {
				}
			}

			public void contentsChanged(ListDataEvent lde) 
			{
				try {
					checkForVisFiles(lde);
				} catch (UiException e) {
				}
			}
			
			private final void checkForVisFiles(ListDataEvent lde)
			{
				// DefaultListModel fires its events with itself as the source, so the cast yields
				// the budget list model.
				ListModel currentModel = (ListModel) lde.getSource();
				boolean foundVIS = false;
				int numElements = currentModel.getSize();
				// The scan stops at the first match. For entries "a.mbd" and "B.VIS", the second
				// lowercases to "b.vis", so foundVIS becomes true and Topsheet is disabled.
				for (int i = 0; foundVIS == false && i < numElements; ++i)
				{
					String currentElemStr = currentModel.getElementAt(i).toString().toLowerCase();
					if (currentElemStr.endsWith(VIS_EXTENSION))
						foundVIS = true;
				}
				// Topsheet is enabled only while the budget list holds no .vis file.
				reportOptions.enableTopsheet(!foundVIS);
			}
		});
		dialogContentPane.add(fileSelection);
		buttonPanel = new ButtonPanel();
		dialogContentPane.add(buttonPanel);	
		closeHandler = new WindowCloseHandler();
        addWindowListener(closeHandler);
        // Enter and Escape go through doClick, so they run the same OkAction and CancelAction as
        // clicking the buttons.
        enterKeyCapture = new EPCaptureKeyStroke(this, KeyEvent.VK_ENTER) {
            public void captureKeyStroke(KeyEvent e) {
                try {
					buttonPanel.okButton.doClick();
				} catch (UiException e1) {
				}
            }
        };
        escapeKeyCapture = new EPCaptureKeyStroke(this, KeyEvent.VK_ESCAPE) {
            public void captureKeyStroke(KeyEvent e) {
                try {
					buttonPanel.cancelButton.doClick();
				} catch (UiException e1) {
				}
            }
        };
	}
	
	 private final void disposeDialog() {
	        releaseResources();
	 }
	 
	 /**
	  * Detaches the key captures while the panels still exist, then each panel's listeners, then
	  * the window listener, and disposes last. Afterwards the panel fields are null, so this must
	  * run at most once per dialog. Both Cancel and OK reach it.
	  */
	 private final void releaseResources() {
		 try {
			 BudgetUtil.removeKeyListenerRecursive(this, enterKeyCapture);
			 BudgetUtil.removeKeyListenerRecursive(this, escapeKeyCapture);
			 enterKeyCapture = null;
			 escapeKeyCapture = null;
			 reportOptions.removeListeners();
			 reportOptions = null;
			 fileSelection.removeListeners();
			 fileSelection = null;
			 buttonPanel.removeListeners();
			 buttonPanel = null;
			 removeWindowListener(closeHandler);
			 dispose();
		 } catch (UiException e) {
		 }
	 }
	 
	 /**
	  * Checks the buttons in the order Variance, Average, Both. If none is selected the result
	  * stays 0, the variance code, which is also what the catch path returns.
	  */
	 private final int selectedReportType()
	 {
		 try {
			 int selectedType = 0;
			 if(reportOptions.varianceButton.isSelected())
			 	selectedType = 0;
			 else if(reportOptions.averageButton.isSelected())
			 	selectedType = 1;
			 else if(reportOptions.bothButton.isSelected())
			 	selectedType = 2;
			 return selectedType;
		 } catch (UiException e) {
		 }
		 return 0;
	 }
	 
	 private final int selectedAccountView()
	 {
		 try {
			 return reportOptions.selectedAccountView();
		 } catch (UiException e) {
		 }
		 return 0;
	 }
	
	/**
	 * Cancel routes through the static closeDialog, which ends in releaseResources.
	 */
	class CancelAction implements ActionListener
	{
		public CancelAction() {
		}
		
		public void actionPerformed(ActionEvent ae) {
			try {
				closeDialog(BudgetComparisonDialog.this);
			} catch (UiException e) {
			}
		}
	}
	
	// Handle Window Close AWT Event
	class WindowCloseHandler extends WindowAdapter {
	

		public WindowCloseHandler () {}
		
		public void windowOpened(WindowEvent we) {
		}
		
		/**
		 * The window only closes while the Cancel button is enabled; otherwise DO_NOTHING_ON_CLOSE
		 * leaves the dialog open.
		 */
		public void windowClosing(WindowEvent we) {
            if (buttonPanel.cancelButton.isEnabled()) {
                closeDialog(BudgetComparisonDialog.this);
            }
		}
	}
	
	/**
	 * Relies on ButtonBarPanel for okButton and cancelButton, and adds a small note with the WEST
	 * constraint next to them.
	 */
	class ButtonPanel extends ButtonBarPanel
	{
		private OkAction okAction;
		private CancelAction cancelAction;
		
		public ButtonPanel()
		{
			JLabel warnNote = new JLabel();
			String noteMessage = "Note: It is recommended that all budgets to compare should have the same account format.";
			// Derives a 10-point copy of the label's font so the note reads smaller than the
			// buttons.
			warnNote.setFont(warnNote.getFont().deriveFont(10f));
			warnNote.setText(noteMessage);
			add(warnNote, BorderLayout.WEST);
			cancelAction = new CancelAction();
			cancelButton.addActionListener(cancelAction);
			okAction = new OkAction();
			okButton.addActionListener(okAction);
		}	
		
		/**
		 * Detaches only the two actions this panel attached; the dialog calls this from
		 * releaseResources.
		 */
		public void removeListeners()
		{
			try {
				okButton.removeActionListener(okAction);
				cancelButton.removeActionListener(cancelAction);
				okAction = null;
				cancelAction = null;
			} catch (UiException e) {
			}
		}
	}
	/**
	 * Runs on OK or Enter: validates the file count, fixes the report settings, titles the report
	 * and launches the background task.
	 */
	class OkAction implements ActionListener
	{
		
		/**
		 * Must be set before ReportTask is created, because its constructor passes the title to
		 * the progress dialog.
		 */
		private String reportTitle;		// read later by the background task
		public OkAction() {}
		
		public void actionPerformed(ActionEvent ae) {
			
			// With zero or one file the else branch warns and the dialog stays open with its
			// selections intact.
			if (!budgetFiles.isEmpty() && budgetFiles.size()>1) {
				// Copies the live radio state into the dialog's fields, so the switches below and
				// the worker thread use the values chosen at this click.
				setReportType(BudgetComparisonDialog.this, readReportType(BudgetComparisonDialog.this));
				setAccountView(BudgetComparisonDialog.this, readAccountView(BudgetComparisonDialog.this));
				// Format the report title.
				StringBuffer reportTitleBuff = new StringBuffer();
				// Sums File.length of every selected file; the total becomes most of the progress
				// maximum. A file that does not exist contributes 0.
				int totalFileSizesInBytes = 0;
				for (int i = 0; i<budgetFiles.size(); i++) {
					// Names are joined with ", ", so files a.mbd and b.vis produce "a.mbd, b.vis".
					if (i != 0) reportTitleBuff.append(", ");
					File thisFile = budgetFiles.get(i).getFile();
					reportTitleBuff.append(thisFile.getName());
					totalFileSizesInBytes+=thisFile.length();
				}
				
				// For the variance code with the files above, the title becomes "Variance Report:
				// a.mbd, b.vis".
				switch (reportType) {
				case REPORT_TYPE_VARIANCE:
					reportTitle = "Variance Report: " + reportTitleBuff.toString();
					break;
				case REPORT_TYPE_AVERAGE:
					reportTitle = "Average Report: " + reportTitleBuff.toString();
					break;
				case REPORT_TYPE_BOTH:
					reportTitle = "Variance and Average Report: " + reportTitleBuff.toString();
					break;
				}
				
				// rough progress weight for the chosen account view
				int approxMaxProgress = 15 + 33;
				switch (accountView) {
				case ACCOUNT_VIEW_TOPSHEET:
					approxMaxProgress = 15;  
					break;
				case ACCOUNT_VIEW_ACCOUNT:
					approxMaxProgress = 33;   
					break;
				}
						
				// Background task that builds the comparison report.
				class ReportTask extends ProcessState implements Runnable {
					private ProgressDialog progressDialog;
					private BudgetComparisonFrame frame;
					
					/**
					 * maxValue goes to ProcessState. The progress dialog is owned by the
					 * application main frame, not by this dialog, and gets this task as its last
					 * argument.
					 */
					public ReportTask(int maxValue) {
						super(maxValue);
						
						progressDialog = new ProgressDialog(
								BudgetAppState.getInstance().getMainFrame(), 
								reportTitle, 
								10,
								this);
					}
					
					/**
					 * Resets the count, then hands the heavy work to a new thread so the caller of
					 * update returns at once.
					 */
					@Override
					public void update() {
						try {
							setCount(0);
							Thread formatThread = new Thread() {
								public void run() {
									try {
										// Data-loaded is set for the duration of formatting and
										// cleared in the finally block, whether formatting
										// succeeds or fails.
										BudgetAppState.getInstance().setDataLoaded(true);
										// Reads the credits box and the From and To fields at the
										// moment the thread runs, not at the OK click.
										ValueFormatter formatter = new ValueFormatter(budgetFiles, reportType, accountView, ReportOptionsPanel.getIncludeCreditsBox(reportOptions).isSelected(), ReportOptionsPanel.getFromField(reportOptions).getText(), ReportOptionsPanel.getToField(reportOptions).getText(), reportTitle,progressDialog);
										frame = new BudgetComparisonFrame(reportTitle, formatter.getFormattedValues(), formatter.getFormattedTotals(), ReportOptionsPanel.getIncludeCreditsBox(reportOptions).isSelected(), budgetFiles, reportType, accountView, ReportTask.this);
										BudgetAppState.getInstance().getDesktopPane().add(frame);
										requestCancel(true);
										// Showing the frame is queued on the event dispatch
										// thread. It is scheduled only after frame has been
										// assigned, so run never sees it null on this path.
										EventQueue.invokeLater(ReportTask.this);
									} catch(Exception ex) {
										// Any failure closes the progress dialog and shows a
										// warning. The frame is never shown, and the finally block
										// still clears data-loaded.
										progressDialog.dispose();
										MessageUtil.showWarningDialog(BudgetAppState.getInstance().getMainFrame(), "BudgetCompNew.OkAction", "107","Budget Comparison Report Error" );
									} finally {
										BudgetAppState.getInstance().setDataLoaded(false);
									}
								}
							};
							formatThread.start();
						} catch (TaskException e) {
						}
					}
					
					/**
					 * Hides the progress dialog and this dialog before making the finished frame
					 * visible.
					 */
					public void run() {
						try {
							progressDialog.setVisible(false);
							BudgetComparisonDialog.this.setVisible(false);
							frame.setVisible(true);
						} catch (TaskException e) {
						}
					}
					
					public ProgressDialog getProgressDialog() {
						return progressDialog;
					}
					
					
					/**
					 * Replaces the stored frame and returns the same reference; the catch path
					 * returns null.
					 */
					public BudgetComparisonFrame setFrame(BudgetComparisonFrame frame) {
						try {
							this.frame = frame;
							return frame;
						} catch (TaskException e) {
						}
						return null;
					}
					
					public BudgetComparisonFrame getFrame() {
						return frame;
					}
				}
				
				//Run in a background task.
				ReportTask bgTask = new ReportTask((totalFileSizesInBytes + approxMaxProgress));
				bgTask.getProgressDialog().display();
				releaseResources();

			} else {
				// The null parent lets JOptionPane place the warning on its default frame instead
				// of this dialog.
				JOptionPane.showMessageDialog(null, "Please select two or more files.", "File Selection Warning", JOptionPane.WARNING_MESSAGE);
				getLog().warn("File Selection Warning - Please select two or more files.");
			}
		}
	}
	
	/**
	 * Report type and view-by radio groups, an include-credits check box, and From/To fields that
	 * are editable only for the Account view.
	 */
	class ReportOptionsPanel extends JPanel
	{
		// Variables
    	private TextLabel reportTypeLabel = new TextLabel("Select Report Type : ");
    	/**
    	 * Public so selectedReportType can read them directly; Variance starts selected, so the
    	 * group always has a selection.
    	 */
    	public JRadioButton varianceButton = new JRadioButton("Variance", true);
    	public JRadioButton averageButton = new JRadioButton("Average", false);
    	public JRadioButton bothButton = new JRadioButton("Both", false);
    	private ButtonGroup reportTypeGroup = new ButtonGroup();
    	
    	private TextLabel viewByLabel;
    	private JRadioButton topsheetButton;
    	private JRadioButton accountButton;
    	private JRadioButton allAccountsButton;
    	private ButtonGroup viewByGroup;
    	
    	private JCheckBox includeCreditsBox;
    	
    	private TextLabel fromLabel;
		private TextLabel toLabel;
		private JTextField fromField;
		private JTextField toField;
		
		/**
		 * One listener per view button. Its flag turns the date fields on or off, and it clears
		 * and disables the credits box each time.
		 */
		class RadioActionListener implements ActionListener
		{
			private boolean enableDates;
			
			public RadioActionListener(boolean enable)
			{
				enableDates = enable;
			}
			
			public void actionPerformed(ActionEvent ae)
			{
				try {
					setDateFieldsEnabled(enableDates);
					ReportOptionsPanel.getIncludeCreditsBox(ReportOptionsPanel.this).setSelected(false);
					ReportOptionsPanel.getIncludeCreditsBox(ReportOptionsPanel.this).setEnabled(false);
				} catch (ComponentException e) {
				}

			}
		}
		
		private RadioActionListener allAccountsListener;
		private RadioActionListener topsheetListener;
		private RadioActionListener accountListener;
		
		public ReportOptionsPanel()
		{
			 // report type radio buttons
	            reportTypeGroup.add(varianceButton);
	            reportTypeGroup.add(averageButton);	            
	            reportTypeGroup.add(bothButton);	         	            	            	           	            
	            
	          // view-by radio buttons
	            viewByLabel = new TextLabel("View Report by : ");
	            allAccountsButton = new JRadioButton("All Accounts", true);
	            topsheetButton = new JRadioButton("Topsheet", false);
	            accountButton = new JRadioButton("Account", false);
	                                
	            viewByGroup = new ButtonGroup();
	            viewByGroup.add(allAccountsButton);
	            viewByGroup.add(topsheetButton);
	            viewByGroup.add(accountButton);
		    		
		        // Starts enabled and unchecked; its checked state is passed as a boolean to the
		        // formatter and the frame.
		        includeCreditsBox = new JCheckBox("Incl. Credits");
		        
		        // handle enabling of includeCreditsBox corresponding to allAccountsButton and topsheetButton
		        allAccountsButton.addActionListener(new ActionListener() {
		            public void actionPerformed(ActionEvent e) {
		            	try {
							ReportOptionsPanel.getIncludeCreditsBox(ReportOptionsPanel.this).setEnabled(true);
						} catch (ComponentException e1) {
						}
		            }
		        });
		        
				 topsheetButton.addActionListener(new ActionListener() {
		            public void actionPerformed(ActionEvent e) {
		            	try {
							ReportOptionsPanel.getIncludeCreditsBox(ReportOptionsPanel.this).setEnabled(true);
						} catch (ComponentException e1) {
						}
		            }
		        });
		        
		     // Panel holding the view-by radio buttons and the credits box.
		        JPanel radioButtonPanel = new JPanel();
		        // All Accounts sits at (0,0) and Topsheet at (0,1). The credits box goes at (1,0)
		        // with gridheight 2, so it sits beside both buttons.
		        radioButtonPanel.setLayout(new GridBagLayout());
		        GridBagConstraints gbc = new GridBagConstraints();
		        gbc.fill = GridBagConstraints.VERTICAL;
		        gbc.gridx = 0;
		        gbc.gridy = 0;
		        radioButtonPanel.add(allAccountsButton, gbc);
		        gbc.fill = GridBagConstraints.VERTICAL;
		        gbc.gridx = 0;
		        gbc.gridy = 1;
		        gbc.anchor = GridBagConstraints.LINE_START;
		        radioButtonPanel.add(topsheetButton, gbc);
		        gbc.fill = GridBagConstraints.VERTICAL;
		        gbc.anchor = GridBagConstraints.LINE_END;
		        gbc.gridx = 1;
		        gbc.gridy = 0;
		        gbc.gridheight = 2;
		        radioButtonPanel.add(includeCreditsBox, gbc);	
		        fromLabel  = new TextLabel("From : ");
				toLabel = new TextLabel(" To : ");
				fromField = new JTextField(6);
				toField = new JTextField(6);
				// All Accounts is the initial view, so the date fields start cleared, grey and
				// disabled; this must run after both fields exist.
				setDateFieldsEnabled(false);
				
				Box radioBoxLayout = Box.createHorizontalBox();
				radioBoxLayout.add(varianceButton);
				radioBoxLayout.add(averageButton);
				radioBoxLayout.add(bothButton);
				
				JPanel radioReportTypes = new JPanel();
				new Column(
						reportTypeLabel,
						radioBoxLayout
						).setAnchor(Part.LEFT).makePanel(radioReportTypes);
				
				JPanel radioAccountOptions = new JPanel();
				Box boxLayout = Box.createHorizontalBox();
				boxLayout.add(accountButton);
				boxLayout.add(fromLabel);
				boxLayout.add(fromField);
				boxLayout.add(toLabel);
				boxLayout.add(toField);		        		        

				new Column(
						   viewByLabel,
						   radioButtonPanel,
						   boxLayout
						   ).setAnchor(Part.LEFT).makePanel(radioAccountOptions);
				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				add(radioReportTypes);
				add(radioAccountOptions);
				
				// Only the Account view gets true, so From and To are editable only while Account
				// is chosen.
				allAccountsListener = new RadioActionListener(false);
				topsheetListener = new RadioActionListener(false);
				accountListener = new RadioActionListener(true);
								
				allAccountsButton.addActionListener(allAccountsListener);				
				topsheetButton.addActionListener(topsheetListener);				
				accountButton.addActionListener(accountListener);
								
				
		} // end of constructor ReportOptionsPanel
		
			/**
			 * Disabling also clears the text, so the From and To values reach the formatter only
			 * while Account is chosen. Enabling restores a white background and keeps whatever
			 * text is there.
			 */
			private final void setDateFieldsEnabled(boolean enabled)
			{
				try {
					if (!enabled) {
						fromField.setText("");
						toField.setText("");
						fromField.setBackground(Color.lightGray);
						toField.setBackground(Color.lightGray);
					} else {
						fromField.setBackground(Color.white);
						toField.setBackground(Color.white);
					}

					fromField.setEnabled(enabled);
					toField.setEnabled(enabled);	
				} catch (UiException e) {
				}
			}
			
			/**
			 * Removes only the three RadioActionListeners; the two anonymous credits-box listeners
			 * stay attached.
			 */
			public void removeListeners()
			{
				try {
					allAccountsButton.removeActionListener(allAccountsListener);
					topsheetButton.removeActionListener(topsheetListener);
					accountButton.removeActionListener(accountListener);
					allAccountsListener = null;
					topsheetListener = null;
					accountListener = null;
				} catch (UiException e) {
				}
			}
			
			 /**
			  * Topsheet gives 1 and Account gives 2. Otherwise the result is 0 while Topsheet is
			  * enabled and 2 when it is disabled. Example: the list holds a .vis file and All
			  * Accounts is selected; neither button test matches and Topsheet is disabled, so the
			  * view becomes 2, Account.
			  */
			 public int selectedAccountView()
			 {
				try {
					 int selectedView = 0;
					 if (topsheetButton.isSelected())
					 	selectedView = 1;
					 else if (accountButton.isSelected())
					 	selectedView = 2;
					 else if (topsheetButton.isEnabled())
					 	selectedView = 0;
					else
						selectedView =2;
					 return selectedView;
				} catch (UiException e) {
				}
				 return 0;
			 }
			 
			 /**
			  * When disabling, the selection moves to All Accounts first, so Topsheet never leaves a
			  * disabled button selected. setSelected fires no action event, so the date fields and
			  * the credits box keep their current state.
			  */
			 public void enableTopsheet(boolean enable)
			 {
				 	if(!enable && topsheetButton.isSelected())
				 		allAccountsButton.setSelected(true);
					topsheetButton.setEnabled(enable);
			 }

			/**
			 * Static accessors give the outer dialog and the worker thread access to the private
			 * credits box and date fields.
			 */
			public static JCheckBox getIncludeCreditsBox(
					ReportOptionsPanel reportOptionsPanel) {
				
				return reportOptionsPanel.includeCreditsBox;
			}

			public static void updateDateFields(
					ReportOptionsPanel reportOptionsPanel, boolean b) {
				try {
					reportOptionsPanel.setDateFieldsEnabled(b);
				} catch (UiException e) {
				}
				
			}

			public static JTextField getFromField(
					ReportOptionsPanel reportOptionsPanel) {
				
				return reportOptionsPanel.fromField;
			}

			public static JTextField getToField(
					ReportOptionsPanel reportOptionsPanel) {
				
				return reportOptionsPanel.toField;
			}
			
	} // end of ReportOptionsPanel
	
	/**
	 * Lays out, left to right, the file chooser, the vis-type combo with Add and Remove, and the
	 * budget list above the report options.
	 */
	class FileSelectionPanel extends JPanel
	{
		/**
		 * Used as an embedded browser with no control buttons; Add reads its current selection.
		 */
		private ValidatingFileChooser fileChooser;
		private JList budgetList;
		private JComboBox typeCombo;
		private JLabel typeLabel;
		private JButton addButton;
        private JButton removeButton;
              
		
        public FileSelectionPanel()
        {
        	LayoutSettings settings = LayoutSettings.getInstance();
			fileChooser = new ValidatingFileChooser();
			fileChooser.setAcceptAllFileFilterUsed(false);
            // Starts in the last saved comparison path, else the budgets directory. A saved file
            // path still works, because JFileChooser uses a file's parent directory as the current
            // directory.
            fileChooser.setCurrentDirectory(new File(
            		settings.getCompPath() != null
            		? settings.getCompPath() :
            		AppDataSetup.budgetsDir));
            // With the accept-all filter off, only these two extensions are offered, and the
            // chosen filter drives the type combo.
            fileChooser.addFileFilter(".vis", "Vista Cost Report (*.vis)");
            fileChooser.addFileFilter(".mbd", "Budget (*.mbd)");
            fileChooser.setCreateNewFolderVisible(false);
            fileChooser.setListVisible(false);
            fileChooser.setDetailsVisible(false);
            fileChooser.setHomeVisible(false);
            fileChooser.setControlButtonsAreShown(false);		
                        
            if (EPBudgeting.isMac()) {
				fileChooser.setPreferredSize(new Dimension(330,300));
            } else {
            	fileChooser.setPreferredSize(new Dimension(450,300));
            }
           	// The name field and label are hidden only when the chooser exposes a name field.
           	if(fileChooser.getFileNameField()!=null)
        	{        	
        			fileChooser.setFileNameFieldVisible(false);
                    fileChooser.setFileNameLabelVisible(false);
        	}
           	if (fileChooser.getLookInLabel()!=null) 
           		fileChooser.setLabelColor(fileChooser.getLookInLabel(), Color.black);
           
	       JPanel listPanel = new JPanel();
	       listPanel.add(fileChooser);
	     // budget list 
           TextLabel budgetListLabel = new TextLabel("Budget List : ", SwingConstants.LEFT);
           // budgetFiles and this model are removed from by the same index, so entry i in the list
           // matches FileRef i only while every added file is also shown in the list.
           budgetList = new JList(new DefaultListModel());
           budgetList.setFixedCellWidth(270);
           budgetList.setVisibleRowCount(7);
           JScrollPane listScroller = new JScrollPane(budgetList);	       
	       
           /* Set instance variable values here */
           setBudgetFiles(BudgetComparisonDialog.this, new Vector());
           
           // combobox and label for type of total for vis file
           // panel to put combobox and label
           typeLabel = new JLabel("Type of total for vis file :");
           typeLabel.setHorizontalAlignment(JLabel.LEFT);
           // Enabled only while the chooser's filter is .vis. The selected item, EFC by default,
           // is stored in every FileRef, even .mbd files.
           String[] strings = {EFC_TYPE,TOTAL_COST_PLUS_COMMIT_TYPE};
           typeCombo = new JComboBox(strings);
           
           JPanel typePanel = new JPanel();
           typePanel.setLayout(new GridLayout(2,1));
           typePanel.add(typeLabel);
           typePanel.add(typeCombo);
           
           // set combobox default disabled
           typeLabel.setEnabled(false);
           typeCombo.setEnabled(false);
           
           //  buttons to interact with budget list
           addButton = new JButton();
           addButton.setText(">> Add");
           addButton.setMnemonic('A');
           addButton.setToolTipText("Add the selected file to Budget List");
           addButton.setAlignmentX(0.5f);
           
           removeButton = new JButton();
           removeButton.setText("Remove <<");
           removeButton.setMnemonic('R');
           removeButton.setToolTipText("Remove the file from Budget List");
           removeButton.setAlignmentX(0.5f);
           
           JPanel addRemovePanel = new JPanel();
           Box addRemoveLayout = Box.createVerticalBox(); 
           addRemoveLayout.add(Box.createVerticalStrut(30));
           addRemoveLayout.add(typePanel);
           addRemoveLayout.add(Box.createVerticalStrut(20));
           addRemoveLayout.add(addButton);
           addRemoveLayout.add(Box.createVerticalStrut(20));
           addRemoveLayout.add(removeButton);           	           
           EPUI.normalizeButtons(addRemoveLayout, EPUI.B_SAME);
           addRemovePanel.add(addRemoveLayout);
           
           JPanel budgetListPanel = new JPanel();
           new Column(
        		   budgetListLabel,
        		   listScroller
           ).setAnchor(Part.LEFT).makePanel(budgetListPanel);
           
           // Make panel containing the budgetListPanel and report options below ...
           JPanel listAndOptionsPanel = new JPanel();
           Box listAndOptionsBox = Box.createVerticalBox();
           listAndOptionsBox.add(Box.createVerticalStrut(30));
           listAndOptionsBox.add(budgetListPanel);
           listAndOptionsBox.add(Box.createVerticalStrut(5));
           listAndOptionsBox.add(reportOptions);
           listAndOptionsPanel.add(listAndOptionsBox);
           
           addButton.addActionListener(new ActionListener()
           {
        	   	public void actionPerformed(ActionEvent ae) {
        	   		getLog().info(">> Add action is perfromed.");
    				File selectedFile = fileChooser.getSelectedFile();
    				Report thisReport = null;
    				if (selectedFile != null) {
    					if (selectedFile.isFile()) {
    					thisReport = new Report();
    					String title = selectedFile.getName();
    					BudgetAppState.getInstance().setStatusText(title);
    					// The report the document manager holds (the budget shown, or one added
    					// before) keeps its workbook: Options and the sheets still use it, and the
    					// comparison reads each file anew.
    					thisReport.setTitle(title);
    					thisReport.setPath(selectedFile.getPath());
    					BudgetAppState.getInstance().getStatusBar().getDocumentManager().addReport(selectedFile.getPath(), thisReport);
    					BudgetInternalFrame frame = new BudgetInternalFrame(selectedFile.getPath(), thisReport);
    					// The hidden frame is never shown nor closed: the count of open budgets its
    					// constructor took is given back, so closing the last budget brings back the
    					// menus of no budget.
    					BudgetAppState.getInstance().decreaseOffsetX(1);
    					BudgetAppState.getInstance().getStatusBar().getDocumentManager().addFrame(frame);
						// Failures while opening are printed to the error stream, and the file is
						// still added to budgetFiles below.
						try {
							// call for opening the selected report
							BudgetAppState.getInstance().getStatusBar().getDocumentManager().openReport(selectedFile);
						} catch (InvalidKeyException | InvalidKeySpecException | InstantiationException
								| InvalidAlgorithmParameterException | IllegalStateException
								| IllegalBlockSizeException | BadPaddingException | ParserConfigurationException
								| SAXException | IOException | InterruptedException e) {
							e.printStackTrace();
						}
    					}
        				if (selectedFile != null) {
        					if (selectedFile.isFile()) {
        						FileRef newFileRef =  new FileRef(selectedFile,(String)typeCombo.getSelectedItem());
        						budgetFiles.add(newFileRef);
        						if(Report.showInList)
            						((DefaultListModel)budgetList.getModel()).addElement(selectedFile.getName());
        					}
            				// Stores the chosen file's or directory's path, so the next dialog's
            				// chooser opens there.
            				settings.setCompPath(selectedFile.getPath());
        				}
        	   		}
        	   		
        	   	}
        	   } );
        	   
        	   // action for remove "<<" button
		        removeButton.addActionListener(new ActionListener()
		        {
					public void actionPerformed(ActionEvent ae) {
						getLog().info("Remove << action is perfromed.");
						// An index of -1 means nothing is selected and nothing changes. Removing
						// from the model fires intervalRemoved, which rescans for .vis files.
						int selectedIndex  = budgetList.getSelectedIndex();
					    if(selectedIndex!= -1) {
					    	budgetFiles.remove(selectedIndex);
					    	((DefaultListModel)budgetList.getModel()).remove(selectedIndex);
					    }
					}
		        });
	        
		    // action for extension file filters
	        ((JComboBox)fileChooser.getFileTypeCombo()).addActionListener(new ActionListener()
	        {
				// Enables the combo and its label only when the selected filter's extension equals
				// ".vis" exactly, and disables them for any other filter.
				public void actionPerformed(ActionEvent ae) {
					if (((ExtensionFileFilter)((JComboBox)ae.getSource()).getSelectedItem()).getExtension().equals(VIS_EXTENSION)) {
						typeLabel.setEnabled(true);
			            typeCombo.setEnabled(true);
					}
					else {
						typeLabel.setEnabled(false);
			            typeCombo.setEnabled(false);
					}
				}          
	        });
           
        	setBorder(EPUI.createTitledBorder("Select two or more budgets for comparison"));
           
        	Box layout = Box.createHorizontalBox();
          	layout.add(listPanel);
           layout.add(Box.createHorizontalStrut(9));
           layout.add(addRemovePanel);
           layout.add(Box.createHorizontalStrut(9));
           layout.add(listAndOptionsPanel);
           
           add(layout);
        
        } // end of FileSelectionPanel constructor
        
        /**
         * Strips every ActionListener from Add and Remove, including the anonymous ones. The
         * chooser's filter combo listener and the list-data listener stay attached.
         */
        public void removeListeners()
        {
        	EventListener listeners[] = addButton.getListeners(ActionListener.class);
        	for(int i=0;i<listeners.length;i++)
        		addButton.removeActionListener((ActionListener)listeners[i]);
        	
        	 listeners = removeButton.getListeners(ActionListener.class);
         	for(int i=0;i<listeners.length;i++)
         		removeButton.removeActionListener((ActionListener)listeners[i]);
        }
        
        /**
         * Attaches to the list's current model, the DefaultListModel created in the constructor.
         */
        public void addBudgetListDataListener(ListDataListener comp)
        {
        	try {
				budgetList.getModel().addListDataListener(comp);
			} catch (UiException e) {
			}
        }

		public static ValidatingFileChooser getFileChooser(
				FileSelectionPanel fileSelectionPanel) {

			return fileSelectionPanel.fileChooser;
		}

		public static JComboBox getTypeCombo(
				FileSelectionPanel fileSelectionPanel) {
		
			return fileSelectionPanel.typeCombo;
		}

		public static JList getBudgetList(FileSelectionPanel fileSelectionPanel) {
		
			return fileSelectionPanel.budgetList;
		}

		public static JLabel getTypeLabel(FileSelectionPanel fileSelectionPanel) {

			return fileSelectionPanel.typeLabel;
		}

	} // end of FileSelectionPanel

	/**
	 * Static accessors let the nested classes and other callers reach the dialog's private panels
	 * and fields.
	 */
	public static ReportOptionsPanel getReportOptions(
			BudgetComparisonDialog budgetCompDlg) {
		return budgetCompDlg.reportOptions;
	}

	public static ButtonPanel getButtonPanel(
			BudgetComparisonDialog budgetComparisonDialog) {
		
		return budgetComparisonDialog.buttonPanel;
	}

	/**
	 * Same path as Cancel: disposeDialog, then releaseResources, so it is subject to the same
	 * once-only rule.
	 */
	public static void closeDialog(BudgetComparisonDialog budgetComparisonDialog) {
		budgetComparisonDialog.disposeDialog();
	}

	/**
	 * Replaces the whole file vector and returns the vector it was given; the catch path returns
	 * null.
	 */
	public static Vector setBudgetFiles(
			BudgetComparisonDialog budgetComparisonDialog, Vector vector) {
		try {
			budgetComparisonDialog.budgetFiles = vector;
			return vector;
		} catch (UiException e) {
		}
		return null;
	}

	public static LoggerManager.LoggerWrapper getLog() {
		return log;
	}

	public static Vector getBudgetFiles(
			BudgetComparisonDialog budgetComparisonDialog) {
		return budgetComparisonDialog.budgetFiles;
	}

	/**
	 * Returns the value just assigned; 0 on the catch path.
	 */
	public static int setReportType(BudgetComparisonDialog dialog, int type) {
		try {
			return dialog.reportType = type;
		} catch (UiException e) {
		}
		return 0;
	}
	
	/**
	 * Reads the radio buttons now, whereas getReportType returns the value stored at the last OK.
	 */
	public static int readReportType(BudgetComparisonDialog dialog)
	{
		return dialog.selectedReportType();
	}

	public static int setAccountView(BudgetComparisonDialog dialog, int view) {
		try {
			return dialog.accountView = view;
		} catch (UiException e) {
		}
		return 0;
	}
	
	/**
	 * Reads the view buttons and Topsheet's enabled state now, whereas getAccountView returns the
	 * stored value.
	 */
	public static int readAccountView(BudgetComparisonDialog dialog)
	{
		return dialog.selectedAccountView();
	}

	public static int getReportType(BudgetComparisonDialog dialog) {
		
		return dialog.reportType;
	}

	public static int getAccountView(BudgetComparisonDialog dialog) {
		
		return dialog.accountView;
	}

	/**
	 * Runs the same teardown as Cancel, so it must not be called on a dialog that has already been
	 * released.
	 */
	public static void releaseDialogResources(BudgetComparisonDialog dialog) {
		
		dialog.releaseResources();
		
	}
	
}
