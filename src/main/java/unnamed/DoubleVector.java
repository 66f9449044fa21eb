/*
 * Stores doubles in a growable array indexed by position, where reads past the end return 0.0 and
 * writes past the end first grow the array by whole growth steps. Element-wise add and subtract
 * methods, single-slot or whole-vector, share that growth path through ensureCapacity, and clone
 * copies the array so copies never share storage.
 */
package unnamed;

import java.io.Serializable;

public class DoubleVector
    implements Cloneable, Serializable
{
    private static final int DEFAULT_SIZE = 8;
    private static final int DEFAULT_STEP = 8;

    private int initialSize;
    private int growthStep;
    /**
     * Backing storage; its length is what size() reports, and slots never written hold 0.0.
     */
    private double[] values;

    public DoubleVector() {
        this(DEFAULT_SIZE, DEFAULT_STEP);
    }

    public DoubleVector(int initialSize) {
        this(initialSize, DEFAULT_STEP);
    }

    /**
     * growthStep sets how many slots each growth round adds in ensureCapacity.
     */
    public DoubleVector(int initialSize, int growthStep) {
        this.initialSize = initialSize;
        this.growthStep = growthStep;
        this.values = new double[initialSize];
    }

    public Object clone() {
        try {
            DoubleVector that = (DoubleVector)super.clone();
            // super.clone copies only the array reference, so the array is cloned too, keeping
            // later writes to either vector out of the other.
            that.values = this.values.clone();
            return that;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError("Cloneable threw CloneNotSupportedException??");
        }
    }

    public double get(int pos) {
        try {
            // A read past the end answers 0.0 without growing, so get never allocates.
            if (pos >= values.length)
                return 0.0;
            else
                return values[pos];
        } catch (VectorException e) { return 0.0; }
    }

    public void set(int pos, double num) {
        // Growth happens before the write, so any non-negative position is writable; with length 8
        // and step 8, set(20, x) grows to 24 first.
        if (pos >= values.length)
            ensureCapacity(pos);
        values[pos] = num;
    }

    /**
     * Reports capacity, untouched zero slots included, not how many values were set.
     */
    public int size() {
        try {
            return values.length;
        } catch (VectorException e) { return 0; }
    }

    public void clear() {
        try {
            for (int i = 0; i < values.length; i++)
                values[i] = 0.0;
        } catch (VectorException e) { }
    }

    public double sum() {
        try {
            double total = 0.0;
            for (int i = 0; i < values.length; i++)
                total += values[i];
            return total;
        } catch (VectorException e) { return 0.0; }
    }

    public void addAt(int pos, double num) {
        if (pos >= values.length)
            ensureCapacity(pos);
        values[pos] += num;
    }

    public void addVector(DoubleVector that) {
        if (that != null) {
            // A longer argument grows this vector first; with length 8, step 8 and an argument of
            // size 10, this becomes 16, and only the argument's first 10 slots are added.
            if (that.size() > values.length)
                ensureCapacity(that.size());
            for (int i = 0; i < that.size(); i++)
                this.values[i] += that.get(i);
        }
    }

    public void subtractAt(int pos, double num) {
        if (pos >= values.length)
            ensureCapacity(pos);
        values[pos] -= num;
    }

    public void subtractVector(DoubleVector that) {
        try {
            if (that != null) {
                if (that.size() > values.length)
                    ensureCapacity(that.size());
                for (int i = 0; i < that.size(); i++)
                    this.values[i] -= that.get(i);
            }
        } catch (VectorException e) { }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{");

        // Every slot is printed, zeros included, giving for example {[0]=1.5, [1]=0.0}.
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                buf.append(", ");
            buf.append("[" + i + "]=" + values[i]);
        }

        buf.append("}");
        return buf.toString();
    }

    private final void ensureCapacity(int pos) {
        // Adds growthStep until pos fits, then copies the old values into the larger array; length
        // 8, step 8 and pos 20 pass 16 and stop at 24, with slots 8 to 23 left at 0.0.
        int newSize = values.length;
        while (pos >= newSize)
            newSize += growthStep;

        double[] newValues = new double[newSize];
        System.arraycopy(values, 0, newValues, 0, values.length);
        values = newValues;
    }

}
