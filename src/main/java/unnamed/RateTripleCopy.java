/*
 * Adds only constructors that pass straight to RateTriple and a clone typed to return
 * RateTripleCopy.
 */
package unnamed;

public class RateTripleCopy extends RateTriple {
    public RateTripleCopy() {
    }

    public RateTripleCopy(double scaleFactor, UserCredit.CapType capType, double checkAmount) {
        super(scaleFactor, capType, checkAmount);
    }

    @Override
    public RateTripleCopy clone() {
        try {
            return (RateTripleCopy) super.clone();
        } catch (CloneSignal e) {
            return null;
        }
    }
}
