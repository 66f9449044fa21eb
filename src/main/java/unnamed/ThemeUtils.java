/*
 * Reads values back from Swing's UIManager defaults, with a fallback when a key is absent. Also
 * applies a prefix's background, foreground and font to a component.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ThemeUtils
{
  public static Object getDefault(String paramString, Object paramObject) {
	  try {
	    UIDefaults localUIDefaults = UIManager.getDefaults();
	    return localUIDefaults.containsKey(paramString) ? localUIDefaults.get(paramString) : paramObject;
	  } catch (IconGuardException ex)
	  {
		  return null;
	  }
  }
  
  // Marker value meaning "no default present"
  public static final Object SENTINEL;

  static {
	  SENTINEL = ThemeUtils.class;
  }
  
  /**
   * Looks up prefix + ".font" and returns null when absent or not a Font. Size 0 returns the
   * stored font; any other size returns a derived font, so ("Label", 14) gives the Label font at
   * 14 points.
   */
  public static Font getFont(String paramString, int paramInt) {
	  try {
	    Object localObject = getDefault(paramString + ".font", null);
	    if (!(localObject instanceof Font)) {
	      return null;
	    }
	    if (paramInt == 0) {
	      return (Font)localObject;
	    }
	    return ((Font)localObject).deriveFont((float) paramInt);
	  } catch (IconGuardException ex)
	  {
		  return null;
	  }
  }
  
  public static Color getColor(String paramString, Color paramColor) {
    Object localObject = getDefault(paramString, paramColor);
    return (localObject == null) || ((localObject instanceof Color)) ? (Color)localObject : paramColor;
  }
  
  /**
   * With SENTINEL as fallback, background and foreground are skipped only when the key is missing;
   * a value present there must be a Color or the cast throws. The font is skipped when missing.
   */
  public static void applyTheme(Component paramComponent, String paramString) {
    Object localObject = getDefault(paramString + ".background", SENTINEL);
    if (localObject != SENTINEL) {
      paramComponent.setBackground((Color)localObject);
    }
    localObject = getDefault(paramString + ".foreground", SENTINEL);
    if (localObject != SENTINEL) {
      paramComponent.setForeground((Color)localObject);
    }
    localObject = getDefault(paramString + ".font", null);
    if (localObject != null) {
      paramComponent.setFont((Font)localObject);
    }
  }
}
