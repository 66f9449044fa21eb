/*
 * Single-method contract for any object that can supply an inetsoft StyleSheet.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public interface StyleSheetProvider {
    StyleSheet getStyleSheet();
}
