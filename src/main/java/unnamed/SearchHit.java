package unnamed;

/**
 * This class represents a single label search hit. 
 * 
 */
public class SearchHit {

	/**
	 * The no-arg constructor leaves label and format null and start and length 0.
	 */
	private String label;
	/**
	 * start and length are never checked, so negative values or a span past the end of label are
	 * kept as given.
	 */
	private int start;
	private int length;
	private String format;
	
	/**
	 * Empty constructor
	 */
	public SearchHit() {
		// default Constructor
	}
	
	/**
	 * Constructor
	 * @param label
	 * @param start
	 * @param length
	 * @param format
	 */
	public SearchHit(String label, int start, int length, String format) {
		// All four values are stored as passed, with no null or range check.
		this.label = label;
		this.start = start;
		this.length = length;
		this.format = format;
	}
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return the start
	 */
	public int getStart() {
		return start;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(int start) {
		this.start = start;
	}
	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}
	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}
	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	
	
}
