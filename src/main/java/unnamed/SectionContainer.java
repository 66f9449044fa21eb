/*
 * Contract for a section that holds child expressions, notifies detail listeners, and validates
 * and applies item lists against project data.
 */
package unnamed;

import java.util.List;

public interface SectionContainer {
	public void addListener(DetailListener listener);

	public void removeListener(DetailListener listener);

	public List<Expression> getChildren();

	public boolean validateItems(List<Expression> items, ProjectData data);

	public void applyItems(List<Expression> items, ProjectData data) throws DuplicateElementException;

	public ProjectData getData();
}
