/*
 * Modal dialog for picking an XML file from the budgets directory and parsing it into the current
 * report's workbook. The newest sheet's name is then appended to the report's list model.
 * setupComponents captures the report and workbook once, and bindListeners wires the inherited
 * Import and Close buttons. performImport passes its checked failures up to the Import listener,
 * which shows each one as an error dialog. A label shows the next worksheet number and is
 * refreshed after each import that opened its file.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ImportFourthLevelDialog extends JDialog
{
	/** Panel for the file selection */
	private FileChooserPanel fileChooserPanel;

	/** Panel for the next worksheet number & its controls */
	private NextWorksheetPanel worksheetPanel;

	/** The budget cache */
	private Report budgetCache;

	/** Budget workbook of the cache */
	private WorkBook budgetWorkbook;

	/**
	 * Components are built before the listeners are bound, since bindListeners uses the panel's
	 * buttons.
	 */
	public ImportFourthLevelDialog(JFrame owner) throws HeadlessException
	{
		super(owner, true);

		setTitle("Import Fourth XML File");

		setupComponents();

		bindListeners();
	}

	/**
	 * Reads the report and its workbook once; performImport later uses these captured references,
	 * so a report loaded after the dialog opens is not seen.
	 */
	private final void setupComponents()
	{
		// Create the panels;
		this.fileChooserPanel = new FileChooserPanel();
		this.worksheetPanel = new NextWorksheetPanel();

		// Setup the Report & WorkBook
		this.budgetCache = BudgetAppState.getInstance().getStatusBar().getBudgetHolder().getReport();

		if (this.budgetCache != null)
		{
			this.budgetWorkbook = this.budgetCache.getWorkBook();

			// Only reached with a report; when there is none, the label stays blank.
			updateNextWorksheetLabel();
		}

		// Lay out the content pane in a column
		Container mainPane = getContentPane();

		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));

		mainPane.add(this.fileChooserPanel);
		mainPane.add(this.worksheetPanel);
	}

	private final void updateNextWorksheetLabel()
	{
		if (this.budgetWorkbook != null)
		{
			// performImport reads the newest sheet at count - 1, so sheets are indexed from zero
			// and the count is the next free index; with 3 sheets, the label reads 3.
			this.worksheetPanel.getNextWorksheetLabel().setText(
					" Next WS #: " + this.budgetWorkbook.getSheetCount());
		}
	}

	private final void bindListeners()
	{
		try
		{
			this.worksheetPanel.cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						dismiss();
					}
					catch (ImportDialogException ignored)
					{
					}
				}
			});

			// Each checked failure is printed and shown in an error dialog; the dialog stays open
			// for another attempt.
			this.worksheetPanel.okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						performImport();
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
						MessageUtil.showErrorDialog(ImportFourthLevelDialog.this, ioe, "Import 4th Level",
								"109", "Failed I/O Operation");
					}
					catch (SAXException se)
					{
						se.printStackTrace();
						MessageUtil.showErrorDialog(ImportFourthLevelDialog.this, se, "Import 4th Level",
								"505", "XML Error");
					}
					catch (ParserConfigurationException pce)
					{
						pce.printStackTrace();
						MessageUtil.showErrorDialog(ImportFourthLevelDialog.this, pce, "Import 4th Level",
								"505", "Parse Error");
					}
					catch (InvalidSheetNameException ise)
					{
						// A sheet of the file whose name the budget already uses is refused.
						MessageUtil.showErrorDialog(ImportFourthLevelDialog.this, ise, "Import 4th Level",
								"505", ise.getMessage());
					}
				}
			});
		}
		catch (ImportDialogException ignored)
		{
		}
	}

	private final void dismiss()
	{
		dispose();
	}

	/** Imports the selected XML file into the budget workbook and lists the new sheet. */
	private final void performImport() throws SAXException, ParserConfigurationException, IOException
	{
		if (this.budgetCache != null)
		{
			if (this.budgetWorkbook != null)
			{
				// With no file selected, the import does nothing.
				File importFile = fileChooserPanel.getFileChooser().getSelectedFile();

				if (importFile != null)
				{
					FileInputStream fis = null;
					try
					{
						fis = new FileInputStream(importFile);

						this.budgetWorkbook.parseStream(fis);

						DefaultListModel list = this.budgetCache.getListModel();

						// After parsing, the sheet at count - 1 is the newest, and its name is
						// added to the report's list model.
						list.addElement(this.budgetWorkbook.getSheetName(this.budgetWorkbook.getSheetCount() - 1));

						JOptionPane.showMessageDialog(this, "Import is completed.", "Import 4th Level",
								JOptionPane.INFORMATION_MESSAGE);
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
						// Rethrown after printing, so the Import listener can show its I/O error
						// dialog.
						throw ioe;
					}
					finally
					{
						// Whenever the stream was opened it is closed and the label refreshed,
						// even if parsing threw.
						if (fis != null)
						{
							fis.close();

							updateNextWorksheetLabel();
						}
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "There is no budget workbook.",
						"Error in Import 4th Level", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "There is no budget cache.", "Error in Import 4th Level",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	class FileChooserPanel extends JPanel
	{
		/** File chooser */
		private ValidatingFileChooser fileChooser = new ValidatingFileChooser();

		public FileChooserPanel()
		{
			// Only the XML filter is offered and the start directory is the budgets folder. The
			// chooser's own buttons are hidden, so the panel's Import button drives the import.
			fileChooser.setAcceptAllFileFilterUsed(false);

			fileChooser.setCurrentDirectory(new File(AppDataSetup.budgetsDir));

			fileChooser.addFileFilter(new ImageIcon(EPUI.getImage("common/epb_icon_16.gif")), ".xml",
					"Recover (*.xml)");

			fileChooser.setCreateNewFolderVisible(false);

			fileChooser.setControlButtonsAreShown(false);

			if (fileChooser.getFileNameField() != null)
			{
				// Makes the name field read-only, so the file name cannot be typed in.
				fileChooser.getFileNameField().setEditable(false);
			}

			if (fileChooser.getLookInLabel() != null)
			{
				fileChooser.setLabelColor(fileChooser.getLookInLabel(), Color.black);
			}

			add(fileChooser);
		}

		public ValidatingFileChooser getFileChooser()
		{
			return this.fileChooser;
		}
	}

	class NextWorksheetPanel extends ButtonBarPanel
	{
		/** Display next worksheet index */
		private JLabel nextWorksheetLabel;

		public NextWorksheetPanel()
		{
			// Label
			JLabel label = new JLabel();

			label.setText("Change worksheet nbr in notepad.");

			this.nextWorksheetLabel = new JLabel();

			Box horizontalBox = Box.createHorizontalBox();

			horizontalBox.add(label);
			horizontalBox.add(this.nextWorksheetLabel);

			// Relabels the inherited OK and Cancel buttons as Import and Close; bindListeners
			// attaches their actions.
			cancelButton.setText("Close");
			okButton.setText("Import");

			okButton.setIcon(null);

			okButton.setMnemonic('I');

			this.add(horizontalBox, BorderLayout.WEST);
		}

		public JLabel getNextWorksheetLabel()
		{
			return this.nextWorksheetLabel;
		}

		public void setNextWorksheetLabel(JLabel value)
		{
			try
			{
				this.nextWorksheetLabel = value;
			}
			catch (ImportDialogException ignored)
			{
			}
		}
	}
}
