/*
 * Holds one application font and a list of named FontEntry records, and exposes those records
 * through iterateEntries. Each record turns into three name/value SettingEntry items: name, style
 * and size. Each new instance registers itself as a FontListener on the application event bus.
 * onFontChanged copies stored values into the entry carried by the event and leaves the list
 * unchanged.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FontSettings implements FontListener, EntryProvider {

    /**
     * Holds FontEntry records only. The constructor adds FONT_BUDGET, and each loadDefaults call
     * appends one more FONT_BUTTONS entry.
     */
    private List entries = new LinkedList();
    private String fontName = "Trebuchet MS";
    private int fontStyle = Font.PLAIN;
    private int fontSize = 10;
    /**
     * Built once from the three fields above. Later changes to fontName, such as through
     * assignFontName, do not rebuild it, so getFont keeps the plain Trebuchet MS at size 10.
     */
    private Font font = new Font(fontName, fontStyle, fontSize);
    private boolean active = true;
    private boolean modified = false;

    public FontSettings() {
        EPBudgeting.getEventBus().removeListener(FontListener.class, this);
        EPBudgeting.getEventBus().addListener(FontListener.class, this);
        // Seeds the list with a FONT_BUDGET entry that copies the default family, style and size
        // fields.
        FontEntry fontButton = new FontEntry("FONT_BUDGET", fontName, fontStyle, fontSize);
        entries.add(fontButton);
    }

    public Font getFont() {
        return this.font;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isModified() {
        return modified;
    }

    public final void loadDefaults() {
        try {
            List<FontEntry> defaults = new LinkedList<>();
            // The no-arg FontEntry keeps its field defaults: FONT_BUTTONS, Trebuchet MS, plain,
            // 10. Nothing removes earlier entries, so calling this twice leaves two FONT_BUTTONS
            // entries.
            FontEntry fontButton = new FontEntry();
            defaults.add(fontButton);
            for (FontEntry entry : defaults) {
                entries.add(entry);
            }
        } catch (ListException2 listException) {
        }
    }

    public final void notifyChanged() {
    }

    @Override
    public void onFontChanged(Object e) {
        try {
            // Anything other than a FontEvent whose source is a FontEntry is ignored.
            if (e instanceof FontEvent) {
                FontEvent fe = (FontEvent) e;
                if (fe.getSource() instanceof FontEntry) {
                    FontEntry source = (FontEntry) fe.getSource();
                    Iterator iterator = entries.iterator();
                    FontEntry next;
                    while (iterator.hasNext()) {
                        next = (FontEntry) iterator.next();
                        // The first stored entry with the same name overwrites the event entry's
                        // family, style and size. For example, an event built as
                        // FontEvent("FONT_BUDGET", "Arial", Font.BOLD, 12) ends up holding
                        // Trebuchet MS, plain, 10. When no name matches, the event's entry keeps
                        // its own values.
                        if (source.entryName.equals(next.entryName)) {
                            source.family = next.family;
                            source.style = next.style;
                            source.size = next.size;
                            break;
                        }
                    }

                }
            }
        } catch (ListException2 listException) {
        }

    }

    @Override
    public Iterator iterateEntries() {
        try {
            // Iterates the stored list directly. Adding entries while this iterator is in use
            // makes LinkedList's iterator throw ConcurrentModificationException on its next step.
            return entries.iterator();
        } catch (ListException2 listException) {
        }
        return null;
    }

    /**
     * A non-static inner class, so each instance is created through a FontSettings object, as
     * FontEvent does. Its fields are public and get overwritten by onFontChanged.
     */
    public class FontEntry implements EntryProvider {

        public String entryName = "FONT_BUTTONS";
        public String family = "Trebuchet MS";
        public int style = Font.PLAIN;
        public int size = 10;

        public FontEntry() {
        }

        public FontEntry(String entryName, String family, int style, int size) {
            this.entryName = entryName;
            this.family = family;
            this.style = style;
            this.size = size;
        }

        public FontEntry(String entryName, Font font) {
            this.entryName = entryName;
            this.family = font.getName();
            this.style = font.getStyle();
            this.size = font.getSize();
        }

        public boolean matchesName(String entry) {
            try {
                return this.entryName.equals(entry);
            } catch (ListException2 listException) {
            }
            return false;
        }

        /**
         * Compares names only; family, style and size are not checked.
         */
        public boolean matchesEntry(FontEntry other) {
            try {
                return (entryName.equals(other.entryName));
            } catch (ListException2 listException) {
            }
            return false;
        }

        @Override
        public Iterator iterateEntries() {
            List subEntries = null;
            try {
                subEntries = new LinkedList();

                // Yields three settings keyed by suffix. For example, FONT_BUDGET gives
                // FONT_BUDGET_NAME, FONT_BUDGET_STYLE "0" for plain, and FONT_BUDGET_SIZE "10".
                // The name value is this entry's own family.
                SettingEntry nameEntry = new SettingEntry(entryName + "_NAME", family);
                subEntries.add(nameEntry);

                SettingEntry styleEntry = new SettingEntry(entryName + "_STYLE", Integer.toString(style));
                subEntries.add(styleEntry);

                SettingEntry sizeEntry = new SettingEntry(entryName + "_SIZE", Integer.toString(size));
                subEntries.add(sizeEntry);

                // A new list is built on each call, so later changes to this entry's fields show
                // up only on the next call.
                return subEntries.iterator();
            } catch (ListException2 listException) {
            }
            return null;
        }
    }

    /**
     * Sets only the stored name field and returns it. The Font object and the list entries keep
     * their earlier values.
     */
    public static String assignFontName(FontSettings settings, String name) {
        try {
            settings.fontName = name;
            return name;
        } catch (ListException2 listException) {
        }
        return null;
    }

    /**
     * Reads the same field that assignFontName writes and getFontName returns.
     */
    public static String fontNameOf(FontSettings settings) {
        return settings.fontName;
    }

}
