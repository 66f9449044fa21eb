/*
 * Receives font change notifications; FontEvent passes the whole event object here.
 */
package unnamed;

public interface FontListener extends ModelEventListener {
    void onFontChanged(Object e);
}
