package unnamed;

/**
 * A visitor that is applied to <code>LibraryElement</code> objects.
 * @see LibraryElement
 */
public interface EntryVisitor
{
	/**
	 * Visits the specified <code>LibraryElement</code>.
	 * @param entry - the <code>LibraryElement</code> to
	 * visit
	 */
	public void visit(LibraryElement entry);
}
