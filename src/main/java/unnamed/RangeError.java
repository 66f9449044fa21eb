/*
 * Holds a range-lookup result code with the start and end labels and turns the code into the
 * message shown to the user.
 */
package unnamed;

public class RangeError {

    private int code;
    /**
     * Set only by the five-argument constructor; the three-argument one leaves both null.
     */
    private IntRange startAccount;
    private IntRange endAccount;
    private String startLabel;
    private String endLabel;

    public RangeError(int code, String startLabel, String endLabel) {
        this.code = code;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
    }

    public RangeError(int code, IntRange startAccount, IntRange endAccount,
            String startLabel, String endLabel) {
        this.code = code;
        this.startAccount = startAccount;
        this.endAccount = endAccount;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
    }

    public IntRange getStartAccount() {
        return startAccount;
    }

    public IntRange getEndAccount() {
        return endAccount;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // Code 1 means the end label was not found, 2 the start label, 3 both, and 4 that the
        // start comes after the end; any other code gives the valid-range text.
        if (code == 1) {
            return "Cannot find Category/Account # \"" + endLabel
                    + "\" in the Worksheet."
                    + "\nStop printing at the end?";
        } else if (code == 2) {
            return "Cannot find Category/Account # \"" + startLabel
                    + "\" in the Worksheet."
                    + "\nStart printing at the beginning?";
        } else if (code == 3) {
            return "Cannot find Category/Account # \""
                    + startLabel
                    + "\" nor \""
                    + endLabel
                    + "\" in the Worksheet."
                    + "\nStart printing from the beginning to the end?";
        } else if (code == 4) {
            return "Category/Account # \""
                    + startLabel
                    + "\" comes after \""
                    + endLabel
                    + "\" in the worksheet.\nPlease enter correct Category/Account range!";
        } else {
            return "Valid Account or Category Range";
        }
    }
}
