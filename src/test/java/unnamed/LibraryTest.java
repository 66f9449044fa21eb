/*
 * Drives the running budgeting application through its Swing interface to check the library
 * manager and rate books. Each test starts an action with later, which records the windows already
 * showing and queues the action. It then uses await to find the new window or component, and onEdt
 * to act on it on the event thread; answer combines these three to reply to a JOptionPane. The
 * library test stores a category into a new library file, reads the file back, extracts the entry
 * into a second budget and deletes the entry. The rate book tests load zip files of XML entries
 * into the paymaster frame, and each test disposes its windows in finally.
 */
package unnamed;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import static org.junit.Assert.*;

/** J69: the library manager stores the data of a budget in a library file and extracts it into another budget. */
public class LibraryTest {

	/**
	 * Delegates to PrintTest.await, which skips windows recorded by the last later call, so call
	 * later before awaiting.
	 */
	static <T> T await(Class<T> type) throws Exception {
		return PrintTest.await(type);
	}

	static Report newBudget() throws Exception {
		// The click runs on the event thread and finishes before the report is read, so the
		// document manager's report is the budget this click created.
		AppFixture.onEdt(() -> AppFixture.menuBar().getFileMenu().createBlankBudgetItem.doClick());
		return BudgetAppState.getInstance().getStatusBar().getDocumentManager().getReport();
	}

