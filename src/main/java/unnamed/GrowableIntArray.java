/*
 * Keeps a zero-filled int array indexed by position that grows when a write lands past its end,
 * with per-slot add and subtract and element-wise merging of another instance. Reads past the end
 * return 0 without growing. Writes go through ensureCapacity, which lengthens the backing array by
 * whole growth steps. The length only grows, and clear zeroes the slots but keeps the length.
 */
package unnamed;

import java.io.Serializable;

public class GrowableIntArray implements Cloneable, Serializable
{
  private static final int DEFAULT_LENGTH = 8;
  private static final int DEFAULT_INCREMENT = 8;
  private int initialSize;
  private int growth;
  private int[] values;

  public GrowableIntArray()
  {
    this(DEFAULT_LENGTH, DEFAULT_INCREMENT);
  }

  public GrowableIntArray(int initialSize)
  {
    this(initialSize, DEFAULT_INCREMENT);
  }

  public GrowableIntArray(int initialSize, int growth)
  {
    this.initialSize = initialSize;
    this.growth = growth;
    this.values = new int[initialSize];
  }

  @Override
  public Object clone()
  {
    try
    {
      GrowableIntArray c = (GrowableIntArray)super.clone();
      // super.clone copies only the array reference, so the array itself is cloned to keep writes
      // to the copy from reaching this instance.
      c.values = this.values.clone();
      return c;
    }
    catch (CloneNotSupportedException ex) {
    }
    throw new AssertionError("Cloneable threw CloneNotSupportedException??");
  }

  public int get(int index) {
    try {
      // An index past the end reads as 0, the same as a slot never written, and the array is not
      // grown.
      if (index >= this.values.length) {
        return 0;
      }
      return this.values[index];
    } catch (IntArrayException ex2) {
    }
    return 0;
  }

  public void set(int index, int value) {
    if (index >= this.values.length) {
      ensureCapacity(index);
    }
    this.values[index] = value;
  }

  public int size() {
    try {
      // Reports the backing array length, which includes slots never written, not a count of
      // written values.
      return this.values.length;
    } catch (IntArrayException ex2) {
      return 0;
    }
  }

  public void clear() {
    for (int i = 0; i < this.values.length; i++)
      this.values[i] = 0;
  }

  public int sum() {
    int s = 0;
    for (int i = 0; i < this.values.length; i++)
      s += this.values[i];
    return s;
  }

  public void add(int index, int value) {
    if (index >= this.values.length) {
      ensureCapacity(index);
    }
    this.values[index] += value;
  }

  public void addAll(GrowableIntArray other) {
    if (other != null) {
      // Growing to other.size() gives a length strictly above it, so every index of other fits,
      // and slots beyond other's length are left unchanged.
      if (other.size() > this.values.length) {
        ensureCapacity(other.size());
      }
      for (int i = 0; i < other.size(); i++) {
        this.values[i] += other.get(i);
      }
    }
  }

  public void subtract(int index, int value) {
    if (index >= this.values.length) {
      ensureCapacity(index);
    }
    this.values[index] -= value;
  }

  public void subtractAll(GrowableIntArray other) {
    if (other != null) {
      if (other.size() > this.values.length) {
        ensureCapacity(other.size());
      }
      for (int i = 0; i < other.size(); i++)
        this.values[i] -= other.get(i);
    }
  }

  @Override
  public String toString() {
    try {
      StringBuffer sb = new StringBuffer();
      sb.append('{');
      for (int i = 0; i < this.values.length; i++) {
        if (i > 0)
          sb.append(", ");
        sb.append("[" + i + "]=" + this.values[i]);
      }
      sb.append('}');
      return sb.toString();
    } catch (IntArrayException ex2) {
    }
    return null;
  }

  // Grows the array in steps of the growth amount until index fits.
  private final void ensureCapacity(int index) {
    int currentLength = this.values.length;
    int size;
    // With length 8, growth 8 and index 20, size goes 8, 16, 24 and stops because 20 < 24, so the
    // new array has 24 slots.
    for (size = currentLength; index >= size; ) size += this.growth;
    int[] tmp = new int[size];
    // Existing values are copied to the front and the new slots start at 0.
    System.arraycopy(this.values, 0, tmp, 0, this.values.length);
    this.values = tmp;
  }
}
