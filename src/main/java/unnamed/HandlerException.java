/*
 * Unchecked exception with no message; LibraryXmlHandler's endElement and characters catch and
 * discard it.
 */
package unnamed;

public class HandlerException extends RuntimeException {}
