/*
 * Receives font change notices; the argument is typed Object rather than FontEvent.
 */
package unnamed;

public interface FontListener extends ChangeListener4 {
    void onFontChanged(Object e);
}
