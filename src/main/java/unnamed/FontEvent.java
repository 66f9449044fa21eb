/*
 * Wraps a font description as a FontSettings.FontEntry source. For action 1 it forwards the whole
 * event to a FontListener's onFontChanged.
 */
package unnamed;

import java.awt.Font;

public class FontEvent extends ModelEvent {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_FONT_CHANGED = 1;

    public FontEvent(Object source) {
        super(source);
    }

    public FontEvent(String entryName, String family, int style, int size) {
        // A new FontSettings is built here only to own the inner FontEntry. Its constructor also
        // registers that new instance as a FontListener on the application event bus.
        super((new FontSettings()).new FontEntry(entryName, family, style, size));
    }

    public FontEvent(String entryName, Font font) {
        super((new FontSettings()).new FontEntry(entryName, font));
    }

    @Override
    public void dispatch(ModelEventListener listener, int action, ModelEvent event) {
        try {
            if (listener instanceof FontListener) {
                if (event instanceof FontEvent) {
                    FontListener fl = (FontListener) listener;
                    FontEvent fe = (FontEvent) event;
                    switch (action) {
                        // ACTION_NONE and any other code match no case and make no call.
                        case ACTION_FONT_CHANGED:
                            fl.onFontChanged(fe);
                            break;
                    }
                }
            }
        } catch (FontEventException exp) {
        }
    }
}
