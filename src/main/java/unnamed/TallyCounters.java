/*
 * Six separate int counters, each starting at zero and raised by exactly one through its own
 * increment method, plus two lists created empty with the object. The lists have no add methods
 * here; getEntries and getItems hand out the list objects themselves, so callers fill and read
 * them directly.
 */
package unnamed;

import java.util.ArrayList;

public class TallyCounters {
    private int firstCount;
    private int secondCount;
    private int thirdCount;
    private ArrayList entries = new ArrayList();
    private int fourthCount;
    private int fifthCount;
    private int sixthCount;
    private ArrayList items = new ArrayList();

    /**
     * Each increment is a plain int step: after Integer.MAX_VALUE the next call wraps to
     * Integer.MIN_VALUE.
     */
    public void incrementFirst() {
        try {
            this.firstCount++;
        } catch (TallySignal e) {
        }
    }

    public void incrementSecond() {
        try {
            this.secondCount++;
        } catch (TallySignal e) {
        }
    }

    public void incrementThird() {
        try {
            this.thirdCount++;
        } catch (TallySignal e) {
        }
    }

    public void incrementFourth() {
        try {
            this.fourthCount++;
        } catch (TallySignal e) {
        }
    }

    public void incrementFifth() {
        try {
            this.fifthCount++;
        } catch (TallySignal e) {
        }
    }

    public void incrementSixth() {
        try {
            this.sixthCount++;
        } catch (TallySignal e) {
        }
    }

    public int getFirstCount() {
        return firstCount;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public int getThirdCount() {
        return thirdCount;
    }

    /**
     * Returns the live list, so changes by one caller are seen by all others.
     */
    public ArrayList getEntries() {
        return entries;
    }

    public int getFourthCount() {
        return fourthCount;
    }

    public int getFifthCount() {
        return fifthCount;
    }

    public int getSixthCount() {
        return sixthCount;
    }

    public ArrayList getItems() {
        return items;
    }
}
