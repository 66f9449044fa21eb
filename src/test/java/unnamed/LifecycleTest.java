package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.apps.epbudgeting.EPBudgetingLicensingManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.xerces.parsers.SAXParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/** Start-up alerts, exit, licence refusal and the maintenance, plug-in and debug entry points. */
public class LifecycleTest {
	private static EPBudgeting app;

	/** A plug-in menu as TEST_MENU_CLASSES names them: a public JMenu with a no-arg constructor. */
	public static class PluginMenu extends JMenu {
		public PluginMenu() {
			super("Plug-in");
		}
	}

	@BeforeClass
	public static void startApp() throws Exception {
		app = AppFixture.start();
	}

	private static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText() : null))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Window waitForWindow(String title) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) {
					return w;
				}
			}
			Thread.sleep(50);
		}
	}

	private static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** EPBudgeting.showCompatibilityDialog, which initialize calls first. */
	private static void showCompatibilityDialog() {
		try {
			Method m = EPBudgeting.class.getDeclaredMethod("showCompatibilityDialog");
			m.setAccessible(true);
			m.invoke(app);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Report newBudget() throws Exception {
		AtomicReference<BudgetInternalFrame> frame = new AtomicReference<>();
		AppFixture.onEdt(() -> frame.set(AppFixture.menuBar().getFileMenu().openFile(new File("None"), false, false, null)));
		return frame.get().getBudget();
	}

	/** J07: the alert shows at start and its own checkbox turns it off for the next start. */
	@Test(timeout = 60000)
	public void compatibilityAlertOffersItsOptOut() throws Exception {
		EPProperties props = EPProperties.getInstance();
		props.setProperty("DISPLAY_COMPATIBILITY_DIALOG", "T");
		later(LifecycleTest::showCompatibilityDialog);
		Window alert = waitForWindow("Backwards Compatibility Alert");
		JCheckBox optOut = find(alert, JCheckBox.class, "Do not show me this message again.");
		assertNotNull("the opt-out box is shown", optOut);
		AppFixture.onEdt(optOut::doClick);
		AppFixture.onEdt(find(alert, AbstractButton.class, "OK")::doClick);
		assertEquals("F", props.getProperty("DISPLAY_COMPATIBILITY_DIALOG"));
		// turned off, the alert returns at once instead of waiting for a person
		AppFixture.onEdt(LifecycleTest::showCompatibilityDialog);
	}

	/** J06: the welcome screen opens on a good licence answer; its box turns it off, a click closes it. */
	@Test(timeout = 60000)
	public void welcomeScreenCheckboxAndClose() throws Exception {
		EPProperties.getInstance().setProperty("WELCOME_SCREEN", "TRUE");
		later(() -> app.onValue(true));
		Window welcome = waitForWindow(" Select an option below.");
		AppFixture.onEdt(find(welcome, JCheckBox.class, "Do not show at startup")::doClick);
		assertEquals("FALSE", EPProperties.getInstance().getProperty("WELCOME_SCREEN"));
		assertFalse(OptionsMenu.getWelcomeScreenItem(AppFixture.menuBar().getOptionsMenu()).getState());
		JLabel image = find(welcome, JLabel.class, null);
		// the first side button closes the screen and starts File > New Budget, which asks for a template
		later(() -> image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 230, 280, 1, false)));
		Window chooser = waitForWindow("New Budget");
		assertFalse(welcome.isDisplayable());
		AppFixture.onEdt(find(chooser, JFileChooser.class, null)::cancelSelection);
	}

	/** J08: what exit writes (epgb.properties, SysProp.xml) is what the next start reads back. */
	@Test(timeout = 60000)
	public void exitSettingsAreReadBackAtStart() throws Exception {
		EPProperties props = EPProperties.getInstance();
		props.setBoolean("DISPLAY_COMPATIBILITY_DIALOG", false);
		props.saveProperties();
		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(AppDataSetup.settingsFile("epgb.properties"))) {
			stored.load(in);
		}
		assertEquals("F", stored.getProperty("DISPLAY_COMPATIBILITY_DIALOG"));

		LayoutSettings settings = LayoutSettings.getInstance();
		settings.setGroupBudgetPosition(new Point(31, 47));
		settings.setSavePath("/budgets/saved");
		Files.write(AppDataSetup.settingsFile("SysProp.xml").toPath(), settings.toXml().getBytes());
		settings.setGroupBudgetPosition(new Point(0, 0));
		settings.setSavePath(null);
		SAXParser parser = new SAXParser();
		parser.setContentHandler(new SettingsXmlHandler(settings));
		try (FileReader in = new FileReader(AppDataSetup.configFile("SysProp.xml"))) {
			parser.parse(new InputSource(in));
		}
		assertEquals(new Point(31, 47), settings.getGroupBudgetPosition());
		assertEquals("/budgets/saved", settings.getSavePath());
	}

	/** J08: declining the save prompt of a budget changed by a category description typed on its topsheet cancels the exit. */
	@Test(timeout = 60000)
	public void cancellingTheSavePromptKeepsTheProgramRunning() throws Exception {
		Report budget = newBudget();
		TopsheetFrame top = AppFixture.menuBar().getDocumentManager().getActiveBudgetFrame().getTopSheetFrame();
		SheetsTest.toFront(top);
		SheetsTest.robot = new java.awt.Robot();
		SheetsTest.click(top.getSheet(), 0, 1, 1);
		SheetsTest.keys("cast\n");
		assertEquals("cast", budget.getCategories().get(0).describe());
		assertTrue(budget.isModified());
		later(app::exitApplication);
		Window prompt = waitForWindow("Warning");
		while (find(prompt, AbstractButton.class, "Cancel") == null) {
			// a recalculation prompt comes first when totals are stale
			AppFixture.onEdt(find(prompt, AbstractButton.class, "No")::doClick);
			prompt = waitForWindow("Warning");
		}
		AppFixture.onEdt(find(prompt, AbstractButton.class, "Cancel")::doClick);
		AppFixture.onEdt(() -> { });
		assertTrue(app.isDisplayable());
		assertTrue(budget.isModified());
	}

	/** J74: InHouse > Build Default Budget gives a budget with US dollars, units, groups and fringes. */
	@Test(timeout = 60000)
	public void buildDefaultBudget() throws Exception {
		InHouseMenu menu = new InHouseMenu();
		AppFixture.onEdt(find(menu, JMenuItem.class, "Build Default Budget")::doClick);
		Report budget = AppFixture.menuBar().documentManager.getBudget();
		assertEquals("$", budget.getSettings().getBaseCurrency().getSymbol());
		assertTrue(budget.getSettings().getBaseCurrency().getBase());
		assertEquals(8, budget.getUnits().size());
		assertEquals(3, budget.getGroups().count());
		assertEquals(8, budget.getFringes().count());
	}

	/** J75: TEST_MENU_CLASSES adds each named menu; one bad name drops the Test menu. */
	@Test(timeout = 60000)
	public void pluginTestMenu() throws Exception {
		EPProperties props = EPProperties.getInstance();
		Method create = BudgetMenuBar.class.getDeclaredMethod("createTestMenu");
		create.setAccessible(true);
		try {
			props.setProperty("TEST_MENU_CLASSES", PluginMenu.class.getName() + ";");
			JMenu test = (JMenu) create.invoke(AppFixture.menuBar());
			assertEquals("Test", test.getText());
			assertTrue(test.getItem(0) instanceof PluginMenu);
			props.setProperty("TEST_MENU_CLASSES", PluginMenu.class.getName() + ";no.such.Menu");
			assertNull(create.invoke(AppFixture.menuBar()));
		} finally {
			props.properties.remove("TEST_MENU_CLASSES");
		}
	}

	/** J79: the licence check is refused, so the program is told it may not run; main runs it and exits even when initialize throws on a setting. */
	@Test(timeout = 120000)
	public void licenceCheckIsRefused() throws Exception {
		AtomicReference<Boolean> answer = new AtomicReference<>();
		EPBudgetingLicensingManager.getInstance().start(answer::set);
		assertEquals(Boolean.FALSE, answer.get());
		File home = new File(System.getProperty("user.home"), "autosave-home");
		File settings = new File(home, "MMData/" + EPBudgeting.APP_SHORT_NAME + "/Settings");
		settings.mkdirs();
		Files.write(new File(settings, "epgb.properties").toPath(), "DISPLAY_COMPATIBILITY_DIALOG=F\nAutosaveEnable=true\nAutosaveDelay=ten\n".getBytes());
		File out = new File(home, "out.txt");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-exports=java.base/com.sun.crypto.provider=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, EPBudgeting.class.getName(), AppFixture.INSTALL.getPath())
				.redirectErrorStream(true).redirectOutput(out).start();
		boolean exited = p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		String log = new String(Files.readAllBytes(out.toPath()));
		assertTrue(log, log.contains("Save Reminder starts") && exited && p.exitValue() == 0);
	}

	/** J76: Ctrl+Alt+R in a grid opens the debug console, which answers its commands. */
	@Test(timeout = 60000)
	public void spreadsheetDebugConsole() throws Exception {
		WorkBook book = newBudget().getWorkBook();
		SpreadsheetPanel.GridTable grid = SpreadsheetPanel.getTable(book.getSheetAt(0));
		AtomicReference<DebugWindow> console = new AtomicReference<>();
		AppFixture.onEdt(() -> {
			grid.getActionMap().get(grid.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_R, 10, false)))
					.actionPerformed(new ActionEvent(grid, ActionEvent.ACTION_PERFORMED, "debug"));
			console.set((DebugWindow) waitForConsole());
			for (String command : new String[] { "rows", "title", "cell D1", "formatting", "orig", "stack" }) {
				console.get().runCommand(command);
			}
		});
		String output = console.get().outputArea.getText();
		assertTrue(output.contains("number of rows is " + grid.getRowCount()));
		assertTrue(output, output.contains("title of this worksheet is " + grid.getPanel().getTitle()));
		// a plain number cell: its format is the one it is shown in, and it has no formula
		assertTrue(output, output.contains("format string: ") && output.contains("validation: "));
		assertTrue(output, output.contains("formula is null\nparsed contents is null"));
		AppFixture.onEdt(() -> console.get().runCommand("exit"));
		assertFalse(console.get().isDisplayable());
	}

	/** J09: the redirected error log rotates into three numbered backups, dropping the oldest. */
	@Test
	public void errorLogRotationKeepsThreeBackups() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		String[] names = { "SystemERRLog.txt", "SystemERRLog.1.txt", "SystemERRLog.2.txt", "SystemERRLog.3.txt" };
		for (int i = 0; i < names.length; i++) {
			Files.write(new File(dir, names[i]).toPath(), String.valueOf(i).getBytes());
		}
		Field log = EPBudgeting.class.getDeclaredField("errorLogFile");
		log.setAccessible(true);
		Object kept = log.get(null);
		try {
			log.set(null, new File(dir, names[0]));
			Method rotate = EPBudgeting.class.getDeclaredMethod("rotateLogs");
			rotate.setAccessible(true);
			rotate.invoke(null);
		} finally {
			log.set(null, kept);
		}
		assertFalse(new File(dir, names[0]).exists());
		for (int i = 1; i < names.length; i++) {
			assertEquals(String.valueOf(i - 1), new String(Files.readAllBytes(new File(dir, names[i]).toPath())));
		}
	}

	/** J26: InHouse > Import VISTA CofA builds a new budget of the file's categories and accounts. */
	@Test(timeout = 60000)
	public void importVistaChartOfAccounts() throws Exception {
		File vis = File.createTempFile("cofa", ".vis");
		vis.deleteOnExit();
		// the second account's description is blank
		Files.write(vis.toPath(), "C\t01\tStory Rights\tEA\tN\nC\t01-1100\tWriters\tEA\tY\nA\t01-1200\t\tEA\tY\n".getBytes());
		later(() -> find(new InHouseMenu(), JMenuItem.class, "Import VISTA CofA").doClick());
		Window dialog = waitForWindow("Import VISTA CofA");
		AppFixture.onEdt(() -> {
			find(dialog, ValidatingFileChooser.class, null).setSelectedFile(vis);
			find(dialog, ButtonBarPanel.class, null).okButton.doClick();
		});
		BudgetCategory story = AppFixture.menuBar().documentManager.getBudget().getCategories().get(0);
		assertEquals("Story Rights", story.describe());
		assertEquals("011100", story.getLineItems().get(0).getName());
		assertEquals("011200", story.getLineItems().get(1).getName());
	}

	/** Closes every budget, the last one at a detail sheet; then Options > Single Document and Large Toolbar Icons are stored. */
	@Test(timeout = 60000)
	public void optionsAfterTheLastBudgetClosedAtADetailSheet() throws Exception {
		BudgetMenuBar menus = AppFixture.menuBar();
		Report budget = newBudget();
		BudgetInternalFrame frame = menus.getDocumentManager().getActiveBudgetFrame();
		AppFixture.onEdt(() -> {
			budget.getCategories().get(0).setName("1100");
			budget.getCategories().get(0).getLineItems().get(0).setName("1101");
		});
		// Goto > Down into selection, to the account sheet and then the detail sheet
		for (Class<?> level : new Class<?>[] { AccountSheetFrame.class, DetailSheetFrame.class }) {
			AppFixture.onEdt(() -> {
				frame.getActiveSheet().getSheet().selectCell(0, 0);
				menus.getDataMenu().downItem.doClick();
			});
			for (int i = 0; i < 100 && !level.isInstance(frame.getActiveSheet()); i++) {
				Thread.sleep(100);
			}
		}
		assertTrue(frame.getActiveSheet() instanceof DetailSheetFrame);
		AppFixture.onEdt(() -> {
			for (JInternalFrame other : BudgetAppState.getInstance().getDesktopPane().getAllFrames()) {
				if (other instanceof BudgetInternalFrame && other != frame) {
					((BudgetInternalFrame) other).getBudget().setModified(false);
					((BudgetInternalFrame) other).getBudget().setCalculated(true);
					other.doDefaultCloseAction();
				}
			}
			budget.setModified(false);
			budget.setCalculated(true);
			menus.getFileMenu().closeItem.doClick();
		});
		assertNull(menus.getDocumentManager().getActiveBudgetFrame());
		EPProperties props = EPProperties.getInstance();
		OptionsMenu options = menus.getOptionsMenu();
		for (JCheckBoxMenuItem item : new JCheckBoxMenuItem[] { options.singleDocumentItem, options.largeIconsItem }) {
			String key = item == options.singleDocumentItem ? "SINGLEDOC" : "LARGE_ICON";
			boolean state = item.getState();
			AppFixture.onEdt(item::doClick);
			assertEquals(state ? "FALSE" : "TRUE", props.getProperty(key));
			AppFixture.onEdt(item::doClick);
			assertEquals(state ? "TRUE" : "FALSE", props.getProperty(key));
		}
	}

	/** J71: Options > Scroll Wrap off is what the next budget's sheets start with; auto-calculation stays on. */
	@Test(timeout = 60000)
	public void scrollWrapIsRestoredForTheNextBudget() throws Exception {
		EPProperties props = EPProperties.getInstance();
		String stored = props.getProperty("SCROLL_WRAP");
		try {
			props.setProperty("SCROLL_WRAP", "FALSE");
			WorkBook book = newBudget().getWorkBook();
			assertFalse(book.isScrollWrap());
			assertTrue(book.getAutoCalc());
		} finally {
			props.setProperty("SCROLL_WRAP", stored == null ? "TRUE" : stored);
		}
	}

	private static Window waitForConsole() {
		for (Window w : Window.getWindows()) {
			if (w instanceof DebugWindow && w.isShowing()) {
				return w;
			}
		}
		return null;
	}
}
