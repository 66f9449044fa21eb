/*
 * Presents String report cells. paint draws a small icon only for the value "-" and leaves other
 * strings blank, while isPresenterOf accepts String types and values. getPreferredSize prefers a
 * size set through setPreferredSize, then a component's own preferred size, and otherwise a fixed
 * default.
 */
package unnamed;

import com.bradania.ui.EPUI;

import inetsoft.report.Presenter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class SeparatorPresenter implements Presenter
{
    private Dimension preferredSize = null;
    public ImageIcon icon = new ImageIcon(EPUI.getImage("common/globals16.png"));

	public void setFont( Font font ) {}
	
	public boolean isFill() 
    {   return true;    }
	
	public boolean isPresenterOf(Class type)
    {
        try
        {
            return String.class.isAssignableFrom( type );
        }
        catch(PresenterException2 exc){ return false; }
    }
	
	public boolean isPresenterOf(Object data) 
    {
        try
        {
            if(data instanceof String)
                return true;
            return false;
        }
        catch(PresenterException2 exc){ return false; }
    }
    
	public Dimension getPreferredSize( Object data ) 
    {
        if(preferredSize!=null)
            return preferredSize;
        if(data instanceof JComponent)
            return ((JComponent)data).getPreferredSize();
        // The default is 1000 wide and as tall as a freshly made JCheckBox's preferred height.
        return new Dimension(1000, (int)new JCheckBox().getPreferredSize().getHeight() );
    }
    
    public void setPreferredSize(Dimension preferredSize)
    {
        try{ this.preferredSize = preferredSize; }
        catch(PresenterException2 exc){ }
    }

	public void paint( Graphics g, Object data, int x, int y, int w, int h )
	{
        g.setColor(Color.blue);
        // The cast assumes String data; the icon is scaled to 10 by 10 and drawn 2 across and 5
        // down from the cell's corner.
        if(((String)data).equals("-"))
        {
            g.drawImage(icon.getImage(),x+2,y+5,10,10,icon.getImageObserver());
        }
	}
}
