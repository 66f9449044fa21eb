/*
 * Lets the user pick a .epr recovery archive in the snapshots directory and loads it into the
 * active report; it can also write such archives, or loose per-object dump files, from a report.
 * Each report part is serialized with Java object serialization into its own zip entry, named by
 * one of the key fields. The same keys drive writing, the entry-by-entry restore and the check
 * that a zip holds recovery entries. When OK is pressed, the listener checks the file, clicks the
 * toolbar's fourthLevelButton, restores the report, passes the restored categories to topsheet
 * frames and recalculates, then closes the dialog. Static helpers check header-based file formats
 * and copy files.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Paper;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog that imports a recovery (.epr) file into the current report,
 * and helpers that write such recovery files.
 */
public class RecoverFileDialog extends JDialog 
{

	/**
	 * These key fields are the zip entry names, and dump file names, for each report part.
	 * saveRecoveryFile, restoreEntry, containsRecoveryEntry and writeObjectDumps all match on
	 * them, so renaming one makes earlier archives restore without that part.
	 */
	private final String sliKey = "sli";

	private final String lliKey = "lli";
	
	private final String cliKey = "cli";
	
	private final String uliKey = "uli";
	
	private final String ccgKey = "ccg";
	
	private final String gliKey = "gli";
	
	private final String fliKey = "fli";
			
	private final String glliKey = "glli";
	
	private final String bpKey = "bp";
	
	private final String scliKey = "scli";
	
	private final String cpliKey = "cpli";
	
	private final String tliKey = "tli";
	
	private final String flKey = "fl";
	
	private final String fdKey = "fd";
	
	private final String ufKey = "uf";
	
	private final String ugKey = "ug";
	
	private final String ucKey = "uc";
	
	private final String bsKey = "bs";
	
	private final String psKey = "ps";
	
	/**
	 * Read by OpenRecoveryListener for the selected file and exposed through getFileChooserPanel.
	 */
	private FileChooserPanel fileChooserPanel;
	
	private ButtonPanel buttonPanel;
	
	/**
	 * Stacks the file chooser above the OK/Cancel bar in a vertical box layout. The listeners are
	 * wired in ButtonPanel, not here.
	 */
	public RecoverFileDialog() 
	{
		super();

		setTitle("Import Recovery File");
		
		Container root = this.getContentPane();
		root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
		
		fileChooserPanel = new FileChooserPanel();
		root.add(fileChooserPanel);
		
		buttonPanel = new ButtonPanel();
		root.add(buttonPanel);
	}

	/**
	 * Holds a chooser that shows only .epr files and starts in AppDataSetup.snapShotsDir, the same
	 * directory saveRecoveryFile writes to. A freshly saved recovery file therefore appears
	 * without any browsing.
	 */
	class FileChooserPanel extends JPanel
	{
		private ValidatingFileChooser fileChooser;

		public  FileChooserPanel()
		{
			super();
			LayoutSettings.getInstance();
			
			fileChooser = new ValidatingFileChooser();
			// With the accept-all filter off, the .epr filter added below is the only one, so
			// other files are not listed.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setCurrentDirectory( new File(AppDataSetup.snapShotsDir ));
			fileChooser.addFileFilter(new ImageIcon(
					  EPUI.getImage("common/epb_icon_16.gif")), ".epr", "Recover (*.epr)");

			fileChooser.setCreateNewFolderVisible(false);
			
			// The chooser's own approve/cancel buttons are hidden because ButtonPanel supplies OK
			// and Cancel for the dialog.
			fileChooser.setControlButtonsAreShown(false);
			// The look-and-feel may not expose the name field, so it is null-checked. Making it
			// read-only means a file can only be picked from the list, not typed in.
			if(fileChooser.getFileNameField() != null) 
			{
				fileChooser.getFileNameField().setEditable(false);
			}
			
			if(fileChooser.getLookInLabel() != null)
			{
				fileChooser.setLabelColor(fileChooser.getLookInLabel(), Color.black); 
			}
			this.add(fileChooser);
		}

		public ValidatingFileChooser getFileChooser()
		{
			return fileChooser;
		}
	}
	
