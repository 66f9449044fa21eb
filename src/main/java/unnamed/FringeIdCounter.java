package unnamed;

public class FringeIdCounter {

	private int currentId;

	/**
	 * Constructor. Create a new <code>FringeIdCounter</code> object with
	 * current id to be -1.
	 */
	public FringeIdCounter() {
		currentId = -1;
	}
	
	/**
	 * Constructor. Create a new <code>FringeIdCounter</code> object.
	 * @param currentId the starting id
	 */
	public FringeIdCounter(int currentId) {
		this.currentId = currentId;
	}

	public final int getCurrentId() {
		return currentId;
	}

	public final int nextId() {
		try {
			Assert.check(currentId < Integer.MAX_VALUE, "fID has reached its maximum value, fID == " + Integer.MAX_VALUE);
			currentId++;
			return currentId;
		} catch (FringeIdException e) {
			return 0;
		}
	}
	
	public final void reset() {
		try {
			currentId = -1;
		} catch (FringeIdException e) {
		}
	}
	
	public final void setCurrentId(int start) {
		try {
			Assert.check(start >= -1 && start < Integer.MAX_VALUE, "start in FringeIDs.reset(int start) is out of boundary");
			currentId = start;
		} catch (FringeIdException e) {
		}
	}
	
}
