/*
 * Callback for visiting a SectionContainer, one call per container.
 */
package unnamed;

public interface SectionVisitor {
	public void visit(SectionContainer container);
}
