/*
 * Unchecked exception type adding no fields or constructors to RuntimeException.
 */
package unnamed;

public class FormatException6 extends java.lang.RuntimeException {
}
