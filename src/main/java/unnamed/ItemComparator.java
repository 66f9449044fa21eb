package unnamed;

import java.util.Comparator;

/**
 * This class implements a comparator for sorting ListItem objects.
 */
public class ItemComparator implements Comparator {
    public int sortColumn;

    public boolean ascending;

    public static final int SORT_TEXT = 0;


    /**
     * Initializes a newly created ItemComparator.
     */
    public ItemComparator(int iSortColumn, boolean bAscending) {
        sortColumn = iSortColumn;
        ascending = bAscending;
    }

    /**
     * Compare two objects.
     *
     * @param o1 The first ListItem object to compare
     * @param o2 The second ListItem object to compare
     */
    public int compare(Object o1, Object o2) {

        // Any pair other than two ListItems compares equal.
        if ((o1 instanceof ListItem) && (o2 instanceof ListItem)) {

            ListItem item1 = (ListItem) o1;
            ListItem item2 = (ListItem) o2;

            int iRtn = 0;
            String s1 = null;
            String s2 = null;

            // Only SORT_TEXT is handled. Any other sortColumn leaves 0, so all items compare
            // equal.
            switch (sortColumn) {
                case SORT_TEXT:
                    s1 = item1.getName();
                    s2 = item2.getName();
                    // Null names count as empty strings, so they sort before any non-empty name
                    // when ascending.
                    if (null == s1) {
                        s1 = "";
                    } // end if ( ( s1 ) == null )

                    if (null == s2) {
                        s2 = "";
                    } // end if ( ( s2 ) == null )

                    // Case is ignored: "abc" and "ABC" compare equal.
                    iRtn = s1.compareToIgnoreCase(s2);
                    break;

            } // end switch ( sortColumn )

            // Reverse the order if necessary.
            if (!ascending) {
                iRtn = -iRtn;
            } // end if ( !ascending )

            return iRtn;

        } // end if ( ( o1 instanceof...

        return 0;
    } // end compare


    /**
     * Check whether two comparators are equal.
     *
     * @param o1 The object to compare
     */
    public boolean equals(Object o1) {
        // Only the column and the direction decide equality.
        if (o1 instanceof ItemComparator) {
            ItemComparator comparator1 = (ItemComparator) o1;
            return (comparator1.sortColumn == sortColumn) && (comparator1.ascending == ascending);
        } // end if ( o1 instanceof...

        return false;
    } // end equals
}
