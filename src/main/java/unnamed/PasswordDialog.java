/*
 * Modal dialog that asks for a document's password and records whether the typed text matched the
 * expected one. The constructor builds a field panel, which creates and stores the password field,
 * and a button panel. Its Ok and Cancel buttons, like the Enter and Escape key captures, go
 * through triggerVerify and triggerCancel. Those paths set result to one of the RESULT_ codes and
 * hide the dialog, so a caller reads getResult after the modal setVisible(true) returns.
 */
package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPPasswordField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class PasswordDialog extends JDialog {
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = 1;
	public static final int RESULT_CANCELLED = 2;

	private EPPasswordField passwordField;
	/**
	 * Compared with String.equals against the typed text, so a null value makes every non-empty
	 * entry fail.
	 */
	private String expectedPassword = null;
	/**
	 * Stays -1 until verifyPassword or cancelDialog runs, so a dialog closed another way reports
	 * none of the three result codes.
	 */
	private int result = -1;

	public PasswordDialog(JFrame parent, String documentName, String expectedPassword) {
		super(parent, "Enter Password for "+documentName, true);
		this.expectedPassword = expectedPassword;
		buildLayout();
		// pack() resizes the dialog to its preferred size after layout, replacing the 200x125 size
		// set in buildLayout.
		pack();
	}
	private final void buildLayout() {
		try{
			setSize(new Dimension(200,125));
			setResizable(false);

			JPanel passwordContainer = new JPanel();
			passwordContainer.setLayout(new BorderLayout());
			// Constructing this panel stores the password field; verifyPassword reads it, and a
			// null field counts as failure.
			passwordContainer.add(new PasswordFieldPanel(),BorderLayout.CENTER);
			passwordContainer.add(new PasswordButtonPanel(),BorderLayout.SOUTH);
			this.setAlwaysOnTop(true);
			getContentPane().add(passwordContainer);
			new EnterKeyListener(this);
			new EscapeKeyListener(this);
		}
		catch(PasswordBuildException e){}
	 }

	 /**
	  * The result is RESULT_SUCCESS only for a non-empty entry equal to expectedPassword: with
	  * expected "abc", typing "abc" gives 0, while "abd" or nothing gives 1. Every path hides the
	  * dialog afterwards, which ends a modal setVisible(true) wait.
	  */
	 private final void verifyPassword() {
		 if (passwordField == null){
			 result = RESULT_FAILURE;
			 setVisible(false);
			 return;
		 }
		 String enteredPassword= new String(passwordField.getPassword());
		 if (enteredPassword.length() > 0) {
			 if (enteredPassword.equals(expectedPassword)) {
				 result = RESULT_SUCCESS;
			 }
			 else {
				 result = RESULT_FAILURE;
			 }
		 }
		 else {
			 result = RESULT_FAILURE;
		 }
		 setVisible(false);
	 }

	 private final void cancelDialog() {
		 try{
			 result = RESULT_CANCELLED;
			 setVisible(false);
		 }
		 catch(PasswordBuildException e){}
	 }

	 public  int getResult() {
		 return result;
	 }

	 /**
	  * Returns the field it stored so a caller can use it directly; PasswordFieldPanel calls this
	  * before reading the field back through getPasswordField.
	  */
	 public static EPPasswordField setPasswordField(PasswordDialog passwordDialog, EPPasswordField passwordField){
		 try{
			passwordDialog.passwordField = passwordField;
			return passwordField;
		 }
		 catch (PasswordBuildException e){
			return null;
		 }
	}

	public static EPPasswordField getPasswordField(PasswordDialog passwordDialog){
			return passwordDialog.passwordField;
	}

	public static void triggerCancel(PasswordDialog passwordDialog){
		passwordDialog.cancelDialog();
	}

	public static void triggerVerify(PasswordDialog passwordDialog){
		passwordDialog.verifyPassword();
	}

	 private class EnterKeyListener extends EPCaptureKeyStroke {

		 public EnterKeyListener(Container component){
			 super(component,KeyEvent.VK_ENTER);
		 }
		 public void captureKeyStroke(KeyEvent e){
			 try{
					PasswordDialog.triggerVerify(PasswordDialog.this);
			 }
			 catch(PasswordBuildException exe){}
		  }
	 }

	 private class EscapeKeyListener extends EPCaptureKeyStroke {
		 public EscapeKeyListener(Container component){
			 super(component,KeyEvent.VK_ESCAPE);
		 }
		 public void captureKeyStroke(KeyEvent e){
			try{
				PasswordDialog.triggerCancel(PasswordDialog.this);
			 }
			catch(PasswordBuildException exe){}
		 }
	 }

	 class PasswordFieldPanel extends JPanel{
			public PasswordFieldPanel(){
				PasswordDialog.setPasswordField(PasswordDialog.this, new EPPasswordField(20));
				PasswordDialog.getPasswordField(PasswordDialog.this).setBackground(Color.white);
				this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

				TextLabel passwordLabel = new TextLabel("Password : ");
				passwordLabel.setForeground(Color.black);
				add(passwordLabel);
				add(PasswordDialog.getPasswordField(PasswordDialog.this));

			}
	}


	/**
	 * The ButtonBarPanel constructor runs first, so okButton and cancelButton exist when the
	 * listeners are attached; Ok and Enter share triggerVerify, Cancel and Escape share
	 * triggerCancel.
	 */
	class PasswordButtonPanel extends ButtonBarPanel{
		 public PasswordButtonPanel(){
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					try{
						PasswordDialog.triggerCancel(PasswordDialog.this);
					}
					catch(PasswordDialogException e){}
				}
			});
	 
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					try{
						PasswordDialog.triggerVerify(PasswordDialog.this);
					}
					catch(PasswordDialogException e){}
				}
			});
		 }
	}
}
