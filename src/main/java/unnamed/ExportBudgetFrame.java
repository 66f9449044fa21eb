/*
 * Builds the internal frame for exporting a budget, with an options combo on top, a filter field
 * and budget list in the middle and a button bar below. Each new frame is placed 30 pixels further
 * down and right per count in the shared instance counter, so frames cascade. Opening a frame
 * disables the menu item that launched it and records its bounds. Closing resets the counter to
 * zero and re-enables the item. Cancel goes through closeFrameOf, whose default close action leads
 * to internalFrameClosed.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 *<p>
 * ExportBudgetFrame is the internal frame for exporting a budget to
 * EP Global Accounting.
 *<p>
 */
public 
class ExportBudgetFrame extends JInternalFrame implements InternalFrameListener, BoundsHolder
{
	
	/**
	 * Shared by all frames: raised in each constructor and reset to 0 when any frame closes, so
	 * the first frame after a close lands at (30, 30) and a second one opened meanwhile at (60,
	 * 60).
	 */
	public static int instanceCount = 0;						// instance number
	
	/** x placement offset on screen */
	public static final int cascadeX = 30;
	
	/** y placement offset on screen */
	public static final int cascadeY = 30;
	
	/** this window's bounds */
	private Rectangle bounds = null;
	
	/** the parent menu item from which this internal frame is triggered */
	private JMenuItem menuItem;
	
	/**
	 * ctor
	 *
	 */
	public
	ExportBudgetFrame(JMenuItem menuItem) {
		
		// Title followed by the resizable, closable, maximizable and iconifiable flags: the frame
		// can only be closed, not resized, maximized or iconified.
		super("Export to EP Global Accounting", false, true, false, false);
		
		this.menuItem = menuItem;
		
		// Incremented before setLocation below, so even the first frame is offset by one cascade
		// step instead of sitting at the origin.
		instanceCount ++;
		
		getContentPane().setLayout(new BorderLayout());
		// Uses BorderLayout's string-constraint add form: options above the budget list, buttons
		// below it.
		getContentPane().add("North", new ExportOptionsPanel());
		getContentPane().add("Center", new BudgetSelectPanel());
		getContentPane().add("South", new ExportButtonPanel());
		
		setBackground(Color.lightGray);
		setLocation(cascadeX * instanceCount, cascadeY * instanceCount);
		addInternalFrameListener(this);
	}
	
	/**
	 * close current internal frame
	 *
	 */
	private final void closeFrame() { doDefaultCloseAction(); }
	
	public static void closeFrameOf(ExportBudgetFrame exportBudgetFrame)
	{
		// Runs the frame's default close action; the close operation is not changed here, so the
		// JInternalFrame default of DISPOSE_ON_CLOSE applies and internalFrameClosed then does the
		// cleanup.
		exportBudgetFrame.closeFrame();
	}
	
	@Override
	public void internalFrameClosing(InternalFrameEvent ife) {
	}
	
	@Override
	public void internalFrameClosed(InternalFrameEvent ife) {
		try {
			
			// Resetting instead of decrementing means the next frame starts again at the first
			// cascade position.
			instanceCount = 0;						// set instance count to 0
			
			// Re-enables the launching menu item that internalFrameOpened disabled, so the export
			// frame can be opened again.
			menuItem.setEnabled(true);
				
		} catch (ExportRuntimeException3 e) {
		}
		
	}
	
	@Override
	public void internalFrameOpened(InternalFrameEvent ife) {
		try {
			
			// Keeps this menu item from launching a second export frame while this one is open.
			menuItem.setEnabled(false);
			
			// Bounds are captured once, at open; later moves are not recorded unless
			// setSavedBounds is called, and getSavedBounds gives null before the frame opens.
			bounds = getBounds();		// remember the bounds
			
		} catch (ExportRuntimeException3 e) {
		}
		
	}
	
	@Override
	public void internalFrameIconified(InternalFrameEvent ife) {}
	
	@Override
	public void internalFrameDeiconified(InternalFrameEvent ife) {}
	
	@Override
	public void internalFrameActivated(InternalFrameEvent ife) {}
	
	@Override
	public void internalFrameDeactivated(InternalFrameEvent ife) {}
	
	@Override
	public Rectangle getSavedBounds() {
		return bounds;
	}

	@Override
	public void setSavedBounds(Rectangle bounds) 
	{
		try {
			this.bounds = bounds;
		} catch (ExportRuntimeException3 e) {
		}
	}
	/**
	 * panel to contain "Export Budget Totals By" label and options
	 *
	 */
	class
	ExportOptionsPanel
		extends JPanel
	{
		/**
		 * Fixed choices for how totals are exported; the combo starts with the first one,
		 * "Budget", selected.
		 */
		public String[] exportOptions = {"Budget", "Budget and EFC", "EFC", "ETC"};
		public JComboBox optionCombo = new JComboBox(exportOptions);
		
		public
		ExportOptionsPanel() {
			setBorder(EPUI.createTitledBorder(""));
			Box box = Box.createHorizontalBox();
			box.add(new TextLabel("Export Budget Totals By :"));
			box.add(Box.createHorizontalStrut(5));
			box.add(optionCombo);
			add(box);
		}
	}
	
	/**
	 * panel to filter and select a budget
	 *
	 */
	class
	BudgetSelectPanel
		extends JPanel
	{
		public JList budgetList = new JList();
		public JTextField filterField = new JTextField(40);
		
		public
		BudgetSelectPanel() {
			setBorder(EPUI.createTitledBorder("Select a Budget"));
			DefaultListModel m = new DefaultListModel();
			m.addElement("Ann Example");
			m.addElement("Beth Sample");
			m.addElement("Carol Demo");
			m.addElement("Dana Test");
			m.addElement("Carol Demo");
			m.addElement("Beth Sample");
			m.addElement("Dana Test");
			m.addElement("Beth Sample");
			m.addElement("Dana Test");
			m.addElement("Dana Test");
			m.addElement("Beth Sample");
			m.addElement("Carol Demo");
			m.addElement("Dana Test");
			m.addElement("Dana Test");
			m.addElement("Beth Sample");
			m.addElement("Carol Demo");
			m.addElement("Dana Test");
			budgetList.setModel(m);
			// Only one budget can be chosen at a time.
			budgetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A fixed cell width keeps the list from sizing itself to its longest entry.
			budgetList.setFixedCellWidth(330);
			Column col = new Column(
				filterField,
				new JScrollPane(budgetList)
			);
			// Column arranges the filter field and the scrolled list with 4-pixel insets on each
			// side.
			col.setInsets(new Insets(4, 4, 4, 4)).makePanel(this);
		}
	}
	
	
	/**
	 * button panel; cancel closes the frame
	 *
	 */
	class
	ExportButtonPanel
		extends ButtonBarPanel
	{
		
		public
		ExportButtonPanel() {
			// cancelButton is inherited from ButtonBarPanel; only Cancel gets a listener here.
			cancelButton.addActionListener(
				new ActionListener() {
					@Override
					public void
					actionPerformed(ActionEvent ae) {try {
						// ExportBudgetFrame.this is the enclosing frame, since this panel is an
						// inner class created in that frame's constructor.
						ExportBudgetFrame.closeFrameOf(ExportBudgetFrame.this);
					} catch (ExportValidationException e) {
						
					}
					
					}				
				}
			);
		}
	}			
	
	
}
