/*
 * Returns AWT choosers from FileChooserUtil.createChooser, which needs a Frame or Dialog ancestor,
 * and reports dialog style 2.
 */
package unnamed;

import java.awt.Component;

public class MacFileChooserFactory extends FileChooserFactory {
    public MacFileChooserFactory() {
        super();
    }

    public FileChooser createChooser(Component parentComponent) {
        return FileChooserUtil.createChooser(parentComponent);
    }

    public int getDialogStyle() {
        return 2;
    }
}
