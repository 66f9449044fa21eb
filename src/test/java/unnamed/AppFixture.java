package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.File;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
 * Starts the program once per test run as EPBudgeting.main does before its licence check: the
 * single-instance claim, the template copy, then the main window built by initialize. The user's
 * home is target/test-home (the pom's surefire settings).
 */
public final class AppFixture {
	public static final File INSTALL = new File("install").getAbsoluteFile();
	private static EPBudgeting app;

	private AppFixture() {
	}

	public static synchronized EPBudgeting start(String... extraArgs) throws Exception {
		if (app == null) {
			String[] args = new String[1 + extraArgs.length];
			args[0] = INSTALL.getPath();
			System.arraycopy(extraArgs, 0, args, 1, extraArgs.length);
			if (!ApplicationInstanceManager.claimPrimaryInstance(args)) {
				throw new IllegalStateException("another instance holds the lock");
			}
			Method copyTemplates = EPBudgeting.class.getDeclaredMethod("copyTemplatesIfMissing");
			copyTemplates.setAccessible(true);
			copyTemplates.invoke(null);
			app = new EPBudgeting(args);
			// After the constructor, which set the install path the settings are read from; the
			// alert is modal and would wait for a person.
			EPProperties.getInstance().setProperty("DISPLAY_COMPATIBILITY_DIALOG", "F");
			// a user's setting that is not a number; initialize must still run to its end
			EPProperties.getInstance().setProperty("SHOW_DEBUG", "yes");
			app.initialize();
		}
		return app;
	}

	public static BudgetMenuBar menuBar() {
		return BudgetAppState.getInstance().getStatusBar();
	}

	/** A class rule: the budgets the test class opens are closed when it ends, so the next class finds none of them. */
	public static org.junit.rules.TestRule closesTheBudgetsItOpens() {
		return new org.junit.rules.ExternalResource() {
			private final java.util.List<javax.swing.JInternalFrame> before = new java.util.ArrayList<>();

			@Override
			protected void before() throws Throwable {
				start();
				onEdt(() -> before.addAll(java.util.Arrays.asList(BudgetAppState.getInstance().getDesktopPane().getAllFrames())));
			}

			@Override
			protected void after() {
				try {
					closeBudgetsBut(before);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** Closes, unsaved, every budget on the desktop but those kept. */
	public static void closeBudgetsBut(final java.util.List<javax.swing.JInternalFrame> kept) throws Exception {
		onEdt(() -> {
			for (javax.swing.JInternalFrame frame : BudgetAppState.getInstance().getDesktopPane().getAllFrames()) {
				if (frame instanceof BudgetInternalFrame && !kept.contains(frame)) {
					((BudgetInternalFrame) frame).getBudget().setModified(false);
					((BudgetInternalFrame) frame).getBudget().setCalculated(true);
					frame.doDefaultCloseAction();
				}
			}
		});
	}

	/** Waits up to 30 s for a visible window of the type; null when none shows. */
	public static <T extends java.awt.Window> T shown(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (type.isInstance(w) && w.isVisible()) {
					return type.cast(w);
				}
			}
		}
		return null;
	}

	/** Waits up to 20 s for the condition, polled every 50 ms; fails when it is not met by then. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20000000000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("condition not met in 20 s");
			}
			Thread.sleep(50);
		}
	}

	/** Waits up to 20 s for the keyboard focus to be in the component (a window: its focused window). */
	public static void waitForFocusIn(java.awt.Component c) throws Exception {
		final java.awt.KeyboardFocusManager focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
		waitFor(() -> {
			java.awt.Component owner = focus.getFocusOwner() != null ? focus.getFocusOwner() : focus.getFocusedWindow();
			return owner != null && SwingUtilities.isDescendingFrom(owner, c);
		});
	}

	/** Runs r on the event thread and waits for it. */
	public static void onEdt(Runnable r) throws Exception {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// the failure on the event thread itself, so that a report names it
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}
}
