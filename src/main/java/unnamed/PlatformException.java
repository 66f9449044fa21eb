/*
 * Unchecked exception with no members; its instances carry no message.
 */
package unnamed;

public class PlatformException extends RuntimeException {
}
