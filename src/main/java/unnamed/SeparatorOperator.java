/*
 * Formula token that prints as a comma, takes no operands, has precedence 1000 and evaluates to
 * the shared AbstractValue.EMPTY.
 */
package unnamed;

public class SeparatorOperator extends Operator {

  @Override
  public final int precedence() {
    return 1000;
  }

  @Override
  public final int operandCount() {
    return 0;
  }

  @Override
  public final AbstractValue evaluate(SpreadsheetCell c, TokenList s) {
    return AbstractValue.EMPTY;
  }

  @Override
  public String toString() {
    return ",";
  }
}
