/*
 * Single-method test that accepts or rejects an integer value.
 */
package unnamed;

public interface IndexChecker {
    public boolean accepts(int value);
}
