/*
 * Draws into a Graphics for a component; true means it painted.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

public abstract interface Painter
{
 public abstract boolean paint(Graphics paramGraphics, Component paramComponent);
}
