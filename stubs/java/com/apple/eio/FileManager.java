// Stand-in for Apple's com.apple.eio.FileManager. Files carry no Mac type code here, so asking for
// one throws IOException and callers fall back to reading the file.
package com.apple.eio;

import java.io.IOException;

public class FileManager {
	public static int getFileType(String path) throws IOException {
		throw new IOException("No Mac file type on this system: " + path);
	}
}
