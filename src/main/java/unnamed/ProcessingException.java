/*
 * Unchecked exception without a message, caught inside TagAssigner passes.
 */
package unnamed;

public class ProcessingException extends RuntimeException {
	public ProcessingException() {
		super();
	}
}
