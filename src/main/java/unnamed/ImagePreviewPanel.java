/*
 * Shows a thumbnail of the file chosen in a JFileChooser. Property changes from the chooser record
 * the new file and drop the old preview. loadPreview rebuilds it at once when the panel is
 * showing, or later from paintComponent. Images wider than 90 pixels are scaled to 90 wide,
 * keeping their aspect ratio.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class ImagePreviewPanel extends JComponent implements
        PropertyChangeListener {
    
    public ImageIcon preview = null ;
    public File selectedFile = null ;
    public JFileChooser chooser = null ;
    
    public ImagePreviewPanel(JFileChooser chooser){
        
        chooser.addPropertyChangeListener(this);
    }
    
    public void loadPreview() {
        try {
            if (this.selectedFile != null) {
                ImageIcon icon = new ImageIcon(this.selectedFile.getPath());
                int wid = icon.getIconWidth();
                if(wid > 90) {
                    // A height of -1 makes getScaledInstance keep the aspect ratio, so a 180x120
                    // image becomes 90x60.
                    icon = new ImageIcon(icon.getImage().
                    getScaledInstance(90,-1,Image.SCALE_DEFAULT));
                }
                this.preview = icon ;
            } 
        }catch(PreviewLoadException e){}
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
         
         if (event.getPropertyName().equals(
             JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)){
            
             this.selectedFile = (File)event.getNewValue();
             // Clearing the preview makes paintComponent rebuild it on the next paint, even while
             // the panel is hidden now.
             this.preview = null ;
             if (isShowing()){
                this.loadPreview() ;
                repaint() ;
             }
         }
         if (event.getPropertyName().equals
             (JFileChooser.DIRECTORY_CHANGED_PROPERTY)){        
             
             if (this.chooser != null){
                this.chooser.setSelectedFile(new File("")) ;
             }
         }   
    }
    
    @Override
    public void paintComponent(Graphics graphic){
        
        if(this.preview == null)
            loadPreview() ;
        if(this.preview !=null){
          int xx = getWidth() /2 - preview.getIconWidth() / 2 ;
          int yy = getHeight() /2 - preview.getIconHeight() / 2 ;
          // Centres the icon, but pins it to the top edge and at least 5 pixels from the left when
          // it is larger than the panel.
          if (yy < 0)
              yy = 0 ;
          if(xx<5)
              xx = 5;
          preview.paintIcon(this, graphic, xx, yy);    
        }
    }
}
