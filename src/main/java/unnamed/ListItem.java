package unnamed;

/**
 * An entry of a list that ItemComparator orders by name.
 */
public interface ListItem {
	String getName();
}
