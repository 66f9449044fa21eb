/*
 * Unchecked exception with no message, caught by OptionDialog.showOptionsSafely.
 */
package unnamed;

public class DialogException5 extends RuntimeException{}
