/*
 * An unchecked exception type with no fields or constructors of its own.
 */
package unnamed;

public class SettingsException3 extends RuntimeException {

}
