package unnamed;

/**
 * Text summary of one global attribute read from a classic file (AttribEntry.readAttrib); the
 * globals import tests formulas against its name.
 */
public class AttribSummary {
	private String attribId;
	private String name;
	private String note;
	private String detail;
	private String extra;
	private String rank;

	public AttribSummary() {
	}

	public void setAttribId(String attribId) {
		this.attribId = attribId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}
}
