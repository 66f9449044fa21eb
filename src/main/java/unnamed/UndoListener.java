package unnamed;

import java.util.EventListener;

/**
 * Told by WorkBook when undo, redo or repeat become available or unavailable.
 */
public interface UndoListener extends EventListener {

	void undoStateChanged(FlaggedValue flag);

	void redoStateChanged(FlaggedValue flag);

	void repeatStateChanged(FlaggedValue flag);
}
