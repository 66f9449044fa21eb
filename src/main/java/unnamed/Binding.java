/*
 * Value holder tying a CalcScope key and a DefinedName kind to two untyped objects; all four are
 * set only by the constructor, and callers must cast first and second.
 */
package unnamed;

public class Binding {

	private CalcScope key;
	private DefinedName kind;
	private Object first;
	private Object second;

	public Binding(CalcScope key, DefinedName kind, Object first, Object second) {
		this.key = key;
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	public CalcScope getKey() {
		return key;
	}

	public DefinedName getKind() {
		return kind;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

}
