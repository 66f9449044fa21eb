/*
 * Unchecked exception declaring no members; DateValueFunction.evaluate catches it and returns
 * null.
 */
package unnamed;

public class DateValueException extends RuntimeException {
}
