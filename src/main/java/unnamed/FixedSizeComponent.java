/*
 * Plain AWT component whose preferred size is the width and height fixed at construction, and
 * which reuses that size as its maximum.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;

public class FixedSizeComponent extends Component
  {
    private int width;
    private int height;
    
    public FixedSizeComponent(int width, int height)
    {
       this.width = width;
       this.height = height;
    }

    @Override
    public Dimension getPreferredSize()
    {
    	try {
    		return new Dimension(width, height);
    	} catch (DimensionGuardException ex)
    	{
    		return null;
    	}
    }
    
    /**
     * Capping the maximum at the preferred size keeps layouts that honor maximums from stretching
     * it.
     */
    @Override
    public Dimension getMaximumSize()
    {
      return getPreferredSize();
    }
  }
