/*
 * Process-wide cache of ImageIcons keyed by name. The single instance is created in a static
 * initializer and reached through getInstance.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class IconCache {

    private static IconCache instance;

    static {
        try {
            instance = new IconCache();
        } catch (InitException initException) {
        }
    }

    public static IconCache getInstance() {
        return instance;
    }

    private HashMap iconCache = new HashMap();

    private IconCache() {
    }

    /**
     * A name is loaded through EPUI.getImage only on its first request and then stored. Later
     * calls for that name return the same ImageIcon object.
     */
    public ImageIcon loadIcon(String name) {
        ImageIcon icon = null;

        if (iconCache.containsKey(name)) {
            icon = (ImageIcon) iconCache.get(name);
        } else {
            icon = new ImageIcon(EPUI.getImage(name));
            if (icon != null) {
                iconCache.put(name, icon);
            }
        }
        return icon;
    }

}
