/*
 * Holds process-wide settings: two mutable flags, set in a static block, and fixed integer result
 * codes.
 */
package unnamed;

public class CodeConstants {
    //configuration flags

    public static boolean strictMode;

    public static boolean logEnabled;


    /**
     * CODE_OK is 0, and every error code below is negative.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = -1;

    public static final int CODE_ERROR_11 = -11;

    public static final int CODE_ERROR_12 = -12;


    public static final int CODE_ERROR_13 = -13;


    public static final int CODE_ERROR_14 = -14;

    public static final int CODE_ERROR_15 = -15;

    public static final int CODE_ERROR_16 = -16;

    public static final int CODE_ERROR_17 = -17;

    public static final int CODE_ERROR_18 = -18;

    public static final int CODE_ERROR_19 = -19;

    public static final int CODE_ERROR_101 = -101;


    //initialize the flags

    static {
        try {
            strictMode = false;
            logEnabled = true;
        } catch (FlagException e) {
        }
    }//end static initializer
}
