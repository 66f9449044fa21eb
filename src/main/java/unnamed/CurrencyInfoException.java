/*
 * Unchecked marker exception caught in CurrencyInfo's write and computeSize.
 */
package unnamed;

public class CurrencyInfoException extends RuntimeException {
}
