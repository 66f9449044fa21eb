// Stand-in for the report library's inetsoft.report.ReportEnv: the library's settings.
package inetsoft.report;

import java.util.Properties;

public final class ReportEnv {
	private static final Properties properties = new Properties();

	private ReportEnv() {
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}
}
