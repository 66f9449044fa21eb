/*
 * Unchecked exception with no message; BackgroundTask code catches it.
 */
package unnamed;

public class TaskFailedException extends RuntimeException { }
