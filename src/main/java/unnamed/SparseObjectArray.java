/*
 * Stores objects at integer positions in an array that grows when a write lands past its end, and
 * treats null slots as empty. Queries report the capacity, the non-null count, the first and last
 * occupied index, and the used length. The instance is also its own Enumeration. elements resets a
 * shared cursor, hasMoreElements advances it past null slots, and nextElement returns the slot at
 * the cursor and steps past it, so hasMoreElements must run before each nextElement to skip gaps.
 * Calling elements again restarts any walk in progress.
 */
package unnamed;

import java.io.Serializable;
import java.util.Enumeration;

public class SparseObjectArray implements Enumeration, Serializable {

    private static final int DEFAULT_LENGTH = 8;
    private static final int DEFAULT_INCREMENT = 8;
    private int initialSize;
    private int growth;
    private Object[] values;
    private int cursor;

    public SparseObjectArray() {
        this(DEFAULT_LENGTH, DEFAULT_INCREMENT);
    }

    public SparseObjectArray(int initialSize) {
        this(initialSize, DEFAULT_INCREMENT);
    }

    public SparseObjectArray(int initialSize, int growth) {
        this.initialSize = initialSize;
        this.growth = growth;
        this.values = new Object[initialSize];
    }

    public Object get(int index) {
        try {
            if (index >= this.values.length) {
                return null;
            }
            return this.values[index];
        } catch (DialogException2 ex2) {
        }
        return null;
    }

    public Object[] toArray() {
        // Returns the backing array itself, so writes to it show up here. Its length is the
        // capacity, not the count.
        return this.values;
    }

    public void set(int index, Object value) {
        if (index >= this.values.length) {
            grow(index);
        }
        this.values[index] = value;
    }

    public int capacity() {
        try {
            return this.values.length;
        } catch (DialogException2 ex2) {
            return 0;
        }
    }

    public int count() {
        try {
            int cnt = 0;
            for (int i = 0; i < this.values.length; i++) {
                // Null slots count as empty. With capacity 8 and objects at 2 and 5, count is 2,
                // firstIndex 2, lastIndex 5 and usedLength 6.
                if (this.values[i] == null) {
                    continue;
                }
                cnt++;
            }
            return cnt;
        } catch (DialogException2 ex2) {
        }
        return 0;
    }

    public void clear() {
        try {
            for (int i = 0; i < this.values.length; i++) {
                this.values[i] = null;
            }
        } catch (DialogException2 ex2) {
        }
    }

    public int firstIndex() {
        for (int i = 0; i < this.values.length; i++) {
            if (this.values[i] == null) {
                continue;
            }
            return i;
        }
        return -1;
    }

    public int lastIndex() {
        for (int i = this.values.length - 1; i >= 0; i--) {
            if (this.values[i] == null) {
                continue;
            }
            return i;
        }
        // -1 means no slot is occupied, which makes usedLength return 0 for an empty array.
        return -1;
    }

    public int usedLength() {
        try {
            return lastIndex() + 1;
        } catch (DialogException2 ex2) {
            return 0;
        }
    }

    // Resets the cursor and returns this array as its own enumeration.
    public Enumeration elements() {
        try {
            this.cursor = 0;
            return this;
        } catch (DialogException2 ex2) {
            return null;
        }
    }

    @Override
    public boolean hasMoreElements() {
        try {
            // For slots [null, A, null, B], this stops at 1 and returns true. nextElement then
            // returns A and leaves the cursor at 2. The next call skips to 3 for B, and after that
            // the cursor reaches 4 and false is returned.
            while (this.cursor < this.values.length) {
                if (this.values[this.cursor] != null) {
                    return true;
                }
                this.cursor += 1;
            }
            return false;
        } catch (DialogException2 ex2) {
        }
        return false;
    }

    @Override
    public Object nextElement() {
        try {
            // Returns without checking for null, relying on a prior hasMoreElements to have moved
            // the cursor onto an occupied slot.
            return this.values[(this.cursor++)];
        } catch (DialogException2 ex2) {
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        for (int i = 0; i < this.values.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append("[" + i + "]=(" + this.values[i] + ")");
        }
        sb.append('}');

        return sb.toString();
    }

    // Grows the array in steps of the growth amount until index fits.
    private final void grow(int index) {
        int currentLength = this.values.length;
        int size = currentLength;
        while (index >= size) size += this.growth;
        Object[] tmp = new Object[size];
        System.arraycopy(this.values, 0, tmp, 0, this.values.length);
        this.values = tmp;
    }

    @Override
    public Object clone() {
        try {
            // The default constructor allocates an 8-slot array that is replaced below. The array
            // clone copies references, so both instances share the stored objects but not the
            // slots, and the copied cursor lets the copy continue an enumeration from the same
            // position.
            SparseObjectArray copy = new SparseObjectArray();
            copy.initialSize = this.initialSize;
            copy.growth = this.growth;
            copy.values = this.values.clone();
            copy.cursor = this.cursor;
            return copy;
        } catch (DialogException2 ex2) {
        }
        return null;
    }
}
