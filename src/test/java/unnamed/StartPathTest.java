package unnamed;

import static org.junit.Assert.*;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JInternalFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start path behind the licence check: the main window with its menu bar, a blank budget with
 * its topsheet, a budget handed over by a second start through the loopback port, and a file
 * named on the command line.
 */
public class StartPathTest {
	private static EPBudgeting app;

	@BeforeClass
	public static void startApp() throws Exception {
		app = AppFixture.start();
		// as main sets it after initialize
		ApplicationInstanceManager.setInstanceListener(new InstanceListener() {
			public void onNewInstance(String filename) {
				if (filename != null && filename.trim().length() > 0) {
					app.openFile(new File(filename));
				}
			}
		});
	}

	private static BudgetInternalFrame frameOf(File file) throws Exception {
		AtomicReference<BudgetInternalFrame> found = new AtomicReference<>();
		AppFixture.onEdt(() -> {
			for (JInternalFrame f : EPBudgeting.getDesktop(app).getAllFrames()) {
				if (f instanceof BudgetInternalFrame && file.getPath().equals(((BudgetInternalFrame) f).getBudget().getFilePath())) {
					found.set((BudgetInternalFrame) f);
				}
			}
		});
		return found.get();
	}

	/** Creates a blank budget through File › Create Blank Budget and writes it with Report.save. */
	private static File saveBlankBudget(String name) throws Exception {
		File file = new File(System.getProperty("user.home"), name);
		file.delete();
		AtomicReference<BudgetInternalFrame> made = new AtomicReference<>();
		AppFixture.onEdt(() -> {
			List<JInternalFrame> before = Arrays.asList(EPBudgeting.getDesktop(app).getAllFrames());
			AppFixture.menuBar().getFileMenu().createBlankBudgetItem.doClick();
			for (JInternalFrame f : EPBudgeting.getDesktop(app).getAllFrames()) {
				if (f instanceof BudgetInternalFrame && !before.contains(f)) {
					made.set((BudgetInternalFrame) f);
				}
			}
		});
		BudgetInternalFrame frame = made.get();
		assertTrue(frame.getTitle(), frame.getTitle().startsWith("Untitled"));
		assertTrue("the blank budget shows its topsheet", frame.getDesktop().getAllFrames()[0] instanceof TopsheetFrame);
		// written as a copy, so the open frame keeps its untitled path and the file opens anew
		frame.getBudget().save(file, true, true);
		assertTrue(file.length() > 0);
		return file;
	}

	@Test(timeout = 60000)
	public void mainWindowShowsWithItsMenuBar() throws Exception {
		assertTrue(app.isShowing());
		assertTrue(app.getJMenuBar() instanceof BudgetMenuBar);
		assertSame(app.getJMenuBar(), AppFixture.menuBar());
		assertSame(app, BudgetAppState.getInstance().getMainFrame());
	}

	/** SHOW_DEBUG=yes (set by AppFixture) is simply not 1: initialize ends normally, debug output stays off. */
	@Test(timeout = 60000)
	public void debugSettingThatIsNotOneLeavesDebugOff() throws Exception {
		assertEquals("yes", EPProperties.getInstance().getProperty("SHOW_DEBUG"));
		assertFalse(EPBudgeting.verbose);
		assertNotNull(BudgetAppState.getInstance().getMenuModel());
	}

	@Test(timeout = 60000)
	public void secondStartHandsItsFileOver() throws Exception {
		File file = saveBlankBudget("handed-over.mbd");
		Properties port = new Properties();
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), "portUser.properties"))) {
			port.load(in);
		}
		Method send = ApplicationInstanceManager.class.getDeclaredMethod("sendToRunningInstance", String[].class, Properties.class);
		send.setAccessible(true);
		send.invoke(null, new String[] { AppFixture.INSTALL.getPath(), "false", "true", file.getPath() }, port);
		while (frameOf(file) == null) {
			Thread.sleep(100);
		}
		// a name with a comma is handed over whole
		final File comma = saveBlankBudget("handed, over.mbd");
		send.invoke(null, new String[] { AppFixture.INSTALL.getPath(), "false", "true", comma.getPath() }, port);
		AppFixture.waitFor(() -> frameOf(comma) != null);
	}

	@Test(timeout = 60000)
	public void fileNamedOnTheCommandLineOpens() throws Exception {
		File file = saveBlankBudget("command-line.mbd");
		// what initialize does with args[3], on the same (non-event) thread
		app.openFile(file);
		assertNotNull(frameOf(file));
	}

	/** The start's AppDataSetup writes the data jar's template over an older copy in the user's home and keeps a newer one. */
	@Test(timeout = 60000)
	public void shippedTemplateReplacesAnOlderCopy() throws Exception {
		byte[] shipped = Files.readAllBytes(DocumentsTest.TEMPLATE.toPath());
		File copy = new File(AppDataSetup.systemTemplatesDir, "Default Budget.mbt");
		try {
			Files.write(copy.toPath(), "older".getBytes());
			copy.setLastModified(1000000000000L);
			new AppDataSetup(AppFixture.INSTALL.getPath());
			assertArrayEquals(shipped, Files.readAllBytes(copy.toPath()));
			Files.write(copy.toPath(), "newer".getBytes());
			new AppDataSetup(AppFixture.INSTALL.getPath());
			assertEquals("newer", new String(Files.readAllBytes(copy.toPath())));
		} finally {
			Files.write(copy.toPath(), shipped);
		}
	}
}
