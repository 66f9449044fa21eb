/*
 * A TextLabel made from a message that also holds a JInternalFrame, returned by getFrame until
 * clearFrame sets the reference to null.
 */
package unnamed;

import javax.swing.JInternalFrame;

public class FrameHolderException extends TextLabel {
	private JInternalFrame frame = null;
	
	public FrameHolderException(String message, JInternalFrame frame) {
		super(message);
		this.frame = frame;
	}
	
	public JInternalFrame getFrame() {
		return frame;
	}
	
	public void clearFrame() {
		try {
			frame = null;
		} catch (DialogGuardException e) {
			// Guard catch
		}
	}
}
