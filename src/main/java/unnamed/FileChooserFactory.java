/*
 * Picks one platform-specific factory and keeps it. The first getInstance call reads os.name and
 * creates either MacFileChooserFactory or ComponentRendererFactory, and later calls return that
 * same object. Subclasses supply choosers and a dialog style, and a JFrame can be stored here for
 * callers.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * FileChooserFactory creates <tt>FileChooser</tt> objects based on the
 * runtime platform, such as Windows versus Macintosh.
 */
public abstract class FileChooserFactory {
    private static FileChooserFactory instance;

    private JFrame frame;

    public static FileChooserFactory getInstance() {
        if (instance == null) {
            String os = System.getProperty("os.name");
            if (os.startsWith("Mac")) {
                instance = new MacFileChooserFactory();
            } else {
                instance = new ComponentRendererFactory();
            }
        }
        return instance;
    }

    public JFrame getFrame() {
        return this.frame;
    }

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    /**
     * @see FileChooser
     */
    public abstract FileChooser createChooser(Component parentComponent);

    public abstract int getDialogStyle();
}
