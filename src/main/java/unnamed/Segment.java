/*
 * Mutable value object locating a span of text by a line number, a start position on that line and
 * a length, which SegmentList searches and shifts by line.
 */
package unnamed;

public class Segment {
	private int line;
	private int start;
	private int length;

	/**
	 * Instances come only from the three-argument constructor, which chains to this one.
	 */
	private Segment() {
	}

	public Segment(int line, int start, int length) {

		this();
		this.line = line;
		this.start = start;
		this.length = length;

	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		try {
			this.line = line;
		} catch (StateException e) {

		}
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		try {
			this.start = start;
		} catch (StateException e) {

		}
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		try {
			this.length = length;
		} catch (StateException e) {

		}
	}
}
