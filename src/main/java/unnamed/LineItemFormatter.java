/*
 * Produces a String description for a given LineItem.
 */
package unnamed;

public interface LineItemFormatter {
    String describeItem(LineItem item);
}
