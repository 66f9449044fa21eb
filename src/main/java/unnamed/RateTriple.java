/*
 * UserCredit built from a rate, a cap type and a limit, with a clone typed to RateTriple and a
 * pipe-separated text form. The three-argument constructor hands its values to the inherited
 * setters, and toString joins them as rate|capType|limit.
 */
package unnamed;

public class RateTriple extends UserCredit {

    public RateTriple() {
    }

    public RateTriple(double scaleFactor, UserCredit.CapType capType, double checkAmount) {
        this.setRate(scaleFactor);
        this.setCapType(capType);
        this.setLimit(checkAmount);
    }

    @Override
    public RateTriple clone() {
        try {
            return (RateTriple) super.clone();
        } catch (StringSignal e) {
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(getRate());
            sb.append("|");
            // A null cap type throws NullPointerException here.
            sb.append(getCapType().toString());
            sb.append("|");
            sb.append(getLimit());
            return sb.toString();
        } catch (StringSignal e) {
            return null;
        }
    }
}
