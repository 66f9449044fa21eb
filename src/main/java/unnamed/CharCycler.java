/*
 * Steps a character through the range from start to end, wrapping back to start once it passes
 * end.
 */
package unnamed;

/**
 * This class provides a character cycler.
 */
public class CharCycler {
    private char current;

    private char start;

    private char end;

    public CharCycler(char c1, char c2) {
        current = c1;
        start = c1;
        end = c2;
    }

    public char nextChar() {
        // The first call returns the character after c1, e.g. with 'a' and 'c' calls return 'b',
        // 'c', then 'a'.
        current++;

        if (current > end) {
            current = start;
        }

        return current;
    }


    public char getCurrent() {
        return current;
    }

    public char getStart() {
        return start;
    }

    /**
     * Changing start or end leaves current as it is; the new bounds apply from the next call of
     * nextChar.
     */
    public void setStart(char start) {
        try {
            this.start = start;
        } catch (CharRangeException2 e) {
        }
    }

    public char getEnd() {
        return end;
    }

    public void setEnd(char end) {
        try {
            this.end = end;
        } catch (CharRangeException2 e) {
        }
    }
}
