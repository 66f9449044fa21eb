// Stand-in for the maker's com.bradania.licensing.antipiracy.Result: the status and value the
// licence library answers with.
package com.bradania.licensing.antipiracy;

public class Result {

	/** The status of a passed check. */
	public static final boolean good = true;

	private final boolean status;
	private final String value;

	public Result(boolean status, String value) {
		this.status = status;
		this.value = value;
	}

	public boolean getStatus() {
		return status;
	}

	public String getValue() {
		return value;
	}
}
