/*
 * Main window and startup sequence of a Swing desktop budgeting application, with much of its
 * process-wide state held in static fields. main claims the single running instance, copies
 * template folders into the home directory when they are absent, then builds the frame; the
 * constructor reads command-line arguments, detects the OS and may redirect standard output and
 * error into a size-rotated log file. initialize then loads settings and captions from XML, builds
 * the desktop pane and menus, opens the startup file and shows the window. Window, component and
 * mouse listeners keep the saved size and position current and show a window popup menu, while
 * exitApplication walks the open budgets to prompt for recalculation and saving before it persists
 * settings and exits. Licensing starts after initialize even if initialize throws, and later
 * launches hand their file name to openFile through the instance listener.
 */
package com.bradania.apps.epbudgeting;

import com.bradania.licensing.LicensingConfigurationFactory;
import com.bradania.ui.ComponentFilter;
import com.bradania.ui.EPSplashScreen;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.BudgetAppState;
import unnamed.FileChooserFactory;
import unnamed.LoggerManager;
import unnamed.BudgetInternalFrame;
import unnamed.PasswordCipher;
import unnamed.SkinMenu;
import unnamed.SaveReminder;
import unnamed.LayoutSettings;
import unnamed.SettingsXmlHandler;
import unnamed.Version;
import unnamed.AcceleratorManager;
import unnamed.MenuModel;
import unnamed.EntryVisitor;
import unnamed.BudgetLibraryCollection;
import unnamed.LibraryElement;
import unnamed.LibraryConverter;
import unnamed.BudgetMenuBar;
import unnamed.WelcomeDialog;
import unnamed.ThemeDefaults;
import unnamed.WorkBook;
import unnamed.ListenerRegistry;
import unnamed.ApplicationInstanceManager;
import unnamed.ToggleEvent;
import unnamed.ToggleEventListener;
import unnamed.FontSettings;
import unnamed.InstanceListener;
import unnamed.Report;
import unnamed.BudgetUtil;
import unnamed.BudgetSheetFrame;
import unnamed.MessageUtil;
import unnamed.CompatibilityMessageDialog;
import unnamed.BudgetCalculator;
import unnamed.CaptionDialog;
import unnamed.PageListHandler;
import unnamed.SectionContainer;
import unnamed.SectionVisitor;
import unnamed.TreeCopyVisitor;
import unnamed.AppDataSetup;
import unnamed.MdiDesktopManager;
import unnamed.BudgetingTheme;
import unnamed.MdiArranger;
import unnamed.SilentException;
import unnamed.MenuActionException;
import unnamed.EPProperties;
import unnamed.TextLabel;
import unnamed.BooleanCallback;

public class EPBudgeting extends JFrame implements BooleanCallback {
	private static final long serialVersionUID = 6870280527177753485L;
	/**
	 * Gates console diagnostics throughout; turned on by a click on the splash or by a SHOW_DEBUG
	 * property of 1 during initialize.
	 */
	public static boolean verbose = false;
	public static final String APP_SHORT_NAME = "MM Budgeting";
	public static final String APP_LONG_NAME = "Acme Budgeting";
	public static final String PRODUCT_CODE = "Acme";
	public static final String FULL_TITLE = "Movie Magic Budgeting 7";
	public static final String MODULE_NAME = "Budgeting";
	public static final String SLOGAN = "Our Budgeting Rules!";
	public static final String ANSWER_YES = "Yes!";
	public static final String VERSION_TEXT = "45";
	public static final String NONE_LABEL = "None";
	public static final Version VERSION = new Version("7.7");
	public static final Version COMPATIBLE_VERSION = new Version("6.8");
	public static final String BUILD_NUMBER = "2228";
	public static final String COPYRIGHT_YEAR = "2020";
	public static final String LINE_ITEM_ID_KEY = "lineitem_id";
	public static final String VR_TAG = "vr";
	public static final String BL_TAG = "bl";
	public static final String CYR_TAG = "cyr";
	/**
	 * Install directory from the first argument or a per-OS default; the constructor removes any
	 * drive prefix from it.
	 */
	public static String installPath = null;
	private String startupFilePath = null;
	/**
	 * Replaced from the second argument only on Mac; initialize compares it case-insensitively to
	 * "false" when choosing a skin.
	 */
	private String startupOption = "false";
	private static String WINDOWS_LOG_DIR = "C:/Acme/logs";
	private static String MAC_LOG_DIR = "/Library/Application Support/Acme/logs";
	private static String DATA_DIR_SUFFIX = "/Acme/MM Budgeting";
	public static long SHORT_DELAY = 1000L;
	public static long MEDIUM_DELAY = 500L;
	public static final int STATUS_ACTIVE = 1;
	/**
	 * Platform shortcut modifier; initialize changes the skin setting only when this equals 4, the
	 * AWT meta mask.
	 */
	public static int menuShortcutMask = 0;
	public static boolean featureEnabled = true;
	private String licenseConfigPath = "com/bradania/apps/epbudgeting/licensing/MMBLicenseConfig.properties";
	private File registrationFile = null;
	private EPSplashScreen splashScreen = null;
	private static ImageIcon openIcon = null;
	private static ImageIcon editIcon = null;
	private static ImageIcon historyIcon = null;
	private static ImageIcon newIcon = null;
	private SaveReminder autoSaver = null;
	/**
	 * Set only by detectOperatingSystem; it must be set before redirectOutput or prepareLogFile
	 * run, because both pick the log directory from it.
	 */
	private static boolean onMac = false;
	public static final double SCALE_FACTOR = 6.0D;
	private static WorkBook style = null;
	private static Font defaultFont = null;
	private BudgetAppState libraryManager = null;
	private LayoutSettings settings = null;
	public static PasswordCipher cipherManager = null;
	private JDesktopPane desktop = null;
	private EPBudgeting thisFrame = this;
	/**
	 * The constructor assigns a fresh registry, so listeners registered on a lazily created one
	 * before construction do not carry over.
	 */
	private static ListenerRegistry eventBus = null;
	public static FontSettings notifier = new FontSettings();
	private ArrayList<SectionVisitor> listeners = new ArrayList<>();
	/**
	 * Last constructed frame, set in the constructor; null until then.
	 */
	private static EPBudgeting instance;
	private EPBudgetingLicensingManager licenseManager;
	private static File errorLogFile = null;
	/**
	 * Byte size at which redirectOutput rotates the error log; it is checked once per start.
	 */
	private static int maxLogSize = 1000000;
	/**
	 * Number of numbered backups kept by rotateLogs; 3 gives .1, .2 and .3 files.
	 */
	private static int maxLogBackups = 3;
	private static LoggerManager.LoggerWrapper log = LoggerManager.getInstance().getLogger(EPBudgeting.class.getName());

