package unnamed;

/**
 * An event about one library of a library collection: the
 * library is being opened, was opened, is being closed or
 * was closed, or an operation on it failed.
 * @see EntryVisitor
 */
public class LibraryElement
{
	/** The kinds of library events */
	public enum Type
	{
		OPENING, OPENED, CLOSING, CLOSED
	}
	
	/** The state a library is left in */
	public enum State
	{
		OPEN, CLOSED, NOT_SAVED
	}
	
	private BudgetLibrary library;
	private Type type;
	private State state;
	private Throwable error;
	
	/**
	 * Constructs an event.
	 * @param library the library the event is about
	 * @param type the kind of the event
	 * @param state the state the library is left in
	 * @param error the failure of the operation, or null
	 */
	public LibraryElement(BudgetLibrary library, Type type,
		State state, Throwable error)
	{
		this.library = library;
		this.type = type;
		this.state = state;
		this.error = error;
	}
	
	/** Returns the library the event is about */
	public BudgetLibrary getLibrary()
	{
		return library;
	}
	
	/** Returns the kind of the event */
	public Type getType()
	{
		return type;
	}
	
	/** Returns the state the library is left in */
	public State getState()
	{
		return state;
	}
	
	/** Returns the failure of the operation, or null */
	public Throwable getError()
	{
		return error;
	}
}
