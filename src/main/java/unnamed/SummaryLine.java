/*
 * Holds one summary row (a description, code, amount and count), reachable both as public fields
 * and through plain getters and setters, with no checks or derived values.
 */
package unnamed;

public class SummaryLine {
    public String description;
    public String code;
    public double amount;
    public int count;

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(final double amount) {
        this.amount = amount;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }
}
