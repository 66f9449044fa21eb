/*
 * Holds the application's colours and fonts and writes them into the Swing UIManager defaults
 * table when installDefaults is called. Most entries are keys of the form Component.property,
 * built by crossing lists of component names with lists of property names; one call such as
 * putCrossKeys(menuComponents, foregroundKeys, ...) writes 12 x 4 = 48 entries. The calls run in a
 * fixed order, and a later write replaces an earlier one for the same key. The class also supplies
 * the toolbar separators and the gradient painter that installDefaults registers, and the derived
 * gradient end colour they read through static getters.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JSeparator;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class ThemeDefaults
{
  /**
   * Each base colour is a packed RGB integer. The role fields below are aliases of these, so
   * changing one base colour moves every role assigned to it.
   */
  private static final Color blueColor = new Color(20613);
  private static final Color mediumBlue = new Color(5346601);
  private static final Color lightGray = new Color(13426151);
  private static final Color white = new Color(16777215);
  private static final Color panelColor = new Color(16316667);
  
  private static final Color black = new Color(0);
  private static final Color desktopColor = new Color(15132390);
  private static final Color borderGray = new Color(13421772);
  private static final Color darkGray = new Color(10066329);
  private static final Color mediumGray = new Color(9211020);
  private static final Color textGray = new Color(6710886);
  private static final String fontName = "Arial";
  /**
   * Style 0 is Font.PLAIN and 1 is Font.BOLD; all four fonts are Arial at 11 or 12 points.
   */
  private static final Font smallFont = new Font("Arial", 0, 11);
  private static final Font smallBoldFont = new Font("Arial", 1, 11);
  private static final Font regularFont = new Font("Arial", 0, 12);
  private static final Font regularBoldFont = new Font("Arial", 1, 12);
  /**
   * Role colours and fonts used by installDefaults. Each one points at a base value above rather
   * than holding its own.
   */
  private static final Color foregroundColor = black;
  private static final Color backgroundColor = white;
  private static final Color selectionForegroundColor = black;
  private static final Color selectionBackgroundColor = borderGray;
  private static final Color disabledForegroundColor = textGray;
  
  private static final Font defaultFont = smallFont;
  
  private static final Color blueAccent = blueColor;
  private static final Color paleWhite = white;
  private static final Color statusBackground = lightGray;
  private static final Color statusForeground = black;
  private static final Font statusFont = smallBoldFont;
  private static final Font messageFont = defaultFont;
  private static final Color textForeground = foregroundColor;
  private static final Color textBackground = backgroundColor;
  private static final Color selectionTextForeground = selectionForegroundColor;
  private static final Color selectionTextBackground = selectionBackgroundColor;
  private static final Color disabledTextForeground = disabledForegroundColor;
  private static final Color sliderForeground = textForeground;
  private static final Color sliderDisabledForeground = disabledTextForeground;
  private static final Color desktopBackground = desktopColor;
  private static final Color panelBackground = panelColor;
  private static final Color panelForeground = textForeground;
  private static final Color tabBackground = panelBackground;
  private static final Color tabSelectedBackground = white;
  private static final Color tabForeground = textForeground;
  private static final Color tabDisabledForeground = disabledTextForeground;
  private static final Font tabFont = smallBoldFont;
  private static final Font buttonFont = smallFont;
  private static final Color tableGridColor = borderGray;
  private static final Color labelBackground = panelBackground;
  private static final Color labelForeground = blueColor;
  private static final Color labelDisabledForeground = disabledTextForeground;
  private static final Font labelFont = smallBoldFont;

  /**
   * A vertical separator whose preferred size is WIDTH wide by the given height. The two
   * subclasses only fix the colour and the height.
   */
  private static class BaseSeparator extends JSeparator
  {
    public static final int WIDTH = 12;
    private Color color;
    private int height;
    
    public BaseSeparator(Color color, int height)
    {
      this.color = color;
      this.height = height;
    }
    
    @Override
    public Dimension getPreferredSize()
    {
      try {
        return new Dimension(WIDTH, this.height);
      } catch (ThemeGuardException ex)
      {
        return null;
      }
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
      try {
        // The line runs symmetrically from i to getHeight() - i - 1. For a component 40 high with
        // height 36, i is 2 and the line runs from y = 2 to y = 37. A component shorter than
        // height makes i negative.
        int i = (getHeight() - this.height) / 2;
      
        // j is the pixel just left of centre. A component 12 wide gives j = 5 for the coloured
        // line and 6 for the white line beside it.
        int j = getWidth() / 2 - 1;
      
        g.setColor(this.color);
        g.drawLine(j, i, j, getHeight() - i - 1);
      
        j++;
        g.setColor(ThemeDefaults.getWhite());
        g.drawLine(j, i, j, getHeight() - i - 1);
        
      } catch (ThemeGuardException ex)
      {
        return;
      }
    }
    
    public static Dimension getSeparatorSize()
    {
      try {      
        // Takes the taller separator height, 36, and adds 4, giving 12 x 40.
        int i = Math.max(LargeSeparator.HEIGHT, SmallSeparator.HEIGHT);
      
        return new Dimension(WIDTH, 4 + i);
      } catch (ThemeGuardException ex)
      {
        return null;
      }
    }
  }
  
  /**
   * 24 high and drawn in border gray; registered by class name as ToolBar.itemSeparator.
   */
  public static class SmallSeparator extends ThemeDefaults.BaseSeparator
  {
    public static final int HEIGHT = 24;
    
    public SmallSeparator()
    {
      super(ThemeDefaults.getBorderGray(), HEIGHT);
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
      try {
        super.paintComponent(g);
      } catch (ThemeGuardException ex) 
      {
        return;
      }
    }
  }
  
  /**
   * 36 high and drawn in text gray; registered by class name as ToolBar.separator. As the taller
   * height, it sets getSeparatorSize.
   */
  public static class LargeSeparator extends ThemeDefaults.BaseSeparator
  {
    public static final int HEIGHT = 36;
    
    public LargeSeparator()
    {
      super(ThemeDefaults.getTextGray(), HEIGHT);
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
      try {
        super.paintComponent(g);
      } catch (ThemeGuardException ex) 
      {
        return;
      }
    }
  }
  
  public static class GradientPainter
    implements Painter
  {
    public GradientPainter() {}
    
    @Override
    public boolean paint(Graphics g, Component c)
    {
      try {
      // Returns false without painting when the graphics is not a Graphics2D, because the gradient
      // needs setPaint.
      if (!(g instanceof Graphics2D)) {
        return false;
      }
      int j = c.getHeight();
      
      // Works on a copy from create(), so the paint change does not stay on the caller's graphics.
      // The copy is disposed once the fill is done.
      Graphics2D localGraphics2D = (Graphics2D)g.create();
      
      // A vertical gradient from the highlight colour at y = 0 to gradientEnd at the component's
      // bottom edge, filled across the full width.
      GradientPaint localGradientPaint = new GradientPaint(0.0F, 0.0F, ThemeDefaults.getHighlightColor(), 0.0F, j, ThemeDefaults.getGradientEnd());
      
      localGraphics2D.setPaint(localGradientPaint);
      
      localGraphics2D.fillRect(0, 0, c.getWidth(), j);
      
      localGraphics2D.dispose();
      
      return true;
      } catch (ThemeGuardException ex)
      {
        return false;
      }
    }
  }
  
  /**
   * Must stay above the static block that reads it, because static initialisers run in the order
   * they appear in the file.
   */
  private static final Color highlightColor = white;
  
  private static final Color gradientEnd;
  
  static
  {
    // Moves each RGB component of lightGray a further two thirds of its distance away from
    // highlightColor. For example, with a highlight component of 1.0 and a lightGray component of
    // 0.7, the difference is 0.3 and the result is 0.7 - 0.2 = 0.5, so the gradient ends darker
    // than lightGray.
    float[] arrayOfFloat1 = highlightColor.getRGBColorComponents(null);
    float[] arrayOfFloat2 = lightGray.getRGBColorComponents(null);
    for (int i = 0; i < 3; i++)
    {
      float f = arrayOfFloat1[i] - arrayOfFloat2[i];
      arrayOfFloat2[i] -= 0.6666667F * f;
    }
    gradientEnd = new Color(arrayOfFloat2[0], arrayOfFloat2[1], arrayOfFloat2[2]);
  }
  
  /**
   * Component names that get the menu colours and font. This covers Table, ComboBox, List, Tree
   * and Viewport as well as the menu classes.
   */
  private static final String[] menuComponents = { 
		  "Menu", 
		  "MenuBar", 
		  "PopupMenu", 
		  "Separator", 
		  "MenuItem", 
		  "CheckBoxMenuItem", 
		  "RadioButtonMenuItem", 
		  "ComboBox", 
		  "List", 
		  "Table", 
		  "Tree", 
		  "Viewport" };
  
  private static final String[] textFieldNames = { "PasswordField", "FormattedTextField" };
  
  /**
   * Built by concatArrays when the class loads, so textFieldNames must be declared above it. The
   * result is the five names PasswordField, FormattedTextField, TextArea, TextPane and EditorPane.
   */
  private static final String[] textComponents = concatArrays(textFieldNames, new String[] { "TextArea", "TextPane", "EditorPane" });
  
  private static final String[] panelComponents = { "Panel", "SplitPane", "ScrollPane", "OptionPane" };
  
  private static final String[] labelComponents = { "Label", "CheckBox", "RadioButton", "TableHeader" };
  
  private static final String[] buttonComponents = { "Button", "ToggleButton", "Slider" };
  
  /**
   * Property suffixes grouped by role. Each list is crossed with a component list, so adding a
   * suffix here adds one key for every component in any list it is paired with.
   */
  private static final String[] foregroundKeys = { "acceleratorForeground", "focusCellForeground", "foreground", "caretForeground" };
  
  private static final String[] disabledForegroundKeys = { "disabledForeground", "inactiveForeground", "disabledText" };
  
  private static final String[] selectionForegroundKeys = { "acceleratorSelectionForeground", "selectionForeground" };
  
  private static final String[] backgroundKeys = { "background", "buttonBackground", "disabledBackground", "inactiveBackground", "focusCellBackground" };
  
  private static final String[] selectionBackgroundKeys = { "selectionBackground", "selectionBackgroundInactive" };
  
  private static final String[] fontKeys = { "acceleratorFont", "font" };
  
  public static void installDefaults()
  {
    try {
      putCrossKeys(menuComponents, foregroundKeys, foregroundColor);
      putCrossKeys(menuComponents, backgroundKeys, backgroundColor);
      putCrossKeys(menuComponents, selectionForegroundKeys, selectionForegroundColor);
      putCrossKeys(menuComponents, selectionBackgroundKeys, selectionBackgroundColor);
      putCrossKeys(menuComponents, disabledForegroundKeys, disabledForegroundColor);
      putCrossKeys(menuComponents, fontKeys, defaultFont);
      
      putCrossKeys(textComponents, fontKeys, messageFont);
      putCrossKeys(textComponents, foregroundKeys, textForeground);
      putCrossKeys(textComponents, backgroundKeys, textBackground);
      putCrossKeys(textComponents, selectionForegroundKeys, selectionTextForeground);
      putCrossKeys(textComponents, selectionBackgroundKeys, selectionTextBackground);
      putCrossKeys(textComponents, disabledForegroundKeys, disabledTextForeground);
      
      // Only the two text-field names get the black line border; the other text components keep
      // their own.
      putComponentKey(textFieldNames, "border", new LineBorder(Color.BLACK));
      putCrossKeys(panelComponents, backgroundKeys, panelBackground);
      putCrossKeys(panelComponents, foregroundKeys, panelForeground);
      
      
      putDefault("desktop", desktopBackground);
      
      putKeyList("TabbedPane", backgroundKeys, tabBackground);
      putKeyList("TabbedPane", foregroundKeys, tabForeground);
      putKeyList("TabbedPane", disabledForegroundKeys, tabDisabledForeground);
      putKeyList("TabbedPane", fontKeys, tabFont);
      putPairKey("TabbedPane", "highlight", new Color(15263976));
      putPairKey("TabbedPane", "contentAreaColor", panelBackground);
      putPairKey("TabbedPane", "selected", tabSelectedBackground);
      
     
      putKeyList("ColorChooser", backgroundKeys, tabBackground);
      
      
      // TableHeader is in labelComponents, so at this point it takes the label colours and font.
      putCrossKeys(labelComponents, backgroundKeys, labelBackground);
      putCrossKeys(labelComponents, foregroundKeys, labelForeground);
      putCrossKeys(labelComponents, disabledForegroundKeys, labelDisabledForeground);
      putCrossKeys(labelComponents, fontKeys, labelFont);
      putComponentKey(labelComponents, "disabledShadow", labelBackground);
      
      // Overwrites the TableHeader colours written through labelComponents; it keeps the label
      // font and disabled colour. The last write to a key wins.
      putKeyList("TableHeader", backgroundKeys, backgroundColor);
      putKeyList("TableHeader", foregroundKeys, foregroundColor);
      
      putPairKey("TitledBorder", "titleColor", labelForeground);
      putKeyList("TitledBorder", fontKeys, labelFont);
      putPairKey("Table", "gridColor", tableGridColor);
      
      putCrossKeys(buttonComponents, backgroundKeys, panelBackground);
      putCrossKeys(buttonComponents, foregroundKeys, sliderForeground);
      putCrossKeys(buttonComponents, disabledForegroundKeys, sliderDisabledForeground);
      putCrossKeys(buttonComponents, fontKeys, buttonFont);
      putDefault("Slider.highlight", borderGray);
      
      // 12 x 40 from getSeparatorSize. The toolbar insets below use half the width, 6 pixels, on
      // the left and on the right.
      Dimension localDimension = ThemeDefaults.BaseSeparator.getSeparatorSize();
      
      // Separators are registered as class-name strings, not as instances.
      putPairKey("ToolBar", "separator", LargeSeparator.class.getName());
      
      putPairKey("ToolBar", "itemSeparator", SmallSeparator.class.getName());
      
      putPairKey("ToolBar", "insets", new Insets(0, localDimension.width / 2, 0, localDimension.width / 2));
      
      putPairKey("ToolBar", "painter", new ThemeDefaults.GradientPainter());
      putPairKey("ToolBar", "separatorSize", localDimension);
      putPairKey("ToolBar", "background", panelBackground);
      
      putPairKey("ComboBoxToolBarItem", "opaque", Boolean.FALSE);
      
      putPairKey("SliderToolBarItem", "opaque", Boolean.FALSE);
      
      // Builds keys such as ButtonToolBarItem.opaque and ToggleButtonToolBarItem.opaque by joining
      // each name with the suffix.
      putNestedKey(buttonComponents, "ToolBarItem", "opaque", Boolean.FALSE);
      
      putNestedKey(labelComponents, "ToolBarItem", "opaque", Boolean.FALSE);
      
      putPairKey("ButtonToolBarItem", "borderPainted", Boolean.FALSE);
      
      putPairKey("OptionPane", "messageFont", messageFont);
      putPairKey("OptionPane", "buttonFont", buttonFont);
      putPairKey("OptionPane", "messageForeground", textForeground);
      
      
      putPairKey("StatusItem", "background", statusBackground);
      putPairKey("StatusItem", "foreground", statusForeground);
      putPairKey("StatusItem", "font", statusFont);
      
      putPairKey("ProgressBar", "foreground", blueColor);
      putPairKey("ProgressBar", "background", white);
      putPairKey("ProgressBar", "selectionForeground", textForeground);
      putPairKey("ProgressBar", "selectionBackground", textForeground);
      putPairKey("ProgressBar", "font", messageFont);
      
    } catch (ThemeGuardException ex)
    {
      return;
    }
  }
  
  private static void putNestedKey(String[] paramArrayOfString, String paramString1, String paramString2, Object paramObject)
  {
    try {
      // Joins the name and the suffix with no dot, then adds the property after a dot: Label,
      // ToolBarItem and opaque give LabelToolBarItem.opaque.
      for (String str : paramArrayOfString) {
        putDefault(str + paramString1 + "." + paramString2, paramObject);
      }
    } catch (ThemeGuardException ex)
    {
      return;
    }
  }
  
  private static void putComponentKey(String[] paramArrayOfString, String paramString, Object paramObject)
  {
    try {
      // Writes one property for each component name: Label and CheckBox with disabledShadow give
      // Label.disabledShadow and CheckBox.disabledShadow.
      for (String str : paramArrayOfString) {
        putDefault(str + "." + paramString, paramObject);
      }
    } catch (ThemeGuardException ex)
    {
      return;
    }
  }
  
  private static void putKeyList(String paramString, String[] paramArrayOfString, Object paramObject)
  {
    try {
      // Writes one component with each property in the list: TabbedPane with fontKeys gives
      // TabbedPane.acceleratorFont and TabbedPane.font.
      for (String str : paramArrayOfString) {
        putDefault(paramString + "." + str, paramObject);
      }
    } catch (ThemeGuardException ex)
    {
      return;
    }
  }
  
  private static void putCrossKeys(String[] paramArrayOfString1, String[] paramArrayOfString2, Object paramObject)
  {
    // Pairs every component with every property, component names in the outer loop. An empty list
    // on either side writes nothing.
    for (String str1 : paramArrayOfString1) {
      for (String str2 : paramArrayOfString2) {
        putDefault(str1 + "." + str2, paramObject);
      }
    }
  }
  
  private static void putPairKey(String paramString1, String paramString2, Object paramObject)
  {
    try {
      putDefault(paramString1 + "." + paramString2, paramObject);
    } catch (ThemeGuardException ex)
    {
      return;
    }
  }
  
  private static void putDefault(String key, Object value)
  {
    try {
      UIDefaults localUIDefaults = UIManager.getDefaults();
      // Removing the key first, then putting it, replaces whatever value the look and feel had
      // installed for that key.
      localUIDefaults.remove(key);
      localUIDefaults.put(key, value);
    } catch (ThemeGuardException ex)
    {
      return;
    }
    
  }
  
  private static String[] concatArrays(String[] paramArrayOfString1, String[] paramArrayOfString2) {
	  try {
	    // Copies the first array and then the second into a new array of their combined length,
	    // keeping their order.
	    String[] arrayOfString = new String[paramArrayOfString1.length + paramArrayOfString2.length];
	    int i = 0;
	    for (String str1 : paramArrayOfString1)  {
	      arrayOfString[(i++)] = str1;
	    }
	    for (String str2 : paramArrayOfString2)  {
	      arrayOfString[(i++)] = str2;
	    }
	    return arrayOfString;
	  } catch (ThemeGuardException ex)
	  {
		  return null;
	  }
 }
  
  private static String[] appendString(String[] paramArrayOfString, String paramString)
  {
	  try {
	    String[] arrayOfString = new String[paramArrayOfString.length + 1];
	    int i = 0;
	    for (String str : paramArrayOfString)
	    {
	      arrayOfString[(i++)] = str;
	    }
	    arrayOfString[(i++)] = paramString;
	    return arrayOfString;
	  } catch (ThemeGuardException ex)
	  {
		  return null;
	  }
  }
  
  /**
   * These getters give the separators and the painter access to private colours, including the
   * derived gradientEnd.
   */
  public static Color getWhite() {
    return white;
  }
  
  public static Color getTextGray() {
    return textGray;
  }
  
  public static Color getBorderGray() {
    return borderGray;
  }
  
  public static Color getHighlightColor() {
    return highlightColor;
  }
  
  public static Color getGradientEnd() {
    return gradientEnd;
  }
}
