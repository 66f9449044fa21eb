/*
 * Paints report cell values through the inetsoft Presenter interface and picks a drawing routine
 * from the item's runtime type. A range list is drawn as colored vertical bars with short
 * horizontal ticks. A selected toggle button gets a centered checkmark icon, which is squeezed
 * into the cell when it does not fit. Any other component prints itself into a graphics context
 * clipped to the cell. The preferred size is the size set explicitly, else the component's own,
 * else a large default.
 */
package unnamed;

import com.bradania.ui.EPUI;

import inetsoft.report.Presenter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class CheckmarkPresenter implements Presenter {
    public Dimension preferredSize = null;
    /**
     * Returned by getPreferredSize for items that are not components when no size has been set.
     */
    public Dimension defaultSize = new Dimension(2048, 2048);
    
    public ImageIcon checkmark = new ImageIcon(EPUI.getImage("common/checkmark12.gif"));
    public Font font;
    
    public boolean isPresenterOf(Object obj) {
        try {
            if (obj == null) {
                return false;
            }
            // A null item is refused. Any other value is claimed unless it is a String.
            return !String.class.isAssignableFrom(obj.getClass());
        }
        catch (PresenterGuardException e) {
            return false;
        }
    }
    
    public boolean isPresenterOf(Class type) {
        try {
            return !String.class.isAssignableFrom(type);
        }
        catch (PresenterGuardException e) {
            return false;
        }
    }
    
    public Dimension getPreferredSize(Object item){
        // An explicitly set size takes priority over everything, including a component's own
        // preferred size.
        if (preferredSize != null) {
            return preferredSize;
        }    
        else if (item instanceof JComponent) {
            return ((JComponent)item).getPreferredSize();
        }
        else {
            return defaultSize;
	    }
    }
    
    public void setPreferredSize(Dimension dim) {
        try {
            preferredSize = dim;       
        }
        catch (PresenterGuardException e) {
            // Squelch
        }
    }
    
    public boolean isFill() {
	    return true;	
    }
    
    public void setFont(Font font){
        try {
            this.font = font;
        }
        catch (PresenterGuardException e) {
            // Squelch
        }
    }
    
    public void paint(Graphics graphics, Object item, int x, int y, int w, int h) {
        try {           
            // Both button checks must come before the generic JComponent branch, or buttons would
            // just print themselves. Items that match no branch are not painted at all.
            if (item instanceof ColoredRangeList) {               
                paintItems(graphics, item, x, y, w, h);               
            }
            else if (item instanceof JToggleButton) {
        	    paintToggle(graphics, (JToggleButton)item, x, y, w, h);
            } 
            else if (item instanceof JButton) {
                paintButton(graphics, item, x, y, w, h);
            }  
            else if (item instanceof JComponent) {                
                // create translates the origin to the cell corner and clips to the cell, so print
                // draws at 0,0 without spilling over. The finally block releases the context even
                // if print throws.
                Graphics g2 = graphics.create(x, y, w, h);                
                try {
                    ((JComponent)item).print(g2);
                }
                finally {
                    g2.dispose();
                }
            }
        }
        catch (PresenterGuardException e) {
            // Squelch
        }
    }
    
    public void paintItems(Graphics graphics, Object item, int x, int y, int w, int h) {
        ColoredRangeList rangeList = (ColoredRangeList)item;
        
        if (rangeList.size() > 0) {
            // Each range draws a bar 2 pixels wide at x+5 over the full cell height in its own
            // color. Later ranges paint over earlier ones at the same spot.
            for (int i = 0; i < rangeList.size(); i++) {
                ColoredRange range = rangeList.getRange(i);
                graphics.setColor(range.getColor());
                graphics.fillRect(x + 5, y, 2, h);

                // A 10-by-2 tick along the top edge marks a range that starts at the list's start
                // row.
                if (rangeList.getStartRow() == range.getStartRow()) {
                    graphics.fillRect(x + 5, y, 10, 2); 
                }
                
                // This tick sits on the bottom edge, at y+h-2, and is drawn when the range's end
                // row equals the list's start row.
                if (rangeList.getStartRow() == range.getEndRow()) {
                    graphics.fillRect(x + 5, y + h - 2, 10, 2); 
                }
            }
        }
        
    }
    
    public void paintToggle(Graphics graphics, JToggleButton button, int x, int y, int w, int h) {
        // Toggles that are not selected leave the cell empty.
        if (button.isSelected()) {
            // The centering arithmetic works like this: an icon 20 pixels wide in a cell at x=0
            // with w=40 gives cx = 0 + 20 - 10 = 10.
            int cx = x + w/2 - checkmark.getIconWidth()/2;
            int cy = y + h/2 - checkmark.getIconHeight()/2;
            // When the centered top-left corner lies inside the cell, the icon is drawn at its
            // natural size.
            if ((cx >= x) && (cy >= y)) {
                graphics.drawImage(checkmark.getImage(), cx, cy, checkmark.getImageObserver());
            }
            else {
                int tx1 = cx + checkmark.getIconWidth();
                int ty1 = cy + checkmark.getIconHeight();
            
                // A coordinate that would fall left of or above the cell is moved to the cell
                // edge, and the matching tx1 or ty1 is reset from the cell size. For example, x=0,
                // w=8 and an icon width of 20 give cx=-6, which becomes 0, with tx1=8.
                if (cx < x) {
                    cx = x;
                    tx1 = x + w;
                }
                if (cy < y) {
                    cy = y;
                    ty1 = y + h;
                }
                graphics.drawImage(checkmark.getImage(), cx, cy, tx1, ty1, checkmark.getImageObserver());
            }
        }
    }
    
    public void paintButton(Graphics graphics, Object item, int x, int y, int w, int h) {     
        
    }

    
}
