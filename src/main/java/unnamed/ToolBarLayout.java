/*
 * Lays out a toolbar's children in one row from left to right, each at its adjusted preferred size
 * and centred vertically within the tallest child's height. getComponentSize fixes combo boxes at
 * 22 high, makes buttons without text 28 x 28 squares and gives Box.Filler children zero width;
 * computeLayoutSize adds up these widths. Any width the container has beyond that sum is shared
 * among the fillers, so they push the children after them toward the right edge. The layout keeps
 * no list of components and reads the container's children on every call.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JToolBar;

public class ToolBarLayout
  implements LayoutManager
{
  /**
   * These match the values used in getComponentSize: the combo box height, and the square size
   * given to buttons without text.
   */
  public static final int COMBO_HEIGHT = 22;
  public static final int BUTTON_WIDTH = 28;
  public static final int BUTTON_HEIGHT = 28;
  
  @Override
  public void layoutContainer(Container paramContainer) {
	  try {
	    Insets localInsets = paramContainer.getInsets();
	    // computeLayoutSize fills this with each child's final size, including any extra filler
	    // width, so the loop below only has to place the children.
	    Dimension[] arrayOfDimension = new Dimension[paramContainer.getComponentCount()];
	    int i = computeLayoutSize(paramContainer, arrayOfDimension).height;
	    int j = localInsets.left;
	    int k = paramContainer.getComponentCount();
	    for (int m = 0; m < k; m++)
	    {
	      Component localComponent = paramContainer.getComponent(m);
	      Dimension localDimension = arrayOfDimension[m];
	      // The offset that centres the child in the row: a row 28 high and a combo box 22 high
	      // give (28 - 22) / 2 = 3.
	      int n = (i - localDimension.height) / 2;
	      // Children are placed from the left inset with no gap, each one starting where the
	      // previous one ends.
	      localComponent.setBounds(j, localInsets.top + n, localDimension.width, localDimension.height);
	      j += localDimension.width;
	    }
	  } catch (LayoutGuardException ex)
	  {
		  return;
	  }
  }
  
  @Override
  public Dimension minimumLayoutSize(Container paramContainer) {
	  try {
	    // The minimum equals the preferred size, so this layout never reports a smaller minimum.
	    return preferredLayoutSize(paramContainer);
	  } catch (LayoutGuardException ex)
	  {
		  return null;
	  }
  }
  
  @Override
  public Dimension preferredLayoutSize(Container paramContainer) {
	  try {
	    // When fillers are present, computeLayoutSize adds the container's spare width. For
	    // example, children 200 wide, insets of 5 and 5 and a container 300 wide give a spare
	    // width of 90, a content width of 290 and a preferred width of 300.
	    Dimension localDimension = computeLayoutSize(paramContainer, null);
	    Insets localInsets = paramContainer.getInsets();
	    // Adds in long and clamps to Integer.MAX_VALUE, so very large sizes cannot wrap to a
	    // negative value.
	    localDimension.width = ((int) Math.min((long) localDimension.width + localInsets.left + localInsets.right, 2147483647L));
	    localDimension.height = ((int) Math.min((long) localDimension.height + localInsets.top + localInsets.bottom, 2147483647L));
	    return localDimension;
	  } catch (LayoutGuardException ex)
	  {
	    return null;
	  }
  }
  
public void onComponentChanged(Component paramComponent) {}
  
  /**
   * These need no bookkeeping, because the children are read from the container on each call.
   */
  @Override
  public void addLayoutComponent(String paramString, Component paramComponent) {}
  
  @Override
  public void removeLayoutComponent(Component paramComponent) {}
  
  public Dimension getComponentSize(Component paramComponent) {
	  try {
	    Dimension localDimension = paramComponent.getPreferredSize();
	    if ((paramComponent instanceof JComboBox))
	    {
	      localDimension.height = 22;
	    }
	    else if ((paramComponent instanceof AbstractButton))
	    {
	      String str = ((AbstractButton)paramComponent).getText();
	      // A button whose text is null or empty is forced to 28 x 28; a button with text keeps
	      // its preferred size.
	      if ((str == null) || (str.length() == 0)) {
	        localDimension.width = 28;
	        localDimension.height = 28;
	      }
	    }
	    else if ((paramComponent instanceof Box.Filler))
	    {
	      // A filler's width comes only from its share of the spare width in computeLayoutSize.
	      // Its preferred height still counts toward the row height.
	      localDimension.width = 0;
	    }
	    return localDimension;
	  } catch (LayoutGuardException ex)
	  {
		  return null;
	  } 
  }
  
  private Dimension computeLayoutSize(Container paramContainer, Dimension[] paramArrayOfDimension) {
	    Dimension localDimension = new Dimension(0, 0);
	    int i = 0;
	    int j = paramContainer.getComponentCount();
	    for (int k = 0; k < j; k++)
	    {
	      Component localComponent = paramContainer.getComponent(k);
	      Dimension localDimension2 = getComponentSize(localComponent);
	      localDimension.width += localDimension2.width;
	      // The row height is the height of the tallest child.
	      localDimension.height = Math.max(localDimension.height, localDimension2.height);
	      if ((localComponent instanceof Box.Filler)) {
	        i++;
	      }
	      if (paramArrayOfDimension != null) {
	        paramArrayOfDimension[k] = localDimension2;
	      }
	    }
	    // Spare width is only handed out when fillers exist and the container is wider than the
	    // children plus the left and right insets; otherwise the fillers stay 0 wide.
	    if (i > 0)
	    {
	      Insets localInsets = paramContainer.getInsets();
	      int m = paramContainer.getWidth() - localDimension.width - localInsets.left - localInsets.right;
	      if (m > 0) {
	        localDimension.width += m;
	        // Without an array, as in preferredLayoutSize, only the total width grows.
	        if (paramArrayOfDimension != null)
	        {
	          int n = paramContainer.getComponentCount();
	          for (int i1 = 0; i1 < n; i1++) {
	            Component localComponent2 = paramContainer.getComponent(i1);
	            if ((localComponent2 instanceof Box.Filler)) {
	              Dimension localDimension3 = paramArrayOfDimension[i1];
	              // Divides what is left by the number of fillers not yet served, so the remainder
	              // goes to the later ones: 10 spare pixels over 3 fillers gives 3, 3 and 4.
	              int i2 = m / i;
	              localDimension3.width += i2;
	              m -= i2;
	              i--;
	            }
	          }
	        }
	      }
	    }
	    return localDimension;
	  }
  
  public boolean isSizedComponent(Component paramComponent)
  {
    // True for combo boxes, any AbstractButton and nested toolbars.
    return ((paramComponent instanceof JComboBox)) || ((paramComponent instanceof AbstractButton)) || ((paramComponent instanceof JToolBar));
  }
}
