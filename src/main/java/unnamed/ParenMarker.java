package unnamed;

/**
 * The opening parenthesis pushed on the parser's operator stack, where it stops the popping of
 * operators. The other instances only stand for text in the list of tokens in input order.
 */
public class ParenMarker extends Operator {

	public final String symbol;

	public ParenMarker() {
		this("(");
	}

	public ParenMarker(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public final int precedence() {
		// Above every operator, so pushOperator never pops the marker.
		return 1000;
	}

	@Override
	public final int operandCount() {
		return 0;
	}

	@Override
	public final AbstractValue evaluate(SpreadsheetCell cell, TokenList operands) {
		return null;
	}

	@Override
	public String toString() {
		return symbol;
	}
}
