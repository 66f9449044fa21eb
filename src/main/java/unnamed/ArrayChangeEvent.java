/*
 * Event whose source is a SubclassArray or RateBook, carrying that owner's item array as taken
 * when the event is built.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

public class ArrayChangeEvent extends ChangeEvent {
	public Object[] items;
	public ArrayChangeEvent(SubclassArray scarray) {
		super(scarray);
		items = scarray.getSubclasses();
	}
	public ArrayChangeEvent(RateBook rate_book) {
		super(rate_book);
		items = rate_book.getRates();
	}
	public final Object[] getItems() {
		return items;
	}
}
