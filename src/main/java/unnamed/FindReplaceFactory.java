/*
 * Turns an integer operation code from FindReplaceOperation into a new instance of the matching
 * subclass. Every constructor except one receives the same mode, scope, order and position values.
 * A FactoryException2 raised while one of them is being built is rethrown as an
 * IllegalArgumentException.
 */
package unnamed;

/**
 * Unknown operation codes return null. OPERATION_INVALID_CELL_SEARCH ignores mode, scope, order and position.
 */
public class FindReplaceFactory {
    public static FindReplaceOperation create(int operation, int mode, int scope, int order, int position) {

        FindReplaceOperation result = null;

        try {

            switch (operation) {
                case FindReplaceOperation.OPERATION_0:
                    result = new FindReplaceTask(mode, scope, order, position);
                    break;
                case FindReplaceOperation.OPERATION_FRINGE_SEARCH:
                    result = new FringeSearch(mode, scope, order, position);
                    break;
                case FindReplaceOperation.OPERATION_GROUP_SEARCH:
                    result = new GroupSearch(mode, scope, order, position);
                    break;
                case FindReplaceOperation.OPERATION_LOCATION_FILTER:
                    result = new LocationFilter(mode, scope, order, position);
                    break;
                // The new ApplySetOperation starts with null sets and singleSet, so they must be
                // set before isValidItem reads sets, which it does whenever findAll is false.
                case FindReplaceOperation.OPERATION_APPLY_SET:
                    result = new ApplySetOperation(mode, scope, order, position);
                    break;
                case FindReplaceOperation.OPERATION_CURRENCY_FILTER:
                    result = new CurrencyFilter(mode, scope, order, position);
                    break;
                case FindReplaceOperation.OPERATION_CONTR_CHANGE_RANGE:
                    result = new ContrChangeRange(mode, scope, order, position);
                    break;
                case FindReplaceOperation.OPERATION_INVALID_CELL_SEARCH:
                    result = new InvalidCellSearch();
                    break;
                default:
                    break;
            }

        } catch (FactoryException2 uerae) {
            // The message carries the requested code, and the caught exception stays attached as
            // the cause.
            throw new IllegalArgumentException("Cannot create operation " + operation, uerae);
        }

        return result;
    }
}
