package unnamed;

import java.util.HashMap;

/**
 * Finds the formula function for a name read by the parser, by the name each function class
 * gives itself.
 */
public class NameFactory {

	public HashMap functions = new HashMap();

	public NameFactory() {
		FormulaFunction[] all = {
			new AbsFunction(),
			new AcosFunction(),
			new AddressFunction(),
			new AndFunction(),
			new AsinFunction(),
			new AtanFunction(),
			new AverageAFunction(),
			new AverageFunction(),
			new CharFunction(),
			new ColumnFunction(),
			new ConcatenateFunction(),
			new CosFunction(),
			new DateValueFunction(),
			new DegreesFunction(),
			new ExactFunction(),
			new ExpFunction(),
			new FactFunction(),
			new FalseFunction(),
			new IfFunction(),
			new IntFunction(),
			new IsNumberFunction(),
			new LeftFunction(),
			new LenFunction(),
			new LnFunction(),
			new LowerFunction(),
			new MaxFunction(),
			new MinFunction(),
			new NotFunction(),
			new OrFunction(),
			new PiFunction(),
			new RadiansFunction(),
			new RightFunction(),
			new RowFunction(),
			new SignFunction(),
			new SinFunction(),
			new SumFunction(),
			new TanFunction(),
			new TrueFunction(),
		};
		for (int i = 0; i < all.length; i++)
			functions.put(all[i].name, all[i]);
	}

	/**
	 * @param name the function name as typed, in any case
	 * @return the function of that name
	 * @throws ArgumentCountException (#NAME?) when no function has that name
	 */
	public FormulaFunction createFunction(String name) throws InvalidException {
		FormulaFunction function = (FormulaFunction) functions.get(name.toUpperCase());
		if (function == null)
			throw new ArgumentCountException();
		return function;
	}
}
