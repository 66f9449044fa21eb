/*
 * Unchecked, stateless exception; SwingFileChooser catches it in showSave and setDefaultExtension.
 */
package unnamed;

public class FileChooserException extends RuntimeException {
}
