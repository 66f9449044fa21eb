package unnamed;

/**
 * Unchecked, with only a no-argument constructor, so no message or cause.
 */
public class ContextException extends RuntimeException {
  
	/** Creates new ContextException */
	public ContextException() {
	}
}
