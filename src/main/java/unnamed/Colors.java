/*
 * Holds the shared palette as public static colors, set once when the class loads; each is an
 * opaque RGB color built from a hex literal, except white, which reuses the library's own
 * constant.
 */
package unnamed;

import java.awt.Color;

public class Colors
{

    public static Color whiteColor;
    public static Color highlightColor;
    public static Color accentColor;
    public static Color borderColor;
    public static Color secondaryColor;
    public static Color primaryColor;

    static 
    {
        try
        {
            primaryColor = new Color(0x005085);
            secondaryColor = new Color(0xF8F8F8);
            accentColor = new Color(0xCCDDE7);
            borderColor = new Color(0x519529);
            whiteColor = Color.WHITE;
            highlightColor = new Color(0xF7FFF7);
        }
        catch (ColorInitException colorinitexception) { }
    }
}
