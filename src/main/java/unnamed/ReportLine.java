package unnamed;

/**
 * One report line held as display strings; the amount is already formatted text.
 */
public class ReportLine {

    /** Account number */
    private String account;
    /** Account description. */
    private String description;
    /** Category */
    private String category;
    /** String representation of account amount. */
    private String amount;

    /** Create line for the report.
     * @param category Account category.
     * @param amount Account amount.
     * @param account Account number.
     * @param description Account description.
     */
    public ReportLine(String category, String amount, String account,
            String description) {
        // The constructor takes category, amount, account, description, which differs from the
        // field order. Callers must pass the arguments in that order.
        this.account = account;
        this.description = description;
        this.category = category;
        this.amount = amount;

    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        try {
            this.account = account;
        } catch (ReportLineException ex) {
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        try {
            this.description = description;
        } catch (ReportLineException ex) {
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        try {
            this.category = category;
        } catch (ReportLineException ex) {
        }
    }

    /**
     * @return String representation of account amount.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        try {
            this.amount = amount;
        } catch (ReportLineException ex) {
        }
    }

}
