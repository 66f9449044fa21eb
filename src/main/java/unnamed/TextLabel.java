package unnamed;

import javax.swing.JLabel;

/**
 * A JLabel with the standard label constructors.
 */
public class TextLabel extends JLabel {
    
    public TextLabel(){
        super();
    }
    
    public TextLabel(String label){
        super(label);
    }
    
    /**
     * alignment must be a SwingConstants horizontal value, or JLabel throws
     * IllegalArgumentException.
     */
    public TextLabel(String label, int alignment){
        super(label,alignment);
    }
}//end:class TextLabel
