/*
 * Pairs a File with a separate name string, both set once by the constructor.
 */
package unnamed;

import java.io.File;

public class FileRef {
	
	private File file;
	private String name;
	
	public FileRef(File file, String name) {
		this.file = file;
		this.name = name;
	}
	
	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
	
	
}
