/*
 * A budget item whose charge is either a percentage of an amount or a flat fee, with all
 * exclusions taken off. computeCharge subtracts the worksheet, user and adjustment exclusions. As
 * a side effect it keeps the other mode's value in step: percentage mode stores a rounded flat fee
 * and flat-fee mode stores a rounded percentage. toXml extends the base's open li element with its
 * own tags and closes it, and setField handles codes 3, 4, 7, 8, 10 and 11 itself and passes the
 * shared codes to the base.
 */
package unnamed;

import com.bradania.util.EPMath;

import java.text.NumberFormat;

public class ContractualCharge extends BudgetItem {
    /**
     * Not final; the static block sets them to 0 and 1.
     */
    public static int PERCENTAGE_TYPE;
    public static int FLAT_FEE_TYPE;
    private int chargeType;
    private double percentage;
    private double flatFee;
    private boolean displayPercentage;
    private boolean displayExcluded;

    public ContractualCharge() {
        this.chargeType = ContractualCharge.PERCENTAGE_TYPE;
        this.displayPercentage = true;
        this.displayExcluded = false;
    }

    public Object clone() {
        return (ContractualCharge) super.clone();
    }

    public int getChargeType() {
        return this.chargeType;
    }

    public void setChargeType(final int chargeType) {
        this.chargeType = chargeType;
    }

    public double getPercentage() {
        return this.percentage;
    }

    public void setPercentage(final double percentage) {
        this.percentage = percentage;
    }

    public double getFlatFee() {
        return this.flatFee;
    }

    public void setFlatFee(final double flatFee) {
        this.flatFee = flatFee;
    }

    public boolean isDisplayPercentage() {
        return this.displayPercentage;
    }

    public void setDisplayPercentage(final boolean displayPercentage) {
        this.displayPercentage = displayPercentage;
    }

    public boolean isDisplayExcluded() {
        return this.displayExcluded;
    }

    public void setDisplayExcluded(final boolean displayExcluded) {
        this.displayExcluded = displayExcluded;
    }

    /**
     * Totals the adjustments the same way as sumAdjustments: balance plus amounts total for each
     * one.
     */
    private final double sumExcluded() {
        double sumExcluded = 0.0;
        for (final Account2 account : this.getAdjustments()) {
            sumExcluded += account.getBalance() + account.getAmountsTotal();
        }
        return sumExcluded;
    }

    public double calculateCharge(final RowListModel tm) {
        final ValueEvaluatorFactory.ValueEvaluator model = ValueEvaluatorFactory.getInstance().wrap(this, tm);
        return model.total();
    }

    /**
     * Any chargeType other than PERCENTAGE_TYPE is treated as a flat fee. Every call also
     * overwrites the flat fee or the percentage, so the stored pair reflects the most recent
     * amount.
     */
    public double computeCharge(final double amount) {
        double charge = 0.0;
        final double excluded = this.getWorksheetExcluded() + this.getUserExcluded() + this.sumExcluded();
        if (this.chargeType == ContractualCharge.PERCENTAGE_TYPE) {
            charge = this.applyPercentage(amount, excluded);
        }
        else {
            charge = this.applyFlatFee(amount, excluded);
        }
        return charge;
    }

    /**
     * The stored fee uses the full amount, while the returned charge uses the amount net of
     * exclusions. With amount 1000, excluded 200 and percentage 0.1, flatFee becomes 100.00 and
     * the result is 80.
     */
    private final double applyPercentage(final double amount, final double excluded) {
        final double newAmount = amount - excluded;
        this.setFlatFee(EPMath.round(amount * this.getPercentage(), 2));
        return newAmount * this.getPercentage();
    }

    /**
     * With flatFee 100, amount 1000 and excluded 30, percentage becomes 0.1 and the result is 70.
     * An amount of 0 sets percentage to 0 so that no division by zero happens.
     */
    private final double applyFlatFee(final double amount, final double excluded) {
        final double newAmount = this.flatFee - excluded;
        // keep the percentage in step with the flat fee
        if (amount != 0.0) {
            final double percent = EPMath.round(this.flatFee / amount, 3);
            this.setPercentage(percent);
        }
        else {
            this.setPercentage(0.0);
        }
        return newAmount;
    }

