/*
 * Copies a directory tree when passed to Files.walkFileTree. preVisitDirectory recreates each
 * directory under the target before its contents are visited, and visitFile copies each file. Both
 * map a path by relativizing it against source and resolving the result on target. Each
 * IOException is printed, and the walk always continues.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class TreeCopyVisitor
extends SimpleFileVisitor {
	/**
	 * Root being copied; every visited path is made relative to it.
	 */
	private Path source;
	private Path target;

	public TreeCopyVisitor(Path source, Path target) {
		this.source = source;
		this.target = target;
	}

	// Copies a file to the matching path under the target directory.
	public FileVisitResult copyFile(Path path, BasicFileAttributes attributes) {
		try {
			// Files.copy without options throws FileAlreadyExistsException when the destination
			// exists; that, like any IOException, is printed. Example: with source /a and target
			// /t, file /a/x/y.txt is copied to /t/x/y.txt.
			Files.copy(path, this.target.resolve(this.source.relativize(path)));
		} catch (IOException ex) {
			System.err.println(ex);
		}
		return FileVisitResult.CONTINUE;
	}

	// Creates the matching directory under the target directory.
	public FileVisitResult createDirectory(Path path, BasicFileAttributes attributes) {
		try {
			Path directory = this.target.resolve(this.source.relativize(path));
			System.out.println();
			// createDirectories also creates missing parents and does not fail when the directory
			// already exists.
			Files.createDirectories(directory);
		} catch (IOException ex) {
			System.err.println("Error in creating dir : " + ex);
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Object file, BasicFileAttributes attributes) throws IOException {
		try {
			return this.copyFile((Path)file, attributes);
		} catch (VisitException ex) {
			return null;
		}
	}

	@Override
	public FileVisitResult preVisitDirectory(Object directory, BasicFileAttributes attributes) throws IOException {
		try {
			// This runs before a directory's entries are visited, so each file's parent directory
			// exists by the time visitFile copies into it.
			return this.createDirectory((Path)directory, attributes);
		} catch (VisitException ex) {
			return null;
		}
	}
}
