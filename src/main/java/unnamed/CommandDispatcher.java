package unnamed;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class CommandDispatcher extends JDialog {
	public CommandDispatcher(JFrame owner) { super(owner); }
}
