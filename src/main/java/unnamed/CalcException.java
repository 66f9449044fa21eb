package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetCalculator, Calculator.
 */
public class CalcException extends RuntimeException {
}
