/*
 * Non-floating toolbar whose buttons forward to the owning PaymasterFrame. They cover saving and
 * reading template change files through the frame's dialogs and ratebook, toggling bookmarks,
 * adding, moving and deleting levels in the tree panel, and opening search. Buttons appear left to
 * right in the order they are added. The save and read handlers print any exception, and the
 * others catch only ToolBarException.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class PaymasterToolBar extends JToolBar {

	/**
	 * Read at click time, so handlers use whatever ratebook and tree panel the frame holds when
	 * clicked.
	 */
	public PaymasterFrame frame;
	
	/**
	 * The frame passes itself in while its own constructor is still running. This works because
	 * handlers only read frame fields when a button is clicked.
	 */
	public  PaymasterToolBar(PaymasterFrame frame) {
		super();
		this.frame = frame;
		this.setFloatable(false);
	
		buildButtons();
		
		
	}

	
	
	
	public final void buildButtons() {
		try {
			JButton button = new JButton("save Changes");
			button.setIcon(UiResources.getSaveIcon());
			button.addActionListener(new ActionListener() {
		
				public void actionPerformed(ActionEvent e) {
					try {
						String filePath = frame.chooseSaveFile();
						if((null != filePath) && (filePath.trim().length() > 0)) {
							// changesOnly is true, so only the templates entry is written.
							frame.ratebook.saveFile(filePath, true);	
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					
					
				}
		 
			});
			this.add(button);
			
			button = new JButton("read Changes");	
			button.setIcon(UiResources.getLoadIcon());
			button.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try { 
						String filePath = frame.chooseOpenFile();
						if((null != filePath) && (filePath.trim().length() > 0)) {
							// Merges the templates only, then refreshes the tree so the merged
							// templates appear; a failed load skips the refresh.
							frame.ratebook.loadFile(filePath, true);	
							frame.treePanel.refreshTemplates();	
						}
					} catch(Exception ee) {
						ee.printStackTrace();
					}
					
					
				}
				
			});
			this.add(button);
	
	
			button = new JButton("toggle bookmark");
			button.setIcon(UiResources.getBookmarkIcon());
			button.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						frame.getTreePanel().toggleBookmark();
					} catch (ToolBarException ex) {
					
					}
				}
				
				});
			this.add(button);
	 				
			
		button = new JButton("add New Level");
		button.setIcon(UiResources.getAddLevelIcon());
		button.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				try {
					// Makes the same call as the Levels menu's "add level" item.
					frame.getTreePanel().createLevel(TemplateTreePanel.SECOND_INDEX, true);
				} catch (ToolBarException ex) {
				
				}
			}
			
			});
				
			this.add(button);
			
			
		button = new JButton("move Down");
		button.setIcon(UiResources.getMoveDownIcon());
		button.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				try {
					frame.getTreePanel().moveTemplate(false);
				} catch (ToolBarException ex) {
				
				}
			}
		
		});
		
		this.add(button);
		
		button = new JButton("move Up");
		button.setIcon(UiResources.getMoveUpIcon());
		button.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				try {
					// Calls copyTemplate(false), the same call the menu's "move up" item makes.
					frame.getTreePanel().copyTemplate(false);
				} catch (ToolBarException ex) {
				
				}
			}
		
		});
		
		this.add(button);
		
			button = new JButton("delete");
			button.setIcon(UiResources.getDeleteIcon());
			button.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						// This button calls applyTemplate(false), while the menu's delete item and
						// the bound key call applyToSelectedNode.
						frame.getTreePanel().applyTemplate(false);
					} catch (ToolBarException ex) {
					
					}
				}
				
				});
				
				this.add(button);
		
			button = new JButton("search");
			button.setIcon(UiResources.getSearchIcon());
			button.addActionListener(new ActionListener() {
				
					public void actionPerformed(ActionEvent e) {
						try {
							// Opens the frame's single, lazily created search dialog.
							frame.showSearch();
						} catch (ToolBarException ex) {
						
						}
					}
				
					});
				
			this.add(button);
		} catch (ToolBarException ex) {
		
		}
	}
	
}
