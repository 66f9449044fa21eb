package unnamed;

/**
 * The Expression interface defines the structure of a binary expression
 * over two data objects. The <i>describe</i> method
 * provides a description of the expression; the <i>combine</i>
 * method applies the expression to two objects.
 * 
 * 
 */
public interface Expression {
	/**
	 * describe a combination expression for the operation.
	 * 
	 * @return String the description.
	 */
	public String describe();
	/**
	 * combine two objects according to a defined operation.
	 * 
	 * @return the Expression.
	 */
	public Expression combine(ProjectData budget1, ProjectData budget2) throws DuplicateElementException;
}
