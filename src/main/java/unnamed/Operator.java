package unnamed;

/**
 * Base of the formula operators and functions. Operators are shared instances (see the fields of
 * AbstractValue); the parser asks for them by id with forId. A lower precedence number binds
 * tighter.
 */
public abstract class Operator extends AbstractValue {

	/** The leading "=" of a formula, first in the list of tokens in input order. */
	public static final ParenMarker FORMULA_MARKER = new ParenMarker("=");

	/** A closing parenthesis, kept only in the list of tokens in input order. */
	public static final ParenMarker CLOSE_PAREN = new ParenMarker(")");

	public abstract int precedence();

	/**
	 * @return the number of operands taken from the stack, or -1 when they reach back to the
	 *         argument marker
	 */
	public abstract int operandCount();

	public abstract AbstractValue evaluate(SpreadsheetCell cell, TokenList operands) throws InvalidException;

	public static Operator forId(int id) {
		switch (id) {
		case 0:
			return EQUALITY;
		case 1:
			return ADD;
		case 2:
			return SUBTRACT;
		case 3:
			return MULTIPLY;
		case 4:
			return DIVIDE;
		case 5:
			return NEGATION;
		case 6:
			return PAREN;
		case 7:
			return POWER;
		case 8:
			return CONCAT;
		case 9:
			return PERCENT;
		case 10:
			return FORMULA_MARKER;
		case 11:
			return LESS_THAN;
		case 12:
			return GREATER_THAN;
		case 13:
			return GREATER_EQUAL;
		case 14:
			return LESS_EQUAL;
		case 15:
			return NOT_EQUAL;
		case 16:
			return CLOSE_PAREN;
		case 17:
			return SEPARATOR;
		default:
			return null;
		}
	}

	/** The binary operators read by charToOp. */
	public static boolean isOperatorChar(char c) {
		return "=+-*/^&".indexOf(c) != -1;
	}

	public static int charToOp(char c) {
		return "=+-*/".indexOf(c) != -1 ? "=+-*/".indexOf(c) : (c == '^' ? 7 : (c == '&' ? 8 : -1));
	}

	/** A character that has no place anywhere in a formula. */
	public static boolean isIllegalChar(char c) {
		return !(FormulaParser.isLetter(c) || FormulaParser.isDigit(c) || Character.isWhitespace(c)
				|| "+-*/^&=<>%(),.:$!'\"#_".indexOf(c) != -1);
	}

	/** As isIllegalChar, and also the power, concatenation, error, range and text characters. */
	public static boolean isIllegalCharStrict(char c) {
		return isIllegalChar(c) || "^&#:\"".indexOf(c) != -1;
	}
}
