package unnamed;

/**
 * Simple sort on single column of two-dimensional array.
 */
public class StringTableSorter {
    /**
     * Sorts a two-dimensional (row, column) table of strings containing integer data.
     *
     * @param data   table to sort.
     * @param column index of column to sort table data by.
     * @param begin  starting row.
     * @param end    ending row.
     */
    public static void quickSort(String[][] data, int column, int begin, int end) {
        // Keys are compared as parsed integers, so "9" sorts before "10". A non-numeric key in the
        // range throws NumberFormatException. Whole rows are swapped, so each row's cells stay
        // together.
        int i = begin, j = end;
        String[] temp;

        /**
         * Exit if the range holds at most one row.
         */
        if (i >= j) {
            return;
        } else if (i == (j - 1)) {
            /**
             * Swaps two elements if only two remain.
             */
            if (Integer.parseInt(data[i][column]) > Integer.parseInt(data[j][column])) {
                temp = data[i];
                data[i] = data[j];
                data[j] = temp;
            }

            return;
        } else {
            /**
             * Moves the middle element to the end as pivot.
             */
            String[] pivot = data[(i + j) / 2];
            // For begin 0 and end 4 the pivot is row 2, which trades places with row 4.
            data[(i + j) / 2] = data[j];
            data[j] = pivot;

            /**
             * Partition around the pivot.
             */
            while (i < j) {
                /**
                 * Find an element larger than the pivot from the left.
                 */
                while (Integer.parseInt(data[i][column]) <=
                        Integer.parseInt(pivot[column]) && (i < j)) {
                    i++;
                }

                /**
                 * Find an element smaller than the pivot from the right.
                 */
                while (Integer.parseInt(pivot[column]) <=
                        Integer.parseInt(data[j][column]) && (i < j)) {
                    j--;
                }

                if (i < j) {
                    /**
                     * Swap the two misplaced elements.
                     */
                    temp = data[i];
                    data[i] = data[j];
                    data[j] = temp;
                }
            }

            /**
             * Move pivot to correct position.
             */
            data[end] = data[j];
            data[j] = pivot;

            /**
             * Recursively sort left and right halves.
             */
            quickSort(data, column, begin, i - 1);
            quickSort(data, column, j + 1, end);
        }
    }


    /**
     * Sorts a two-dimensional (row, column) table of strings containing integer data.
     *
     * @param data   table to sort.
     * @param column index of column to sort table data by.
     */
    public static void sortByColumn(String[][] data, int column) {
        try {
            // An empty table gives end -1, so the first call returns at once.
            quickSort(data, column, 0, data.length - 1);
        }
        catch (SortException ex) {
            ;
        }
    }
}
