/*
 * Builds the Window menu: an Arrange dialog, a Freeze Pane toggle, and after a trailing separator
 * one WindowItem per internal frame passed to addWindowItem. The menu listens to itself. When it
 * opens, it checkmarks the desktop's selected frame and refreshes the freeze-pane item; when it is
 * cancelled, it hands focus back to the frame. Choosing a window item restores and selects that
 * frame, and removeWindowItem drops items whose frame equals the given one.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class WindowMenu extends JMenu implements MenuListener
{
	public JMenuItem arrangeItem;
	public JMenuItem freezePaneItem;
	
//	Logger
    private static LoggerManager.LoggerWrapper logger = null;
	/**
	 * If the lookup throws WindowMenuException, logger keeps its null value.
	 */
	static
	{
		try
		{
			logger = LoggerManager.getInstance().getLogger(WindowMenu.class.getName());
		}
		catch (WindowMenuException e)
		{
		}
	}

	public WindowMenu()
	{
		super("Window");
		logger.debug("WindowMenu is initialized.");
		setMnemonic(KeyEvent.VK_W);
		
		// Windows menu
		arrangeItem = this.add("Arrange...");
		arrangeItem.setIcon(IconCache.getInstance().loadIcon("common/windowarrange16.png"));
		arrangeItem.setMnemonic(KeyEvent.VK_A);
		arrangeItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						logger.info("Arrange... action is performed.");
						// A new dialog each time; it is packed first, so it has its final size
						// when EPUI.center places it.
						ArrangeDialog arrangeDialog = new ArrangeDialog(BudgetAppState.getInstance().getMainFrame());
						//	Center the dialog
						arrangeDialog.pack();
						EPUI.center(arrangeDialog);
						arrangeDialog.setVisible(true);
					}
					catch (WindowMenuException e2)
					{
					}
				}
			}
		);
		
		this.addSeparator();
		
		freezePaneItem = this.add("Freeze Pane");
		freezePaneItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		freezePaneItem.setMnemonic(KeyEvent.VK_F);
		freezePaneItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						logger.info("Freeze Pane action is performed.");
						TableUtil.toggleFreezePane();
					}
					catch (WindowMenuException e2)
					{
					}
				}
			}
		);
		
		this.addMenuListener(this);
		// Items from addWindowItem are appended after this separator, below the fixed items.
		this.addSeparator();
	}
	
	public void menuSelected(MenuEvent e)
	{
		JDesktopPane desktop = BudgetAppState.getInstance().getDesktopPane();
		if (desktop != null)
		{
			JInternalFrame frame = desktop.getSelectedFrame();
			if(frame != null)
				markSelectedWindow(frame);
		}

		//	Refresh Freeze Pane icon
		TableUtil.updateFreezeMenu();
	}

	public void menuDeselected(MenuEvent e)
	{
	}

	public void menuCanceled(MenuEvent e)
	{
		try
		{
			BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
		}
		catch (WindowMenuException e2)
		{
		}
	}

	/**
	 * Enables the items only for the known application states.
	 */
	public void updateEnabledState()
	{
		try
		{
		// Both items start enabled; only states outside 1 to 9, such as 0 or 10, disable them.
		arrangeItem.setEnabled(true);
		freezePaneItem.setEnabled(true);
		
		switch (BudgetAppState.getInstance().getActiveApp())
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				break;

			default:
				arrangeItem.setEnabled(false);
				freezePaneItem.setEnabled(false);
		}
		}
		catch (WindowMenuException e)
		{
		}
	}
	
	public void addWindowItem(String name, JInternalFrame frame)
	{
		try
		{
		WindowItem item = new WindowItem(name, frame);
		
		item.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The frame is taken from the event source, so each window item's listener
					// selects its own frame.
					JInternalFrame currentFrame = ((WindowItem) e.getSource()).getFrame();
					try
					{
						// An iconified frame is de-iconified before selection. A vetoed change is
						// logged and shown as error 101.
						if (currentFrame.isIcon()) {
							currentFrame.setIcon(false);
						}
						currentFrame.setSelected(true);
					}
					catch (PropertyVetoException pve)
					{
						logger.error("Window Menu - Error selecting a frame -[Error -101]");
						MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), pve, "Window Menu", "101", "Error selecting a frame.");
					}
				}
			}
		);
		
		this.add(item);
		}
		catch (WindowMenuException e)
		{
		}
	}

	public void removeWindowItem(JInternalFrame frame)
	{
		Component[] components = this.getMenuComponents();
		
		// Only WindowItem entries are compared; the fixed items and separators are skipped by the
		// instanceof test.
		for (int i = 0; i < this.getMenuComponentCount(); i++)
		{
			if (components[i] instanceof WindowItem)
				if (((WindowItem)components[i]).getFrame().equals(frame))
					this.remove((JMenuItem)components[i]);
		}
	}
	
	public void markSelectedWindow(JInternalFrame frame)
	{
		try
		{
		Component[] components = this.getMenuComponents();
		
		for (int i = 0; i < this.getMenuComponentCount(); i++)
		{
			if (components[i] instanceof WindowItem)
			{
				
				// Compared by identity. Every other window item gets the icon returned by
				// getAppState, which replaces an earlier checkmark.
				if (((WindowItem)components[i]).getFrame() == frame)
					((WindowItem)components[i]).setIcon(IconCache.getInstance().loadIcon("common/checkmark16.png"));
				else
					((WindowItem)components[i])
						.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
			}
		}
		}
		catch (WindowMenuException e)
		{
		}
	}

	/**
	 * A menu item that carries the internal frame it activates, read back by the listener from
	 * addWindowItem.
	 */
	class WindowItem extends JMenuItem
	{
		public JInternalFrame frame;
	
		public WindowItem(String name, JInternalFrame frame)
		{
			super(name);
			this.frame = frame;
		}
		
		public JInternalFrame getFrame()
		{
			return frame;
		}
	}

	public JMenuItem getArrangeItem() {
		return arrangeItem;
	}

	public void setArrangeItem(JMenuItem jMenuItem) {
		try
		{
			arrangeItem = jMenuItem;
		}
		catch (WindowMenuException e)
		{
		}
	}

	public JMenuItem getFreezePaneItem() {
		return freezePaneItem;
	}

	public void setFreezePaneItem(JMenuItem jMenuItem) {
		try
		{
			freezePaneItem = jMenuItem;
		}
		catch (WindowMenuException e)
		{
		}
	}

	public static LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}

}
