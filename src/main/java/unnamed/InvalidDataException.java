/*
 * Unchecked exception; BudgetInfoWriter steps catch it and return early.
 */
package unnamed;

public class InvalidDataException extends RuntimeException {

}
