/*
 * Unchecked exception caught and ignored by BrowserLaunchAction's setters.
 */
package unnamed;

public class LinkStateException extends RuntimeException{}
