package unnamed;

/**
 * The columns of the printed topsheet, account and detail reports, in the order PrintOptions reads
 * and saves their settings. PrintOptions keeps one flag per kind, indexed by ordinal.
 */
public enum ColumnKind {
	ACCOUNT_NUMBER,
	LINE_NUMBER,
	AGGR_FRINGE,
	FRINGES,
	GROUPS,
	LOCATION,
	SET,
	DESCRIPTION,
	AMOUNT,
	UNITS,
	X,
	UNIT2,
	CURRENCY,
	RATE,
	UNIT3,
	FOURTH_MULTIPLIER,
	UNIT4,
	SUBTOTAL,
	TOTAL,
	ORIGINAL,
	VARIANCE,
	ORIGINAL_AND_VARIANCE,
	PAGE_NUMBER;

	public static final int COUNT = values().length;
}
