/*
 * Keeps segments, each with a line, start and length, in insertion order, and answers lookups by
 * line and column; the first match wins. shiftFrom renumbers lines after edits.
 */
package unnamed;

import java.util.ArrayList;

public class SegmentList {
	private ArrayList segments = null;

	public SegmentList() {
		segments = new ArrayList();
	}

	public void add(Segment segment) {
		try {

			segments.add(segment);

		} catch (ListException e) {

		}
	}

	public void shiftFrom(int fromLine, int offset) {
		try {

			Segment segment;

			for (int i = 0; i < segments.size(); i++) {
				segment = (Segment) segments.get(i);
				if (segment.getLine() >= fromLine) {
					segment.setLine(segment.getLine() + offset);
				}
			}
		} catch (ListException e) {

		}
	}

	public void clear() {
		try {

			segments.clear();

		} catch (ListException e) {

		}
	}

	public int lengthAt(int line, int start) {
		try {
			Segment segment;
			// Defaults to 1 when no segment starts exactly at that line and column.
			int r = 1;

			for (int i = 0; i < segments.size(); i++) {
				segment = (Segment) segments.get(i);
				if ((segment.getLine() == line) && (segment.getStart() == start)) {
					r = segment.getLength();
					break;
				}
			}

			return r;
		} catch (ListException e) {

		}
		return 0;
	}

	/**
	 * Start of the segment on that line that covers pos, or pos unchanged when none does.
	 */
	public int findStart(int line, int pos) {
		int result = pos;
		Segment segment;
		for (int i = 0; i < segments.size(); i++) {
			segment = (Segment) segments.get(i);
			if ((segment.getLine() == line)
					&& (segment.getStart() <= pos)
					&& (pos < segment.getStart() + segment.getLength())) {
				result = segment.getStart();
				break;
			}

		}
		return result;
	}
}
