/*
 * Collects null report values in a shared static list and shows them to the user in one error
 * dialog. recordNull prints a line to standard output and appends a {reportName, valueName} pair.
 * showNullReports builds one message line per pair, shows the dialog over the main frame only when
 * the list is non-empty, then replaces the list with an empty one so each batch is shown once.
 * isNull and showMessage do not touch the list.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * This class is to provide error handlings for null values in reports.
 */
public class NullValueReporter {
	
	public static boolean isNull(String reportValue) {
		boolean status = false;
		if( reportValue == null ) {
			status = true;
		}
		return status;
	}

	public static void recordNull(int index, String valueName, String reportName) {
		try {
			// Index 0 holds the report name and index 1 the value name; showNullReports reads them
			// in that order.
			String[] data = new String[2];
			data[0] = reportName;
			data[1] = valueName;
			System.out.println(reportName + ": id=" + index + " is null");
			NullValueReporter.nullReports.add(data);
		} catch (NullException e) {

		}
	}

	public static void showNullReports() {
		StringBuffer errorMessage = new StringBuffer();
		// The message is built even when the list is empty; the dialog is skipped in that case.
		for (String[] data : nullReports) {
			errorMessage.append(data[0] + " contains a null for the " + data[1] + " value.\n");
		}
		if (NullValueReporter.nullReports.size() > 0) {
			JOptionPane.showMessageDialog(
					BudgetAppState.getInstance().getMainFrame(),
					errorMessage,
					"Null values were found",
					JOptionPane.ERROR_MESSAGE);
			NullValueReporter.clearReports();
		}
	}

	private static void clearReports() {
		try {
			nullReports = new ArrayList<String[]>();
		} catch (NullException e) {

		}
	}

	public static void showMessage(String message) {
		try {
			JOptionPane.showMessageDialog(
					BudgetAppState.getInstance().getMainFrame(),
					message);
		} catch (NullException e) {

		}
	}

	/**
	 * List used to keep track of report generation errors due to null attributes.
	 */
	public static ArrayList<String[]> nullReports;

	static {
		try {
			nullReports = new ArrayList<String[]>();
		} catch (NullException e) {

		}
	}

}
