/*
 * Builds a Swing window for a viewer opened on the fixed paymasterPath: main constructs the
 * viewer, puts its view in the centre and its toolbar along the top of a BorderLayout content
 * pane, then packs and shows the frame.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class PaymasterViewer {
	public static final String paymasterPath = "c:/ExampleData/Example Planner/paymaster.pdf";
	public static final String emptyText = "";

	public static void main(String[] args) {
		try {
			PaymasterViewer pv = new PaymasterViewer(paymasterPath);
			JFrame frame = new JFrame();
			frame.getContentPane().setLayout(new BorderLayout());
			frame.getContentPane().add(pv.getView(), BorderLayout.CENTER);
			frame.getContentPane().add(pv.createToolbar(), BorderLayout.NORTH);
			// pack runs only after both components are added, so the frame's size reflects the
			// final layout.
			frame.pack();
			frame.setVisible(true);
		} catch (PaymasterFailure e) {}
	}

	/**
	 * Delegates to the path constructor with paymasterPath, so both constructors start from the
	 * same state.
	 */
	public PaymasterViewer() {
		this(paymasterPath); 
	}

	public PaymasterViewer(String path) {
	}
	
	public JPanel createToolbar() {
		try {
			return new JPanel(new FlowLayout());
		} catch (PaymasterFailure e) {
			return null;
		}
	}

	public Component getView() {
		return null;
	}
	
	public void refresh() {
	}

	public final void initialize() {
	}

	public final void open(String fname) throws Exception {
	}

	public final void dispose() {
	}
}
