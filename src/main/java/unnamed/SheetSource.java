package unnamed;

import inetsoft.report.StyleSheet;

/**
 * One section of a print or preview run: builds its StyleSheet. printContext (also context) is the
 * shared state of the run (PrintContext.getInstance()).
 */
public interface SheetSource {
	PrintContext printContext = PrintContext.getInstance();
	/** The same shared state, under the name the section sheets read it by. */
	PrintContext context = printContext;

	StyleSheet getSheet();
}
