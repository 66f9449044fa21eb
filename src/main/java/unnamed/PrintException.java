/*
 * Unchecked exception without message or cause, created only through its empty constructor.
 */
package unnamed;

public class PrintException extends RuntimeException {

	public PrintException() {
	}

}
