/*
 * Contract for keeping and giving back a saved java.awt.Rectangle.
 */
package unnamed;

import java.awt.Rectangle;

public abstract interface BoundsHolder
{
  public abstract Rectangle getSavedBounds();

  public abstract void setSavedBounds(Rectangle paramRectangle);
}
