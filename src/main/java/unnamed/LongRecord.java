/*
 * Holds six public long values and turns them into one string.
 */
package unnamed;

public class LongRecord {
	
	public long first;
	public long second;
	public long third;
	public long fourth;
	public long fifth;
	public long sixth;
	
	/**
	 * Turns the record into a String holding its six values.
	 */
	public String describe() {
		// Appends the values in field order from first to sixth, each wrapped in longBegin and
		// longEnd; a RecordException2 makes the result null.
		try {
			StringBuffer result = new StringBuffer();
			final String longBegin = "";
			final String longEnd = "";
			result.append("");
			   result.append(longBegin + first + longEnd);
			   result.append(longBegin + second + longEnd);
			   result.append(longBegin + third + longEnd);
			   result.append(longBegin + fourth + longEnd);
			   result.append(longBegin + fifth + longEnd);
			   result.append(longBegin + sixth + longEnd);
			result.append("");
			return result.toString();
		} catch (RecordException2 e) {
			return null;
		}
	}

}
