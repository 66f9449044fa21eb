// Stand-in for the maker's com.bradania.util.FileUtil: file path helpers.
package com.bradania.util;

import java.io.File;

public final class FileUtil {

	private FileUtil() {
	}

	/** Both '/' and '\' become this system's separator. */
	public static String fixSeparator(String path) {
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}
}
