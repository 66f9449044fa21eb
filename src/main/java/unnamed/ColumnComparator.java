package unnamed;

import java.util.Comparator;

/**
 * Compares line items on a chosen column.
 */
public class ColumnComparator implements Comparator {
    /**
     * Column on which sort operation will be conducted.
     */
    public int column;

    /**
     * True for a ascending sort.
     */
    public boolean ascending;

    /**
     * Value selecting a sort on item label.
     */
    public static final int SORT_BY_NAME = 0;

    /**
     * Value selecting a sort on item category.
     */
    public static final int SORT_KEY_1 = 1;

    /**
     * Value indicating a sort by key 2 value.
     */
    public static final int SORT_KEY_2 = 2;

    /**
     * Value indicating a sort by key 3 value.
     */
    public static final int SORT_KEY_3 = 3;

    /**
     * Value selecting a sort on item note.
     */
    public static final int SORT_BY_DESCRIPTION = 4;

    /**
     * Value selecting a sort on item key.
     */
    public static final int SORT_BY_TOTAL = 5;

    /**
     * Creates a new <code>ColumnComparator</code> instance.
     *
     * @param column        column on which sort operation will be conducted.
     * @param ascendingSort true for an ascending sort, false to indicte a
     *                      descending sort.
     */
    public ColumnComparator(int column, boolean ascendingSort) {
        super();

        this.column = column;
        this.ascending = ascendingSort;
    }


    /**
     * Compares two items based on current search arguments.
     *
     * @param a object to be operated on.
     * @param b object to be operated on.
     * @return negative if first object should lead in a sort order, positive if
     *         second object should lead in a sort operation, 0 if neither.
     */
    public int compare(Object a, Object b) {
        // Any pair that is not two LineItems compares as equal, whatever the sort direction.
        if ((a instanceof LineItem) &&
                (b instanceof LineItem)) {
            LineItem itemA = (LineItem) a;
            LineItem itemB = (LineItem) b;
            String aTag = null;
            String bTag = null;
            int result = 0;

            switch (this.column) {
                case SORT_BY_NAME: {
                    aTag = itemA.getLabel();
                    bTag = itemB.getLabel();

                    // A null field counts as the empty string, so items without one sort first
                    // when ascending and last when descending.
                    if (aTag == null) {
                        aTag = "";
                    }

                    if (bTag == null) {
                        bTag = "";
                    }

                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                    result = aTag.compareTo(bTag);

                    break;
                }

                case SORT_KEY_1: {
                    aTag = itemA.getCategory();
                    bTag = itemB.getCategory();

                    if (aTag == null) {
                        aTag = "";
                    }

                    if (bTag == null) {
                        bTag = "";
                    }

                    result = aTag.compareTo(bTag);

                    break;
                }

                case SORT_BY_DESCRIPTION: {
                    aTag = itemA.getNote();
                    bTag = itemB.getNote();

                    if (aTag == null) {
                        aTag = "";
                    }

                    if (bTag == null) {
                        bTag = "";
                    }

                    result = aTag.compareTo(bTag);

                    break;
                }

                case SORT_BY_TOTAL: {
                    // Keys are compared as text, so "10" sorts before "9".
                    aTag = itemA.getKey();
                    bTag = itemB.getKey();

                    if (aTag == null) {
                        aTag = "";
                    }

                    if (bTag == null) {
                        bTag = "";
                    }

                    result = aTag.compareTo(bTag);

                    break;
                }

                // SORT_KEY_2, SORT_KEY_3 and any unknown column leave result at 0, so every pair
                // compares equal.
                default: {
                    break;
                }
            }

            if (!this.ascending) {
                // String.compareTo returns a character or length difference, so negating it cannot
                // overflow.
                result = -result;
            }

            return result;
        } else {
            return 0;
        }
    }


    /**
     * Compares two column comparators for equality.
     *
     * @param anObject second column comparator to compare this to.
     * @return true if column comparators agree on all of their search
     *         parameters.
     */
    public boolean equals(Object anObject) {
        if (anObject instanceof ColumnComparator) {
            ColumnComparator cc = (ColumnComparator) anObject;

            // Equality covers only the column and the direction.
            return (cc.column == this.column) &&
                    (cc.ascending == this.ascending);
        } else {
            return false;
        }
    }
}
