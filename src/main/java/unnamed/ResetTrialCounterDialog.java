/*
 * Modal dialog that reads a reset key and checks its serial, version and host id against the local
 * license values; on a match it resets the trial limit and closes. The key text field lives in
 * ResetKeyPanel. The OK button calls onSubmit, which runs applyResetKey, and the Cancel button
 * calls onCancel, which disposes the dialog. A success is recorded in the static resetDone flag,
 * which every instance shares and nothing shown sets back to false.
 */
package unnamed;

import java.awt.Container;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This contains the code for the Reset Trial Counter - Dialog.
 */
public class ResetTrialCounterDialog
  extends JDialog
  {
    /**
     * Constructor.
     * @param parent Parent window.
     */
    public ResetTrialCounterDialog( JDialog parent )
      {
        // The true argument makes the dialog modal, so the parent stays blocked until this one is
        // disposed.
        super( parent, "Reset Trial Counter", true );
        this.initLayout();
      }

    /**
     * User interface components for the reset key panel.
     */
    class ResetKeyPanel
      extends JPanel
      {
        public ResetKeyPanel()
          {
            JLabel label = new JLabel( "Enter reset key : " );
            Box vBox = Box.createVerticalBox();
            vBox.add( label );
            // keyField is set by its field initialiser, which runs before this constructor body,
            // so it is non-null here.
            vBox.add( keyField );
            this.add( vBox );
          }

        public static JTextField getKeyField( ResetKeyPanel panel )
          {
            return panel.keyField;
          }

        /**
         * 30 is the column count, which sets the preferred width and does not limit the key's
         * length.
         */
        private JTextField keyField = new JTextField( 30 );
      }

    /**
     * The dialog's buttons.
     */
    class ButtonPanel
      extends unnamed.ButtonPanel
      {
        public ButtonPanel()
          {
            // okButton and cancelButton are inherited from unnamed.ButtonPanel.
            this.okButton.addActionListener( new java.awt.event.ActionListener()
              {
                public void actionPerformed( java.awt.event.ActionEvent e )
                  {
                    try
                      {
                        // ResetTrialCounterDialog.this refers to the enclosing dialog that owns
                        // this button panel.
                        ResetTrialCounterDialog.onSubmit( ResetTrialCounterDialog.this );
                      }
                    catch ( NumberFormatException e1 )
                      {
                        // Both handlers show the same message, so any exception from applyResetKey
                        // is reported as an invalid reset key.
                        ErrorReporter.showError( ResetTrialCounterDialog.this, e1, "EPLResetCounter", "Reset Key is invalid" );
                      }
                    catch ( Exception e1 )
                      {
                        ErrorReporter.showError( ResetTrialCounterDialog.this, e1, "EPLResetCounter", "Reset Key is invalid" );
                      }
                  }
              }
            );

            this.cancelButton.addActionListener(
              new java.awt.event.ActionListener()
              {
                public void actionPerformed( java.awt.event.ActionEvent e )
                  {
                    try
                      {
                        ResetTrialCounterDialog.onCancel( ResetTrialCounterDialog.this );
                      }
                      catch (CancelException e2)
                        {

                        }
                  };
              }
                                        );
          }
      }

    /**
     * Creates the layout of the dialog's components.
     */
    private final void initLayout()
      {
        try
        {
        this.keyPanel = new ResetKeyPanel();
        this.buttonPanel = new ButtonPanel();
        Container contentPane = this.getContentPane();
        // Y_AXIS stacks the key panel above the button panel, in the order the two are added.
        contentPane.setLayout( new BoxLayout( contentPane, BoxLayout.Y_AXIS ) );
        contentPane.add( this.keyPanel );
        contentPane.add( this.buttonPanel );
        }

        catch ( CaughtException e )
          {

          }

      }

    /**
     * Closes the dialog.
     */
    private final void closeDialog()
      {
        this.dispose();
      }


    /**
     * Applies the trial key string for the current application, if it is a valid key.
     */
    private final void applyResetKey()
      throws NumberFormatException
      {
        // The entered text goes into LicenseInfo, whose getters then supply the key's serial,
        // version and host id.
        LicenseInfo li = new LicenseInfo( 0 );
        li.setLicenseKey(ResetKeyPanel.getKeyField( this.keyPanel ).getText());

        String us = li.getSerial();
        int uv = li.getVersion();
        String un =  HostIdEncoder.encode(li.getHostId());

        String ourSerial = LicenseInfo2.serial;
        int ourVersion = LicenseInfo2.version;
        // The local host id passes through HostIdEncoder.encode twice and the key's host id once;
        // the two results are compared exactly as produced.
        String ourHost =  HostIdEncoder.encode(HostIdEncoder.encode(LicenseInfo2.getLocalHostId()));

        String str = "";
        // The checks run in the order serial, version, host, and only the first mismatch is
        // reported; a null serial or host id counts as a wrong user id.
        if (us==null || un==null || !us.equals(ourSerial))
          str += "This reset key has a wrong user id.";
        else
          if (uv!=ourVersion)
            str += "This reset key has a wrong version.";
          else
            if (!un.equals(ourHost))
              str += "This reset key has a wrong host id.";
            else
              {
                this.resetDone = true;
                // The raw local host id is passed here, not its encoded form.
                HostIdEncoder.resetTrialLimit(7,LicenseInfo2.getLocalHostId());
              }

        // On failure, str holds exactly one reason, followed by a fixed second line; on success,
        // the dialog is disposed.
        if (!this.resetDone)
                 JOptionPane.showMessageDialog(this, str+"\nCannot Reset Trial Counter", "Error", JOptionPane.WARNING_MESSAGE);
                 else closeDialog();
      }

  /**
   * Calls CloseDialog method to close dialog.
   */
  private final void cancel() {
           closeDialog();
  };

  /**
   * Checks if the reset is successful.
   */
  public static boolean resetDone = false;

  /**
   * Actual submission action executed by running applyResetKey method
   * @param dlg Dialog
   */
  public static void onSubmit( ResetTrialCounterDialog dlg )
    throws NumberFormatException
    {
          // A NumberFormatException raised here propagates to the OK button handler, which reports
          // it.
          dlg.applyResetKey();
    }

    /**
     * Cancel action executed by running cancel method.
     * @param dlg Dialog
     */
  public static void onCancel( ResetTrialCounterDialog dlg )
    {
      // The dialog is disposed without reading the key field.
      dlg.cancel();
    }

  /**
   * Both panels are created in initLayout; other code reads the key panel only through
   * getKeyField.
   */
  private ResetKeyPanel keyPanel;
  private ButtonPanel buttonPanel;

  }
