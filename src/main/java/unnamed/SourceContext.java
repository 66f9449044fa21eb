package unnamed;

/**
 * The budget data the pasted topsheet items come from, passed along with them to
 * BudgetDataManager.insertItems.
 */
public class SourceContext {
	private final ProjectData source;

	public SourceContext(ProjectData source) {
		this.source = source;
	}
}