	/**
	 * Closes the dialog without touching the report. A BradaNiaAbortException thrown while
	 * disposing is swallowed.
	 */
	class CancelListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				disposeDialog();
			}
			catch(BradaNiaAbortException ebex){ }
		}
	}

	/**
	 * Runs the whole import. With no selection it just closes the dialog. With a file that has no
	 * known entry it shows an error and then closes. Otherwise it restores the file into the
	 * active report and refreshes the views before closing.
	 */
	class OpenRecoveryListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent evt) 
		{
			try
			{
				Report report;
				BudgetInternalFrame budget;
				BudgetAppState appState = BudgetAppState.getInstance();
				BudgetMenuBar statBar;

				File recoveryFile = fileChooserPanel.getFileChooser().getSelectedFile();

				if(recoveryFile != null) 
				{
					// verify you're dealing with RECOVERY files and not just normal ZIPs.
					if (containsRecoveryEntry(recoveryFile))
					{
						// Click the 4 level menu button
						statBar = appState.getStatusBar();
						// The button is clicked before the active frame and report are read, so
						// the frame and report taken next are the ones current after that click.
						statBar.getToolBar().fourthLevelButton.doClick();
						budget = statBar.getDocumentManager().getActiveFrame();
						report = statBar.reportHolder.getReport();
						
						// load the 4 levels ...
						restoreFromFile(RecoverFileDialog.this, recoveryFile, report);

						// Restore replaces the report's category list, so each open TopsheetFrame
						// is handed the new list; otherwise it would keep showing rows from before
						// the import.
						JInternalFrame allFrames[] = budget.getDesktop().getAllFrames();
						
						// Give the topsheet frames the restored rows
						for (int x = 0; x < allFrames.length; x++)
						{
							JInternalFrame tempFrame = allFrames[x];
							if(tempFrame instanceof TopsheetFrame)
							{
								// The cast relies on TopsheetFrame being a BudgetSheetFrame
								// subtype, since only the instanceof test guards it.
								BudgetSheetFrame sheet = (BudgetSheetFrame)tempFrame;
								sheet.setRows(report.getCategories());
							}
						}
						
						// recalculate the cost sheets...
						BudgetCalculator.recalculateAndRefresh(true);
						// reset the appstates navigation variables after recalculating the project
						appState.getNavigationState().resetSessionTotals();
						// Reset the forms panel to home ... row 0, column 0.
						appState.getFormPane().selectCell(0,0);
					}
					else
					{
						JOptionPane.showMessageDialog(null, 
									   recoveryFile.getName() + " is not a valid recovery file.", "Error Message", 
									   JOptionPane.ERROR_MESSAGE);
					}
				}
				// Reached for a missing selection, an invalid file and a completed restore alike,
				// so the dialog always closes unless an abort exception skips it.
				closeDialog(RecoverFileDialog.this);
			}
			catch(BradaNiaAbortException ebex){ }
		}	
	}
	
	/**
	 * cancelButton and okButton are inherited from ButtonBarPanel; this subclass only attaches the
	 * two listeners.
	 */
	class ButtonPanel extends ButtonBarPanel
	{
		/** 
		 * Constructor.
		 * Adds the action listeners for the buttons
		 */
		public ButtonPanel() 
		{
			super();
	
			cancelButton.addActionListener(new CancelListener());
			okButton.addActionListener(new OpenRecoveryListener());
		}
	}
	
	private final void disposeDialog()
	{
		this.dispose();
	}
	
	
	/**
	 * Reads every entry of the recovery file and stores it in the report.
	 */	
	private final void restoreRecoveryFile(File recoveryFile, Report report)
	{
		// Opens the archive, reads each entry as exactly one serialized object and hands it to
		// restoreEntry by entry name. A failure in one entry shows an error dialog and moves on to
		// the next entry, so a partly damaged archive still restores whatever it can.
		ZipFile zipFile = null;
		ArrayList fileEntries = null;

		try 
		{
			zipFile = new ZipFile(recoveryFile);
		
			if(zipFile != null) 
			{
				InputStream inputStream = null; 
				ObjectInputStream objInputStream = null;
				ZipEntry zipEntry = null;
				String entryName = null;
				Object object = null;
				// getFileEntries returns null only for a null zip, and the zip is non-null here,
				// so the loop below can call size() directly.
				fileEntries = getFileEntries(zipFile);
		
				for(int n = 0; n < fileEntries.size(); n++) 
				{
					entryName = (String)fileEntries.get(n);
					
					if (EPBudgeting.verbose)
					{
						System.out.println("Entry Name : " + entryName);
					}
					
					if(entryName != null) 
					{
						zipEntry = zipFile.getEntry(entryName);
						
						if(zipEntry != null) 
						{
							try 
							{
								inputStream = zipFile.getInputStream(zipEntry);
								
								if(inputStream != null) 
								{
									objInputStream = new ObjectInputStream(inputStream);
									
									if(objInputStream != null) 
									{
										try 
										{
											// A null object, which writeEntry produces when the
											// report part was null, is skipped, so that report
											// field keeps its current value.
											object = objInputStream.readObject();
											
											if(object != null) 
											{
												restoreEntry(report, entryName, object);
											}
										} 
										catch(ClassNotFoundException cnfex) 
										{
											MessageUtil.showErrorDialog(
												BudgetAppState.getInstance().getMainFrame(), cnfex, 
													"RecoverFile.getBudgetCacheOfRecoveryFile", "124", 
													"Failed to copy fourtlevel.");
									
										} 
										catch(InvalidClassException icex) 
										{
											MessageUtil.showErrorDialog(
												BudgetAppState.getInstance().getMainFrame(), icex, 
													"RecoverFile.getBudgetCacheOfRecoveryFile", "124", 
													"Failed to copy fourtlevel.");
									
										} 
										catch(StreamCorruptedException scex) 
										{
											MessageUtil.showErrorDialog(
												BudgetAppState.getInstance().getMainFrame(), scex, 
													"RecoverFile.getBudgetCacheOfRecoveryFile", "124", 
													"Failed to copy fourtlevel.");
									
										} 
										catch(OptionalDataException odex) 
										{
											MessageUtil.showErrorDialog(
												BudgetAppState.getInstance().getMainFrame(), odex, 
													"RecoverFile.getBudgetCacheOfRecoveryFile", "124", 
													"Failed to copy fourtlevel.");
									
										}
										// Closed after any of the caught deserialization errors as
										// well, because those catches do not rethrow.
										objInputStream.close();
									}
								}
							}
							catch(IOException scex) 
							{
								MessageUtil.showErrorDialog(
										BudgetAppState.getInstance().getMainFrame(), scex, 
											"RecoverFile.getBudgetCacheOfRecoveryFile", "124", 
											"Failed to copy fourtlevel.");
							}
							finally
							{
								// Closing the raw entry stream in finally also covers the case
								// where the ObjectInputStream constructor itself fails on a
								// corrupt stream header.
								if(inputStream != null)
								{
									inputStream.close();
								}
							}
						}
					}
				}
				// Page settings are saved with their Paper set to null because Paper is not
				// serializable. A fresh default Paper is installed after every entry is read,
				// which also replaces the Paper of page settings that were not in the archive.
				report.getPageSettings().setPaper(new Paper());
				zipFile.close();
			}			
		} 
		catch(ZipException zipex) 
		{
			// A file that cannot be opened as a zip ends here. Nothing is restored, and the Paper
			// reset above is skipped.
			MessageUtil.showErrorDialog(
					BudgetAppState.getInstance().getMainFrame(), zipex, 
						"RecoverFile.getBudgetCacheOfRecoveryFile", "124", 
						"Failed to copy fourtlevel.");
		}		
		catch(IOException ioex)
		{
			MessageUtil.showErrorDialog(
					BudgetAppState.getInstance().getMainFrame(), ioex, 
						"RecoverFile.getBudgetCacheOfRecoveryFile", "124", 
						"Failed to copy fourtlevel.");
		}
	}
	
	/**
	 * returns the names of all entries in the zip file.
	 * @return java.util.ArrayList the entry names, or null if no zip file was given.
	 */
	private final ArrayList getFileEntries(ZipFile aZipFile) 
	{
		// Collects entry names in the order ZipFile.entries() returns them. restoreRecoveryFile
		// processes entries in that order, which matters because the fd entry needs the fl list
		// already restored.
		ArrayList fileEntries = null;

		if (aZipFile != null)
		{
			fileEntries = new ArrayList();
	
			try 
			{
				Enumeration enumeration = aZipFile.entries();
				Object obj = null;
		
				while(enumeration.hasMoreElements()) 
				{
					obj = enumeration.nextElement();

					if(obj != null) 
					{
						fileEntries.add(obj.toString());
					}
				
				}
			}
			catch(IllegalStateException e) 
			{
				MessageUtil.showErrorDialog(
						BudgetAppState.getInstance().getMainFrame(), e, 
							"RecoverFile.getFileEntries", "124", 
							"Failed to copy fourtlevel.");
			}
		}
		return( fileEntries );
	}	
	
	/**
	 * Dispatches one deserialized object to the report setter for its entry name, but only when
	 * the object has the expected type. An unknown name or a wrong type is silently ignored, and
	 * that part of the report stays as it was.
	 */
	private final void restoreEntry(Report rep, String entryName, Object data)
	{
		try
		{
			if(entryName.equals(sliKey)) 
			{
				if(data instanceof HashMap) 
				{
					rep.setSets((HashMap)data);
				} 
			} 
			else if(entryName.equals(lliKey)) 
			{
				if(data instanceof HashMap) 
				{
					rep.setLocations((HashMap)data);
				} 
			} 
			else if(entryName.equals(cliKey)) 
			{
				if(data instanceof HashMap) 
				{
					rep.setCurrencies((HashMap)data);
				} 
			} 
			else if(entryName.equals(uliKey)) 
			{
				if(data instanceof HashMap) 
				{
					rep.setUnits((HashMap)data);
				} 
			} 
			else if(entryName.equals(ccgKey)) 
			{
				if(data instanceof SparseObjectArray) 
				{
					rep.setCharges((SparseObjectArray)data);
				} 
			}
			else if(entryName.equals(gliKey)) 
			{
				if(data instanceof SparseObjectArray) 
				{
					rep.setGroups((SparseObjectArray)data);
				} 
			}
			else if(entryName.equals(fliKey)) 
			{
				if(data instanceof SparseObjectArray) 
				{
					rep.setFringes((SparseObjectArray)data);
				} 
			}
			else if(entryName.equals(glliKey)) 
			{
				if(data instanceof HashMap) 
				{
					rep.setGroupMap((HashMap)data);
				} 
			}
			else if(entryName.equals(bpKey)) 
			{
				if(data instanceof BudgetSettings) 
				{
					rep.setSettings((BudgetSettings)data);
				}
			}
			else if(entryName.equals(scliKey)) 
			{
				if(data instanceof HashMap) 
				{
					rep.setShortcuts((HashMap)data);
				} 
			} 
			else if(entryName.equals(cpliKey)) 
			{
				if(data instanceof HashMap) 
				{
					rep.setDefinedNames((HashMap)data);
				} 
			}
			else if(entryName.equals(tliKey)) 
			{
				if(data instanceof ArrayList) 
				{
					rep.setCategories((ArrayList)data);
				} 
			} 
			else if(entryName.equals(flKey)) 
			{
				if(data instanceof DefaultListModel)
				{
					rep.setListModel((DefaultListModel)data);
			}
			}
			else if(entryName.equals(ufKey)) 
			{
				if(data instanceof BitSet) 
				{
					rep.setFringeIds((BitSet)data);
				} 
			}
			else if(entryName.equals(ugKey)) 
			{
				if(data instanceof BitSet) 
				{
					rep.setAccountIds((BitSet)data);
				} 
			}
			else if(entryName.equals(ucKey)) 
			{
				if(data instanceof BitSet) 
				{
					rep.setFlags((BitSet)data);
				} 
			}
			else if(entryName.equals(bsKey))
			{
				if(data instanceof BudgetRecord)
				{
					rep.setRecord((BudgetRecord)data);
				}
			}
			else if(entryName.equals(psKey))
			{
				if(data instanceof ReportPageSettings)
				{
					rep.setPageSettings((ReportPageSettings)data);
				}
			}
			else if(entryName.equals(fdKey) ) 
			{
				// Worksheet XML is restored only once the file list (fl) is present and non-empty,
				// since restoreWorkSheet walks that list. If fd is met before fl, or fl is empty,
				// the sheet data is skipped.
				if(data instanceof HashMap && rep.getListModel().size() > 0)
				{
					restoreWorkSheet(rep, (HashMap)data);
				}
			}

		}
		catch(BradaNiaAbortException ebex)
		{
			return;
		}
	}	
	
	/**
	 * Rebuilds every sheet named in the report's file list by parsing the XML saved for it into
	 * the first workbook panel. Nothing happens if there is no workbook panel.
	 */
	private final void restoreWorkSheet(Report rep, HashMap dataMap)
	{
		WorkBook workBook = BudgetAppState.getInstance().getFirstPanel();
		
		if (workBook != null)
		{
			try
			{
				Enumeration fileNames = rep.getListModel().elements();
				String fileName;
				String fileData;
				while (fileNames.hasMoreElements())
				{
					// The map is keyed by these same names in writeFileEntries. A name with no
					// saved XML gives null here, and the resulting exception lands in the catch
					// below, which stops the remaining sheets.
					fileName = (String)fileNames.nextElement();
					fileData = (String)dataMap.get(fileName);
					
               // drop anything before the XML declaration
               String validFileData = fileData.substring(fileData.indexOf("<?xml"));
               // getBytes uses the platform default charset, the same one writeFileEntries used to
               // build the string, so the round trip is consistent on one machine.
               workBook.parseStream(new ByteArrayInputStream(validFileData.getBytes()));
            }
			}
			catch(Exception ex) 
			{
				MessageUtil.showErrorDialog(
						BudgetAppState.getInstance().getMainFrame(), ex, 
							"RecoverFile.restore4LevelWorkSheet", "124", 
							"Failed to copy fourtlevel.");
			}

		}
		
	}

	/**
	 * Tests whether a file starts with none of the recognized headers.
	 */
	public static boolean isUnrecognizedFormat(File checkFile)
	{
		// Both reads start at byte 0: the first five bytes are tested against the longer header
		// and the first two against "EP". Any read error is ignored, and the test below still runs
		// on whatever was read.
		boolean unrecognizedFormat = true;
		byte[] readBuffer = new byte[5];
		byte[] readBuffer2 = new byte[2];
		try 
		{
			FileInputStream file = new FileInputStream(checkFile);
			file.read(readBuffer);
			file.close();
			
			file = new FileInputStream(checkFile); 
			file.read(readBuffer2);
			file.close();
		} 
		catch (IOException e) 
		{ 
		}
		
		String fileID1 = new String(readBuffer);
		String fileID2 = new String(readBuffer2);
		String recognizedHeader1 = "Our Budgeting Rules!";
		String recognizedHeader2 = "EP";
		// The test asks whether the read prefix occurs anywhere inside the header string, not only
		// at its start. For example, a file starting "EPxyz" gives fileID2 "EP", indexOf returns
		// 0, and the result is false (recognized). A file starting "Budge" also matches, since
		// that text appears inside the longer header.
		if (recognizedHeader1.indexOf(fileID1) != -1 || recognizedHeader2.indexOf(fileID2) != -1)
		{
			unrecognizedFormat = false;
		}
		return unrecognizedFormat;
	}

	/**
	 * tests to see if the specified file is one of the supported versions of our Recovery file format
	 * @param checkFile File - the file to be validated
	 * @param version - String whose length gives the size of the version field in the header
	 * @return boolean - true if the file is a valid one, false otherwise.
	 */
	public static boolean isValidRecoveryFile(File checkFile, String version)
	{
		// validFile starts true and only the exists branch changes it, so a file that does not
		// exist returns true.
		boolean validFile = true;
		if (checkFile.exists())
		{
			// A file without a recognized header is treated as a zip archive. It is valid only
			// when it has both a "properties" and an "accounts" entry; these names differ from the
			// key fields used for .epr archives.
			if (isUnrecognizedFormat(checkFile))
			{
				ZipFile check = null;
				ZipEntry example = null;
				ZipEntry example2 = null;
				try
				{
					// If the zip cannot be opened, both entries stay null and the file is judged
					// invalid.
					check = new ZipFile(checkFile);
					if (check != null)
					{
						example = check.getEntry("properties");
						example2 = check.getEntry("accounts");
						check.close();
					}
				}
				catch (IOException e) {}
			
				validFile = example != null && example2 != null;
			
			}
			else
			{
				// A recognized header is walked as a binary block stream. Validity requires block
				// types 1 and 2 to add up to exactly 3, and the stream to end with a -1 type.
				int typeValue = -1;
				int numFoundaABlock = 0;
				RandomAccessFile raf = null;
				try
				{
					raf = new RandomAccessFile(checkFile, "r");
					// Read the header
					// skip 3 bytes + length of version string
					raf.skipBytes(3 + version.length());
					// read the level string length, then skip it plus 3 bytes
					raf.skipBytes(3 + raf.readChar());
					
					// Read the blocks
				
					while((typeValue = raf.readInt()) != -1)  // a type of -1 ends the blocks
					{
						// Skip the content
						raf.skipBytes(raf.readInt() + typeValue);
					
						// Act on the block based on the type
						switch(typeValue) 
						{
							// Examples: a type-1 and a type-2 block then -1 give 3, which is
							// valid, as do three type-1 blocks. Two type-2 blocks give 4, which is
							// invalid. Other types are skipped without being counted.
							case 1:
						
								numFoundaABlock += typeValue;
								break;
							case 2:
								
								numFoundaABlock += typeValue;
								// A type-2 block carries one extra int after its content. It is
								// read only to move past it.
								raf.readInt();
								break;
							default:
								break;
						
						}
					}
				}
				catch (IOException e)
				{
				}
				finally
				{
					try
					{
						if (raf != null)
						{
							raf.close();
						}
					}
					catch (IOException e) {}
				}
				
				if (EPBudgeting.verbose)
				{
					System.out.println("IS VALID FILE : " + (numFoundaABlock == 3 && typeValue == -1));
				}
				
				validFile = numFoundaABlock == 3 && typeValue == -1;
			}
		}
		return validFile;
	}

	/**
	 * searches a .epr file for specific entries to see if the file is valid.
	 * @return true - if the file contains a valid recovery entry
	 */
	public boolean containsRecoveryEntry(File recoveryFile)
	{
		// Returns true as soon as any entry name equals any of the 19 key fields. One matching
		// entry is enough, so this does not check that the archive is complete. Unreadable or
		// non-zip files return false because the IOException is swallowed.
		boolean recoveryFileItem = false;
		
		try
		{
			ZipFile zipFile = new ZipFile(recoveryFile);
			ZipEntry zipEntry = null;
			
			if(zipFile != null) 
			{
				Enumeration enumeration = zipFile.entries();
	
				while(enumeration.hasMoreElements()) 
				{
					zipEntry =(ZipEntry)enumeration.nextElement();
					
					if (zipEntry.getName().equals(tliKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(bpKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(bsKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(cpliKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(ccgKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(cliKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(fdKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(flKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if (zipEntry.getName().equals(fliKey))
					{
						recoveryFileItem = true;
						break;
					}
					else if ( zipEntry.getName().equals(glliKey) ||
							  zipEntry.getName().equals(gliKey) ||
							  zipEntry.getName().equals(lliKey) ||
							  zipEntry.getName().equals(psKey) ||
							  zipEntry.getName().equals(sliKey) ||
							  zipEntry.getName().equals(scliKey) ||
							  zipEntry.getName().equals(uliKey) ||
							  zipEntry.getName().equals(ucKey) ||
							  zipEntry.getName().equals(ufKey) ||
							  zipEntry.getName().equals(ugKey) )
					{
						recoveryFileItem = true;
						break;
					}
				}
				zipFile.close();
			}
		}
		catch(IOException ioex)
		{
		}
		return recoveryFileItem;
	}

	/**
	 * save the report's currently loaded data as a recovery file, using the name passed.
	 * @param budgetReport Report, the budget report used to read data from.
	 * @param workFile File, the work file whose name the recovery file takes
	 * @return boolean, true if successful
	 */
	public boolean saveRecoveryFile(Report budgetReport, File workFile)
	{
		// Example: a work file "Budget.ep" gives snapShotsDir/Budget.epr, overwriting any earlier
		// snapshot of the same name. A name without ".ep" makes substring throw, which is handled
		// by the catch below and returns false.
		boolean success = true;
		File snapShot = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
		
		try
		{
			String workFileName = workFile.getName();
			workFileName = workFileName.substring(0, workFileName.lastIndexOf(".ep"));
			snapShot = new File(AppDataSetup.snapShotsDir + "/" + workFileName + ".epr");
			bos = new BufferedOutputStream(new FileOutputStream(snapShot));
			zos = new ZipOutputStream(bos);
	
			if(snapShot == null) 
			{
				return false;
			}
	
			ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
			ObjectOutputStream objectOS = new ObjectOutputStream(byteOS);
			
			// Each report part goes into its own entry through writeEntry. The order matters on
			// restore only in that fl is written before fd, the worksheet XML written last by
			// writeFileEntries.
			HashMap sli = budgetReport.getSets();
			writeEntry(byteOS, objectOS, zos, sli, sliKey);

			HashMap lli = budgetReport.getLocations();
			writeEntry(byteOS, objectOS, zos, lli, lliKey);

			HashMap cli = budgetReport.getCurrencies();
			writeEntry(byteOS, objectOS, zos, cli, cliKey);

			HashMap uli = budgetReport.getUnits();
			writeEntry(byteOS, objectOS, zos, uli, uliKey);

			SparseObjectArray ccgList = budgetReport.getCharges();
			writeEntry(byteOS, objectOS, zos, ccgList, ccgKey);
			
			SparseObjectArray gli = budgetReport.getGroups();
			writeEntry(byteOS, objectOS, zos, gli, gliKey);
			
			SparseObjectArray fli = budgetReport.getFringes();
			writeEntry(byteOS, objectOS, zos, fli, fliKey);

			HashMap gll = budgetReport.getGroupMap();
			writeEntry(byteOS, objectOS, zos, gll, glliKey);
			
			BudgetSettings reportBudgetSettings = budgetReport.getSettings();
			writeEntry(byteOS, objectOS, zos, reportBudgetSettings, bpKey);

			HashMap scliHashMap = budgetReport.getShortcuts();
			writeEntry(byteOS, objectOS, zos, scliHashMap, scliKey);

			HashMap cpliHashMap = budgetReport.getDefinedNames();
			writeEntry(byteOS, objectOS, zos, cpliHashMap, cpliKey);

			ArrayList tli = budgetReport.getCategories();
			writeEntry(byteOS, objectOS, zos, tli, tliKey);

			DefaultListModel fl = budgetReport.getListModel();
			writeEntry(byteOS, objectOS, zos, fl, flKey);

			BitSet bitField = budgetReport.getFringeIds();
			writeEntry(byteOS, objectOS, zos, bitField, ufKey);

			bitField = budgetReport.getAccountIds();
			writeEntry(byteOS, objectOS, zos, bitField, ugKey);

			bitField = budgetReport.getFlags();
			writeEntry(byteOS, objectOS, zos, bitField, ucKey);
			
			BudgetRecord bs = budgetReport.getRecord();
			writeEntry(byteOS, objectOS, zos, bs, bsKey);
			
			ReportPageSettings ps = budgetReport.getPageSettings();
			
			// Cannot write out the Paper type cause it's not Serializable!
			Paper p = ps.getPaper();
			ps.setPaper(null);
			try
			{
				writeEntry(byteOS, objectOS, zos, ps, psKey);
			}
			finally
			{
				ps.setPaper(p);
			}

			// add the XML of every file in the file list
			writeFileEntries(budgetReport, byteOS, objectOS, zos);
	
			// Closing the zip stream writes the zip's central directory. Without this the .epr
			// would not open as a zip.
			zos.close();
		}
		catch(Exception ex) 
		{
			ex.printStackTrace(System.err);
			MessageUtil.showErrorDialog(
					BudgetAppState.getInstance().getMainFrame(), ex, 
						"RecoverFile", "118", 
						"Failed to create a recovery file.");

			success = false;
			// zos is non-null only once the output file has been created, so the partial .epr is
			// deleted only when it exists. Errors before that leave no file to delete.
			if(zos != null)
			{
				try
				{
					zos.close();
				}
				catch(IOException ioex) {}
				snapShot.delete();
			}
		}
		return success;
	}

	/**
	 * Exports each sheet named in the report's file list from the first workbook panel as XML
	 * text. All of them are stored as one name-to-XML map in the fd entry, which is omitted when
	 * the list is empty.
	 */
	private final void writeFileEntries(Report rep, ByteArrayOutputStream byteOS, ObjectOutputStream objectOS, ZipOutputStream zos) throws IOException
	{
		DefaultListModel tempFL = rep.getListModel();
		HashMap dataMap = new HashMap();
		
		Enumeration fileNames = tempFL.elements();
		String fileName;
		String fileData;
		ByteArrayOutputStream xmlOutputStream;
		PrintStream exportStream;
		WorkBook workBook = BudgetAppState.getInstance().getFirstPanel();
		
		while(fileNames.hasMoreElements())
		{
			fileName = (String)fileNames.nextElement();
			xmlOutputStream = new ByteArrayOutputStream();
       	exportStream = new PrintStream(xmlOutputStream, true);
			workBook.writeSheet(exportStream, fileName);
			if (exportStream != null)
			{
				// get a string rep of the exported XML
				fileData = new String(xmlOutputStream.toByteArray());
				dataMap.put(fileName, fileData);
				xmlOutputStream = null;
				exportStream.close();
				exportStream = null;
			}
		}
		if (dataMap.size() > 0)
		{
			writeEntry(byteOS, objectOS, zos, dataMap, fdKey);
		}
	}
	
	
	/**
	 * Serializes obj into a fresh in-memory buffer so the entry size is known before the entry
	 * starts, then writes the bytes as one zip entry. A null obj is written as a serialized null
	 * reference, which restoreRecoveryFile skips.
	 */
	private final void writeEntry(ByteArrayOutputStream byteOS, ObjectOutputStream objectOS, ZipOutputStream zos, Object obj, String entryName) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			
			oos.writeObject(obj);
			
			byte[] buf = bos.toByteArray();
			ZipEntry entry = new ZipEntry(entryName);
			entry.setSize(Array.getLength(buf));
			// putNextEntry closes any previous entry first, so consecutive calls yield separate
			// entries in call order.
			zos.putNextEntry(entry);
			zos.write(buf);
			oos.close();
			bos.close();
		}
		catch(BradaNiaAbortException ebex)
		{
			return;
		}
	}

	
	/**
	 * Writes the same report parts as saveRecoveryFile, but each as a standalone serialized file
	 * under installPath/Object Dump/<work file name>/<key>, with the sheet XML map under fd. Any
	 * failure shows an error dialog and stops the remaining dumps.
	 */
	public void writeObjectDumps(Report budgetReport, File workFile)
   {
		try
		{
			if (workFile != null)
			{
				String fileName = workFile.getName();
				
				HashMap sli = budgetReport.getSets();
				writeObjectDump(fileName, sli, sliKey);

				fileName = workFile.getName();
				HashMap lli = budgetReport.getLocations();
				writeObjectDump(fileName, lli, lliKey);

				fileName = workFile.getName();
				HashMap cli = budgetReport.getCurrencies();
				writeObjectDump(fileName, cli, cliKey);

				fileName = workFile.getName();
				HashMap uli = budgetReport.getUnits();
				writeObjectDump(fileName, uli, uliKey);

				fileName = workFile.getName();
				SparseObjectArray ccgList = budgetReport.getCharges();
				writeObjectDump(fileName, ccgList, ccgKey);
				
				fileName = workFile.getName();
				SparseObjectArray gli = budgetReport.getGroups();
				writeObjectDump(fileName, gli, gliKey);
				
				fileName = workFile.getName();
				SparseObjectArray fli = budgetReport.getFringes();
				writeObjectDump(fileName, fli, fliKey);

				fileName = workFile.getName();
				HashMap gll = budgetReport.getGroupMap();
				writeObjectDump(fileName, gll, glliKey);
				
				fileName = workFile.getName();
				BudgetSettings reportBudgetSettings = budgetReport.getSettings();
				writeObjectDump(fileName, reportBudgetSettings, bpKey);

				fileName = workFile.getName();
				HashMap scliHashMap = budgetReport.getShortcuts();
				writeObjectDump(fileName, scliHashMap, scliKey);

				fileName = workFile.getName();
				HashMap cpliHashMap = budgetReport.getDefinedNames();
				writeObjectDump(fileName, cpliHashMap, cpliKey);

				fileName = workFile.getName();
				ArrayList tli = budgetReport.getCategories();
				writeObjectDump(fileName, tli, tliKey);

				fileName = workFile.getName();
				DefaultListModel fl = budgetReport.getListModel();
				writeObjectDump(fileName, fl, flKey);

				fileName = workFile.getName();
				BitSet bitField = budgetReport.getFringeIds();
				writeObjectDump(fileName, bitField, ufKey);

				fileName = workFile.getName();
				bitField = budgetReport.getAccountIds();
				writeObjectDump(fileName, bitField, ugKey);

				fileName = workFile.getName();
				bitField = budgetReport.getFlags();
				writeObjectDump(fileName, bitField, ucKey);
				
				fileName = workFile.getName();
				BudgetRecord bs = budgetReport.getRecord();
				writeObjectDump(fileName, bs, bsKey);
				
				ReportPageSettings ps = budgetReport.getPageSettings();
				
				// Cannot write out the Paper type cause it's not Serializable!
				Paper p = ps.getPaper();
				ps.setPaper(null);
				fileName = workFile.getName();
				writeObjectDump(fileName, ps, psKey);
				ps.setPaper(p);

				// dump the XML of every file in the file list
				DefaultListModel tempFL = budgetReport.getListModel();
				HashMap dataMap = new HashMap();
				
				Enumeration fileNames = tempFL.elements();
				String exportedFileName;
				String fileData;
				ByteArrayOutputStream xmlOutputStream;
				PrintStream exportStream;
				WorkBook workBook = BudgetAppState.getInstance().getFirstPanel();
				
				while(fileNames.hasMoreElements())
				{
					exportedFileName = (String)fileNames.nextElement();
					xmlOutputStream = new ByteArrayOutputStream();
		       	exportStream = new PrintStream(xmlOutputStream, true);
					workBook.writeSheet(exportStream, exportedFileName);
					if (exportStream != null)
					{
						// get a string rep of the exported XML
						fileData = new String(xmlOutputStream.toByteArray());
						dataMap.put(exportedFileName, fileData);
						xmlOutputStream = null;
						exportStream.close();
						exportStream = null;
					}
				}
				if (dataMap.size() > 0)
				{
					fileName = workFile.getName();
					writeObjectDump(fileName, dataMap, fdKey);
				}
			}
		}
		catch(Exception ex) 
		{
			ex.printStackTrace(System.err);
			MessageUtil.showErrorDialog(
					BudgetAppState.getInstance().getMainFrame(), ex, 
						"Recover File", "118", 
						"Failed to create a recovery file.");
		}
	}
	
	private final void writeObjectDump(String fileName, Object obj, String entryName) throws IOException
	{
		try
		{
			// The path uses the full work file name, extension included, as a directory.
			// FileOutputStream throws if that directory does not exist, and the exception
			// propagates to writeObjectDumps.
			File objectDump = new File(EPBudgeting.installPath + "/Object Dump/" + fileName + "/" + entryName);
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			
			oos.writeObject(obj);
			
			FileOutputStream fileStream = new FileOutputStream(objectDump);
			try
			{
				fileStream.write(bos.toByteArray());
			}
			finally
			{
				fileStream.close();
			}
		}
		catch(BradaNiaAbortException ebex)
		{
			return;
		}
	}

	// Reads back an object written by writeObjectDump
	private final Object readObjectDump(String fileName, String entryName) throws IOException, ClassNotFoundException
	{
		try
		{
			// The path is built exactly as in writeObjectDump, so fileName must be the same full
			// work file name that was used for the dump.
			File objectDump = new File(EPBudgeting.installPath + "/Object Dump/" + fileName + "/" + entryName);
			FileInputStream fileStream = new FileInputStream(objectDump);
			ObjectInputStream ois = new ObjectInputStream(fileStream);
			Object dump = ois.readObject();
			fileStream.close();
    	
			return dump;
		}
		catch(BradaNiaAbortException ebex) 
		{
			return null;
		}
	}

	/**
	 * Copies by sizing one buffer from available() on the freshly opened source, then doing a
	 * single read and a single write. Both streams are closed in finally, and I/O errors propagate
	 * to the caller.
	 */
	public static void copyFile(File oldFile, File newFile)
	throws IOException
	{
		try
		{
			FileInputStream oldStream = new FileInputStream(oldFile);
			FileOutputStream newStream = null;
			try
			{
				newStream = new FileOutputStream(newFile);
				byte[] data = new byte[oldStream.available()];
			
				oldStream.read(data);
				newStream.write(data);
	
			}
			finally
			{
				oldStream.close();
				if(newStream != null)
				{
					newStream.close();
				}
			}
		}
		catch(BradaNiaAbortException ebex)
		{
			return;
		}
	}

	/**
	 * Static entry point used by OpenRecoveryListener to dispose the dialog.
	 */
	public static void closeDialog(RecoverFileDialog dialog)
	{
		dialog.disposeDialog();
	}

	public static FileChooserPanel getFileChooserPanel(RecoverFileDialog dialog)
	{
		return dialog.fileChooserPanel;
	}
	
	/**
	 * Runs restoreRecoveryFile for the given dialog and swallows a BradaNiaAbortException, leaving
	 * the report with whatever entries were restored before the abort.
	 */
	public static void restoreFromFile(RecoverFileDialog dialog, File recoveryFile, Report report)
	{
		try
		{
			dialog.restoreRecoveryFile(recoveryFile, report);
		}
		catch(BradaNiaAbortException ebex)
		{
			return;
		}
	}
}
