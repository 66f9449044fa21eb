/*
 * Supplies a Metal look-and-feel theme whose three primary colors come from static accent
 * resources built once when the class loads, and whose window title, menu, control, system and
 * user text fonts all return one shared instance font. The constructor sets a default plain
 * 12-point font, and setBaseFont replaces it. getAccentColor exposes the dark accent to code
 * outside the theme.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The BudgetingTheme class is a customized implementation of DefaultMetalTheme
 * with its own colors and fonts. This theme class is used to
 * set the appearance of the Java L&F.
 */

public class BudgetingTheme extends DefaultMetalTheme {


    // METHODS

    public String getName() { return "MM Budgeting Theme"; }

    private final ColorUIResource darkGray = new ColorUIResource(0x6f,0x6f,0x6f);
    private final ColorUIResource mediumGray = new ColorUIResource(0x9f,0x9f,0x9f);
    private final ColorUIResource lightBeige = new ColorUIResource(0xdd,0xdd,0xcc);

    private FontUIResource textFont;

    /**
     * Static, so every theme instance shares these accent values; the static block below sets them
     * once, when the class loads.
     */
    private static Color accentColor;
    private static ColorUIResource accentDark;
    private static ColorUIResource accentMid;
    private static ColorUIResource accentLight;

    static {
    try {
    	accentDark = new ColorUIResource(0x0, 0x66, 0x66);
    	accentMid = new ColorUIResource(0x0, 0x99, 0x99);
    	accentLight = new ColorUIResource(0xa6,0xd6,0xd6);
    	// Built from the dark accent's RGB, so callers get a plain Color rather than a UI
    	// resource.
    	accentColor = new Color(accentDark.getRGB());
    } catch (ColorException ex) {
       }
    }
    public BudgetingTheme()
    {
    	super();
    	textFont = new FontUIResource("Trebuchet MS", Font.PLAIN, 12);
    }

    public void setBaseFont(Font indFont)
    {
    	try {
    	// Only the name and style are taken from the given font, and the size is forced to 12, so
    	// a 16-point font passed in still yields a 12-point text font.
    	textFont = new FontUIResource(indFont.getName(),indFont.getStyle(),12);
    	} catch (ColorException ex)
    	{

    	}
    }

    public ColorUIResource getPrimary1() {
        return accentDark;
    }

    public ColorUIResource getPrimary2() {
        return accentMid;
    }

    public ColorUIResource getPrimary3() {
        return accentLight;
    }

    public FontUIResource getWindowTitleFont() {
        return textFont;
    }

    public FontUIResource getMenuTextFont() { return textFont; }

    public FontUIResource getControlTextFont() { return textFont; }

    public FontUIResource getSystemTextFont() { return textFont; }

    public FontUIResource getUserTextFont() { return textFont; }

    // CLASS METHODS

    public static Color getAccentColor() {
        return accentColor;
    }
}
