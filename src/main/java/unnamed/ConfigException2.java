/*
 * Unchecked exception with no message, caught around LicenseStrings' static setup.
 */
package unnamed;

public class ConfigException2 extends RuntimeException {
    public ConfigException2() {
        super();
    }
}
