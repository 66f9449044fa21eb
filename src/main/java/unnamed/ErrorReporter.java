package unnamed;

import java.awt.Component;

/**
 * Reports the failures of the licensing dialogs and of the activation requests.
 */
public final class ErrorReporter {

	private static LoggerManager.LoggerWrapper logger = LoggerManager.getInstance().getLogger(ErrorReporter.class.getName());

	private ErrorReporter() {
	}

	/** Shows the failure to the user; source names the dialog and part that failed. */
	public static void report(Component parent, Throwable error, String source, String message) {
		showError(parent, error, source, message);
	}

	public static void showError(Component parent, Throwable error, String source, String message) {
		logger.error(source + ": " + message, error);
		MessageUtil.showErrorDialog(parent, error, source, "000", message);
	}

	/** Writes a server failure to the log and, when print is set, to the standard error. */
	public static void report(String message, boolean log, boolean print) {
		if (log)
			logger.error(message);
		if (print)
			System.err.println(message);
	}
}