	@Test(timeout = 60000)
	public void insertAndExtractThroughALibraryFile() throws Throwable {
		AppFixture.start();
		Report source = newBudget();
		AppFixture.onEdt(() -> {
			BudgetCategory category = BudgetDataManager.addRow(source, 1, null, 0);
			category.setName("77");
			category.setDescription("Stunts");
		});
		LibraryMenu menu = AppFixture.menuBar().getWindowListMenu();
		// later queues the click and returns at once, so the test thread is free to await the
		// dialog the click shows.
		later(() -> ((AbstractButton) menu.getMenuComponent(0)).doClick());
		LibraryManagerDialog manager = await(LibraryManagerDialog.class);
		try {
			File file = new File(AppDataSetup.librariesDir, "Stunts.mbl");
			// Removing a file left by an earlier run makes the new library start empty;
			// File.delete just returns false when there is nothing to remove.
			file.delete();
			later(() -> manager.getAction(LibraryDialog.NEW_LIBRARY_LABEL).actionPerformed(null));
			JFileChooser chooser = await(JFileChooser.class);
			AppFixture.onEdt(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			// The entry name is typed into the prompt and OK is pressed; the file is then read
			// outside the dialog to prove the entry was written.
			answer(JOptionPane.class, "Stunt crew", () -> manager.getAction(LibraryManagerDialog.INSERT_DATA_LABEL).actionPerformed(null));
			FileBudgetLibrary back = new FileBudgetLibrary(file, "Stunts");
			back.load();
			assertEquals(1, back.getEntries().size());
			assertEquals("Stunt crew", back.getEntries().get(0).getName());

			Report target = newBudget();
			// A second, distinct report means the extract check below cannot pass on the source
			// budget's own category.
			assertNotSame(source, target);
			// The first JList in the manager holds the library entries, and index 0 is the one
			// entry stored above.
			JList entries = PrintTest.find(manager.getContentPane(), JList.class).get(0);
			AppFixture.onEdt(() -> {
				entries.setSelectedIndex(0);
				manager.getAction(LibraryManagerDialog.EXTRACT_DATA_LABEL).actionPerformed(null);
			});
			boolean extracted = false;
			// ORing over every category makes the check independent of where the extracted
			// category lands.
			for (Object o : target.getCategories())
				extracted |= "Stunts".equals(((BudgetCategory) o).describe());
			assertTrue(extracted);
			SpreadsheetPanel topsheet = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveFrame().getTopSheetFrame().getSheet();
			boolean shown = false;
			// This runs without waiting, so the topsheet must already show the category when the
			// extract action returns; column 1 is expected to hold the description.
			for (int row = 0; row < topsheet.getNbrRows(); row++)
				shown |= "Stunts".equals(topsheet.getCellValue(row, 1));
			assertTrue(shown); // on the open topsheet at once

			// With null text, answer only confirms the question; the file is then reloaded to show
			// the entry is gone.
			answer(JOptionPane.class, null, () -> manager.getAction(LibraryManagerDialog.DELETE_EXTRACT_LABEL).actionPerformed(null));
			back.load();
			assertEquals(0, back.getEntries().size());
		} finally {
			AppFixture.onEdt(manager::dispose);
		}
	}

	/** A rate book file (a zip of XML entries) with the entries given as name, XML pairs. */
	static File rateBook(String... entries) throws Exception {
		// Entries come in name, XML pairs, so an odd count throws ArrayIndexOutOfBoundsException
		// at entries[i + 1]. For example, rateBook("templates", "<TEMPLATES/>") writes one entry
		// named templates that holds the XML declaration followed by <TEMPLATES/>.
		File book = File.createTempFile("rates-", ".rb");
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(book))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new java.util.zip.ZipEntry(entries[i]));
				zip.write(("<?xml version=\"1.0\"?>" + entries[i + 1]).getBytes());
			}
		}
		// The try-with-resources has closed the zip by this point, so the archive is complete when
		// the file is returned.
		return book;
	}

	/** Rate book: a level read from a rate book keeps its user-added flag, so Levels > delete removes it; so does the Delete key in the tree. */
	@Test(timeout = 60000)
	public void rateBookLevelKeepsItsFlagAndIsDeleted() throws Exception {
		// Only Camera and Grip carry useradded, and both sit under the Crew template's root level.
		File book = rateBook("templates", "<TEMPLATES><TEMPLATE name=\"Crew\">"
				+ "<TEMPLATELEVEL name=\"Crew\" parent=\"none\" isRate=\"false\"/>"
				+ "<TEMPLATELEVEL name=\"Camera\" parent=\"Crew\" isRate=\"false\" useradded=\"true\"/>"
				+ "<TEMPLATELEVEL name=\"Grip\" parent=\"Crew\" isRate=\"false\" useradded=\"true\"/>"
				+ "</TEMPLATE></TEMPLATES>");
		// A one-element array lets the event-thread lambda hand the frame back, because a lambda
		// can assign only to the contents of a captured local.
		PaymasterFrame[] frame = new PaymasterFrame[1];
		AppFixture.onEdt(() -> frame[0] = PaymasterFrame.showWindow(false));
		try {
			TemplateTreePanel tree = frame[0].getTreePanel();
			TemplateNode[] level = new TemplateNode[2];
			AppFixture.onEdt(() -> {
				try {
					// what File > load changes... does with the chosen file
					tree.context.loadFile(book.getPath(), true);
				} catch (Exception e) {
					// Runnable cannot throw checked exceptions, so a load failure is rethrown
					// unchecked and surfaces through onEdt.
					throw new IllegalStateException(e);
				}
				tree.refreshTemplates();
				// Child 0 of the templates node is the Crew template, the only one in the book.
				level[0] = ((TemplateNode) tree.getTemplatesNode().getChildAt(0)).findChild("Camera");
				level[1] = ((TemplateNode) tree.getTemplatesNode().getChildAt(0)).findChild("Grip");
			});
			assertTrue(level[0].isUserAdded());
			AppFixture.onEdt(() -> {
				tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(level[0].getPath()));
				// The Levels menu is expected to be the last menu on the bar.
				javax.swing.JMenu levels = frame[0].getJMenuBar().getMenu(frame[0].getJMenuBar().getMenuCount() - 1);
				assertEquals("Levels", levels.getText());
				for (int i = 0; i < levels.getItemCount(); i++)
					if ("delete".equals(levels.getItem(i).getText()))
						levels.getItem(i).doClick();
			});
			// A null parent shows that the node was removed from the tree.
			assertNull(level[0].getParent());
			AppFixture.onEdt(() -> {
				tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(level[1].getPath()));
				// the key as it reaches the focused tree
				javax.swing.SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(tree.getTree(), java.awt.event.KeyEvent.KEY_PRESSED,
						System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			});
			assertNull(level[1].getParent());
		} finally {
			AppFixture.onEdt(frame[0]::dispose);
			PaymasterFrame.releaseInstance();
			book.delete();
		}
	}

	/** Rate book: Search > Find... on "local greater than 200" lists the rates whose local is above 200, past one without a local. */
	@Test(timeout = 60000)
	public void rateSearchGreaterThan() throws Exception {
		AppFixture.start();
		// Trace for local greater than 200: r1 (100) fails, r2 has no local and is passed over,
		// and r3 (300) matches, so exactly one result is expected.
		File book = rateBook("tables", "<PAYMASTER/>",
				"ratebook", "<RATEBOOK><RATE id=\"r1\" position=\"Grip\" occup=\"Key\" local=\"100\"/>"
						+ "<RATE id=\"r2\" position=\"Best boy\" occup=\"Grip\"/><RATE id=\"r3\" position=\"Gaffer\" occup=\"Chief\" local=\"300\"/></RATEBOOK>",
				"templates", "<TEMPLATES><TEMPLATE name=\"Crew\"><TEMPLATELEVEL name=\"Crew\" parent=\"none\" isRate=\"false\"/>"
						+ "<TEMPLATELEVEL name=\"r1\" parent=\"Crew\" isRate=\"true\"/><TEMPLATELEVEL name=\"r2\" parent=\"Crew\" isRate=\"true\"/>"
						+ "<TEMPLATELEVEL name=\"r3\" parent=\"Crew\" isRate=\"true\"/>"
						+ "</TEMPLATE></TEMPLATES>");
		PaymasterFrame[] frame = new PaymasterFrame[1];
		AppFixture.onEdt(() -> frame[0] = PaymasterFrame.showWindow(false));
		try {
			TemplateTreePanel tree = frame[0].getTreePanel();
			AppFixture.onEdt(() -> {
				try {
					tree.context.loadFile(book.getPath(), false);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				tree.refreshTemplates();
				javax.swing.JMenuBar bar = frame[0].getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++)
					if ("Search".equals(bar.getMenu(i).getText()))
						bar.getMenu(i).getItem(0).doClick();
			});
			// The field is read after the Search click has completed on the event thread, so the
			// dialog it opens already exists.
			SearchCriteriaFrame search = frame[0].searchDialog;
			AppFixture.onEdt(() -> {
				search.fieldCombos[0].setSelectedItem("local");
				search.operatorCombos[0].setSelectedItem("greater than");
				search.valueFields[0].setText("200");
				for (javax.swing.JButton b : PrintTest.find(search.getContentPane(), javax.swing.JButton.class))
					if ("Start Search".equals(b.getText()))
						b.doClick();
			});
			assertEquals(1, tree.searchResultsNode.getChildCount());
			assertEquals("300", ((Rate) ((RateTemplateNode) tree.searchResultsNode.getChildAt(0)).getUserObject()).getLocal());
		} finally {
			AppFixture.onEdt(() -> {
				frame[0].searchDialog.dispose();
				frame[0].dispose();
			});
			PaymasterFrame.releaseInstance();
			book.delete();
		}
	}

	/** The manager lists the default library the start opened; a file it could not open is never deleted. */
	@Test(timeout = 60000)
	public void managerListsOpenLibrariesAndCannotDeleteAFileItCouldNotOpen() throws Exception {
		AppFixture.start();
		File notLibrary = File.createTempFile("lib-", ".mbl");
		java.nio.file.Files.write(notLibrary.toPath(), "not a library".getBytes("US-ASCII"));
		LibraryMenu menu = AppFixture.menuBar().getWindowListMenu();
		later(() -> ((AbstractButton) menu.getMenuComponent(0)).doClick());
		LibraryManagerDialog manager = await(LibraryManagerDialog.class);
		try {
			JTable table = PrintTest.find(manager.getContentPane(), JTable.class).get(0);
			java.util.List<String> names = new java.util.ArrayList<String>();
			AppFixture.onEdt(() -> {
				for (int row = 0; row < table.getRowCount(); row++)
					names.add(((JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getText());
			});
			assertTrue(names.toString(), names.contains(BudgetLibraryCollection.DEFAULT_NAME));

			// Cancel opens nothing, not even a name typed before it
			later(() -> manager.getAction(LibraryDialog.OPEN_LIBRARY_LABEL).actionPerformed(null));
			JFileChooser cancelled = await(JFileChooser.class);
			AppFixture.onEdt(() -> {
				cancelled.setSelectedFile(new File(notLibrary.getPath() + ".typo"));
				cancelled.cancelSelection();
			});
			// An empty event-thread task returns only after the events queued by the cancel have
			// run, so any message it raised would be showing by now.
			AppFixture.onEdt(() -> { });
			for (java.awt.Window w : java.awt.Window.getWindows())
				assertTrue("File not found", !w.isShowing() || PrintTest.find(w, JOptionPane.class).isEmpty());

			later(() -> manager.getAction(LibraryDialog.OPEN_LIBRARY_LABEL).actionPerformed(null));
			JFileChooser chooser = await(JFileChooser.class);
			// The file is not a valid library, so opening it raises a message, which answer
			// dismisses.
			answer(JOptionPane.class, null, () -> {
				chooser.setSelectedFile(notLibrary);
				chooser.approveSelection();
			});
			// Delete stays disabled because nothing was opened, and the file is still on disk.
			assertFalse(manager.getAction(LibraryDialog.DELETE_LIBRARY_LABEL).isEnabled());
			assertTrue(notLibrary.exists());
		} finally {
			AppFixture.onEdt(manager::dispose);
			notLibrary.delete();
		}
	}

	static void later(Runnable r) {
		PrintTest.later(r);
	}

	/** Runs r, then answers the question it asks: the text typed, if any, and OK or Yes. */
	static void answer(Class<JOptionPane> type, String text, Runnable r) throws Exception {
		// r is queued after the showing windows are recorded, so the await below finds only the
		// new pane.
		later(r);
		JOptionPane ask = await(type);
		AppFixture.onEdt(() -> {
			// A null text skips typing; otherwise the first text field in the pane gets the
			// answer.
			if (text != null)
				PrintTest.find(ask, JTextField.class).get(0).setText(text);
			for (AbstractButton b : PrintTest.find(ask, AbstractButton.class))
				if ("OK".equals(b.getText()) || "Yes".equals(b.getText()))
					b.doClick();
		});
		// Waits at most 300 × 100 ms, which is 30 seconds, for the pane to close.
		for (int i = 0; i < 300 && ask.isShowing(); i++)
			Thread.sleep(100);
		AppFixture.onEdt(() -> { }); // the action that asked ends on the event thread
	}
}
