package unnamed;

/**
 * Unchecked, with only a no-argument constructor, so no message or cause.
 */
public class CellException extends RuntimeException {
  
	/** Creates new CellException */
	public CellException() {
	}
}
