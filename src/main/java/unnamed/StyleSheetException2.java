package unnamed;

/**
 * Thrown for a problem writing a report.
 */
public class StyleSheetException2 extends RuntimeException {

	/** Creates new StyleSheetException2 */
	public StyleSheetException2() {
	}
}
