package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

public class FormulaParser {
	
	public NameFactory operandFactory = new NameFactory();

	public static final int STATE_START		= 0;
	// reading the digits of a number
	public static final int STATE_IDENT       = 1;
	// reading the digits after a decimal point
	public static final int STATE_DOT			= 2;
	// reading a name, a cell reference or a function name
	public static final int STATE_DOLLAR		= 3;
	// reading the second part of a range after ':'
	public static final int STATE_STRING      = 4;
	// reading a reference after a quoted sheet name
	public static final int STATE_ERROR		= 5;
	// reading an error literal that starts with '#'
	public static final int STATE_FUNC_NAME	= 6;
	public static final int STATE_AFTER_OP    = 7;
	// after a complete operand
	public static final int STATE_ARG_SEP     = 8;
	// after an argument separator
	public static final int STATE_CLOSE_PAREN = 9;
	public static final int STATE_OPEN_PAREN  = 10;
	// inside a quoted string or a quoted sheet name
	public static final int STATE_END		 	= 11;
	
	public final ValueBase evaluate(SpreadsheetModel model, SpreadsheetCell cell, TokenList tokens) throws InvalidException
	{
		TokenList evalStack = new TokenList();
	    TokenList workStack = new TokenList();
	    
	    if (tokens.size() == 0){
			return null;
	    }
		
	    checkErrors(tokens);
	    
		for (int i = 0; i < tokens.size(); i++) {

			if (tokens.get(i) instanceof Operator) 
			{
				Operator op = (Operator)tokens.get(i);
				workStack.clear();

				int arity = op.operandCount();

				// -1 means the operands reach back to the separator marker
				if (arity == -1) 
				{
					while ( true )
					{
						AbstractValue item = evalStack.peek(); 
						if ( item instanceof SeparatorFormat )
							break;
						
						workStack.add(evalStack.pop());
					}

					// discard separator token
					evalStack.pop();
				}
				else 
				{
					while ( arity-- > 0 )
						workStack.add(evalStack.pop());
				}

				evalStack.add(op.evaluate(cell, workStack));
			} 
			else {
				evalStack.add(tokens.get(i));
			}
		}
		
		return resolveOperand(model, evalStack.pop());
	}

	/**
	 * Checks every token for an error literal.
	 * 
	 * @param tokens
	 * @throws InvalidException
	 */
	public final void checkErrors(TokenList tokens)
	throws InvalidException
	{
		try {
			for ( int i = 0; i < tokens.size(); i++ )
				checkErrorToken(tokens.get(i).toString());
		} catch (ParseError e) { return; }
	}
	
	public static void checkErrorToken ( String s )
	throws InvalidException
	{
		try 
		{
			if (s.equals("#REF!"))
				throw new ReferenceException();
	
			if (s.equals("#NAME?"))
				throw new ArgumentCountException();
	
			if (s.equals("#NUM!")) 
				throw new NoStringException();
	
			if (s.equals("#CIR!"))
				throw new CircularReferenceException2();
	
			if (s.equals("#VALUE!"))
				throw new NoStringException();
				
		} catch (ParseError e) { return; }
	}

