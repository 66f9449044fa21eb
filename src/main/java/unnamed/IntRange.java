package unnamed;

/**
 * Immutable integer range.
 * Provides constants for open-ended ranges.
 */
public class IntRange {
    /**
     * The sentinels are negative so they never clash with a real index. ALL means through the last
     * element.
     */
    public static final int UNSET = -1;
    public static final int NONE = -2;
    public static final int ALL = -3;
    private int start = -1;
    private int end = -1;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    public Object clone() {
        // clone builds a new IntRange with the same bounds instead of calling super.clone.
        try{
            return new IntRange(start,end);}
            catch(RangeCloneException e){
                return null; }
    }
    
    /**
     * Gets the end index.
     *
     * @return the end index
     */
    public int getEnd() {
        return end;
    }
    
    /**
     * Gets the start index.
     *
     * @return the start index
     */
    public int getStart() {
        return start;
    }
}
