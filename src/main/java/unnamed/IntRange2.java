package unnamed;

/**
 * Range of integers.
 */
public class IntRange2 {

    /**
     * Create an int range.
     * @param start starting point
     * @param end ending point
     */
    public IntRange2(int start, int end) {
        // start is set first because setEnd checks end against it.
        setStart(start);
        setEnd(end);
    }

    /**
     * Sets range starting point
     * @param start is the starting of range
     */
    private final void setStart(int start) {
        try {
            // IllegalArgumentException is not a SheetStateException, so a rejected value reaches
            // the caller and no range is built.
            if (start < 0) {
                throw new IllegalArgumentException("The value of start can not be negative.");
            }
            this.start = start;
        } catch (SheetStateException sse) {
        }
    }

    /**
     * Sets range ending point
     * @param end is the ending of range
     */
    private final void setEnd(int end) {
        try {
            if (end < start) {
                throw new IllegalArgumentException("The value of end must be equal or greater than start.");
            }
            this.end = end;
        } catch (SheetStateException sse) {
        }
    }

    /**
     * Get start of range
     * @return starting point of range
     */
    public int getStart() {
        return start;
    }

    /**
     * Get end of range
     * @return ending point of range
     */
    public int getEnd() {
        return end;
    }

    /**
     * Range contains value
     * @param value
     * @return true if value is in range, false otherwise
     */
    public boolean contains(int value) {
        // Both ends are inclusive: a range of 2 to 5 contains 2 and 5 but not 6.
        return value >= start && value <= end;
    }

    //----------------------------------------------------------Fields
    private int start;
    private int end;
}
