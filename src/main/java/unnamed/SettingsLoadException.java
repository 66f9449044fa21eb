/*
 * An unchecked exception type with no fields or constructors of its own.
 */
package unnamed;

public class SettingsLoadException extends RuntimeException {

}
