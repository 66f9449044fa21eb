package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.ArrayList;

/**
 * Holds a dotted version number, e.g. "1.0.0", and compares it with another one
 */
public class Version {
	public static final int RESULT_INVALID = -2;
	public static final int RESULT_NOT_COMPARABLE = -1;
	public static final int RESULT_LESS = 0;
	public static final int RESULT_EQUAL = 1;
	public static final int RESULT_GREATER = 2;

	private boolean valid = false;
	private String versionString;
	private ArrayList<Integer> parts = new ArrayList<Integer>();  

	/**
	 * 
	 * @param versionNo must not be null, must not end or start with a period, and 
	 * must contain at least one period
	 */
	public Version(String versionNo) {
		// Rejects null, fewer than 3 characters, no period, or a leading or trailing period: "1."
		// fails, "1.2" passes.
		if (versionNo == null || versionNo.length()<3 || (versionNo.indexOf(".") == -1 || versionNo.charAt(versionNo.length()-1) == '.' || versionNo.charAt(0) == '.')) {
		// malformed version string: the version stays invalid (isValid() returns false)
		}
		else {
			String[] strArray = versionNo.split("\\.");
			for (int counter=0; counter<strArray.length; counter++){
				try {
					// Every part must parse as an int; "1..2" or "1.2a" leaves the version
					// invalid.
					parts.add(Integer.parseInt(strArray[counter]));// allow only int's
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace(System.err);
					valid = false;
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set after each parsed part. A later bad part resets it and stops, leaving
				// earlier parts in the list.
				valid = true;
			}	
			if(valid){
				// Rebuilt from the parsed ints, so "01.2.003" becomes "1.2.3". An invalid version
				// keeps versionString null.
				versionString = parts.toString();
				versionString = versionString.replace(", ", ".");
				versionString = versionString.substring(1, versionString.length()-1);
			}
		}
	}

	public boolean isValid(){
		return valid;
	}

	/**
	 * Returns the internal list itself.
	 */
	public ArrayList getParts(){
		return parts;
	}

	public int getMajor(){
		int i = 0;
		try {
			i = parts.get(0);
		} catch(VersionException e) {
			// error ignore
		}
		return i;
	}

	/**
	 * @param v
	 * @return -2 if either version is not valid,
	 *          0 if this major < v major, 1 if major versions are equal, 2 if this major > v major
	 */
	public int compareMajor(Version v) {
		// Stays RESULT_EQUAL when both majors match.
		int returnValue = RESULT_EQUAL;
		if(isValid() && v.isValid()) {
			if (getMajor() > v.getMajor()) 
				returnValue = RESULT_GREATER;
			else if (getMajor() < v.getMajor()) 
				returnValue = RESULT_LESS;
		} else {
			returnValue = RESULT_INVALID;
			if(com.bradania.apps.epbudgeting.EPBudgeting.verbose) {
				System.out.println("compareMajorVersion failed: Invalid version number");
			}
		}
		return returnValue;
	}

	/**
	 * @param v
	 * @return -2 if either version is not valid, -1 if the major versions differ,
	 *          0 if this minor < v minor, 1 if minor versions are equal, 2 if this minor > v minor
	 */
	public int compareMinor(Version v) {
		try {
			int returnValue = RESULT_EQUAL;
			if(isValid() && v.isValid()) {
				if(compareMajor(v)==RESULT_EQUAL) {
	
					ArrayList array2= v.getParts(); 
					// Number of parts both versions share; at least 2, since a valid version
					// contains a period.
					int len = this.parts.size() <= array2.size() ? this.parts.size() : array2.size();
					// Index 0 is the major, already matched by compareMajor.
					for (int counter=1; counter<len; counter++) {
						if (parts.get(counter) > (Integer) array2.get(counter)) {
							return RESULT_GREATER; 
						} else if (parts.get(counter) < (Integer) array2.get(counter)) { 
							return RESULT_LESS;
						} else if(counter+1==len){
							// all common parts are equal
							if(parts.size() > len) {
								// this has more parts than v
								if(parts.get(counter+1) > 0) { // a non-zero extra part makes this greater
									// Only the first extra part counts: 1.2.1 is greater than 1.2,
									// while 1.2.0 equals it.
									return RESULT_GREATER;
								}
							} else {
								// v may have more parts than this
								if(array2.size() > len && (Integer)array2.get(len) > 0) { // a non-zero extra part in v makes this less
									return RESULT_LESS;
								}
							}
						}
	
											}
	
				} else {
					// Versions with different majors are not compared further.
					returnValue = RESULT_NOT_COMPARABLE;
				}
			} else {
				returnValue = RESULT_INVALID;
				if(com.bradania.apps.epbudgeting.EPBudgeting.verbose) {
					System.out.println("compareMinorVersion failed: Invalid version number");
				}
			}
			return returnValue;

		} catch(VersionException e) {
			return RESULT_LESS;
		}
	}

	/**
	 * returns the supplied version as a string, i.e. "1.0.0"
	 */
	public String toString() {
		return versionString;
	}
}
