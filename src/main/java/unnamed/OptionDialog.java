package unnamed;

import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class OptionDialog {
    /**
     * Constants
     */
    public static final int CHOICE_NONE = JOptionPane.CLOSED_OPTION;
    public static final int CHOICE_THREE = 3;
    public static final int CHOICE_ONE = 1;
    public static final int CHOICE_TWO = 2;
    public static final int CHOICE_ZERO = 0;


    /**
     * Beeps and shows an option dialog with the given options, the first one preselected.
     *
     * @param title
     * @param message
     * @param optionType
     * @param options
     *
     * @return the index of the chosen option
     */
    public int showOptions(String title, String message, int optionType, String[] options){

        ImageIcon icon = null;

        try{
            icon = new ImageIcon(getClass().getResource("common/runsheetnormal16.gif"));
        }catch(Exception e){
            icon = null;
        }

        Toolkit.getDefaultToolkit().beep();
        return  JOptionPane.showOptionDialog(null, message, title, CHOICE_NONE,
                        optionType, icon, options, options[0]);
    }

    public static int showOptionsSafely(String title, String message, int optionType, String[] options){
        int result = CHOICE_ZERO;
        try{
            OptionDialog d = new OptionDialog();
            result = d.showOptions(title, message, optionType, options);
        }catch(DialogException5 ex){
            ;
        }
        return result;
    }


}
