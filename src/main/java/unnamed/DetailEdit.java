package unnamed;

/**
 * The DetailEdit class is the base class for detail-oriented edits,
 * holding the owner, the line item and the detail being changed.
 * 
 * 
 */
public class DetailEdit extends OffsetShiftEdit {

	/**
	 * Constructs a detail view edit.
	 * 
	 * @param owner
	 * 	owner of this edit (reference).
	 * 
	 * @param model
	 * 	view model of the edit.
	 * 
	 * @param account
	 * 	line item of target detail (reference).
	 * 
	 * @param detail
	 * 	target detail model (reference).
	 * 
	 * @param offset
	 * 	shifted edit beginning offset.
	 * 
	 * @param length
	 * 	shifted edit change length (delta).
	 */
	public DetailEdit(Report owner, SpreadsheetPanel model, Account account,
			DetailLine detail, int offset, int length) {
		
		// The subclasses pass length 1 for delete and -1 for insert, so the same shift code serves
		// both.
		super(model, offset, length);
		owner_ = owner;
		group_ = account;
		detail_ = detail;
	}

	/**
	 * Public so undo and redo in the subclasses can change the account's detail list directly.
	 */
	public Report owner_;
	public Account group_;
	public DetailLine detail_;
}