	@SuppressWarnings("unused")
	public boolean isNumber(String s) {
		boolean r = true;
		double n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (Character.isLetter(s.charAt(i)))
			{
				return false;
			}
		}
		try {
			n = NumberValue.parse(s).getNumber();

		} catch (InvalidException e) {
			r = false;
		}
		return r;
	}

	public static ValueBase resolveOperand(SpreadsheetModel model, AbstractValue value) throws InvalidException {
		CellReference2 ref;
		SpreadsheetModel targetModel = model;

		if (value instanceof CellReference) {
			ref = ((CellReference) value).getReference();
			if (ref.getSheetName() != null) {
				if (null == model.getWorkBook().getSheetModel(ref.getSheetName()))
					{
						throw new ReferenceException();
					}
				targetModel = model.getWorkBook().getSheetModel(ref.getSheetName());
				if (targetModel == null)
				{
					throw new ReferenceException();
				}
			}
			return targetModel.getDependencies(ref.getRow(), ref.getColumn());

		} else if (value instanceof FormulaCell) 
		{
			return resolveFunction(targetModel, value);
			
		} else 
			return (ValueBase) value;
	}
	
	public static ValueBase resolveFunction(SpreadsheetModel model, AbstractValue value) throws InvalidException
	{
		try {
		SpreadsheetModel targetModel = model;
		DefinedName ref;			
		ref = ((FormulaCell) value).getCell();
		
		if (ref != null){
			return ((FormulaCell)value).getValue(model);
		} else {
			throw new ArgumentCountException();
		}
	} catch (ParseError e) { return null; }
}
	
	public final TokenList parseLiteral(String input, boolean quoted, TokenList parseList) throws InvalidException {

		if (parseList == null){
			return null;
		}
		
		TokenList charStack = new TokenList();

		// an explicitly quoted value is stored as text
		if ( quoted ){

			charStack.add( new DateValue(input, '\0') );
			parseList.add(charStack.peek());
			return charStack;
			
		} else {
			
			// values with letters or a leading quote may have to stay text
			for (int i = 0; i < input.length(); i++){
				if (Character.isLetter(input.charAt(i)) || input.charAt(i) == '\''){
					if (input.charAt(0) == '\''){
						charStack.add(DateValue.parseQuotedValue(input.substring(1), '\''));
						parseList.add(charStack.peek());
						return charStack;
					} else if (input.indexOf('E') != -1) {

						try {
							Double.valueOf( input );
						} catch (NumberFormatException e) {
							charStack.add(DateValue.parseQuotedValue(input, '\0'));
							parseList.add(charStack.peek());
							return charStack;
							}	
						}
					}
			}
		}

		// strip embedded commas before trying to read a number

		char[] inputArray = input.toCharArray();
		char[] charNumArray = new char[inputArray.length];
		int cni = 0;
		String candidateDoubleStr;

		for (int i = 0; i < inputArray.length; i++) {
			if ( inputArray[i] != ',' )
				charNumArray[cni++] = inputArray[i];
		}

		// nothing left after stripping: use the original text
		candidateDoubleStr = (0 == cni) ? input : new String(charNumArray, 0, cni);

		// if this looks like a number keep it, otherwise store it as text
		try {
			charStack.add(NumberValue.parse(candidateDoubleStr));
		} catch (InvalidReferenceException e1) {
			if (input.charAt(0) == '\''){
				charStack.add( DateValue.parseQuotedValue(input.substring(1), '\''));
			} else {
				charStack.add( DateValue.parseQuotedValue(input, '\0'));
				}
			} 
		parseList.add(charStack.peek());
		return charStack;
	}

	/**
	 * Splits the formula text into tokens. Every token read is added to <code>parseLi</code>;
	 * the returned list holds the operands and operators in postfix order.
	 * 
	 * @param formula Text that must be transformed into tokens.
	 * @param parseLi receives the tokens in input order
	 * @return the token stack
	 * @throws InvalidException
	 */
	public TokenList parseTokens(Vector parseTree, SpreadsheetCell parseList, SpreadsheetModel model, String formula, TokenList parseLi) throws InvalidException {

		int state = STATE_START, pos = 0, end = 0;
		char quoteChar = ' ';
		StringBuffer ident = new StringBuffer();
		String input = formula + ' ';
		TokenList operatorStack = new TokenList();
		CharStack bracketStack = new CharStack();
		TokenList output = new TokenList();
		char next;
		
		if (parseLi == null){
			return null;
		}

		// prime the output with a marker for the entire input sequence
		parseLi.add(Operator.forId(10));

		try {

			end = input.length();
			for (pos = 0; pos < end; pos++) {	
				char c = input.charAt(pos);

				switch (state) {

				case STATE_AFTER_OP:

				case STATE_START:
					if (isDigit(c)) {
						ident.append(c);
						state = STATE_IDENT;
					} else if (c == '"') {
						ident.setLength(0);
						state = STATE_END;
						quoteChar = c;
					} else if (c == '\'') {
						ident.setLength(0);
						ident.append(c);
						state = STATE_END;
						quoteChar = c;
					} else if ( c == '$' ){
						ident.setLength(0);
						ident.append(c);
						state = STATE_DOLLAR;
					}else if (c == '.') {
						ident.setLength(0);
						ident.append(c);
						state = STATE_DOT;

					} else if (isLetter(c)) {
						ident.setLength(0);
						ident.append(c);
						state = STATE_DOLLAR;
						
					} else if (c == '#') {
						ident.setLength(0);
						ident.append(c);
						state = STATE_FUNC_NAME;
					} else if (c == '(') {
						parseLi.add(Operator.forId(6));
						operatorStack.add(Operator.forId(6));
						bracketStack.push('\u0002');
						state = STATE_OPEN_PAREN;
					} else if (c == '-') {
						Operator neg = Operator.forId(5);
						parseLi.add(neg);
						pushOperator(output, operatorStack, neg);
						state = STATE_AFTER_OP;
					} else if (c == '+') {
						ident.setLength(0);
						state = STATE_AFTER_OP;
					} else if (c == ' ') {
						continue;
					} else {
						throw new ArgumentCountException(pos);
					}

					break;

				case STATE_FUNC_NAME:
					if (isLetter(c) || isDigit(c) || c == '!') {
						ident.append(c);
						state = STATE_FUNC_NAME;
					} else {
						AbstractValue value = DateValue.evaluateText(parseTree, parseLi,
								parseList, model, ident.toString());
						parseLi.add(value);
						output.add(value);
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							Operator op = Operator.forId(Operator.charToOp(c));
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
						} else if (c == '>') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(13);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;

							} else {
								Operator op = Operator.forId(12);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '<') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(14);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else if (input.charAt(pos + 1) == '>') {
								Operator op = Operator.forId(15);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else {
								Operator op = Operator.forId(11);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '%') {
							Operator op = Operator.forId(9);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_ARG_SEP;
						} else if (c == ')') {
							if (bracketStack.peek() != 0) {
								parseLi.add(Operator.forId(16));
								popToParen(output, operatorStack);
								bracketStack.pop();
								state = STATE_ARG_SEP;
							} else {
								throw new ArgumentCountException(pos);
							}
						} else if (c == ',') {
							if (bracketStack.peek() == '\u0001') {
								parseLi.add(Operator.forId(17));
								popToSeparator(output, operatorStack);
								state = STATE_CLOSE_PAREN;
							} else {
								throw new ArgumentCountException(pos);
							}
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
							continue;
						} else {
							throw new ArgumentCountException(pos);
						}
					}
					break;
					
				case STATE_DOT:
					if (isDigit(c)) {
						ident.append(c);
						state = STATE_DOT;
					} else {
						NumberValue n = NumberValue.parse(ident.toString());
						parseLi.add(n);
						output.add(n);
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							Operator op = Operator.forId(Operator.charToOp(c));
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
						} else if (c == '>') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(13);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else {
								Operator op = Operator.forId(12);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '<') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(14);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else if (input.charAt(pos + 1) == '>') {
								Operator op = Operator.forId(15);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else {
								Operator op = Operator.forId(11);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '%') {
							Operator op = Operator.forId(9);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_ARG_SEP;
						} else if (c == ')') {
							if (bracketStack.peek() != 0) {
								parseLi.add(Operator.forId(16));
								popToParen(output, operatorStack);
								bracketStack.pop();
								state = STATE_ARG_SEP;
							} else {
								throw new ArgumentCountException(pos);
							}
						} else if (c == ',') {
							if (bracketStack.peek() == '\u0001') {
								
								parseLi.add(Operator.forId(17));
								popToSeparator(output, operatorStack);
								state = STATE_CLOSE_PAREN;
							} else {

								throw new ArgumentCountException(pos);
							}
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
							continue;
						} else {
							throw new ArgumentCountException(pos);
						}
					}
				break;
					
				case STATE_DOLLAR:
					
					if (isLetter(c) || isDigit(c) || c == '!' || c == '$' || c == '.' || c == '_') {
						ident.append(c);
						state = STATE_DOLLAR;
					} else if (c == ':') {
						ident.append(c);
						state = STATE_STRING;
					} else if (c == '(') {
						output.add(AbstractValue.SEPARATOR_FORMAT);
						FormulaFunction func = operandFactory.createFunction(ident.toString());
						operatorStack.add(func);
						parseLi.add(func);
						parseLi.add(Operator.forId(6));
						ident.setLength(0);
						bracketStack.push('\u0001');
						state = STATE_OPEN_PAREN;
					} else {
						
						AbstractValue value = DateValue.evaluateText(parseTree, parseLi,
								parseList, model, ident.toString());
							parseLi.add(value);
							output.add(value);
							ident.setLength(0);
							if (Operator.isOperatorChar(c)) {
								Operator op = Operator.forId(Operator.charToOp(c));
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							} else if (c == '>') {
								if (input.charAt(pos + 1) == '=') {
									Operator op = Operator.forId(13);
									parseLi.add(op);
									pushOperator(output, operatorStack, op);
									state = STATE_AFTER_OP;
									pos = pos + 1;
								} else {
									Operator op = Operator.forId(12);
									parseLi.add(op);
									pushOperator(output, operatorStack, op);
									state = STATE_AFTER_OP;
								}
							} else if (c == '<') {
								if (input.charAt(pos + 1) == '=') {
									Operator op = Operator.forId(14);
									parseLi.add(op);
									pushOperator(output, operatorStack, op);
									state = STATE_AFTER_OP;
									pos = pos + 1;
								} else if (input.charAt(pos + 1) == '>') {
									Operator op = Operator.forId(15);
									parseLi.add(op);
									pushOperator(output, operatorStack, op);
									state = STATE_AFTER_OP;
									pos = pos + 1;
								} else {
									Operator op = Operator.forId(11);
									parseLi.add(op);
									pushOperator(output, operatorStack, op);
									state = STATE_AFTER_OP;
								}
							} else if (c == '%') {
								Operator op = Operator.forId(9);
									parseLi.add(op);
									pushOperator(output, operatorStack, op);
								state = STATE_ARG_SEP;
							} else if (c == ')') {
								if (bracketStack.peek() != 0) {
									parseLi.add(Operator.forId(16));
									popToParen(output, operatorStack);
									
									bracketStack.pop();
									state = STATE_ARG_SEP;
								} else {
									throw new ArgumentCountException(pos);
								}
							} else if (c == ',') {
								if (bracketStack.peek() == '\u0001') {
									parseLi.add(Operator.forId(17));
									popToSeparator(output, operatorStack);
									state = STATE_CLOSE_PAREN;
								} else {
									throw new ArgumentCountException(pos);
								}
							}else if (c == ' ') {
								state = STATE_ARG_SEP;
								continue;

							} else {

									throw new ArgumentCountException(pos);
							}
					}
				break;

				case STATE_STRING:

					if (isLetter(c) || isDigit(c) || c == '$') {
						ident.append(c);
						state = STATE_STRING;
					} else if (c == '(') {
						output.add(AbstractValue.SEPARATOR_FORMAT);
						FormulaFunction func = operandFactory.createFunction(ident.toString());
						operatorStack.add(func);
						parseLi.add(func);
						parseLi.add(Operator.forId(6));
						ident.setLength(0);
						bracketStack.push('\u0001');
						state = STATE_OPEN_PAREN;
					} else {

						AbstractValue value = DateValue.evaluateText(parseTree, parseLi,
								parseList, model, ident.toString());
						parseLi.add(value);
						output.add(value);
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							Operator op = Operator.forId(Operator.charToOp(c));
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
						} else if (c == '>') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(13);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else {
								Operator op = Operator.forId(12);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '<') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(14);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else if (input.charAt(pos + 1) == '>') {
								Operator op = Operator.forId(15);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else {
								Operator op = Operator.forId(11);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '%') {
							Operator op = Operator.forId(9);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_ARG_SEP;
						} else if (c == ')') {
							if (bracketStack.peek() != 0) {
								parseLi.add(Operator.forId(16));
								popToParen(output, operatorStack);
								bracketStack.pop();
								state = STATE_ARG_SEP;
							} else {
								throw new ArgumentCountException(pos);
							}
						} else if (c == ',') {
							if (bracketStack.peek() == '\u0001') {
								parseLi.add(Operator.forId(17));
								popToSeparator(output, operatorStack);
								state = STATE_CLOSE_PAREN;
							} else {
								throw new ArgumentCountException(pos);
							}
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
							continue;
						} else {
							throw new ArgumentCountException(pos);
						}
					}
				break;

				case STATE_ERROR:

					if (isLetter(c) || isDigit(c) || c == '$') {
						ident.append(c);
						state = STATE_ERROR;
					} else if (c == ':') {
						ident.append(c);
						state = STATE_STRING;
					} else {

						AbstractValue value = DateValue.evaluateText(parseTree, parseLi,
								parseList, model, ident.toString());
						parseLi.add(value);
						output.add(value);
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							Operator op = Operator.forId(Operator.charToOp(c));
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
						} else if (c == '>') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(13);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else {
								Operator op = Operator.forId(12);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '<') {
							if (input.charAt(pos + 1) == '=') {
								Operator op = Operator.forId(14);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else if (input.charAt(pos + 1) == '>') {
								Operator op = Operator.forId(15);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
								pos = pos + 1;
							} else {
								Operator op = Operator.forId(11);
								parseLi.add(op);
								pushOperator(output, operatorStack, op);
								state = STATE_AFTER_OP;
							}
						} else if (c == '%') {
							Operator op = Operator.forId(9);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_ARG_SEP;
						} else if (c == ')') {
							if (bracketStack.peek() != 0) {
								parseLi.add(Operator.forId(16));
								popToParen(output, operatorStack);
								bracketStack.pop();
								state = STATE_ARG_SEP;
							} else {
								throw new ArgumentCountException(pos);
							}
						} else if (c == ',') {
							if (bracketStack.peek() == '\u0001') {
								parseLi.add(Operator.forId(17));
								popToSeparator(output, operatorStack);
								state = STATE_CLOSE_PAREN;
							} else {
								throw new ArgumentCountException(pos);
							}
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
							continue;
						} else {
							throw new ArgumentCountException(pos);
						}
					}
				break;

			case STATE_IDENT:

				if (isDigit(c)) {
					ident.append(c);
					state = STATE_IDENT;
				} else if (c == ':') {
					ident.append(c);
					state = STATE_STRING;
				} else if (c == '.') {
					ident.append(c);
					state = STATE_DOT;
				} else {
						NumberValue n = NumberValue.parse(ident.toString());
						parseLi.add(n);
						output.add(n);
						ident.setLength(0);
					if (Operator.isOperatorChar(c)) {
						Operator op = Operator.forId(Operator.charToOp(c));
						parseLi.add(op);
						pushOperator(output, operatorStack, op);
						state = STATE_AFTER_OP;
					} else if (c == '>') {
						if (input.charAt(pos + 1) == '=') {
							Operator op = Operator.forId(13);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
							pos = pos + 1;
						} else {
							Operator op = Operator.forId(12);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
						}
					} else if (c == '<') {
						if (input.charAt(pos + 1) == '=') {
							Operator op = Operator.forId(14);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
							pos = pos + 1;
						} else if (input.charAt(pos + 1) == '>') {
							Operator op = Operator.forId(15);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
							pos = pos + 1;
						} else {
							Operator op = Operator.forId(11);
							parseLi.add(op);
							pushOperator(output, operatorStack, op);
							state = STATE_AFTER_OP;
						}
					} else if (c == '%') {
						Operator op = Operator.forId(9);
						parseLi.add(op);
						pushOperator(output, operatorStack, op);
						state = STATE_ARG_SEP;
					} else if (c == ')') {
						if (bracketStack.peek() != 0) {
							parseLi.add(Operator.forId(16));
							popToParen(output, operatorStack);
							
							bracketStack.pop();
							state = STATE_ARG_SEP;
						} else {
							throw new ArgumentCountException(pos);
						}
					} else if (c == ',') {
						if (bracketStack.peek() == '\u0001') {
							parseLi.add(Operator.forId(17));
							popToSeparator(output, operatorStack);
							state = STATE_CLOSE_PAREN;
						} else {
							throw new ArgumentCountException(pos);
						}
					} else if (c == ' ') {

						state = STATE_ARG_SEP;
						continue;

					} else {
						throw new ArgumentCountException(pos);
					}
				}
				break;

			case STATE_END:
				if (quoteChar  == '"') {
					if (c == '"') {
						if (input.charAt(pos + 1) == '"') {
							// a doubled quote stands for one quote; skip the second one
							pos = pos + 1;
							ident.append(c);
							state = STATE_END;
						} else {
							DateValue text = new DateValue(ident.toString());
							parseLi.add(text);
							output.add(text);
							ident.setLength(0);
							state = STATE_ARG_SEP;
						}
					} else {
						ident.append(c);
						state = STATE_END;
					}
				}else {
					if (c == '\'') {
						ident.append(c);
						next = input.charAt(pos + 1);
						if (next == '!') {
							ident.append(input.charAt(pos + 1));
							pos += 1;
							state = STATE_ERROR;
						} else {
							throw new ArgumentCountException(pos);
						}
					} else {
						state = STATE_END;
						ident.append(c);
					}
				}
				break;

			case STATE_ARG_SEP:
				if (Operator.isOperatorChar(c)) {
					Operator op = Operator.forId(Operator.charToOp(c));
					
					parseLi.add(op);
					pushOperator(output, operatorStack, op);
					state = STATE_AFTER_OP;
				} else if (c == '>') {
					if (input.charAt(pos + 1) == '=') {
						Operator op = Operator.forId(13);
						parseLi.add(op);
						pushOperator(output, operatorStack, op);
						state = STATE_AFTER_OP;
						pos = pos + 1;
					} else {
						Operator op = Operator.forId(12);
						parseLi.add(op);
						pushOperator(output, operatorStack, op);
						state = STATE_AFTER_OP;
					}
				} else if (c == '<') {
					if (input.charAt(pos + 1) == '=') {
						Operator op = Operator.forId(14);
						parseLi.add(op);
						pushOperator(output, operatorStack, op);
						state = STATE_AFTER_OP;
						pos = pos + 1;
					} else if (input.charAt(pos + 1) == '>') {
						Operator op = Operator.forId(15);
						parseLi.add(op);
						pushOperator(output, operatorStack, op);
						state = STATE_AFTER_OP;
						pos = pos + 1;
					} else {
						Operator op = Operator.forId(11);
						parseLi.add(op);
						pushOperator(output, operatorStack, op);
						state = STATE_AFTER_OP;
					}
				} else if (c == '%') {
					Operator op = Operator.forId(9);
					parseLi.add(op);
					pushOperator(output, operatorStack, op);
					continue;
				} else if (c == ')') {
					if (bracketStack.peek() != 0) {
						parseLi.add(Operator.forId(16));
						popToParen(output, operatorStack);
						
						bracketStack.pop();
						state = STATE_ARG_SEP;
					} else {
						throw new ArgumentCountException(pos);
					}
				} else if (c == ',') {
					if (bracketStack.peek() == '\u0001') {
						parseLi.add(Operator.forId(17));
						popToSeparator(output, operatorStack);
						state = STATE_CLOSE_PAREN;
					} else {
						throw new ArgumentCountException(pos);
					}
				} else if (c == ' ') {

					continue;
				} else {
					throw new ArgumentCountException(pos);
				}
				break;

			case STATE_CLOSE_PAREN:
				if (isDigit(c)) {
					
					ident.setLength(0);
					ident.append(c);
					state = STATE_IDENT;
				} else if (c == '"') {
					ident.setLength(0);
					state = STATE_END;
					quoteChar = c;
				} else if (c == '\'') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_END;
					quoteChar = c;
				} else if (c == '.') {
					
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOT;
				} else if (isLetter(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (c == '#') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_FUNC_NAME;
				} else if (c == '(') {
					parseLi.add(Operator.forId(6));
					operatorStack.add(Operator.forId(6));
					bracketStack.push('\u0002');
					state = STATE_OPEN_PAREN;
				} else if (c == '-') {
					Operator neg = Operator.forId(5);
					parseLi.add(neg);
					pushOperator(output, operatorStack, neg);
					state = STATE_AFTER_OP;
				} else if (c == ' ') {
					continue;
				} else {
					throw new ArgumentCountException(pos);
				}

				break;

			case STATE_OPEN_PAREN:
				if (isDigit(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_IDENT;
				} else if (c == '"') {
					ident.setLength(0);
					state = STATE_END;
					quoteChar = c;
				} else if (c == '\'') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_END;
					quoteChar = c;
				} else if (c == ',') {
					if (bracketStack.peek() == '\u0001') {
						parseLi.add(Operator.forId(17));

						// an empty argument
						output.add(AbstractValue.EMPTY);

						state = STATE_CLOSE_PAREN;
					} else {
						throw new ArgumentCountException(pos);
					}
				} else if (c == '.') {
 					ident.setLength(0);
					ident.append(c);
					state = STATE_DOT;
				} else if (isLetter(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (c == '#') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_FUNC_NAME;
				} else if (c == '(') {
					parseLi.add(Operator.forId(6));
					operatorStack.add(Operator.forId(6));
					bracketStack.push('\u0002');
					state = STATE_OPEN_PAREN;
				} else if (c == ')'){
					if (bracketStack.peek() != 0) {
						parseLi.add(Operator.forId(16));
						popToParen(output, operatorStack);
						
						bracketStack.pop();
						state = STATE_ARG_SEP;
					} else {
						throw new ArgumentCountException(pos);
					}
					
				} else if (c == '-') {
					Operator neg = Operator.forId(5);
					parseLi.add(neg);
					pushOperator(output, operatorStack, neg);
					state = STATE_AFTER_OP;
				} else if (c == ' ') {
					continue;
				} else {
					throw new ArgumentCountException(pos);
				}
				break;

			default:
				throw new ArgumentCountException(pos);

			}
		}

		if (ident.length() > 0) {
			throw new ArgumentCountException(pos);
		}

		while (!operatorStack.isEmpty()) {
			output.add(operatorStack.pop());
		}

		if (state == STATE_AFTER_OP) {
			throw new ArgumentCountException(pos);
		}
		if (bracketStack.peek() != 0) {
			throw new ArgumentCountException(pos);
		}
		return output;
	} catch (InvalidException e) {
		parseLi.add(new DateValue((ident.toString() + input.substring(pos))
				.trim(), '\0'));
		
		throw e;
	}

}

	/**
	 * Checks the formula text without creating any tokens.
	 * 
	 * @param input the formula text
	 * @return zero when the text is accepted, otherwise 97, 98 or 99
	 */
	public int validateFormula(String input) {
		try {
		int state = STATE_START, pos = 0;
		char quoteChar = ' ';
		StringBuffer ident = new StringBuffer();
		input += ' '; // ensure that identifiers are always terminated

		int openBracketCount = 0, closeBracketCount = 0;

		for (; pos < input.length(); pos++) {
			char c = input.charAt(pos);

			switch (state) {

			case STATE_START:

			case STATE_AFTER_OP:
				if (isDigit(c)) {
					ident.append(c);
					state = STATE_IDENT;
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else if (c == '.') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOT;
				} else if (isLetter(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (c == '(') {
					openBracketCount++;
					state = STATE_OPEN_PAREN;

				} else if (c == '-') {

					state = STATE_AFTER_OP;
				} else if (c == '+') {

					state = STATE_AFTER_OP;
				} else if (Operator.isOperatorChar(c)) {

					return 99;
				} else if (c == ' ') {

					continue;

				}

				else {
					return 99;
				}

				break;

				case STATE_FUNC_NAME:
					if (isLetter(c) || isDigit(c) || c == '!') {
						ident.append(c);
						state = STATE_FUNC_NAME;
					} else if (Operator.isIllegalChar(c)) {
						return 98;
					} else {
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							if (c == '&'){
								return 99;
							} else if (c == '='){
								return 98;
							} else{
							state = STATE_AFTER_OP;
							}
						} else if (c == '%') {

							return 99;
						} else if (c == ')') {
							closeBracketCount++;
							state = STATE_ARG_SEP;
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
						} else {
							return 99;
						}
					}
					break;
					
				case STATE_DOT:
					if (isDigit(c)) {
						ident.append(c);
						state = STATE_DOT;
					} else if (Operator.isIllegalChar(c)) {
						return 98;
					} else {
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							if (c == '='){
								return 98;
							} else{
							state = STATE_AFTER_OP;
							}
						} else if (c == '%') {

							state = STATE_ARG_SEP;
						} else if (c == ')') {
							closeBracketCount++;
							state = STATE_ARG_SEP;
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
						} else {
							return 99;
						}
					}
					break;
					

				
			case STATE_DOLLAR:
				if (isLetter(c) || isDigit(c) || c == '!' || c == '$' || c == '.' || c == '_') {
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else if (c == '(') {
					openBracketCount++;
					if (pos > input.length() - 1) {
						return 99;
					}
					ident.setLength(0);
					state = STATE_OPEN_PAREN;
				} else {
					ident.setLength(0);
					if (Operator.isOperatorChar(c)) {
						if (c == '='){
							return 98;
						} else{
						state = STATE_AFTER_OP;
						}
					} else if (c == '%') {
						if (!Character.isLetterOrDigit(input
								.charAt(pos + 1)) && input.charAt(pos + 1) != '_') {
							return 97;
						}
						return 99;
					} else if (c == ')') {
						closeBracketCount++;
						state = STATE_ARG_SEP;
					} else if (c == ' ') {
						state = STATE_ARG_SEP;
					}else {
						return 99;
					}
				}
				break;

			case STATE_STRING:
				if (isLetter(c) || isDigit(c) || c == '$') {
					ident.append(c);
					state = STATE_STRING;
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else if (c == '(') {
					openBracketCount++;
					if (pos < input.length() - 1) {
						return 99;
					}
					ident.setLength(0);
					state = STATE_OPEN_PAREN;
				} else {
					ident.setLength(0);
					if (Operator.isOperatorChar(c)) {
						if (c == '='){
							return 98;
						} else{
						state = STATE_AFTER_OP;
						}
					} else if (c == '%') {
						return 99;
					} else if (c == ')') {
						closeBracketCount++;
						state = STATE_ARG_SEP;
					} else if (c == ' ') {
						state = STATE_ARG_SEP;
					} else {
						return 99;
					}
				}
				break;

			case STATE_ERROR:
				if (isLetter(c) || isDigit(c) || c == '$') {
					ident.append(c);
					state = STATE_ERROR;
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else {
					ident.setLength(0);
					if (Operator.isOperatorChar(c)) {
						if (c == '='){
							return 98;
						} else{
						state = STATE_AFTER_OP;
						}
					} else if (c == '%') {
						return 99;
					} else if (c == ')') {
						closeBracketCount++;
						state = STATE_ARG_SEP;
					} else if (c == ' ') {
						state = STATE_ARG_SEP;
					} else {
						return 99;
					}
				}
				break;

			case STATE_IDENT:

				if (isDigit(c)) {
					ident.append(c);
					state = STATE_IDENT;
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else if (c == '.') {
					ident.append(c);
					state = STATE_DOT;
				} else {
					ident.setLength(0);
					if (Operator.isOperatorChar(c)) {
						if (c == '='){
							return 98;
						} else{
						state = STATE_AFTER_OP;
						}
					}
					else if (c == '%') {

						state = STATE_ARG_SEP;
					} else if (c == ')') {
						closeBracketCount++;
						state = STATE_ARG_SEP;
					} else if (c == ' ') {

						state = STATE_ARG_SEP;
					} else {

						return 99;
					}
				}
				break;

			case STATE_ARG_SEP:
				if (Operator.isOperatorChar(c)) {
					if (c == '&'){
						return 99;
					} else if (c == '='){
						return 98;
					} else{
					state = STATE_AFTER_OP;
					}
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else if (c == '%') {

					state = STATE_ARG_SEP;
				} else if (c == ')') {
					closeBracketCount++;
					state = STATE_ARG_SEP;
				} else if (c == ' ') {
					continue;
				} else {
					return 99;
				}
				break;

			case STATE_CLOSE_PAREN:
				if (isDigit(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_IDENT;
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else if (c == '"') {
					
					return 99;
				} else if (c == '\'') {
					return 99;
				}
				else if (c == '.') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOT;
				} else if (isLetter(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (c == '(') {
					openBracketCount++;
					state = STATE_OPEN_PAREN;
				} else if (c == '-') {

					state = STATE_AFTER_OP;
				} else if (c == ' ') {
					continue;
				} else {
					return 99;
				}
				break;

			case STATE_OPEN_PAREN:
				if (isDigit(c)) {

					ident.setLength(0);
					ident.append(c);
					state = STATE_IDENT;
				} else if (Operator.isIllegalChar(c)) {
					return 98;
				} else if (c == '"') {
					return 99;
				} else if (c == '\'') {
					return 99;
				} else if (c == '.') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOT;
				} else if (isLetter(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (c == '(') {
					openBracketCount++;
					state = STATE_OPEN_PAREN;
				} else if (c == ')'){
					return 99;
				}
				else if (c == '-') {

					state = STATE_AFTER_OP;
				} else if (c == ' ') {
					continue;
				} else {
					return 99;
				}
				break;

			case STATE_END:
				if (quoteChar == '"')
				{
					return 99;}
				else if (c == '\'') {
					return 99;
				} else {
					ident.append(c);
					state = STATE_END;
				}				
			break;
			default:
				return 99;

			}
		}

		if (ident.length() > 0) {
			return 99;
		}

		if (state == STATE_AFTER_OP) {
			return 99;
		}
		if (openBracketCount != closeBracketCount) {
			return 99;
		}
		
		return 0;

	} catch (ParseError e) { return 0; }

}
	private final static int evalTimeNs = 1000000000;
	/**
	 * Prints the time taken by an empty measurement.
	 * 
	 * @param formula
	 * @return always 0
	 */
	public int timeParse (String formula){
		try {
		long startTime = System.nanoTime();
		long elapsed = System.nanoTime() - startTime;
		float timeTaken = ((float)elapsed / evalTimeNs);
		System.out.println("Time taken: " + timeTaken);
		return 0;
		} catch (ParseError e) { return 0; }
	}
	
	
	/**
	 * Checks the formula text like <code>validateFormula</code>, also accepting comparisons,
	 * quoted sheet names and known names.
	 * 
	 * @param input the formula text
	 * @return zero when the text is accepted, otherwise 97, 98 or 99
	 */
	public int validateFormulaStrict(String input) {
		int state = STATE_START, pos = 0;
		char quoteChar = ' ';
		StringBuffer ident = new StringBuffer();
		input += ' '; // ensure that identifiers are always terminated
		// set once a comparison operator has been read
		boolean hasPunc2 = false;
		int openBracketCount = 0, closeBracketCount = 0;

		for (; pos < input.length(); pos++) {
			char c = input.charAt(pos);

			switch (state) {

			case STATE_START:
			case STATE_AFTER_OP:
					if (isDigit(c)) {
						ident.append(c);
						state = STATE_IDENT;
					} else if (Operator.isIllegalCharStrict(c)) {
						return 98;
					} else if (c == '\'') {
						ident.setLength(0);
						ident.append(c);
						state = STATE_END;
					} else if (c == '.') {
						ident.setLength(0);
						ident.append(c);
						state = STATE_DOT;
					} else if (isLetter(c)) {
						ident.setLength(0);
						ident.append(c);
						state = STATE_DOLLAR;
					} else if (c == '(') {
						openBracketCount++;
						state = STATE_OPEN_PAREN;
					} else if (c == '-') {
						state = STATE_AFTER_OP;
					} else if (c == '+') {
						state = STATE_AFTER_OP;
					} else if (Operator.isOperatorChar(c)) {
						return 99;
					} else if (c == ' ') {
						continue;

					} else {
						return 99;
					}
					break;
					case STATE_DOLLAR:
						if (isLetter(c) || isDigit(c) || c == '!' || c == '$' || c == '.' || c == '_') {
							ident.append(c);
							state = STATE_DOLLAR;
						} else if (Operator.isIllegalCharStrict(c)) {
							return 98;
						} else if (c == '(') {
							openBracketCount++;
							if (pos > input.length() - 1){
								return 99;
							}
							ident.setLength(0);
							state = STATE_OPEN_PAREN;
						} else {

							if (Operator.isOperatorChar(c)) {
								if (c == '='){
									return 98;
								} else{
								state = STATE_AFTER_OP;
								}
							} else if (c == '%') {

								if (!Character.isLetterOrDigit(input.charAt(pos + 1))
										&& input.charAt(pos + 1) != '_') {
									ident.setLength(0);
									return 97;
								} else {
									ident.setLength(0);
									return 99;
								}

							} else if (c == ')') {
								closeBracketCount++;
								state = STATE_ARG_SEP;
							} else if (c == '<') {
								char cnext = input.charAt(pos + 1);
								if (c == '<' && (cnext == '=' || cnext == '>')
										|| c == '>' && cnext == '=') {
									pos += 1;
								}
								hasPunc2 = true;
								state = STATE_IDENT;
							} else if (c == '>') {
								char cnext = input.charAt(pos + 1);
								if (c == '<' && (cnext == '=' || cnext == '>')
										|| c == '>' && cnext == '=') {
									pos += 1;
								}
								hasPunc2 = true;
								state = STATE_IDENT;
							} else if (c == ' ') {
								state = STATE_ARG_SEP;
								String idnt = ident.toString();
								Object value = BudgetAppState.getInstance().getStatusBar().registry.getCurrent().getDefinedNames().get(idnt.toUpperCase());
								if (value == null && !isCellName(idnt)) {
									ident.setLength(0);
									return 99;
								}

							} else {
								ident.setLength(0);
								return 99;
							}
							ident.setLength(0);
						}
						break;

				case STATE_STRING:
					if (isLetter(c) || isDigit(c) || c == '$') {
						ident.append(c);
						state = STATE_STRING;
					} else if (Operator.isIllegalCharStrict(c)) {
						return 98;
					} else if (c == '(') {
						openBracketCount++;
						if (pos > input.length() - 1){
							return 99;
						}
						ident.setLength(0);
						state = STATE_OPEN_PAREN;
					} else {
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							if (c == '='){
								return 98;
							} else{
							state = STATE_AFTER_OP;
							}
						} else if (c == '%') {
							return 99;
						} else if (c == ')') {
							closeBracketCount++;
							state = STATE_ARG_SEP;
						} else if (c == '<') {
							char cnext = input.charAt(pos + 1);
							if (c == '<' && (cnext == '=' || cnext == '>')
									|| c == '>' && cnext == '=') {
								pos += 1;
							}
							hasPunc2 = true;
							state = STATE_IDENT;
						} else if (c == '>') {
							char cnext = input.charAt(pos + 1);
							if (c == '<' && (cnext == '=' || cnext == '>')
									|| c == '>' && cnext == '=') {
								pos += 1;
							}
							hasPunc2 = true;
							state = STATE_IDENT;
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
						} else {
							return 99;
						}
					}
					break;

				case STATE_ERROR:
					if (isLetter(c) || isDigit(c) || c == '$') {
						ident.append(c);
						state = STATE_ERROR;
					} else if (Operator.isIllegalCharStrict(c)) {
						return 98;
					} else {
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							if (c == '='){
								return 98;
							} else{
							state = STATE_AFTER_OP;
							}
						} else if (c == '%') {
							return 99;
						} else if (c == ')') {
							closeBracketCount++;
							state = STATE_ARG_SEP;
						} else if (c == '<') {
							char cnext = input.charAt(pos + 1);
							if (c == '<' && (cnext == '=' || cnext == '>')
									|| c == '>' && cnext == '=') {
								pos += 1;
							}
							hasPunc2 = true;
							state = STATE_IDENT;
						} else if (c == '>') {
							char cnext = input.charAt(pos + 1);
							if (c == '<' && (cnext == '=' || cnext == '>')
									|| c == '>' && cnext == '=') {
								pos += 1;
							}
							hasPunc2 = true;
							state = STATE_IDENT;
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
						} else {
							return 99;
						}
					}
					break;

				case STATE_FUNC_NAME:
					if (isLetter(c) || isDigit(c) || c == '!') {
						ident.append(c);
						state = STATE_FUNC_NAME;
					} else if (Operator.isIllegalCharStrict(c)) {
						return 98;
					} else {
						ident.setLength(0);
						if (Operator.isOperatorChar(c)) {
							if (c == '&'){
								return 99;
							} else if (c == '='){
								return 98;
							} else{
							state = STATE_AFTER_OP;
							}
						} else if (c == '%') {
							return 99;
						} else if (c == ')') {
							closeBracketCount++;
							state = STATE_ARG_SEP;
						} else if (c == '<') {
							char cnext = input.charAt(pos + 1);
							if (c == '<' && (cnext == '=' || cnext == '>')
									|| c == '>' && cnext == '=') {
								pos += 1;
							}
							hasPunc2 = true;
							state = STATE_IDENT;
						} else if (c == '>') {
							char cnext = input.charAt(pos + 1);
							if (c == '<' && (cnext == '=' || cnext == '>')
									|| c == '>' && cnext == '=') {
								pos += 1;
							}
							hasPunc2 = true;
							state = STATE_IDENT;
						} else if (c == ' ') {
							state = STATE_ARG_SEP;
						} else {
							return 99;
						}
					}
					break;

				case STATE_IDENT:
				if (isDigit(c)) {
					ident.append(c);
					state = STATE_IDENT;
				} else if (Operator.isIllegalCharStrict(c)) {
					return 98;
				} else if (c == '.') {
					ident.append(c);
					state = STATE_DOT;
				} else {
					ident.setLength(0);
					if (Operator.isOperatorChar(c)) {
						if (c == '='){
							return 98;
						} else{
						state = STATE_AFTER_OP;
						}
					} else if (c == '%') {
						state = STATE_ARG_SEP;
					} else if (c == ')') {
						closeBracketCount++;
						state = STATE_ARG_SEP;
					} else if (c == '<') {
						char cnext = input.charAt(pos + 1);
						if (c == '<' && (cnext == '=' || cnext == '>')
								|| c == '>' && cnext == '=') {
							pos += 1;
						}
						hasPunc2 = true;
						state = STATE_IDENT;
					} else if (c == '>') {
						char cnext = input.charAt(pos + 1);
						if (c == '<' && (cnext == '=' || cnext == '>')
								|| c == '>' && cnext == '=') {
							pos += 1;
						}
						hasPunc2 = true;
						state = STATE_IDENT;
					} else if (hasPunc2 && c == ',') {
						state = STATE_AFTER_OP;
					} else if (c == ' ') {
						state = STATE_ARG_SEP;
					} else {
						return 99;
					}
				}
				break;
				
			case STATE_DOT:
				if (isDigit(c)) {
					ident.append(c);
					state = STATE_DOT;
				} else if (Operator.isIllegalCharStrict(c)) {
					return 98;
				} else {
					ident.setLength(0);
					if (Operator.isOperatorChar(c)) {
						if (c == '='){
							return 98;
						} else{
						state = STATE_AFTER_OP;
						}
					} else if (c == '%') {
						state = STATE_ARG_SEP;
					} else if (c == ')') {
						closeBracketCount++;
						state = STATE_ARG_SEP;
					} else if (c == '<') {
						char cnext = input.charAt(pos + 1);
						if (c == '<' && (cnext == '=' || cnext == '>')
								|| c == '>' && cnext == '=') {
							pos += 1;
						}
						hasPunc2 = true;
						state = STATE_IDENT;
					} else if (c == '>') {
						char cnext = input.charAt(pos + 1);
						if (c == '<' && (cnext == '=' || cnext == '>')
								|| c == '>' && cnext == '=') {
							pos += 1;
						}
						hasPunc2 = true;
						state = STATE_IDENT;
					} else if (hasPunc2 && c == ',') {
						state = STATE_AFTER_OP;
					} else if (c == ' ') {
						state = STATE_ARG_SEP;
					} else {
						return 99;
					}
				}
			
				break;

			case STATE_END:
				if (quoteChar  == '"') {
						return 99;
					
				} else if (c == '\'') {
					if (input.charAt(pos + 1) == '!') {
						ident.append(input.charAt(pos + 1));
						pos += 1;
						state = STATE_ERROR;
					} else {
						return 99;
					}
				} else {
					state = STATE_END;
					ident.append(c);
				}
				break;

			case STATE_ARG_SEP:

				if (Operator.isOperatorChar(c)) {
					if (c == '&'){
						return 99;
					} else if (c == '='){
						return 98;
					} else{
					state = STATE_AFTER_OP;
					}
				} else if (Operator.isIllegalCharStrict(c)) {
					return 98;
				} else if (c == '%') {
					state = STATE_ARG_SEP;
				} else if (c == ')') {
					closeBracketCount++;
					state = STATE_ARG_SEP;
				} else if (c == ' ') {
					continue;
				} else {
					return 99;
				}
				break;

			case STATE_CLOSE_PAREN:
				if (isDigit(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_IDENT;
					
				} else if (Operator.isIllegalCharStrict(c)) {
					return 98;
				} else if (c == '"') {
					return 99;
				} else if (c == '\'') {
					return 99;
				} else if (c == '.') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOT;
				} else if (isLetter(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (c == '(') {
					openBracketCount++;
					state = STATE_OPEN_PAREN;
				} else if (c == '-') {
					state = STATE_AFTER_OP;
				} else if (c == ' ') {
					continue;
				} else {
					return 99;
				}
				break;

			case STATE_OPEN_PAREN:
				if (isDigit(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_IDENT;
				} else if (Operator.isIllegalCharStrict(c)) {
					return 98;
				} else if (c == '"') {
					return 99;
				} else if (c == '\'') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_END;
					quoteChar = c;
				} else if (c == '.') {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOT;
				} else if (isLetter(c)) {
					ident.setLength(0);
					ident.append(c);
					state = STATE_DOLLAR;
				} else if (c == '(') {
					openBracketCount++;
					state = STATE_OPEN_PAREN;
				} else if (c == ')') {
					return 99;
				} else if (c == '-') {
					state = STATE_AFTER_OP;
				} else if (c == ' ') {
					continue;
				} else {
					return 99;
				}
				break;

			default:
				return 99;

			}
		}

		if (ident.length() > 0) {
			return 99;
		}

		if (state == STATE_AFTER_OP) {
			return 99;
		}

		if (state == STATE_OPEN_PAREN) {
			return 99;
		}
		if (openBracketCount != closeBracketCount) {
			return 99;
		}
		return 0;
		
	}
	
	/**
	 * Replaces the percentages contained in a String with their decimal value.
	 * 
	 * @param input
	 * @return the converted text
	 */
	public static String convertPercentages (String input) {
		
		try {
			int pctAsc = (int) '%';
			int dot = (int) '.';
			Stack indx = new Stack();
			int factor = 0;
			DecimalFormat df = new DecimalFormat("######.####################", new DecimalFormatSymbols(Locale.US));
			StringBuffer dbl = new StringBuffer();
			StringBuffer toInput = new StringBuffer();
			for (int i = 0; i < input.length(); i++)
			{
				indx.push(new Character(input.charAt(i)));
			}
			while (!indx.empty()) {
				Character c = (Character) indx.pop();
				int cAsc = (int) c.charValue();
				if (cAsc == pctAsc) {
					factor++;
					while (!indx.empty() && (Character.isDigit(((Character) indx.peek()).charValue()) || ((Character) indx.peek()).charValue() == dot)) {
						dbl.insert(0, ((Character) indx.pop()).charValue());
					}
					if (dbl.toString().trim().length() > 0){
						toInput.insert(0, df.format(Double.parseDouble(dbl.toString()) / Math.pow(10, factor << 1)));
						dbl.delete(0, dbl.length());
						factor = 0;
					}
				} else {
					toInput.insert(0, c.charValue());
				}
			}
			return toInput.toString();
		} catch (ParseError e) { return null; }
	}
	
	
	public static String stripAmpersand (String input) {
		int ampAsc = (int) '&';
		StringBuffer result = new StringBuffer();
		
		for (int i = 0; i < input.length(); i++)
		{
			if (input.charAt(i) !=  ampAsc)
			{
				result.append(input.charAt(i));
			}
		}
		return result.toString();
	}
	
	private static boolean isCellName(String s) {
		return s.substring(s.lastIndexOf('!') + 1).matches("\\$?[A-Za-z]+\\$?[0-9]+");
	}

	public static String  evaluatePower(String formula) {
		int dot = (int) '.';
		StringBuffer sb = new StringBuffer(formula);
		int indx_operator = 0;
		int indx1 = 0;
		int indx2 = 0;
		double res = 0;
		while ((indx_operator = sb.indexOf("^")) > -1) {
			
			indx1 = indx2 = indx_operator;
			char [] temp = new char[sb.length()];
			char [] temp2 = new char [sb.length()];
			char ch;
			while (indx1 > 0) {
				ch = sb.charAt(indx1 - 1);
				if (Character.isDigit(ch) || ((int)ch) == dot){
					temp[(indx1 - 1)] = ch;
					indx1--;
				} else {
					break;
				}
			}
			String op0 = (new StringBuffer()).append(temp).toString().trim();
			
			while (indx2 < sb.length() - 1) {
				ch = sb.charAt(indx2 + 1);
				if (Character.isDigit(ch) || ((int)ch) == dot || (ch == '-' && indx2 == indx_operator)){
					temp2[(indx2 - indx_operator)] = ch;
					indx2++;
				} else {
					break;
				}
			}
			String op1 = (new StringBuffer()).append(temp2).toString().trim();
			
			try {
				res = Math.pow(Double.parseDouble(op0), Double.parseDouble(op1));
			} catch (NumberFormatException e) {
				break;
			}
			sb.replace(indx1, indx2 + 1, Double.toString(res));
		}
		
		return sb.toString();
	}
	public final void pushOperator(TokenList out, TokenList operators,
			Operator operator) {

		while (!operators.isEmpty()) {

			if ((((Operator) operators.peek()) instanceof NegationOperator)
					&& (operator instanceof NegationOperator)) {
				operators.pop(); // remove the redundant double-negation operator
				return;
			}

			if (((Operator) operators.peek()).precedence() > operator.precedence())
				break;

			Operator testOp = (Operator) operators.pop();

			out.add(testOp);
		}

		operators.add(operator);
	}

	public final void popToParen(TokenList out, TokenList operators) {

		while ( !operators.isEmpty() && !(operators.peek() instanceof ParenMarker) && !(operators.peek() instanceof FormulaFunction) )
			out.add(operators.pop());

		if ( !operators.isEmpty() ){
			if ( operators.peek() instanceof FormulaFunction )
				out.add(operators.pop());
			else
				operators.pop(); // discard the parenthesis marker
		}		
	}

	public final void popToSeparator(TokenList out, TokenList operators) {

		while ( !operators.isEmpty() && !(operators.peek() instanceof ParenMarker) && !(operators.peek() instanceof FormulaFunction) )
			out.add(operators.pop());			
	}

	public static boolean isDigit(char c) {
		try {

			return (c >= '0' && c <= '9') ? true : false;
		} catch (ParseError e) { return false; }
	}

	public static boolean isLetter(char c) {try {

		return ((c >= 'a' && c <= 'z')
				|| (c >= 'A' && c <= 'Z')
				|| (c >= '\u00c0' && c <= '\u00ff')) ? true : false;
	}catch (ParseError e) { return false; }
	}

}
