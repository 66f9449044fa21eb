/*
 * Modal dialog that sets or removes the password of the current budget, taken from
 * BudgetAppState's document manager, with an optional read-only permission. Building reads that
 * budget's protection level and lock status to preset the read-only checkbox and to decide which
 * of the Set and Remove radios is enabled. The Ok listener checks both password fields, then
 * either stores the password with a protection level or verifies and clears it, updating frame
 * icon, menus and view-only state before hiding. Enter and Escape click the Ok and Cancel buttons,
 * so keyboard and mouse share one path. Static accessors give the inner panels and listeners the
 * dialog's private fields.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPPasswordField;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

	/**
	 * 
	 * Password Protect Dialog box
	 *
	 */
	public class PasswordProtectDialog extends JDialog {
		/**
		 * Both fields are created with the dialog and placed by PasswordFieldsPanel; the Ok
		 * listener compares their contents.
		 */
		private EPPasswordField newPasswordField = new EPPasswordField(20);
		private EPPasswordField confirmPasswordField = new EPPasswordField(20);

		/**
		 * Assigned by PasswordOptionsPanel's constructor through the static setters, so both stay
		 * null until optionsPanel is built.
		 */
		private JRadioButton setPasswordRadio;
		private JRadioButton removePasswordRadio;
		
		private PasswordOptionsPanel optionsPanel;
		private ReadOnlyPanel readOnlyOption;
		
		/**
		 * Alias of this, returned by getDialog so listeners can use the dialog as the parent of
		 * message boxes.
		 */
		private PasswordProtectDialog dialog = this;
	
		/**
		 * Set once in the static initializer; the constructor and the Ok listener log through it,
		 * so it must be non-null before the first dialog is built.
		 */
		private static LoggerManager.LoggerWrapper logger;

		static{
			try{
				logger = LoggerManager.getInstance().getLogger(PasswordProtectDialog.class.getName());
			}
			catch(PasswordProtectException e){}
		}
	
		/**
		 * Every close path in this dialog goes through here, and hiding ends the caller's modal
		 * setVisible(true) wait.
		 */
		private final void hideDialog(){
			try{
				setVisible(false);
			}
			catch(PasswordProtectException e){}
		}
	
		public PasswordProtectDialog(JFrame ownerFrame, String documentName) {
			super(ownerFrame, "Security for "+documentName, true);
	
			logger.info("PasswordProtectDialog(JFrame jfOwner, String sBudgetName) is initialized");
			buildUi();
		}
	
		private final void buildUi(){
			logger.info("launchAccountFrame() method is called");
			setSize(new Dimension(200, 125));
	
			JPanel passwordProtectContainer = new JPanel();
			passwordProtectContainer.setLayout(new BorderLayout());
			
			boolean readOnly = false;
	
			// A current budget must exist, because its protection level is read here with no null
			// check.
			Report activeReport = BudgetAppState.getInstance().getStatusBar().documentManager.getCurrentBudget();
	
			// Protection level -3 or -5 preselects the read-only checkbox; -1 or any other value
			// leaves it cleared.
			if (activeReport.getProtectionLevel() == -1) {
				readOnly = false;
			}
	
			else if (activeReport.getProtectionLevel() == -3 || activeReport.getProtectionLevel() == -5) {
				readOnly = true;	
			}
				
			// readOnlyOption must be created before optionsPanel, because PasswordOptionsPanel's
			// constructor enables or disables it through getReadOnlyOption; swapping these lines
			// would reach a null panel.
			readOnlyOption = new ReadOnlyPanel(readOnly);
			optionsPanel = new PasswordOptionsPanel();
			JPanel top = new JPanel();
			top.setLayout(new BorderLayout());
			top.add(optionsPanel, BorderLayout.CENTER);
			top.add(readOnlyOption, BorderLayout.SOUTH);
	
			passwordProtectContainer.add(top, BorderLayout.NORTH);
			passwordProtectContainer.add(new PasswordFieldsPanel(),BorderLayout.CENTER);
			// Declared final so the anonymous keystroke captures below can refer to it.
			final ButtonBarPanel buttonPanel =new PasswordProtectButtonPanel();
			passwordProtectContainer.add(buttonPanel,BorderLayout.SOUTH);
			getContentPane().add(passwordProtectContainer);
	
			// Enter clicks the Ok button, so it runs the same validation and changes as a mouse
			// click; the Escape capture below does the same for Cancel.
			new EPCaptureKeyStroke(this,KeyEvent.VK_ENTER){
				public void captureKeyStroke(KeyEvent e){
					try{
						buttonPanel.okButton.doClick();	
					}
					catch(PasswordProtectException exe){}
				}
	
			};
	
			new EPCaptureKeyStroke(this,KeyEvent.VK_ESCAPE){
				public void captureKeyStroke(KeyEvent e){
					try{
						buttonPanel.cancelButton.doClick();	
					}
					catch(PasswordProtectException exe){}
				}	
			};
		}
	
		 /**
		  * Static setters and getters take the dialog explicitly; the setters return the value
		  * they stored so the caller can chain on it.
		  */
		 public static JRadioButton setSetPasswordRadio(PasswordProtectDialog passwordProtectDialog, JRadioButton radioButton){
			 try{
				 passwordProtectDialog.setPasswordRadio = radioButton;
				 return radioButton;
			 }
			 catch(PasswordProtectException e){
				 return null;
			 }
		 }
	
		 public static JRadioButton setRemovePasswordRadio(PasswordProtectDialog passwordProtectDialog,JRadioButton radioButton){
			 try{
				passwordProtectDialog.removePasswordRadio = radioButton;
				return radioButton;
			 }
			 catch(PasswordProtectException e){
			 return null;
			 }
		}
	
		 public static JRadioButton getRemovePasswordRadio(PasswordProtectDialog passwordProtectDialog){
			 return passwordProtectDialog.removePasswordRadio;
		 }
	
		 public static JRadioButton getSetPasswordRadio(PasswordProtectDialog passwordProtectDialog){
			 return passwordProtectDialog.setPasswordRadio;
		 }
	
		 public static ReadOnlyPanel getReadOnlyOption(PasswordProtectDialog passwordProtectDialog){
			 return passwordProtectDialog.readOnlyOption;
		 }
	
		public static EPPasswordField getNewPasswordField(PasswordProtectDialog passwordProtectDialog){
			return passwordProtectDialog.newPasswordField;
		}
	
		public static EPPasswordField getConfirmPasswordField(PasswordProtectDialog passwordProtectDialog){
			return passwordProtectDialog.confirmPasswordField;
		}
	
		 public static void hideDialogStatic(PasswordProtectDialog passwordProtectDialog) {
			 passwordProtectDialog.hideDialog();
		 }
	
		public static PasswordProtectDialog getDialog(PasswordProtectDialog passwordProtectDialog){
			return passwordProtectDialog.dialog;
		}
	
		public static LoggerManager.LoggerWrapper getLogger(){
			return logger;
		}
	
		/**
		 * Lays out two right-anchored labels in one column beside the two password fields, which
		 * are left-anchored and fill horizontally, using the Row and Column helpers.
		 */
		class PasswordFieldsPanel extends JPanel{
			 public PasswordFieldsPanel(){
				this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));				
				getNewPasswordField(PasswordProtectDialog.this).setBackground(Color.white);
				getConfirmPasswordField(PasswordProtectDialog.this).setBackground(Color.white);
		
				new Row(
					new Column(
						new TextLabel("Enter Password : "),
						new TextLabel("Re-Enter : ")
					)
					.setAnchor(Part.RIGHT),
					new Column(
						getNewPasswordField(PasswordProtectDialog.this),
						getConfirmPasswordField(PasswordProtectDialog.this)
					)
					.setAnchor(Part.LEFT)
					.setFill(Part.HORIZONTAL)
				).makePanel(this);
			}
		}
	
		class PasswordProtectButtonPanel extends ButtonBarPanel {
						
			/**
			 * Public message texts used by the Ok listener's message boxes and warning logs.
			 */
			public String msgPasswordMismatch="Password must be equal with re-enter password.";
			public String msgMissingPassword ="Missing password. Please complete both password fields."; 
			public String msgInvalidPassword = "Invalid password. Please try again.";
			
			public PasswordProtectButtonPanel(){
				 super.cancelButton.addActionListener(new ActionListener(){
						 public void actionPerformed(ActionEvent evt){
						 	try{
						 		PasswordProtectDialog.hideDialogStatic(PasswordProtectDialog.this);
						 	}
						 	catch(PasswordActionException e){}
						}
				 });
			
			 super.okButton.addActionListener(
			 new ActionListener(){
				 public void actionPerformed(ActionEvent evt){
						// Both fields are read as Strings built from their char arrays; the budget
						// changed is the one held by the current budget frame.
						String newPassword = new String(PasswordProtectDialog.getNewPasswordField(PasswordProtectDialog.this).getPassword());
						String confirmPassword = new String(PasswordProtectDialog.getConfirmPasswordField(PasswordProtectDialog.this ).getPassword());
						BudgetInternalFrame currentBudgetFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getCurrentBudgetFrame();
						Report budget = currentBudgetFrame.getBudget();
	
						// Lock status -4 blocks both setting and removing: a warning is shown and
						// logged and the dialog stays open.
						if (budget.getLockStatus() == -4) {
							JOptionPane.showMessageDialog(PasswordProtectDialog.getDialog(PasswordProtectDialog.this), "\""+budget.getBudgetName()+"\" is currently in use by another user and has been opened in \"read-only\" mode.\nYou will not be able to set security password to this file.", "Warning", JOptionPane.PLAIN_MESSAGE);
							getLogger().warn(budget.getBudgetName()+ "is currently in use by another user and has been opened in \"read-only\" mode. You will not be able to set security password to this file.");
						}
						else{
							// The Set radio chooses the branch; when it is not selected, the
							// Remove path below runs.
							if (PasswordProtectDialog.getSetPasswordRadio(PasswordProtectDialog.this).isSelected()) {
								// Either field empty shows the missing-password message without
								// logging and leaves the dialog open.
								if(newPassword==null || newPassword.length() == 0 || confirmPassword == null || confirmPassword.length() == 0){
									JOptionPane.showMessageDialog(getDialog(PasswordProtectDialog.this), msgMissingPassword);
								}
								else{
									// With matching entries the password is stored, then the
									// protection level becomes -3 if the read-only checkbox is
									// ticked, else -2. For example "abc" typed twice with the box
									// ticked gives level -3 on both the frame's budget and the
									// document manager's current budget.
									if(newPassword.equals(confirmPassword)){
										//Set the password
										budget.setPassword(newPassword);
										
										// Read-only is applied to the frame's budget and to the
										// document manager's current budget. It is saved only
										// under another name, so Save As stays enabled.
										if (PasswordProtectDialog.getReadOnlyOption(PasswordProtectDialog.this).isReadOnly()) {
											budget.setProtectionLevel(-3);
											budget.setModified(true);
											BudgetAppState.getInstance().getStatusBar().getDocumentManager().getCurrentBudget().setProtectionLevel(-3);
											BudgetAppState.getInstance().getStatusBar().getFileMenu().refreshForBudget(BudgetAppState.getInstance().getStatusBar().getDocumentManager().getCurrentBudget());
										}
										else {
											budget.setProtectionLevel(-2);
										}
										budget.setLocked(false);
										// A read-only budget or a view-only menu bar gives the
										// lock icon. Otherwise the budget is marked modified and
										// shows the history icon.
										if (BudgetMenuBar.isViewOnly() || budget.isReadOnly()) {
											BudgetAppState.getInstance().getStatusBar().getDocumentManager().getCurrentBudgetFrame().setFrameIcon(IconCache.getInstance().loadIcon("common/lock16.png"));
										}
										else {
											budget.setModified(true);
											currentBudgetFrame.setFrameIcon(EPBudgeting.getHistoryIcon());
										}
										
										// Focus goes back to the form pane before the dialog is
										// hidden; on a mismatch the dialog stays open and only a
										// message and a warning are shown.
										BudgetAppState.getInstance().getFormPane().requestFocus();									
										PasswordProtectDialog.hideDialogStatic(PasswordProtectDialog.this);
									}
									else {
										JOptionPane.showMessageDialog(PasswordProtectDialog.getDialog(PasswordProtectDialog.this), msgPasswordMismatch);
	 									getLogger().warn(msgPasswordMismatch+ " in Security...");
	 								}
								}
							}
							else {
								// Removal also needs both fields filled and equal, so the user
								// types the current password twice.
								if(newPassword == null || newPassword.length() == 0 || confirmPassword == null || confirmPassword.length() == 0){
									JOptionPane.showMessageDialog(getDialog(PasswordProtectDialog.this), msgMissingPassword);
									getLogger().warn(msgMissingPassword+ " in Security...");
								}
								else{
									if (newPassword.equals(confirmPassword)) {
	
										//Verify password and remove it!
										if (budget.getPassword() == null || newPassword.equals(budget.getPassword())) {
											budget.setLocked(false);
											budget.setModified(true);
											budget.setPassword((String) null);
											budget.setLockStatus(budget.getLockStatus());
	
											// Example: lock status -5 or -6 gives protection level
											// -4, any other status gives -1, which makes Set the
											// enabled radio the next time the dialog is built.
											if (budget.getLockStatus() != -5 && budget.getLockStatus() != -6) {
												budget.setProtectionLevel(-1);
											}
											else {
												budget.setProtectionLevel(-4);
											}
											// Menu enablement is refreshed after the protection
											// level changes, and again if the warning below is
											// shown.
											BudgetAppState.getInstance().getStatusBar().updateReportMenuEnablement();
	
											currentBudgetFrame.setFrameIcon(EPBudgeting.getHistoryIcon());
											PasswordProtectDialog.hideDialogStatic(PasswordProtectDialog.this);
											// The view-only flag is cleared only on the remove
											// path; the set path only reads it to choose the lock
											// icon.
											BudgetMenuBar.setViewOnly(false);
	
											if (budget.getLockStatus() == -4) {
												JOptionPane.showMessageDialog(null,"\""+budget.getBudgetName()+"\" is currently in use by another user and has been opened in \"read-only\" mode", "Warning", JOptionPane.PLAIN_MESSAGE);
												getLogger().warn(budget.getBudgetName()+" is currently in use by another user and has been opened in \"read-only\" mode");
												BudgetAppState.getInstance().getStatusBar().updateReportMenuEnablement();
											}
										}
										else {
											JOptionPane.showMessageDialog(PasswordProtectDialog.getDialog(PasswordProtectDialog.this),msgInvalidPassword);
											getLogger().warn(msgInvalidPassword+ " in Security...");											
										}
									}
									else {
										JOptionPane.showMessageDialog(PasswordProtectDialog.getDialog(PasswordProtectDialog.this), msgPasswordMismatch);
										getLogger().warn(msgPasswordMismatch+ " in Security...");											
									}
								}
							}
	                    
						}
	 				}
	        });
		 }
	}
	
	/**
	 * Builds the Set and Remove radios in one ButtonGroup so only one can be selected, storing
	 * them on the dialog before reading them back.
	 */
	class PasswordOptionsPanel extends JPanel {
	
	    public PasswordOptionsPanel() {
	        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	
	        ButtonGroup radioGroup = new ButtonGroup();
	        setSetPasswordRadio(PasswordProtectDialog.this, new JRadioButton("Set Password"));
	        setRemovePasswordRadio(PasswordProtectDialog.this, new JRadioButton("Remove Password"));
	
	        Report budget = null;
	        budget = BudgetAppState.getInstance().getStatusBar().documentManager.getCurrentBudget();
	
	        // Example: protection level -2 with lock status 0 selects Remove and disables Set and
	        // read-only; level -1, or lock status -4 at any level, selects Set and enables
	        // read-only.
	        if (budget.getProtectionLevel() != -1 && budget.getLockStatus() != -4) {
	            getRemovePasswordRadio(PasswordProtectDialog.this).setSelected(true);
	            getSetPasswordRadio(PasswordProtectDialog.this).setEnabled(false);
	            getReadOnlyOption(PasswordProtectDialog.this).setEnabled(false);
	        }
	        else {
	            getRemovePasswordRadio(PasswordProtectDialog.this).setEnabled(false);	            
	            getSetPasswordRadio(PasswordProtectDialog.this).setSelected(true);
	            getReadOnlyOption(PasswordProtectDialog.this).setEnabled(true);
	        }
	        
	        radioGroup.add(getSetPasswordRadio(PasswordProtectDialog.this));
	        radioGroup.add(getRemovePasswordRadio(PasswordProtectDialog.this));
	        add(getSetPasswordRadio(PasswordProtectDialog.this));
	        add(getRemovePasswordRadio(PasswordProtectDialog.this));
	    }
	
	    /**
	     * Reads the stored Set radio; the Ok listener checks that same radio directly.
	     */
	    public boolean isSetPasswordSelected() {
	        try{
	        	return getSetPasswordRadio(PasswordProtectDialog.this).isSelected();
	        }
	        catch(PasswordProtectException e){
	        	return false;
	        }
	    }
	}
	
	/**
	 *Panel for Read Only Option
	 */
	class ReadOnlyPanel extends JPanel {
	    private JCheckBox readOnlyCheckBox;
	
	    /**
	     * The checkbox starts ticked when the argument is true, which buildUi passes for
	     * protection levels -3 and -5.
	     */
	    public ReadOnlyPanel(boolean readOnly) {
	        readOnlyCheckBox = new JCheckBox("Read Only Permission");
	        readOnlyCheckBox.setSelected(readOnly);
	        setLayout(new BorderLayout());
	        add(readOnlyCheckBox, BorderLayout.WEST);
	        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	    }
	    public boolean isReadOnly() {
	    	try{
	    		return readOnlyCheckBox.isSelected();
	    	}
	    	catch(PasswordProtectException e){
	    		return false;
	    	}
	    }
	    /**
	     * Overridden because enabling a JPanel does not change its children, so the checkbox
	     * itself must be enabled or disabled for the option to lock.
	     */
	    public void setEnabled(boolean val) {
	    	try{
	        	readOnlyCheckBox.setEnabled(val);
	        	super.setEnabled(val);
	    	}
	    	catch(PasswordProtectException e){}
		}
	}	
}
