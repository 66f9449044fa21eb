/*
 * Unchecked marker exception caught in DebugLog's flag setters and closeExport.
 */
package unnamed;

public class DebugLogException extends RuntimeException {
}
