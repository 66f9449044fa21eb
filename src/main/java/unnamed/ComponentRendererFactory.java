/*
 * Supplies a Swing file chooser for a given parent component, returning null if construction fails
 * with ModelException, and reports dialog style 10.
 */
package unnamed;

import java.awt.Component;

public class ComponentRendererFactory extends FileChooserFactory {

    @Override
    public FileChooser createChooser(Component parent) {
        try {
            return new SwingFileChooser(parent);
        } catch (ModelException ex2) {
            return null;
        }
    }

    @Override
    public int getDialogStyle() {
        return 10;
    }
}
