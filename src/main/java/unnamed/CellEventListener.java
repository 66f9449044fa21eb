package unnamed;

import java.util.EventListener;

/**
 * Listener notified around changes to a spreadsheet cell.
 *
 * @see CellChangeEvent
 */
public interface CellEventListener extends EventListener {
    /**
     * Invoked before a cell change.
     *
     * @param cce - {@link CellChangeEvent} describing the change
     */
    public void onBeforeChange(CellChangeEvent cce);
    /**
     * Invoked after a cell change.
     *
     * @param cce - {@link CellChangeEvent} describing the change
     */
    public void onAfterChange(CellChangeEvent cce);
}
