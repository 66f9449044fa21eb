package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A dynamically expanding list of formula tokens that supports stack-like push/pop access.
 *
 * <p>It stores a flat sequence of {@link AbstractValue} tokens: {@link #add} appends at the end,
 * and {@link #pop}/{@link #peek} remove/inspect the token at that same end.</p>
 *
 * @see SpreadsheetCell
 * @see DateValue
 */
public class TokenList implements Serializable, Cloneable {

    /**
     * Raw list of AbstractValue tokens; its last element is the top of the stack.
     */
    public ArrayList items = new ArrayList(1);

    /**
     * Creates an empty token list.
     */
    public TokenList() {
    }

    /**
     * Copies a token list from <code>l</code>.
     *
     * @param l List of tokens to clone
     */
    public TokenList(TokenList l) {
        // A null source gives an empty list.
        if (l == null)
            return;

        for (int t = 0; t < l.size(); ++t) {
            if (l.get(t) != null)
                add(l.get(t));
        }
    }

    /**
     * Duplicates this list.
     *
     * @return clone of <code>this</code> list
     * @see Object#clone()
     */
    @Override
    public Object clone() {
        try {
            return new TokenList(this);
        } catch (ArrayAccessException e) {
            return null;
        }
    }

    /**
     * Clears this list.
     *
     * @see ArrayList#clear()
     */
    public final void clear() {
        try {
            items.clear();
        } catch (ArrayAccessException e) {
            return;
        }
    }

    /**
     * Tests whether there are tokens in this list.
     *
     * @return <code>true</code> if list is empty
     * @see ArrayList#isEmpty()
     */
    public final boolean isEmpty() {
        try {
            return items.isEmpty();
        } catch (ArrayAccessException e) {
            return false;
        }
    }

    /**
     * Adds <code>v</code> to this list.
     *
     * @param v {@link AbstractValue} token to add
     * @see ArrayList#add(Object)
     */
    public final void add(AbstractValue v) {
        // add never stores null; only set can put a null entry into the list.
        if (v != null)
            items.add(v);
    }

    /**
     * Retrieves, but does not remove, the top value of this list.
     *
     * @return Latest {@link AbstractValue} token in this list, or <code>null</code>
     */
    final public AbstractValue peek() {
        try {
            // An empty list gives null rather than an exception, and the same holds for pop.
            if (items.isEmpty())
                return null;
            return (AbstractValue) items.get(items.size() - 1);
        } catch (ArrayAccessException e) {
            return null;
        }
    }

    /**
     * Removes and returns the top value on the list.
     *
     * @return removed token or <code>null</code>
     */
    final public AbstractValue pop() {
        try {
            if (items.isEmpty())
                return null;
            return (AbstractValue) items.remove(items.size() - 1);
        } catch (ArrayAccessException e) {
            return null;
        }
    }

    /**
     * Returns the token located at <code>ndx</code>.
     *
     * @param ndx index in this list to retrieve
     * @return token located at <code>ndx</code>, or <code>null</code>
     */
    public final AbstractValue get(int ndx) {
        // An index at or past the end gives null, but a negative index still throws from
        // ArrayList.
        if (items.isEmpty() || (items.size() <= ndx))
            return null;
        return (AbstractValue) items.get(ndx);
    }

    /**
     * Sets <code>val</code> at <code>ndx</code> index in this list.
     *
     * @param ndx Position within list to set value
     * @param val Value to set at <code>ndx</code>
     */
    public final void set(int ndx, AbstractValue val) {
        // An out-of-range index is ignored, so set never grows the list.
        if ((ndx < 0) || (ndx >= items.size()))
            return;
        items.set(ndx, val);
    }

    /**
     * Returns the count of tokens in this list.
     *
     * @return number of tokens
     * @see ArrayList#size()
     */
    public final int size() {
        try {
            return items.size();
        } catch (ArrayAccessException e) {
            return 0;
        }
    }

    /**
     * Converts to array.
     *
     * @return array of the tokens in <code>this</code> list
     */
    final public AbstractValue[] toArray() {
        try {
            return (AbstractValue[]) items.toArray(new AbstractValue[0]);
        } catch (ArrayAccessException e) {
            return null;
        }
    }

    /**
     * Returns the string representation of this cell/token.
     *
     * @return this cell's text representation
     */
    @Override
    public String toString() {
        try {
            StringBuffer sb = new StringBuffer();

            sb.setLength(0);

            for (int t = 0; t < items.size(); ++t) {
                // Joins each token's describe() text with no separator between tokens.
                sb.append(((AbstractValue) items.get(t)).describe());
            }
            return sb.toString();
        } catch (ArrayAccessException e) {
            return null;
        }
    }
}
