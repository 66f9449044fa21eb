package unnamed;

/**
 * Unchecked, with only a no-argument constructor, so no message or cause.
 */
public class FormatException3 extends RuntimeException {
  
	/** Creates new FormatException3 */
	public FormatException3() {
	}
}