	public static boolean isFeatureEnabled() {
		return featureEnabled;
	}

	/**
	 * Right-click popup for the desktop, built fresh on each popup trigger: it tiles or cascades
	 * the internal frames, or closes sheets by clicking the matching items of the file menu so
	 * that closing goes through that menu's handlers.
	 */
	class WindowMenu extends JPopupMenu {
		public JMenuItem closeActiveItem = null;
		public JMenuItem closeOthersItem = null;
		public JMenuItem closeAllItem = null;
		public JMenuItem tileItem = null;
		public JMenuItem cascadeItem = null;
		public JMenuItem reserveItemF = null;
		public JMenuItem reserveItemG = null;
		public JMenuItem reserveItemH = null;
		public JMenuItem reserveItemI = null;
		public BudgetMenuBar mainFrame;
		public MdiArranger tiler;

		public WindowMenu() {
			// Reads the menu bar from the shared state, so libraryManager must already be set by
			// initialize when a popup is built.
			this.mainFrame = getLibraryManager(EPBudgeting.this).getStatusBar();
			this.tiler = new MdiArranger();
			// A heavyweight popup, so it can draw over heavyweight components.
			this.setLightWeightPopupEnabled(false);
			this.tileItem = this.add("Tile");
			this.tileItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Does nothing before a desktop exists.
					if (EPBudgeting.getDesktop(EPBudgeting.this) != null) {
						WindowMenu.this.tiler.initArrangement(EPBudgeting.getDesktop(EPBudgeting.this));
					}

				}
			});
			this.cascadeItem = this.add("Cascade");
			this.cascadeItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JFrame framePass = BudgetAppState.getInstance().getMainFrame();
					if (framePass != null && EPBudgeting.getDesktop(EPBudgeting.this) != null) {
						WindowMenu.this.tiler.cascadeFrames(framePass, EPBudgeting.getDesktop(EPBudgeting.this));
					}

				}
			});
			this.addSeparator();
			this.closeActiveItem = this.add("Close Active Sheet");
			this.closeActiveItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// A MenuActionException from the delegated click is dropped, and the popup
						// simply closes.
						WindowMenu.this.mainFrame.getFileMenu().getCloseItem().doClick();
					} catch (MenuActionException ex) {
						;
					}

				}
			});
			this.closeOthersItem = this.add("Close All but Current");
			this.closeOthersItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						WindowMenu.this.mainFrame.getFileMenu().getCloseOthersItem().doClick();
					} catch (MenuActionException ex) {
						;
					}

				}
			});
			this.closeAllItem = this.add("Close All");
			this.closeAllItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						WindowMenu.this.mainFrame.getFileMenu().getCloseAllItem().doClick();
					} catch (MenuActionException ex) {
						;
					}

				}
			});
		}
	}

	public static EPBudgeting getInstance() {
		return instance;
	}

	/**
	 * Order matters here: the OS flag must be set before the per-OS install path is chosen and
	 * before redirectOutput picks its log directory.
	 */
	public EPBudgeting(String[] args) {
		super("Movie Magic Budgeting 7");
		eventBus = new ListenerRegistry();
		FileChooserFactory.getInstance().setFrame(this);
		instance = this;
		System.setProperty("true", "true");
		System.setProperty("false", "false");
		detectOperatingSystem(System.getProperty("os.name"));
		menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		if (isMac()) {
			// A blank or missing first argument falls back to the default install path; on Mac a
			// non-blank second argument also replaces startupOption.
			installPath = args != null && args.length > 0 && args[0].trim().length() > 0 ? args[0] : "/Applications/Movie Magic/MM Budgeting";
			this.registrationFile = new File("/Applications/.macreg");
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.showGrowBox", "true");
			this.startupOption = args != null && args.length >= 2 && args[1].trim().length() > 0 ? args[1] : this.startupOption;
		} else {
			installPath = args != null && args.length > 0 && args[0].trim().length() > 0 ? args[0] : "/Program Files/Movie Magic/MM Budgeting";
			this.registrationFile = new File("c:/Program Files/winreg.ini");
		}

		// Strips a drive prefix. A colon at index 1, as in "C:/Apps/x", leaves "/Apps/x".
		if (installPath.indexOf(58) == 1) {
			installPath = installPath.substring(2);
		}

		// With args[2] = " true ", trimming gives "true", whose property holds "true", so
		// featureEnabled becomes true. "false" or any other text gives false, and fewer than three
		// arguments keep the default true.
		if (args != null && args.length >= 3) {
			// resolves through the "true"/"false" system properties set above
			featureEnabled = Boolean.getBoolean(args[2].trim());
		}

		// The fourth argument is the file to open after startup. It is empty when absent, and
		// openFile then ignores it because new File("") does not exist.
		this.startupFilePath = args != null && args.length >= 4 && args[3].trim().length() > 0 ? args[3] : "";
		String redirectOutput = EPProperties.getInstance().getProperty("REDIRECT_OUTPUT");
		// Redirects only when REDIRECT_OUTPUT is "true" in any letter case after trimming. If the
		// log stream cannot be opened, the trace is printed and startup continues with the
		// console.
		if (redirectOutput != null && redirectOutput.trim().toUpperCase().equals("TRUE")) {
			try {
				redirectOutput();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		new AppDataSetup(installPath);
		// Hands this frame, as a BooleanCallback, to the licensing configuration together with the
		// properties path.
		new LicensingConfigurationFactory(this.licenseConfigPath, this, true);
		log.debug("EPBudgeting is initialized.");
	}

	/**
	 * Must run on the constructed frame before licensing starts. It fills libraryManager, settings
	 * and desktop, which openFile, exitApplication and the popup menu read later.
	 */
	public void initialize() {
		this.showCompatibilityDialog();
		this.libraryManager = BudgetAppState.getInstance();

		try {
			// A missing cipher algorithm or padding only shows a warning; startup then continues
			// with no new cipher and without setting printer settings.
			cipherManager = new PasswordCipher();
			this.libraryManager.setPrinterSettings(new BudgetCalculator());
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			log.error("MM Budgeting - Failed to load encryption method - [Error-100].");
			MessageUtil.showWarningDialog(this.thisFrame, "MM Budgeting", "100", "Failed to load encryption method.");
		}

		this.splashScreen = new EPSplashScreen(new ImageIcon(EPUI.getImage("common/jpg/globalbudget.jpg")));
		// A single click on the splash turns on verbose output. A double click also starts a
		// minimum-priority thread that prints heap use every two seconds for the rest of the run;
		// for example, 134217728 bytes used out of 268435456 prints "128MB of 256MB".
		this.splashScreen.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				try {
					if (me.getClickCount() == 1) {
						EPBudgeting.verbose = true;
					} else if (me.getClickCount() == 2) {
						EPBudgeting.verbose = true;
						Runnable r = new Runnable() {
							@Override
							public void run() {
								Runtime rt = Runtime.getRuntime();

								while (true) {
									long maxMemory = rt.totalMemory() / 1048576L;
									long allocatedMemory = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
									System.out.println(allocatedMemory + "MB of " + maxMemory + "MB");

									try {
										Thread.sleep(2000L);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						};
						Thread t = new Thread(r);
						t.setPriority(1);
						t.start();
					}
				} catch (SilentException e) {
					;
				}

			}
		});
		this.splashScreen.showStatus("Welcome!  This release is version " + VERSION.toString() + " build " + "2228");
		// Plain 12-point font used by applyFont. The icons loaded here are the ones the static
		// getters return, and those getters return null before initialize.
		defaultFont = new Font("Arial", 0, 12);
		openIcon = new ImageIcon(EPUI.getImage("common/open16.png"));
		editIcon = new ImageIcon(EPUI.getImage("common/edit16.png"));
		historyIcon = new ImageIcon(EPUI.getImage("common/history16.png"));
		newIcon = new ImageIcon(EPUI.getImage("common/new16.png"));
		this.setIconImage(EPUI.getImage("common/MMB_32x32_lv.gif"));

		// Look-and-feel failures are ignored, and the current look and feel stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			ThemeDefaults.installDefaults();
		} catch (Exception e) {
			;
		}

		this.libraryManager.setMainFrame(this.thisFrame);
		this.settings = LayoutSettings.getInstance();

		// Reads the stored window, skin and layout settings into the settings singleton. External
		// entities are turned off, so entity references are not resolved from outside the file.
		// With no config file, the defaults stay.
		try {
			Object document = null;
			File file = AppDataSetup.configFile("SysProp.xml");
			if (file != null) {
				try (FileReader reader = new FileReader(file)) {
					SAXParser saxParser = new SAXParser();
					saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SettingsXmlHandler handler = new SettingsXmlHandler(this.settings);
					saxParser.setContentHandler(handler);
					saxParser.parse(new InputSource(reader));
				}
			}
		} catch (FileNotFoundException e) {
			log.error("MM Budgeting - Unable to load message file - [Error-100].");
			MessageUtil.showWarningDialog(this.thisFrame, "MM Budgeting", "100", "Unable to load message file.");
		} catch (IOException e) {
			log.error("MM Budgeting - Unable to load message System Property - [Error-100].");
			MessageUtil.showWarningDialog(this.thisFrame, "MM Budgeting", "100", "Unable to load message System Property.");
		} catch (SAXException e) {
			log.error("MM Budgeting - Unable to load message file - [Error-100].");
			MessageUtil.showWarningDialog(this.thisFrame, "MM Budgeting", "100", "Unable to load message file.");
		}

		this.desktop = new JDesktopPane();
		this.desktop.setDesktopManager(new MdiDesktopManager());
		this.desktop.setBackground(new Color(144, 153, 174));
		// Outline drag mode draws only a frame outline while an internal frame is dragged.
		this.desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		this.libraryManager.setDesktopPane(this.desktop);
		// On first run the size defaults to the screen minus 200 by 300, so 1920x1080 gives
		// 1720x780. The maximized flag is also set, so the window is maximized at the end of
		// initialize.
		if (this.settings.getGroupBudgetSize() == null) {
			Dimension dSize = Toolkit.getDefaultToolkit().getScreenSize();
			this.settings.setGroupBudgetSize(new Dimension(dSize.width - 200, dSize.height - 300));
			this.settings.setGroupBudgetOn(true);
		}

		this.setSize(this.settings.getGroupBudgetSize());
		// The window is centered when no position was saved; otherwise it is placed at the saved
		// position.
		if (this.settings.getGroupBudgetPosition() == null) {
			EPUI.center(this);
		} else {
			this.setLocation(this.settings.getGroupBudgetPosition());
		}

		// Only when the shortcut mask is the meta mask (4): a startupOption of "false" selects the
		// default skin, and any other value clears the stored skin.
		if (menuShortcutMask == 4) {
			if (this.startupOption.toLowerCase().equals("false")) {
				this.settings.setSkin(SkinMenu.defaultSkinName);
			} else {
				this.settings.setSkin((String) null);
			}
		}

		Container contentPane = this.getContentPane();
		BudgetMenuBar menuBar = new BudgetMenuBar();
		// The toolbar starts hidden and sits north of the desktop.
		menuBar.getToolBarContainer().setVisible(false);
		this.setJMenuBar(menuBar);
		contentPane.setLayout(new BorderLayout());
		contentPane.add("North", menuBar.getToolBarContainer());
		contentPane.add("Center", this.desktop);
		String currentSkinPath = LayoutSettings.getInstance().getSkin();
		if (currentSkinPath != null && !currentSkinPath.equals(SkinMenu.noSkinName)) {
			SkinMenu skinMenu = this.libraryManager.getStatusBar().getOptionsMenu().getWindow();
			if (skinMenu != null) {
				skinMenu.selectSkinItem(currentSkinPath);
			}
		}

		// Library conversion runs while the splash is still shown; the splash is closed and
		// dropped afterwards.
		LibraryConverter.convertLibraries();
		this.splashScreen.close();
		this.splashScreen = null;
		BudgetLibraryCollection collection = BudgetLibraryCollection.getInstance();
		// Registered before openDefault, so errors from opening the default libraries are
		// reported. A CLOSED state reads as failing to open, NOT_SAVED as failing to save, and any
		// other state as a generic failure; each is logged and shown in an error dialog.
		collection.addEntryVisitor(new EntryVisitor() {
			@Override
			public void visit(LibraryElement element) {
				try {
					if (element.getError() != null) {
						Object messageString = null;
						String messageString1;
						switch (element.getState()) {
							case CLOSED:
								messageString1 = "open";
								break;
							case NOT_SAVED:
								messageString1 = "save";
								break;
							default:
								messageString1 = "do something with";
						}

						EPBudgeting.getLogger().error("Library Error - Couldn't " + messageString1 + " library \"" + element.getLibrary().getName() + "\".");
						JOptionPane.showMessageDialog(EPBudgeting.this, "Couldn't " + messageString1 + " library \"" + element.getLibrary().getName() + "\".", "Library Error", 0);
					}
				} catch (SilentException e) {
					;
				}

			}
		});
		collection.openDefault();
		// DO_NOTHING_ON_CLOSE: closing goes only through windowClosing, which calls
		// exitApplication and lets it cancel the exit.
		this.setDefaultCloseOperation(0);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				try {
					EPBudgeting.getLogger().info("MMB Application is closing.");
					EPBudgeting.this.exitApplication();
				} catch (SilentException e) {
					;
				}

			}

			@Override
			public void windowClosed(WindowEvent evt) {
				try {
					System.out.println("Aloha!");
				} catch (SilentException e) {
					;
				}

			}
		});
		this.addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				Component c = e.getComponent();
				// The position is saved only in NORMAL state (0), so a maximized or iconified
				// location does not overwrite it.
				if (((EPBudgeting) c).getExtendedState() == 0) {
					EPBudgeting.getSettings(EPBudgeting.this).setGroupBudgetPosition(c.getLocation());
				}

			}

			@Override
			public void componentResized(ComponentEvent e) {
				Component c = e.getComponent();
				Toolkit tk = Toolkit.getDefaultToolkit();
				Dimension d = tk.getScreenSize();
				// State 6 is MAXIMIZED_BOTH and fires an enable toggle. Any other state fires a
				// disable toggle and stores the size and position as the restore bounds.
				if (((EPBudgeting) c).getExtendedState() == 6) {
					EPBudgeting.getEventBus().fire(ToggleEventListener.class, ToggleEvent.ACTION_ENABLE, new ToggleEvent(c));
				} else {
					EPBudgeting.getEventBus().fire(ToggleEventListener.class, ToggleEvent.ACTION_DISABLE, new ToggleEvent(c));
					LayoutSettings.getInstance().setGroupBudgetSize(c.getSize());
					EPBudgeting.getSettings(EPBudgeting.this).setGroupBudgetPosition(c.getLocation());
				}

			}

			@Override
			public void componentShown(ComponentEvent e) {
			}
		});
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				try {
					this.showPopup(e);
				} catch (SilentException ex) {
					;
				}

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				try {
					this.showPopup(e);
				} catch (SilentException ex) {
					;
				}

			}

			// Called on both press and release because AWT reports the popup trigger on press on
			// some platforms and on release on others.
			private final void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					JPopupMenu popup = EPBudgeting.this.new WindowMenu();
					popup.show((Component) e.getSource(), e.getX(), e.getY());
				}

			}
		});
		this.setVisible(true);

		try {
			this.libraryManager.setCurrentView(new MessageUtil());
		} catch (IOException e) {
			log.error("MM Budgeting - Unable to load message file - [Error-100].");
			MessageUtil.showWarningDialog(this.thisFrame, "MM Budgeting", "100", "Unable to load message file");
		}

		String autoSaveValue = EPProperties.getInstance().getProperty("AutosaveEnable");
		// Autosave starts only for the exact value "true".
		if ("true".equals(autoSaveValue)) {
			this.enableAutoSave();
		}

		this.libraryManager.setRegistry(new HashMap());

		// I/O or parse failures in the caption XML fall back to default captions; loadCaptions
		// does the same itself when there is no file.
		try {
			this.loadCaptions();
		} catch (IOException | SAXException e) {
			CaptionDialog.loadDefaultCaptions();
		}

		// Strips quotes from a quoted path. For "\"/b/x.mbd\"", the first step drops the first
		// character and the second step drops the last, giving /b/x.mbd. Each test looks for a
		// quote anywhere in the string, not only at the ends.
		if (this.startupFilePath.indexOf(34) != -1) {
			this.startupFilePath = this.startupFilePath.substring(1);
		}

		if (this.startupFilePath.lastIndexOf(34) != -1) {
			this.startupFilePath = this.startupFilePath.substring(0, this.startupFilePath.length() - 1);
		}

		// On Mac, a file already shown in an internal frame whose title equals its path is not
		// opened again. Elsewhere the path always goes to openFile, which ignores files that do
		// not exist.
		if (isMac()) {
			boolean alreadyOpen = false;
			File startupFile = new File(this.startupFilePath);
			if (startupFile.exists()) {
				JInternalFrame[] frames = BudgetAppState.getInstance().getStatusBar().getDesktop().getAllFrames();
				if (frames == null || !(Array.getLength(frames) >= 0) || frames == null) {
					alreadyOpen = false;
				} else {
					for (int i = 0; i < Array.getLength(frames); ++i) {
						if (frames[i].getTitle().equals(startupFile.getPath())) {
							alreadyOpen = true;
						}
					}
				}
			}

			if (!alreadyOpen) {
				this.openFile(new File(this.startupFilePath));
			}
		} else {
			this.openFile(new File(this.startupFilePath));
		}

		// Maximizes when the flag is set; first run always sets it.
		if (this.settings.isGroupBudgetOn()) {
			this.setExtendedState(6);
		}

		AcceleratorManager.getInstance();
		String property;
		// Verbose output also turns on when SHOW_DEBUG is "1" after trimming.
		property = EPProperties.getInstance().getProperty("SHOW_DEBUG", (String) null);
		boolean showDebugProperty = false;
		if (property != null && !property.equals("") && property.trim().equals("1")) {
			verbose = true;
		}

		BudgetAppState.getInstance().setMenuModel(new MenuModel());
	}

	/**
	 * Does nothing for a null or missing file, or before initialize has set libraryManager. After
	 * opening, an iconified window (1) is restored to normal, and one iconified while maximized
	 * (7) is returned to maximized (6), so the opened budget can be seen.
	 */
	public void openFile(File list) {
		if (list != null && list.exists() && this.libraryManager != null) {
			BudgetMenuBar methodResult = this.libraryManager.getStatusBar();
			if (methodResult != null) {
				methodResult.getFileMenu().openBudget(list, false);
			}

			if (this.getExtendedState() == 1) {
				this.setExtendedState(0);
			} else if (this.getExtendedState() == 7) {
				this.setExtendedState(6);
			}
		}

	}

	public static PasswordCipher getCipherManager() {
		return cipherManager;
	}

	public static void setCipherManager(PasswordCipher cipherManager) {
		EPBudgeting.cipherManager = cipherManager;
	}

	/**
	 * Sets defaultFont on every nested label, text field, combo, list, tab pane, check box, radio
	 * button, button and menu item under root. Components identical to an entry in exceptions are
	 * skipped, and null exceptions skips none. Before initialize sets defaultFont, the font
	 * applied is null.
	 */
	public static void applyFont(Container root, JComponent[] exceptions) {
		try {
			Collection<?> list = EPUI.getNestedComponents(root, new ComponentFilter() {
				public boolean accept(Component c) {
					return c instanceof TextLabel || c instanceof JTextField || c instanceof JComboBox || c instanceof JList || c instanceof JTabbedPane || c instanceof JCheckBox || c instanceof JRadioButton || c instanceof JButton || c instanceof JMenuItem;
				}
			});
			if (!list.isEmpty()) {
				label39:
				for (Object aList : list) {
					JComponent component = (JComponent) aList;
					if (exceptions != null) {
						for (int i = 0; i < exceptions.length; ++i) {
							if (component == exceptions[i]) {
								// Moves on to the next component as soon as it matches an
								// exception.
								continue label39;
							}
						}
					}

					component.setFont(defaultFont);
				}
			}
		} catch (SilentException e) {
			;
		}

	}

	/**
	 * Created on the first call and shared after that; it is read-only and uses the theme accent
	 * colour and the budget font.
	 */
	public static WorkBook getStyle() {
		if (style == null) {
			style = WorkBook.createWorkBook(WorkBook.TYPE_BASIC);
			style.setReadOnly(true);
			style.setBackgroundColor(BudgetingTheme.getAccentColor());
			style.setDefaultFont(BudgetUtil.loadBudgetFont());
		}

		return style;
	}

	public static EPBudgeting getMainFrame() {
		return null;
	}

	public static ImageIcon getOpenIcon() {
		return openIcon;
	}

	public static ImageIcon getEditIcon() {
		return editIcon;
	}

	public static ImageIcon getHistoryIcon() {
		return historyIcon;
	}

	public static ImageIcon getNewIcon() {
		return newIcon;
	}

	/**
	 * Switches to Metal and refreshes the UI of frame's whole component tree. Failures are printed
	 * only in verbose mode.
	 */
	public static void refreshLookAndFeel(Component frame) {
		try {
			String name = "javax.swing.plaf.metal.MetalLookAndFeel";
			UIManager.setLookAndFeel(name);
			SwingUtilities.updateComponentTreeUI(frame);
		} catch (Exception e) {
			if (verbose) {
				System.out.println(e);
			}
		}

	}

	/**
	 * Starts at most one reminder; later calls keep the existing one.
	 */
	public void enableAutoSave() {
		if (this.autoSaver == null) {
			log.info("AutoSave is enabled.");
			this.autoSaver = new SaveReminder();
		}

	}

	/**
	 * Stops and forgets the reminder so that enableAutoSave can start a new one later.
	 */
	public void disableAutoSave() {
		if (this.autoSaver != null) {
			this.autoSaver.stopReminder();
			this.autoSaver = null;
			if (verbose) {
				System.out.println("Save Reminder terminated");
			}
		}

	}

	public boolean isAutoSaveRunning() {
		try {
			return this.autoSaver != null;
		} catch (SilentException e) {
			return false;
		}
	}

	/**
	 * The default cursor (type 0) is replaced by null, which makes each component inherit its
	 * parent's cursor instead of holding its own. Children are set before the component itself.
	 */
	public static void setCursorRecursively(Component component, Cursor cursor) {
		if (cursor != null && cursor.getType() == 0) {
			cursor = null;
		}

		if (component instanceof Container) {
			Component[] cs = ((Container) component).getComponents();

			for (int i = 0; i < cs.length; ++i) {
				setCursorRecursively(cs[i], cursor);
			}
		}

		component.setCursor(cursor);
	}

	/**
	 * Returns without exiting when the user cancels a save prompt or a save leaves a budget still
	 * modified. Only after every budget passes does it close libraries, save properties and the
	 * skin, write settings and call System.exit(0). In view-only mode the budget prompts and the
	 * autosave stop are skipped.
	 */
	public void exitApplication() {
		EPProperties properties = EPProperties.getInstance();
		Object document = null;

		try {
			BudgetMenuBar methodResult = this.libraryManager.getStatusBar();
			if (!BudgetMenuBar.isViewOnly()) {
				JInternalFrame[] frames = this.desktop.getAllFrames();

				for (int i = 0; i < frames.length; ++i) {
					if (frames[i] instanceof BudgetInternalFrame) {
						BudgetInternalFrame message = (BudgetInternalFrame) frames[i];
						if (verbose) {
							System.out.println("Processing -- > " + message.getBudget().getFilePath());
						}

						try {
							// Each budget frame is selected and its sheets refreshed before its
							// prompts; a veto is ignored and the prompts still run.
							message.setSelected(true);
							message.refreshSheets();
						} catch (PropertyVetoException e) {
							;
						}

						Report budget = message.getBudget();
						String marker = "nowhere path";
						// Budgets whose path contains the marker are named by their display name
						// in prompts instead of by their path.
						String budgetName = budget.getFilePath().indexOf(marker) == -1 ? budget.getFilePath() : budget.getDisplayName();
						// Recalculation is offered only when the budget needs it, and the answer
						// Yes (0) recalculates.
						if (budget.needsRecalculation() && JOptionPane.showConfirmDialog(this, "It is recommended to recalculate " + budgetName + " before \n" + "you exit " + "MM Budgeting" + " to avoid inaccurate totals." + "  " + "Recalculate now?", "Warning", 0) == 0) {
							BudgetCalculator.recalculateAndRefresh(true);
						}

						int choice;
						// Read-only budgets get a save-as prompt and others a save prompt. Yes
						// saves, then falls through to the break if the budget is no longer
						// modified; No (1) leaves it unsaved; Cancel or closing the dialog returns
						// and cancels the whole exit.
						if (budget.isModified()) {
							if (budget.isReadOnly()) {
								log.warn(budgetName + " is modified and read-only, do you want to save the budget under a different name?");
								choice = JOptionPane.showConfirmDialog(this, budgetName + " is modified and read-only, do you want to save the budget under a different name?", "Warning", 1);
								switch (choice) {
									case 0:
										methodResult.getFileMenu().saveAs(message, budget);
										if (budget.isModified()) {
											log.info(budgetName + " is not yet saved." + "\n" + "Therefore this application will not close.");
											JOptionPane.showMessageDialog(this, budgetName + " is not yet saved." + "\n" + "Therefore this application will not close.");
											return;
										}
									case 1:
										break;
									default:
										return;
								}
							} else {
								log.warn(budgetName + " is modified, do you want to save?");
								choice = JOptionPane.showConfirmDialog(this, budgetName + " is modified, do you want to save?", "Warning", 1);
								switch (choice) {
									case 0:
										methodResult.getFileMenu().save(budget);
										if (budget.isModified()) {
											log.info(budgetName + " is not yet saved." + "\n" + "Therefore this application will not close.");
											JOptionPane.showMessageDialog(this, budgetName + " is not yet saved." + "\n" + "Therefore this application will not close.");
											return;
										}
									case 1:
										break;
									default:
										return;
								}
							}
						}

						if (budget.getStatus() == STATUS_ACTIVE) {
						}
					}
				}

				this.disableAutoSave();
			}

			// Also reached in view-only mode.
			BudgetLibraryCollection.getInstance().closeLibraries();
			this.libraryManager.refreshPrintSetup();
			properties.saveProperties();
			// Picks the skin to keep: the no-skin name when remove-on-exit is ticked, otherwise
			// the current skin if there is one. The setting is unchanged when the item is missing.
			SkinMenu skinMenu = this.libraryManager.getStatusBar().getOptionsMenu().getWindow();
			if (skinMenu != null) {
				JCheckBoxMenuItem removeItem = skinMenu.getRemoveOnExitItem();
				if (removeItem != null) {
					if (removeItem.isSelected()) {
						this.settings.setSkin(SkinMenu.noSkinName);
					} else if (skinMenu.getCurrentSkin() != null) {
						this.settings.setSkin(skinMenu.getCurrentSkin());
					}
				}
			}

			// Settings are written through settingsFile while initialize reads through configFile.
			// An IOException here prints the trace and leaves the application running.
			FileWriter writer = new FileWriter(AppDataSetup.settingsFile("SysProp.xml"));
			writer.write(this.settings.toXml());
			writer.close();
			this.dispose();
			if (verbose) {
				System.out.println("Saved your setting");
			}

			if (verbose) {
				System.out.println("Aloha!");
			}

			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}

	}

	public static void applyTheme(Component frame) {
		try {
			MetalTheme theme = new BudgetingTheme();
			MetalLookAndFeel.setCurrentTheme(theme);
			refreshLookAndFeel(frame);
		} catch (SilentException e) {
			;
		}

	}

	/**
	 * Created lazily if used before the constructor has run.
	 */
	public static ListenerRegistry getEventBus() {
		if (null == eventBus) {
			eventBus = new ListenerRegistry();
		}

		return eventBus;
	}

	public static FontSettings getNotifier() {
		return notifier;
	}

	/**
	 * Parses Caption.xml with external entities turned off, and loads default captions when there
	 * is no file. I/O and parse errors propagate to the caller.
	 */
	public void loadCaptions() throws FileNotFoundException, SAXException, IOException {
		File file = AppDataSetup.configFile("Caption.xml");
		if (file != null) {
			try (FileInputStream in = new FileInputStream(file)) {
				SAXParser saxParser = new SAXParser();
				saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				PageListHandler handler = new PageListHandler();
				saxParser.setContentHandler(handler);
				saxParser.parse(new InputSource(in));
			}
		} else {
			CaptionDialog.loadDefaultCaptions();
		}

	}

	public static boolean isMac() {
		return onMac;
	}

	/**
	 * "Mac OS X" sets onMac; any name not starting with "Mac", such as "Windows 10", clears it.
	 */
	public static void detectOperatingSystem(String osName) {
		if (osName.startsWith("Mac")) {
			onMac = true;
		} else {
			onMac = false;
		}

		if (verbose) {
			System.out.println("OS Name : " + osName);
		}

	}

	/**
	 * Shown unless DISPLAY_COMPATIBILITY_DIALOG is something other than "T" after trimming, in any
	 * case; a missing property counts as "T".
	 */
	private final void showCompatibilityDialog() {
		String cmeVal = EPProperties.getInstance().getProperty("DISPLAY_COMPATIBILITY_DIALOG", "T");
		if (cmeVal.trim().equalsIgnoreCase("T")) {
			CompatibilityMessageDialog dialog = new CompatibilityMessageDialog(CompatibilityMessageDialog.EXPORT_OPTIONS_MESSAGE);
			JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), dialog.getComponents(), "Backwards Compatibility Alert", 2);
		}

	}

	public void addListener(SectionVisitor listener) {
		try {
			this.listeners.add(listener);
		} catch (SilentException e) {
			;
		}

	}

	public void removeListener(SectionVisitor listener) {
		try {
			this.listeners.remove(listener);
		} catch (SilentException e) {
			;
		}

	}

	/**
	 * Visits each registered listener in insertion order; a SilentException from one skips the
	 * rest.
	 */
	public void notifyListeners(SectionContainer sheet) {
		try {
			for (SectionVisitor sv : this.listeners) {
				sv.visit(sheet);
			}
		} catch (SilentException e) {
			;
		}

	}

	/**
	 * Null when no frame is active, when its active sheet is not a SectionContainer, or when a
	 * SilentException occurs.
	 */
	public SectionContainer getActiveSheet() {
		try {
			SectionContainer sContainer = null;
			BudgetInternalFrame frame = this.libraryManager.getStatusBar().getDocumentManager().getActiveFrame();
			if (frame != null) {
				BudgetSheetFrame sheet = frame.getActiveSheet();
				if (sheet instanceof SectionContainer) {
					sContainer = (SectionContainer) sheet;
				}
			}

			return sContainer;
		} catch (SilentException e) {
			return null;
		}
	}

	@Override
	public void onValue(Boolean value) {
		try {
			if (value) {
				String welcomeScreenEnabled = EPProperties.getInstance().getProperty("WELCOME_SCREEN");
				boolean welcomeScreenEnabledBool = Boolean.parseBoolean(welcomeScreenEnabled);
				if (welcomeScreenEnabledBool) {
					WelcomeDialog.showCentered(this);
				}
			} else {
				this.forceExit();
			}
		} catch (SilentException e) {
			;
		}

	}

	/**
	 * Exit status 1 is reached only if hiding or disposing throws.
	 */
	public void forceExit() {
		try {
			this.setVisible(false);
			this.dispose();
			System.exit(0);
		} catch (Exception e) {
			;
		}

		System.exit(1);
	}

	public static void main(String[] args) {
		log.debug("Main method is started.");
		// The handler covers only the main thread and prints the stack trace to standard output.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					String log = sw.toString();
					System.out.println(log);
				} catch (SilentException ex) {
					;
				}

			}
		});
		// Exits with status 0 when claimPrimaryInstance returns false.
		if (!ApplicationInstanceManager.claimPrimaryInstance(args)) {
			System.exit(0);
		}

		copyTemplatesIfMissing();
		EPBudgeting app = new EPBudgeting(args);
		// The finally block starts licensing even if initialize throws, and the exception then
		// continues up.
		try {
			app.initialize();
		} finally {
			EPBudgetingLicensingManager.getInstance().start(app);
		}
		if (verbose) {
			System.out.println("Howdy!");
		}

		// Registered after initialize. Null or blank names are ignored, and any other name is
		// passed to openFile.
		ApplicationInstanceManager.setInstanceListener(new InstanceListener() {
			@Override
			public void onNewInstance(String filename) {
				if (filename != null) {
					if (filename.trim().length() > 0) {
						System.out.println("Starting point .....");
						app.openFile(new File(filename));
					}
				}
			}
		});
	}

	/**
	 * Rotates when the existing log is at least maxLogSize bytes; a 1,000,000-byte file becomes
	 * backup 1, and an empty file is created in its place. Standard error then appends to the log,
	 * and standard output joins it only when OUTPUT_DEBUG_TO_FILE parses to 1. A begin line with
	 * the current time separates runs.
	 */
	private static void redirectOutput() throws FileNotFoundException {
		if (prepareLogFile() && errorLogFile.length() >= (long) maxLogSize) {
			rotateLogs();
			prepareLogFile();
		}

		String showDebug = EPProperties.getInstance().getProperty("OUTPUT_DEBUG_TO_FILE", (String) null);
		int showDebugProperty = 0;
		if (showDebug != null && !showDebug.equals("")) {
			showDebugProperty = Integer.parseInt(showDebug);
		}

		if (isMac()) {
			System.setErr(new PrintStream(new FileOutputStream(MAC_LOG_DIR + "/" + "SystemERRLog.txt", true)));
			if (showDebugProperty == 1) {
				System.setOut(new PrintStream(new FileOutputStream(MAC_LOG_DIR + "/" + "SystemERRLog.txt", true)));
			}
		} else {
			System.setErr(new PrintStream(new FileOutputStream(WINDOWS_LOG_DIR + "/" + "SystemERRLog.txt", true)));
			if (showDebugProperty == 1) {
				System.setOut(new PrintStream(new FileOutputStream(WINDOWS_LOG_DIR + "/" + "SystemERRLog.txt", true)));
			}
		}

		System.err.println("**********BEGIN: " + new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Sets errorLogFile for the platform, creates the log directory (one level only) and creates
	 * the file. It returns true when the file exists or was created, and false if creation threw.
	 */
	private static boolean prepareLogFile() {
		boolean status = false;
		Object dir = null;
		if (isMac()) {
			dir = new File(MAC_LOG_DIR);
			errorLogFile = new File(MAC_LOG_DIR + "/" + "SystemERRLog.txt");
		} else {
			dir = new File(WINDOWS_LOG_DIR);
			errorLogFile = new File(WINDOWS_LOG_DIR + "/" + "SystemERRLog.txt");
		}

		if (!((File) dir).exists()) {
			((File) dir).mkdir();
		}

		try {
			if (!errorLogFile.exists()) {
				errorLogFile.createNewFile();
				status = true;
			} else {
				status = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return status;
	}

	// shifts each numbered backup up by one, dropping the oldest once all slots are taken
	private static void rotateLogs() {
		Object file = null;

		// Walking from highest to lowest frees each slot before the one below moves into it. With
		// all 3 backups present, .3 is deleted, .2 becomes .3, .1 becomes .2, and then the live
		// log becomes .1.
		for (int i = maxLogBackups; i > 0; --i) {
			file = new File(getRotatedLogPath(i));
			if (((File) file).exists()) {
				// The top backup is deleted only when every slot from 1 to maxLogBackups is
				// filled; otherwise it is left in place.
				if (i == maxLogBackups && allBackupsExist()) {
					((File) file).delete();
				} else if (i != maxLogBackups) {
					((File) file).renameTo(new File(getRotatedLogPath(i + 1)));
				}
			}
		}

		errorLogFile.renameTo(new File(getRotatedLogPath(1)));
	}

	/**
	 * Inserts the sequence before the extension, so SystemERRLog.txt with 2 gives
	 * parent//SystemERRLog.2.txt.
	 */
	private static String getRotatedLogPath(int sequence) {
		try {
			String segmentFilePath = null;
			int dotIndex = errorLogFile.getName().lastIndexOf(46);
			segmentFilePath = errorLogFile.getParent() + "//" + errorLogFile.getName().substring(0, dotIndex) + "." + sequence + "." + errorLogFile.getName().substring(dotIndex + 1);
			return segmentFilePath;
		} catch (SilentException e) {
			return null;
		}
	}

	/**
	 * True only when backups 1 through maxLogBackups all exist; the loop stops at the first
	 * missing one.
	 */
	private static boolean allBackupsExist() {
		boolean exists = true;
		Object file = null;

		for (int i = maxLogBackups; i > 0; --i) {
			if (!(new File(getRotatedLogPath(i))).exists()) {
				exists = false;
				break;
			}
		}

		return exists;
	}

	/**
	 * Uses the home System Templates folder as the marker. Only when it is absent are the Budgets
	 * and System Templates folders copied from the working directory to the same relative paths
	 * under the home directory.
	 */
	private static void copyTemplatesIfMissing() {
		try {
			String str = System.getProperty("user.home") + "/" + "MMData" + "/" + "MM Budgeting" + "/" + "Templates" + "/" + "System Templates" + "/";
			File destFile = new File(str);
			if (destFile.exists()) {
				log.info("Templates exist already.");
			} else {
				log.info("MMB Templates are missing, copying the templates");
				String sourcePath = System.getProperty("user.dir");
				Path sourcePath1 = Paths.get(sourcePath + "/" + "MMData" + "/" + "MM Budgeting" + "/" + "Budgets" + "/");
				String destPath = System.getProperty("user.home");
				Path destinationPath1 = Paths.get(destPath + "/" + "MMData" + "/" + "MM Budgeting" + "/" + "Budgets" + "/");
				copyDirectory(sourcePath1, destinationPath1);
				Path sourcePath2 = Paths.get(sourcePath + "/" + "MMData" + "/" + "MM Budgeting" + "/" + "Templates" + "/" + "System Templates");
				destPath = System.getProperty("user.home");
				Path destinationPath2 = Paths.get(destPath + "/" + "MMData" + "/" + "MM Budgeting" + "/" + "Templates" + "/" + "System Templates");
				copyDirectory(sourcePath2, destinationPath2);
			}
		} catch (SilentException e) {
			;
		}

	}

	/**
	 * Copy failures are logged and not rethrown, so the second copy is still tried.
	 */
	private static void copyDirectory(Path source, Path destination) {
		try {
			Files.walkFileTree(source, new TreeCopyVisitor(source, destination));
		} catch (IOException e) {
			log.logError("Could not copy MMB templates to user's home directory. Exception Thrown is : ", e);
		}

	}

	public static LoggerManager.LoggerWrapper getLogger() {
		return log;
	}

	/**
	 * These accessors let nested listeners reach instance fields directly; each returns null
	 * before initialize assigns the field.
	 */
	public static LayoutSettings getSettings(EPBudgeting mmb) {
		return mmb.settings;
	}

	public static BudgetAppState getLibraryManager(EPBudgeting mmb) {
		return mmb.libraryManager;
	}

	public static JDesktopPane getDesktop(EPBudgeting mmb) {
		return mmb.desktop;
	}
}