    /**
     * Appends the percentage (times 100) and, if enabled, the excluded total to the base
     * description. The three exclusions are rounded separately before they are added, so 10.4 +
     * 10.4 + 0 shows as 20 rather than 21.
     */
    public String getDescription() {
        String description = super.getDescription();
        final NumberFormat integerFormatter = BudgetUtil.createNumberFormat(0, 0);
        final NumberFormat percentFormatter = BudgetUtil.createNumberFormat(1, 2);
        if (this.isDisplayPercentage()) {
            description = description + " : " + percentFormatter.format(this.getPercentage() * 100.0) + "%";
        }
        if (this.isDisplayExcluded()) {
            final double amount = Math.round(this.getUserExcluded()) + Math.round(this.getWorksheetExcluded()) + Math.round(this.sumExcluded());
            description = description + " (" + integerFormatter.format(amount) + " excluded)";
        }
        return description;
    }

    /**
     * The two display flags are always written, while a zero percentage or fee is left out. The
     * charge type is written only when above 0, so PERCENTAGE_TYPE is implied when the k tag is
     * missing. This method also closes the li element that the base opened.
     */
    public String toXml() {
        final StringBuffer buffer = new StringBuffer(super.toXml());
        if (this.percentage != 0.0) {
            buffer.append("<d>" + this.percentage + "</d>");
        }
        if (this.flatFee != 0.0) {
            buffer.append("<e>" + this.flatFee + "</e>");
        }
        buffer.append("<h>" + this.displayPercentage + "</h>");
        buffer.append("<i>" + this.displayExcluded + "</i>");
        if (this.chargeType > 0) {
            buffer.append("<k>" + this.chargeType + "</k>");
        }
        buffer.append("</li>");
        return buffer.toString();
    }

    public void setField(final int field, final String value) {
        switch (field) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 9:
            case 12:
                // These are the shared base fields, so codes and tags stay in one alphabet-ordered
                // scheme.
                super.setField(field, value);
                break;
            case 3: {
                if (!NullValueReporter.isNull(value)) {
                    this.percentage = Double.parseDouble(value);
                    break;
                }
                NullValueReporter.recordNull(field, "Percentage", super.getClass().getSimpleName());
                break;
            }
            case 4: {
                if (!NullValueReporter.isNull(value)) {
                    this.flatFee = Double.parseDouble(value);
                    break;
                }
                NullValueReporter.recordNull(field, "Flat Fee", super.getClass().getSimpleName());
                break;
            }
            case 7: {
                if (!NullValueReporter.isNull(value)) {
                    // The comparison ignores case, and any other value that is not null sets the
                    // flag to false.
                    if (value.toLowerCase().equals("true")) {
                        this.displayPercentage = true;
                        break;
                    }
                    this.displayPercentage = false;
                    break;
                }
                else {
                    NullValueReporter.recordNull(field, "Display percentage in topsheet description", super.getClass().getSimpleName());
                    break;
                }
            }
            case 8: {
                if (!NullValueReporter.isNull(value)) {
                    if (value.toLowerCase().equals("true")) {
                        this.displayExcluded = true;
                        break;
                    }
                    this.displayExcluded = false;
                    break;
                }
                else {
                    NullValueReporter.recordNull(field, "Display excluded amount in topsheet description", super.getClass().getSimpleName());
                    break;
                }
            }
            case 10: {
                if (!NullValueReporter.isNull(value)) {
                    this.chargeType = Integer.parseInt(value);
                    break;
                }
                NullValueReporter.recordNull(field, "Charge type", super.getClass().getSimpleName());
                break;
            }
            case 11: {
                if (!NullValueReporter.isNull(value)) {
                    final ExcludedAmountData data = new ExcludedAmountData();
                    // amount and label are separated by '-' (a leading '-' belongs to the amount)
                    final int index = value.indexOf(45, 1);
                    data.setAmount(Double.parseDouble(value.substring(0, index)));
                    data.setLabel(value.substring(index + 1));
                    // Appends straight to the list, so userExcluded is not recomputed here; for
                    // "-25.5-Travel" the search from index 1 finds the dash at 5, giving amount
                    // -25.5 and label "Travel".
                    this.getExcludedAmounts().add(data);
                    break;
                }
                NullValueReporter.recordNull(field, "Exclude amount", super.getClass().getSimpleName());
                break;
            }
        }
    }

    static {
        // PERCENTAGE_TYPE is 0, which is also the default chargeType set by the constructor.
        PERCENTAGE_TYPE = 0;
        FLAT_FEE_TYPE = 1;
    }
}
