package unnamed;

import inetsoft.report.StyleSheet;

/**
 * One section of a print or preview run: builds its StyleSheet. printContext is the shared state
 * of the run (PrintContext.getInstance()).
 */
public interface SheetSource {
	PrintContext printContext = PrintContext.getInstance();

	StyleSheet getSheet();
}
