/*
 * Runs a modal, two-step export: the user picks a template file, then an output file, and both go
 * with the report to a BudgetReportWriter. A card panel switches between the template chooser and
 * the export chooser. ChooserToggleListener moves forward only once a template name is known; it
 * stores that name, reads the output extension from the template's first line and filters the
 * export chooser by it. OkListener relies on that stored state, so the Ok button stays hidden
 * until a forward toggle succeeds. A finished export saves both folders in LayoutSettings and
 * disposes the dialog.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportTemplateDialog
	extends javax.swing.JDialog
{

	private TemplateFilePanel templateFilePanel;
	private ExportFilePanel exportFilePanel;
	private TemplateChooserPanel templateChooserPanel;
	private ButtonPanel buttonPanel;
	private JPanel cardPanel;
	/**
	 * Caption of the toggle while the export card shows; ChooserToggleListener flips the caption
	 * between this and exportCardLabel.
	 */
	private final String templateCardLabel = "<< Template Chooser";
	/**
	 * Must equal the caption ButtonPanel gives the toggle at start, because the listener compares
	 * the caption to this string to decide whether to move forward.
	 */
	private final String exportCardLabel = ">> Export Chooser";
	private static final String TEMPLATE_CARD = "Template";
	private static final String EXPORT_CARD = "Export";
	private Color backgroundColor;
	private JDialog dialog;
	private Report budgetCache;

	/**
	 * Set by OkListener to the name typed or selected in the export chooser.
	 */
	private String templateName = null;
	/**
	 * Set by ChooserToggleListener to the name from the template chooser, and read again by
	 * OkListener to locate the template file.
	 */
	private String exportName = null;
	/**
	 * Output extension with its dot; replaced on each forward toggle by the value read from the
	 * chosen template.
	 */
	private String exportExtension = ".txt";

	private static LoggerManager.LoggerWrapper logger;
	static
	{
		try
		{
			logger = LoggerManager.getInstance().getLogger(ExportTemplateDialog.class.getName());
		}
		catch(DialogException de)
		{
			logger = null;
		}
	}

	/**
	 * Adds the template card first, so the CardLayout shows the template chooser when the dialog
	 * opens; the report passed as bc is only kept here and handed to the writer on Ok.
	 */
	public ExportTemplateDialog(JFrame jfMain, Report bc)
	{
		super(jfMain,"Export Budget using a template",true);

		logger.debug("ExportUsingTemplateDialog(JFrame jfMain, BudgetCache bc) is initialized");

		templateFilePanel = new TemplateFilePanel();
		exportFilePanel = new ExportFilePanel();
		templateChooserPanel = new TemplateChooserPanel();
		buttonPanel = new ButtonPanel();

		budgetCache = bc;

		dialog = this;

		cardPanel = new JPanel();
		CardLayout cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		cardPanel.add(templateChooserPanel,TEMPLATE_CARD);
		cardPanel.add(exportFilePanel,EXPORT_CARD);

		// Stacks the template name strip, the card area and the buttons from top to bottom.
		Container c = getContentPane();
		c.setLayout(new BoxLayout(c,BoxLayout.Y_AXIS));
		c.add(templateFilePanel);
		c.add(cardPanel);
		c.add(buttonPanel);

		backgroundColor = getBackground();
		if(backgroundColor == null)
		{
			backgroundColor = Color.lightGray;
		}
	}

	/**
	 * Holds the card toggle and the Ok/Cancel pair. The pair is ordered Cancel then Ok when the
	 * Mac check holds, and Ok then Cancel otherwise. Only the non-Mac branch normalizes the pair's
	 * sizes.
	 */
	class ButtonPanel
		extends JPanel
	{
		private JButton exportChooserButton = new JButton(">> Export Chooser");
		private JButton okButton = new JButton("Ok");
		private JButton cancelButton = new JButton("Cancel");

		public ButtonPanel()
		{
			okButton.setIcon(new ImageIcon(EPUI.getImage("common/forward16.png")));
			cancelButton.setIcon(new ImageIcon(EPUI.getImage("common/stop16.png")));

			okButton.setMnemonic('o');
			cancelButton.setMnemonic('c');

			Box b1 = Box.createHorizontalBox();
            if(false == EPBudgeting.isMac())
            {
                b1.add(okButton);
                b1.add(Box.createHorizontalStrut(5));
                b1.add(cancelButton);
                okButton.setIcon(
                    new ImageIcon(EPUI.getImage("common/forward16.png")));
                cancelButton.setIcon(
                    new ImageIcon(EPUI.getImage("common/stop16.png")));
                EPUI.normalizeButtons(b1, EPUI.B_SAME); 
            }
            else
            {
                b1.add(cancelButton);
                b1.add(Box.createHorizontalStrut(5));
                b1.add(okButton);
            }

			Box b2 = Box.createHorizontalBox();
			b2.add(exportChooserButton);
			b2.add(Box.createHorizontalStrut(5));
			b2.add(b1);

			setBorder(EPUI.createTitledBorder(""));
			setLayout(new BorderLayout());
			add(b2,BorderLayout.EAST);

			// Ok stays hidden until the forward toggle reaches the export card, since OkListener
			// needs the template name and extension that step stores.
			okButton.setVisible(false);

			exportChooserButton.addActionListener(new ChooserToggleListener());
			okButton.addActionListener(new OkListener());
			cancelButton.addActionListener(new CancelListener());
		}

		/**
		 * Lets the listeners show or hide Ok from outside this panel.
		 */
		public static JButton getOkButton(ButtonPanel buttonPanel)
		{
			return buttonPanel.okButton;
		}
	}

	/**
	 * Read-only strip where a successful forward toggle shows the chosen template name.
	 */
	class TemplateFilePanel
		extends JPanel
	{
		private JLabel templateFileLabel = new JLabel("Template File : ");
		private JTextField textField = new JTextField();

		public TemplateFilePanel()
		{
			textField.setBackground(backgroundColor);
			textField.setEditable(false);

			Box b = Box.createHorizontalBox();
			b.add(templateFileLabel);
			b.add(textField);

			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			setBorder(EPUI.createTitledBorder(""));
			add(b);
		}

		public JTextField getTextField()
		{
			return this.textField;
		}

		public void setTextField(JTextField textField)
		{
			try
			{
				this.textField = textField;
			}
			catch(DialogException de)
			{
				// no op
			}
		}
	}

	/**
	 * Opens in the template folder saved by the last export, or the system templates folder when
	 * none is saved. It lists only .mbx files, and its own buttons are hidden so the dialog's
	 * buttons drive it.
	 */
	class TemplateChooserPanel
		extends JPanel
	{
		private ValidatingFileChooser chooser;

		public TemplateChooserPanel()
		{
			LayoutSettings ls = LayoutSettings.getInstance();

			chooser = new ValidatingFileChooser();
			chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
			chooser.setAcceptAllFileFilterUsed(false);
			File cd;
			if(ls.getNewPath() == null)
				cd = new File(AppDataSetup.systemTemplatesDir);
			else
				cd = new File(ls.getNewPath());

			chooser.setCurrentDirectory(cd);
			chooser.addFileFilter(".mbx","Export Template (*.mbx)");
			chooser.setCreateNewFolderVisible(true);
			chooser.setDetailsVisible(true);
			chooser.setHomeVisible(true);
			chooser.setControlButtonsAreShown(false);
			chooser.setListVisible(true);
			chooser.setCancelVisible(false);
			chooser.setOpenVisible(false);

			setBorder(EPUI.createTitledBorder("Select template to use for export"));
			add(chooser);
		}

		public ValidatingFileChooser getChooser()
		{
			return this.chooser;
		}

		public void setChooser(ValidatingFileChooser chooser)
		{
			try
			{
				this.chooser = chooser;
			}
			catch(DialogException de)
			{
				// no op
			}
		}
	}

	/**
	 * Opens in the last export folder, or the default exports folder. Its file filter comes from
	 * the forward toggle, which sets one for the template's extension.
	 */
	class ExportFilePanel
		extends JPanel
	{
		private ValidatingFileChooser chooser;

		public ExportFilePanel()
		{
			LayoutSettings ls = LayoutSettings.getInstance();

			chooser = new ValidatingFileChooser();
			chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
			File cd;
			if(ls.getExportPath() == null)
				cd = new File(AppDataSetup.exportsDir);
			else
				cd = new File(ls.getExportPath());

			chooser.setCurrentDirectory(cd);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setDetailsVisible(true);
			chooser.setHomeVisible(true);
			chooser.setControlButtonsAreShown(false);
			chooser.setListVisible(true);
			chooser.setCancelVisible(false);
			chooser.setOpenVisible(false);

			setBorder(EPUI.createTitledBorder("Enter or select export file"));
			add(chooser);
		}

		public ValidatingFileChooser getChooser()
		{
			return this.chooser;
		}

		public void setChooser(ValidatingFileChooser chooser)
		{
			try
			{
				this.chooser = chooser;
			}
			catch(DialogException de)
			{
				// no op
			}
		}
	}

	/**
	 * Decides from the text after the name's last dot whether to go on. No dot passes. A listed
	 * executable or system extension, in any case, is refused with a warning. An extension equal
	 * to templateExt passes, and any other asks the user. Both strings include the dot and the
	 * match is case-sensitive, so "q1.CSV" against ".csv" brings up the Yes/No question, and only
	 * Yes returns true.
	 */
	private final boolean confirmExtension(
		final String exportName,
		final String templateExt)
	{
		String ext = "";
		boolean confirmExport = true;

		int lastIndex = exportName.lastIndexOf('.');
		if(lastIndex == -1)
		{
			// No extension on file name
		}
		else
		{
			ext = exportName.substring(lastIndex);
			if(ext.equalsIgnoreCase(".jar") ||
				ext.equalsIgnoreCase(".exe") ||
				ext.equalsIgnoreCase(".dll") ||
				ext.equalsIgnoreCase(".bat") ||
				ext.equalsIgnoreCase(".cmd") ||
				ext.equalsIgnoreCase(".sys"))
			{
				confirmExport = false;

				logger.warn(ext + " in an invalid extension. Enter/Select Export File. Invalid File Extension");
				JOptionPane.showMessageDialog(
					dialog,
					ext + " in an invalid extension.\n" +
					"Enter/Select Export File.",
					"Invalid File Extension",
					JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				if(ext.equals(templateExt))
				{
					// Ok
				}
				else
				{
					if(JOptionPane.showConfirmDialog(
						dialog,
						ext + " is different from template file extension, " + templateExt + "\n" +
						"Do you still want to continue the export?",
						"Export Warning",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
					{
						confirmExport = true;
					}
					else
					{
						confirmExport = false;
					}
				}
			}
		}

		return confirmExport;
	}

	/**
	 * Turns a bare name into a full file. Null or empty gives null. A name without '/' is prefixed
	 * with the chooser's current directory. A path with no '.' gets an extension from the current
	 * filter's description, or templateExt when the description cannot be used.
	 */
	private final File resolveExportFile(
		final ValidatingFileChooser chooser,
		String exportName,
		final String templateExt)
	{
		File exportFile = null;

		if(exportName == null)
		{
			exportFile = null;
		}
		else if(exportName.equals(""))
		{
			exportFile = null;
		}
		else
		{
			StringBuffer sb = new StringBuffer(exportName);
			if(sb.toString().lastIndexOf("/") == -1)
			{
				File cd = chooser.getCurrentDirectory();

				sb.insert(0,cd.getPath() + "/");
			}

			// The dot test runs on the whole built path, so a dot in a directory name also stops
			// the extension from being added.
			if(sb.toString().lastIndexOf(".") == -1)
			{
				// Takes the three characters after the first dot in the description: with the
				// "Export Template (*.mbx)" filter, "budget" in /home/u/tpl becomes
				// /home/u/tpl/budget.mbx.
				String ext = chooser.getFileFilter().getDescription();
				if((ext != null) && ((ext.indexOf('.') != -1) || (ext.indexOf('.') + 4 <= ext.length())))
				{
					ext = ext.substring(ext.indexOf('.') + 1,ext.indexOf('.') + 4);
				}
				else
				{
					ext = templateExt;
				}

				sb.append(".");
				sb.append(ext);
			}

			exportFile = new File(sb.toString());
		}

		return exportFile;
	}

	/**
	 * Reads only the template's first line and returns ".txt" unless that line opens with a
	 * FILE_EXT tag followed by non-blank text. The tag is the text between the first '<' and '>',
	 * trimmed, in any case. The value runs from after '>' to the next '<' or line end, is trimmed
	 * and gets a leading dot, so "<FILE_EXT> csv </FILE_EXT>" yields ".csv".
	 */
	private final String readExtensionFromTemplate(File templateFile)
	{
		BufferedReader metaReader = null;
		StringReader sReader = null;

		String ext = ".txt";

		try
		{
			metaReader  = new BufferedReader(new FileReader(templateFile));
			String metaLine = metaReader.readLine();
			if(metaLine != null)
			{
				if(metaLine.equals("<EOF>"))
				{
					// Empty template file
				}
				else
				{
					// A line with no '>', or with '>' before the first '<', makes substring throw;
					// the general catch then leaves the default ".txt".
					String sTag =
						metaLine.substring(
							metaLine.indexOf('<' ) + 1,
							metaLine.indexOf('>'));

					if(sTag.trim().toUpperCase().equals("FILE_EXT"))
					{
						sReader = new StringReader(metaLine.substring(metaLine.indexOf('>') + 1));

						StringBuffer sb = new StringBuffer();
						int nextVal;
						while(((nextVal = sReader.read()) != -1) && ((char)nextVal != '<'))
						{
							sb.append((char)nextVal);
						}

						if(sb.toString().trim().length() > 0)
						{
							ext = "." + sb.toString().trim();
						}
						else
						{
							// No extension specified
						}
					}
					else
					{
						// No file extension tag
					}
				}
			}
			else
			{
				// Empty template file
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace(System.err);
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		finally
		{
			// Closes whichever readers were opened; a file that cannot be opened leaves metaReader
			// null, and the default is returned.
			try
			{
				if(metaReader != null) metaReader.close();
				if(sReader != null) sReader.close();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace(System.err);
			}
		}

		return ext;
	}

	private final void closeDialog()
	{
		this.dispose();
	}

	/**
	 * Chooses the direction from the toggle's caption. Going forward, the template name comes from
	 * the chooser's name field, or from the selected file's name when the field is blank. With no
	 * name, Ok is hidden, a warning is shown and the card does not change.
	 */
	class ChooserToggleListener
		implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			CardLayout cl =
				(CardLayout)(getCardPanel(ExportTemplateDialog.this).getLayout());

			JButton b = (JButton) ae.getSource();
			if(b.getText().equals(exportCardLabel))
			{
				setExportName(ExportTemplateDialog.this, getTemplateChooserPanel(ExportTemplateDialog.this).getChooser().getFileNameField().getText());
				if((getExportName(ExportTemplateDialog.this) == null) || (getExportName(ExportTemplateDialog.this).trim().equals("")))
				{
					File selectedFile = getTemplateChooserPanel(ExportTemplateDialog.this).getChooser().getSelectedFile();
					if(selectedFile != null)
					{
						setExportName(ExportTemplateDialog.this, selectedFile.getName());
					}
				}

				if((getExportName(ExportTemplateDialog.this) == null) ||
					(getExportName(ExportTemplateDialog.this).trim().equals("")))
				{
					ButtonPanel.getOkButton(getButtonPanel(ExportTemplateDialog.this)).setVisible(false);
					JOptionPane.showMessageDialog(
						getDialog(ExportTemplateDialog.this),
						"Select or Enter Template File.",
						"No Template File",
						JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					getTemplateFilePanel(ExportTemplateDialog.this).getTextField().setText(getExportName(ExportTemplateDialog.this));

					// Resolves the template against the template chooser's directory with "epx" as
					// fallback extension; its first line sets exportExtension, which OkListener
					// later checks the export name against.
					File templateFile = resolveExportFile(ExportTemplateDialog.this,getTemplateChooserPanel(ExportTemplateDialog.this).getChooser(),getExportName(ExportTemplateDialog.this),"epx");
					setExportExtension(ExportTemplateDialog.this, readExtensionFromTemplate(ExportTemplateDialog.this, templateFile));

					// Replaces the export chooser's current filter with one built from that
					// extension, so ".csv" gives "Export File (*.csv)".
					ExtensionFileFilter2 eff =  (ExtensionFileFilter2) getExportFilePanel(ExportTemplateDialog.this).getChooser().getFileFilter();
					getExportFilePanel(ExportTemplateDialog.this).getChooser().removeChoosableFileFilter(eff);

					ExtensionFileFilter2 eff2 =  new ExtensionFileFilter2(getExportExtension(ExportTemplateDialog.this),"Export File (*" + getExportExtension(ExportTemplateDialog.this) + ")");
					getExportFilePanel(ExportTemplateDialog.this).getChooser().addChoosableFileFilter(eff2);

					cl.show(getCardPanel(ExportTemplateDialog.this),EXPORT_CARD);
					b.setText(templateCardLabel);

					ButtonPanel.getOkButton(getButtonPanel(ExportTemplateDialog.this)).setVisible(true);
				}
			}
			else
			{
				// Going back hides Ok again, so Ok cannot run before the next forward toggle
				// stores fresh template data.
				ButtonPanel.getOkButton(getButtonPanel(ExportTemplateDialog.this)).setVisible(false);
				cl.show(getCardPanel(ExportTemplateDialog.this),TEMPLATE_CARD);
				b.setText(exportCardLabel);
			}
		}
	}

	/**
	 * Runs the export. It gets the output name with the same field-then-selection fallback and
	 * checks its extension. It then re-resolves the template, requires it to exist, builds the
	 * output path and asks before overwriting. Each warning or No answer leaves the dialog open
	 * for another try.
	 */
	class OkListener
		implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			setTemplateName(ExportTemplateDialog.this, getExportFilePanel(ExportTemplateDialog.this).getChooser().getFileNameField().getText());
			if((getTemplateName(ExportTemplateDialog.this) == null) ||
				(getTemplateName(ExportTemplateDialog.this).trim().equals("")))
			{
				File selectedFile = getExportFilePanel(ExportTemplateDialog.this).getChooser().getSelectedFile();
				if(selectedFile != null)
				{
					setTemplateName(ExportTemplateDialog.this, selectedFile.getName());
				}
			}

			// With no export name the user is warned and nothing else happens.
			if((getTemplateName(ExportTemplateDialog.this) == null) ||
				(getTemplateName(ExportTemplateDialog.this).trim().equals("")))
			{
				JOptionPane.showMessageDialog(
					getDialog(ExportTemplateDialog.this),
					"Select or Enter Export File.",
					"No Export File",
					JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				if(confirmExtension(ExportTemplateDialog.this,getTemplateName(ExportTemplateDialog.this),getExportExtension(ExportTemplateDialog.this)))
				{
					// Re-resolves the template from the stored name against the template chooser's
					// current directory, the same way the forward toggle did.
					File templateFile =
						resolveExportFile(
							ExportTemplateDialog.this,
							getTemplateChooserPanel(ExportTemplateDialog.this).getChooser(),
							getExportName(ExportTemplateDialog.this),
							"epx");
					if(templateFile != null)
					{
						if(templateFile.exists())
						{
							String fullPath = buildExportPath(templateFile);
							File pathFile = new File(fullPath);
							if(pathFile == null)
							{
								JOptionPane.showMessageDialog(
									getDialog(ExportTemplateDialog.this),
									"Enter Export File.",
									"No File Export",
									JOptionPane.WARNING_MESSAGE);
							}
							else
							{
								int option = JOptionPane.YES_OPTION;

								if(pathFile.exists())
								{
									option = JOptionPane.showConfirmDialog(
										getDialog(ExportTemplateDialog.this),
										"This file already exists, do you want to overwrite it?",
										"Save As warning",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE);
								}
								else
								{
									// A new file whose parent folder is missing is reported as a
									// bad file name, and the method returns without exporting.
									if (pathFile.getParentFile().exists() == false)
									{
										String
											parentPath =
											pathFile.getParentFile().getName();

										if (EPBudgeting.verbose)
										{
											System.out.println(
												"parentPath = " + parentPath +
												", fileName=" + pathFile.getName() +
												", fullpath=" + pathFile.getPath());
										}

										logger.warn("A filename can not have \\, /, :, *, ?, \", <, >, and | character.");

										JOptionPane.showMessageDialog(
											ExportTemplateDialog.this,
											"A filename can not have \\, /, :, *, ?, \", <, >, and | character.",
											"Warning", -1);

										return;
									}
								}

								if(option == JOptionPane.YES_OPTION)
								{
									// Creates the writer with the report, template and output file
									// without keeping it. Both folders are then saved so each
									// chooser opens there next time.
									new BudgetReportWriter(getBudgetCache(ExportTemplateDialog.this),templateFile,pathFile);

									LayoutSettings ls = LayoutSettings.getInstance();
									ls.setExportPath(pathFile.getParent());
									ls.setNewPath(templateFile.getParent());
									closeDialogOf(ExportTemplateDialog.this);
								}
							}
						}
						else
						{
							logger.warn("File Export Template does not exist.");
							JOptionPane.showMessageDialog(
								getDialog(ExportTemplateDialog.this),
								"File Export Template does not exist.",
								"File Does Not Exist",
								JOptionPane.WARNING_MESSAGE);
						}
					}
					else
					{
						logger.warn("Enter File Template File.");
						JOptionPane.showMessageDialog(
							getDialog(ExportTemplateDialog.this),
							"Enter File Template File.",
							"No File Template",
							JOptionPane.WARNING_MESSAGE);
					}
				}
				else
				{
					// Export declined or extension not allowed
				}
			}
		}

		/**
		 * Builds the output path from the export chooser. If the name has no dot, it appends the
		 * extension from the template's first line, parsed as in readExtensionFromTemplate with
		 * ".txt" as default. It then prefixes the chooser's directory when the name has no '/'.
		 * The dot test looks only at the name, so "q1" with a "<FILE_EXT>csv" template in
		 * /data/exports becomes /data/exports/q1.csv.
		 */
		private final String buildExportPath(File templateFile)
		{
			String sFileName = getExportFilePanel(ExportTemplateDialog.this).getChooser().getFileNameField().getText();
			if((sFileName == null) || (sFileName.trim().length() == 0))
			{
				File selectedFile = getExportFilePanel(ExportTemplateDialog.this).getChooser().getSelectedFile();
				if(selectedFile != null)
				{
					sFileName = selectedFile.getName();
				}
			}

			if(sFileName != null)
			{
				BufferedReader metaReader = null;
				StringReader sReader = null;

				String ext = ".txt";

				int testIndex = sFileName.lastIndexOf('.');
				if(testIndex == -1)
				{
					try
					{
						metaReader  = new BufferedReader(new FileReader(templateFile));
						String metaLine = metaReader.readLine();
						if(metaLine != null)
						{
							if(metaLine.equals("<EOF>"))
							{
								// Empty template file
							}
							else
							{
								String sTag =
									metaLine.substring(
										metaLine.indexOf('<' ) + 1,
										metaLine.indexOf('>'));

								if(sTag.trim().toUpperCase().equals("FILE_EXT"))
								{
									sReader = new StringReader(metaLine.substring(metaLine.indexOf('>') + 1));

									StringBuffer sb = new StringBuffer();
									int nextVal;
									while(((nextVal = sReader.read()) != -1) && ((char)nextVal != '<'))
									{
										sb.append((char)nextVal);
									}

									if(sb.toString().trim().length() > 0)
									{
										ext = "." + sb.toString().trim();
									}
									else
									{
										// No extension specified
									}
								}
								else
								{
									// No file extension tag
								}
							}
						}
						else
						{
							// Empty template file
						}

					}
					catch(IOException ioe)
					{
						ioe.printStackTrace(System.err);
					}
					catch(Exception e)
					{
						e.printStackTrace(System.err);
					}
					finally
					{
						try
						{
							if(metaReader != null) metaReader.close();
							if(sReader != null) sReader.close();
						}
						catch(IOException ioe)
						{
							ioe.printStackTrace(System.err);
						}
					}

					// Appended after the reads, so an exception while reading still leaves the
					// default extension.
					sFileName = sFileName.concat(ext);
				}
			}

			StringBuffer sb2 = new StringBuffer(sFileName);
			if(sb2.toString().lastIndexOf("/") == -1)
			{
				File cd = getExportFilePanel(ExportTemplateDialog.this).getChooser().getCurrentDirectory();

				sb2.insert(0,cd.getPath() + "/");
			}
			return sb2.toString();
		}

	}

	/**
	 * Disposes the dialog without exporting or saving any folder.
	 */
	class CancelListener
		implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				closeDialogOf(ExportTemplateDialog.this);
			}
			catch(DialogException de)
			{
				// no op
			}
		}
	}

	/**
	 * Static accessors and wrappers take the dialog as an argument; the inner listeners use them
	 * to reach the dialog's panels, names and private methods.
	 */
	public static JPanel getCardPanel(ExportTemplateDialog d)
	{
		return d.cardPanel;
	}

	/**
	 * Stores the template name for OkListener and returns the value stored.
	 */
	public static String setExportName(ExportTemplateDialog d, String s)
	{
		String name = null;

		try
		{
			d.exportName = s;
			name = s;
		}
		catch(DialogException de)
		{
			name = null;
		}

		return name;
	}

	public static TemplateChooserPanel getTemplateChooserPanel(ExportTemplateDialog d)
	{
		return d.templateChooserPanel;
	}

	public static String getExportName(ExportTemplateDialog d)
	{
		return d.exportName;
	}

	public static ButtonPanel getButtonPanel(ExportTemplateDialog d)
	{
		return d.buttonPanel;
	}

	public static JDialog getDialog(ExportTemplateDialog d)
	{
		return d.dialog;
	}

	public static TemplateFilePanel getTemplateFilePanel(ExportTemplateDialog d)
	{
		return d.templateFilePanel;
	}

	/**
	 * Overloads the private resolveExportFile with the dialog as first argument and returns its
	 * file, or null.
	 */
	public static File resolveExportFile(
		ExportTemplateDialog d,
		ValidatingFileChooser chooser,
		String exportName,
		String templateExt)
	{
		File exportFile = null;

		try
		{
			exportFile = d.resolveExportFile(chooser,exportName,templateExt);
		}
		catch(DialogException de)
		{
			exportFile = null;
		}

		return exportFile;
	}

	public static String setExportExtension(ExportTemplateDialog d, String s)
	{
		String exportExtension = null;

		try
		{
			d.exportExtension = s;
			exportExtension = s;
		}
		catch(DialogException de)
		{
			exportExtension = null;
		}

		return exportExtension;
	}

	/**
	 * Returns the template's extension with its dot, or ".txt" when none is found.
	 */
	public static String readExtensionFromTemplate(ExportTemplateDialog d, File templateFile)
	{
		String extension = null;

		try
		{
			extension = d.readExtensionFromTemplate(templateFile);
		}
		catch(DialogException de)
		{
			extension = null;
		}

		return extension;
	}

	public static ExportFilePanel getExportFilePanel(ExportTemplateDialog d)
	{
		return d.exportFilePanel;
	}

	public static String getExportExtension(ExportTemplateDialog d)
	{
		return d.exportExtension;
	}

	public static String setTemplateName(ExportTemplateDialog d, String s)
	{
		String templateName = null;

		try
		{
			d.templateName = s;
			templateName = s;
		}
		catch(DialogException de)
		{
			templateName = null;
		}

		return templateName;
	}

	public static String getTemplateName(ExportTemplateDialog d)
	{
		return d.templateName;
	}

	/**
	 * Returns the instance method's answer directly; the local false is reached only when that
	 * method throws DialogException.
	 */
	public static boolean confirmExtension(
		ExportTemplateDialog d,
		final String exportName,
		final String templateExt)
	{
		boolean confirm = false;

		try
		{
			return d.confirmExtension(exportName,templateExt);
		}
		catch(DialogException de)
		{
			confirm = false;
		}

		return confirm;
	}

	public static LoggerManager.LoggerWrapper getLogger()
	{
		return logger;
	}

	public static Report getBudgetCache(ExportTemplateDialog d)
	{
		return d.budgetCache;
	}

	public static void closeDialogOf(ExportTemplateDialog d)
	{
		d.closeDialog();
	}

	public static Color getBackgroundColor(ExportTemplateDialog d)
	{
		return d.backgroundColor;
	}
}
