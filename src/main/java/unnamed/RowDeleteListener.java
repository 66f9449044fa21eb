package unnamed;

import java.util.EventListener;

/**
 * Asked once for each selected row before it is deleted.
 */
public interface RowDeleteListener extends EventListener {

	/**
	 * @return false to keep the row
	 */
	boolean accept(int row);
}
