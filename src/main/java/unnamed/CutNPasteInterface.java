package unnamed;

/**
 * Receives paste() in place of the sheet entering paste mode.
 */
public interface CutNPasteInterface {

	  /**
	   * Force a paste operation in the container frame.
	   */
	  void paste();

	}
