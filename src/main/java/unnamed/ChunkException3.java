/*
 * Unchecked exception adding nothing beyond RuntimeException's defaults.
 */
package unnamed;

public class ChunkException3 extends RuntimeException {
}
