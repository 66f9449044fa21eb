/*
 * Holds at most one ShortcutDialog and forwards lifecycle calls to it. Until initShortcut runs,
 * shortcut is null, and every other instance method either does nothing or returns null. Two
 * static helpers work without the dialog: one gives each column of a sheet table the same
 * CheckBoxPresenter, and the other rebuilds a menu from a map through ShortcutDialog. A class-wide
 * logger is fetched once, in a static initializer.
 */
package unnamed;

import inetsoft.report.filter.ColumnMapFilter;

import java.util.HashMap;

import javax.swing.JMenu;

/**
 * Manages the shortcut dialog.
 */
public class ShortcutManager {
    public static final String SHORTCUT_NAME = "Shortcut";

    /**
     * Public, so callers can read or replace it directly; it stays null until initShortcut runs.
     */
    public ShortcutDialog shortcut;
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;
	public static final int MODE_7 = 7;
	public static final int MODE_8 = 8;

    public void initShortcut(String title, JMenu menu, boolean bold) {
        try {
            // Logs before construction, so the message appears even if building the dialog throws.
            log.debug("Shortcut is initialized.");
            // Each call builds a fresh dialog and drops this manager's reference to any earlier
            // one.
            this.shortcut = new ShortcutDialog(title, menu, bold);
        } catch (ShortcutException ex) {
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public static void useCheckPresenter(SheetTableLens table) {
        try {
            // One presenter instance is shared by all columns, so a preferred size or font set on
            // it applies to every column.
            CheckBoxPresenter presenter = new CheckBoxPresenter(null);
            // A table with zero columns gets no presenter.
            for (int columnIndex = 0; columnIndex < table.getColCount(); columnIndex++) {
                table.setPresenter(columnIndex, presenter);
            }
        } catch (ShortcutException ex) {
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public ColumnMapFilter getFilter() {
        try {
            if (shortcut != null) {
                // Returns the dialog's column filter, or null while no dialog exists.
                return shortcut.getColumnFilter();
            }
            return null;
        } catch (ShortcutException ex) {
            return null;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public void release() {
        if (shortcut != null) {
            shortcut.release();
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public void packShortcut() {
        if (shortcut != null) {
            shortcut.pack();
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public void setShortcutVisible(boolean visible) {
        if (shortcut != null) {
            shortcut.setVisible(visible);
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public ShortcutDialog getShortcut() {
        return shortcut;
    }
//----------------------------------------------------------------------------------------------------------------------

    public static void bindMenu(JMenu menu, HashMap table) {
        try {
            // Delegates to ShortcutDialog's static rebuild, so no dialog instance is needed.
            ShortcutDialog.rebuildMenu(menu, table);
        } catch (ShortcutException ex) {
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public String getShortcutText() {
        try {
            if (shortcut != null) {
                // The dialog's window title serves as the shortcut text.
                return shortcut.getTitle();
            }
            return null;
        } catch (ShortcutException ex) {
            return null;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public void reset() {
        if (shortcut != null) {
            shortcut.refresh();
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    private static LoggerManager.LoggerWrapper log;

    static {
        try {
            // Runs once at class load; a ShortcutException leaves log null.
            log = LoggerManager.getInstance().getLogger(ShortcutManager.class.getName());
        } catch (ShortcutException ex) {
        }
    }
}
