/*
 * Builds a single shared Swing window that shows the rate book as a template tree beside a rate
 * editor, and wires the menus, a delete key, tree selection, and drag and drop between them. The
 * first showWindow call creates the instance, loading the ratebook from bundled resources when
 * production is true or from the default file otherwise; later calls reuse it. Selecting a tree
 * node sends a Rate to the editor or clears the editor. The File menu writes only the templates to
 * a zip, or merges templates from one and refreshes the tree. releaseInstance drops the shared
 * instance, so the next showWindow builds a new frame.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PaymasterFrame extends JFrame {

	/**
	 * Read only by loadPdfAsync, which opens the viewer on a background thread.
	 */
	public static final String manualPath = "c:/EPData/EP Budgeting/Paymaster.pdf";

	/**
	 * Null until the first showWindow call, and null again after releaseInstance.
	 */
	private static PaymasterFrame instance;

	/**
	 * Created lazily by showSearch and kept, so later Find... actions reuse the same dialog.
	 */
	public SearchCriteriaFrame searchDialog;
	
	/**
	 * Created and filled by initData before the panels exist; both panels receive this object in
	 * the constructor.
	 */
	public PaymasterRatebook ratebook;
	
	public TemplateTreePanel treePanel;
	public RateEditorPanel detailPanel;
	
	/**
	 * Assigned only from the thread started by loadPdfAsync, so it reads null until that thread
	 * finishes, and stays null if the viewer constructor throws.
	 */
	public PaymasterViewer pdfViewer;
	public InputStream stream;
	public JFrame frame;
	
	/**
	 * startDrag calls this field, so it must be non-null whenever a drag gesture fires.
	 */
	public DragSource dragSource;
	public DropTarget dropTarget;
	
	
	/**
	 * The no-argument path takes production mode, which loads from the bundled resources.
	 */
	private PaymasterFrame() {
		this(true);
	}
	private PaymasterFrame(boolean production) {
		super();
		
		// Must come before the panel constructors, because they are handed the ratebook that
		// initData creates.
		initData(production);
		
			
		treePanel = new TemplateTreePanel(ratebook);
		detailPanel = new RateEditorPanel(ratebook, false);
		


		buildMenus();
		this.getContentPane().setLayout(new BorderLayout());
		// The toolbar sits on top, the tree fills the center, and the editor keeps its preferred
		// width on the east edge.
		this.getContentPane().add(new PaymasterToolBar(this), BorderLayout.NORTH);
		this.getContentPane().add(treePanel, BorderLayout.CENTER);
		this.getContentPane().add(detailPanel, BorderLayout.EAST);
		
		
		{
			
			// The keystroke is bound in the tree panel's ancestor-of-focused input map. Deleting here passes
			// true, while the menu's delete passes false.
			KeyStroke del = AcceleratorManager.getInstance().lookupKeyStroke("EDIT_CLEAR");
			treePanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(del, "delete");
			
			// The key "delete" must match the input map entry above, or the keystroke would
			// trigger nothing.
			treePanel.getActionMap().put("delete", new AbstractAction() {
				
				public void actionPerformed(ActionEvent e) {
					
					try { 
						treePanel.applyToSelectedNode(true);
					} catch (FrameException ex) {
					
					}
					
					
					
				}
			}
			);
		}
		
		// Tree's Listeners
		treePanel.getTree().addTreeSelectionListener(new TreeSelectionListener() {
			
			public void valueChanged(TreeSelectionEvent e) {

				// getLastSelectedPathComponent returns null when the selection is cleared, hence
				// the early return.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePanel.getTree().getLastSelectedPathComponent(); 
				if(null == node)
				{
					return;
				}
				Object object = node.getUserObject();
				// Only user-added template nodes allow in-place renaming. A selection whose object
				// is not a TemplateNode leaves editability as it was.
				if(object instanceof TemplateNode){
					if(((TemplateNode)object).isUserAdded()){
						treePanel.getTree().setEditable(true);	
					}else{
						treePanel.getTree().setEditable(false);
					}
				}
				// A Rate user object fills the editor form. Any other selection, such as a
				// template or a top node, empties the form.
				if(object instanceof Rate){
					
					detailPanel.showRecord((Rate) object);
					
				}else{
					detailPanel.clearForm();
				}
				
				
			}
		});
		
		// The bookmark button passes the editor's current department to setStatus.
		detailPanel.getBookmarkButton().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				try {
					setStatus(detailPanel.getDepartment());	
				} catch (FrameException ex) {
				
				}
				
			}
			
		});
		
		
		dragSource = new DragSource();
		
		// Only move gestures on the tree start a drag. The payload is whatever the tree panel
		// reports as selected, not necessarily the node under the pointer.
		dragSource.createDefaultDragGestureRecognizer(treePanel.getTree(), DnDConstants.ACTION_MOVE, 
				new DragGestureListener() {

			public void dragGestureRecognized(DragGestureEvent dge) {
				try {
					startDrag(dge, treePanel.getSelectedObject());
				} catch (FrameException ex) {
				
				}

			}
			
		});
		
		// DropHandler handles drops onto the same tree and moves nodes through
		// treePanel.dropTemplate.
		dropTarget = new DropTarget(treePanel.getTree(), new DropHandler());
		
		this.setIconImage(EPUI.getImage("common/epb_icon_16.gif"));
		this.setTitle("EP Paymaster Rates");
  
		
	}
	
	/**
	 * releases the frame's references and drops the shared instance
	 */
	public static void releaseInstance(){
		// clearReferences runs only when an instance exists. The shared field is reset either way.
		if(null != instance){
			instance.clearReferences();
			
		}
		instance = null;
	}
	/**
	 * Nulls the panels, the viewer and the drag source, but keeps ratebook and searchDialog.
	 */
	public final void clearReferences(){
		try {
			treePanel = null;
			detailPanel = null;
			
			pdfViewer = null;
			stream = null;
			frame = null;
			dragSource = null;
		} catch (FrameException ex) {
		
		}
	}
	
	
	/**
	 * Always takes the production path, so a first-time creation loads the bundled resources.
	 */
	public static PaymasterFrame getInstance() {
		return showWindow(true);
		
	}
	
	/**
	 * production matters only on the first call, when the instance is built. Later calls ignore it
	 * and simply resize the existing frame to 900x500 and show it.
	 */
	public static PaymasterFrame showWindow(boolean production) {
		if(null == instance) {

			instance = new PaymasterFrame(production);
			
		}
		instance.setSize(900,500);
		instance.setVisible(true);
		
		
		
		
		return instance;
	}
	
	/**
	 * Replaces any existing ratebook with a new one before loading, so calling this again discards
	 * the earlier data.
	 */
	public final void initData(boolean production){
		try {
			this.ratebook = new PaymasterRatebook();
			this.loadData(production);
		} catch (FrameException ex) {
		
		}
	}
	
	/**
	 * Load errors are printed and not rethrown, so the frame still opens with whatever the
	 * ratebook holds, which may be empty or partly filled.
	 */
	public final void loadData(boolean production){
		try {
			if(production){ 
				ratebook.loadResources();
			}else{
				ratebook.loadDefault();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The production flag is not read. The viewer is built on a new thread so the caller returns
	 * at once.
	 */
	public final void loadPdfAsync(boolean production){
		try {
			Thread thread = new Thread(new Runnable(){

				public void run() {
					try {
						pdfViewer = new PaymasterViewer(manualPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			
			thread.start();
		} catch (FrameException ex) {
		
		}
	}

	public final TemplateTreePanel getTreePanel() {
		return treePanel;
	}

	
	
	/**
	 * status display; currently does nothing.
	 * 
	 * @param message
	 */
	public final void setStatus(String message){
	}
	

	/**
	 * Only drop acts. The enter, over, action-change and exit callbacks are empty.
	 */
	class DropHandler implements DropTargetListener {

		
		public DropHandler() {
			super();
		}
		public void dragEnter(DropTargetDragEvent dtde) {
		
		}

		public void dragOver(DropTargetDragEvent dtde) {
			
			
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		
		public void drop(DropTargetDropEvent dtde)  
		 
		
		{
			try {

				Point loc = dtde.getLocation(); 	
				// getPathForLocation returns null over empty tree space, so a drop there does
				// nothing.
				TreePath targetPath = treePanel.getTree().getPathForLocation(loc.x, loc.y);
				if(null == targetPath) {
					return;
				}
				Object target = targetPath.getLastPathComponent();
				// The dragged node comes from the tree's lead selection, not from the
				// transferable, because startDrag puts only a rate id or an empty string into the
				// transferable.
				Object draggedNode = treePanel.getTree().getLeadSelectionPath().getLastPathComponent();
					
				treePanel.dropTemplate(target, draggedNode);
				

			}
			 catch (FrameException ex) {
			
			}
		} // end, drop handler

		public void dragExit(DropTargetEvent dte) {
		
		}
		
		
		
	} // end, DropHandler
	
	/**
	 * Keeps the dragged object in source. Every callback is empty, so the only drag feedback is
	 * the cursor chosen in startDrag.
	 */
	class DragHandler implements DragSourceListener {

		public Object source;
		public DragHandler(Object source){
			this.source = source;
		}

		

		public void dragDropEnd(DragSourceDropEvent dsde) {
		}

		public void dragEnter(DragSourceDragEvent dsde) {
			
		}

		public void dragExit(DragSourceEvent dse) {
			
		}

		public void dragOver(DragSourceDragEvent dsde) {

		}

		public void dropActionChanged(DragSourceDragEvent dsde) {


		}
		
	}	// end, DragHandler

	/**
	 * The type checks run in order: RateTemplateNode, then TemplateTopNode, then TemplateNode; the
	 * first match picks the cursor and the payload. A rate node carries its Rate's id as text, and
	 * the other two carry an empty string. Any other object starts no drag.
	 */
	public final void startDrag(DragGestureEvent dge, Object comp){
		try {
			if(comp instanceof RateTemplateNode){

				Rate rate = (Rate) ((RateTemplateNode) comp).getUserObject();
				StringSelection data = new StringSelection(rate.getId());
				dragSource.startDrag(dge, UiResources.getRateCursor(), data, new DragHandler(comp));
				
			} else if(comp instanceof TemplateTopNode) {
				StringSelection data = new StringSelection("");
				dragSource.startDrag(dge, UiResources.getTopNodeCursor(), data, new DragHandler(comp));
			} else if(comp instanceof TemplateNode) {
				StringSelection data = new StringSelection("");
				dragSource.startDrag(dge, UiResources.getTemplateCursor(), data, new DragHandler(comp));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Joins the toString of each entry in the node's path array with "/". For example, nodes
	 * "Rates", "Union" and "Hourly" give "Rates/Union/Hourly". An argument that is not a
	 * TemplateNode, or a null or empty path, yields "".
	 */
	public final String pathString(Object comp) {
		StringBuffer sb = new StringBuffer();
		if(comp instanceof TemplateNode) {
			TemplateNode node = (TemplateNode) comp;
			TreeNode[] nodes = node.getPath();
			if((null == nodes) || (nodes.length == 0)) {
				return sb.toString();
			}
			for(int z = 0; z < nodes.length; z++) {
				if(sb.length() > 0) {
					sb.append("/");
				}
				sb.append(nodes[z].toString());
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Runs with production false, so the ratebook loads from the default file instead of the
	 * class-path resources.
	 */
	public static void main(String[] args) {

		try {
			showWindow(false);
		} catch (FrameException ex) {
			
		}
		
	}
	
	
	/**
	 * Delegates to the loaded RateBook and returns null if the lookup throws a FrameException.
	 */
	public Rate findRate(String id) {
		try {
			return ratebook.getRatebook().findRate(id);	
		} catch (FrameException ex) {
			return null;
		}
		
	}


	
	
	
	
	public final void buildMenus() {
		try {
			JMenuBar menuBar = new JMenuBar(); 
			setJMenuBar(menuBar);

	
			JMenu menu = new JMenu("File");
	
			JMenuItem item = new JMenuItem("save changes...");
			item.setIcon(UiResources.getSaveIcon());
			item.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					try { 
						String filePath = chooseSaveFile();
						// A cancelled dialog returns null, and blank paths are skipped. The second
						// argument true writes only the templates entry.
						if((null != filePath) && (filePath.trim().length() > 0)) {
							ratebook.saveFile(filePath, true);	
						}
					} catch(Exception ee) {
						ee.printStackTrace();
					}
					
					
				}
				
			});
			menu.add(item);

			item = new JMenuItem("load changes...");	
			item.setIcon(UiResources.getLoadIcon());
			item.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					try { 
						String filePath = chooseOpenFile();
						if((null != filePath) && (filePath.trim().length() > 0)) {
							// Merges the templates from the chosen zip, then rebuilds the tree so
							// the merged templates appear.
							ratebook.loadFile(filePath, true);	
							treePanel.refreshTemplates();
						}
					} catch(Exception ee) {
						ee.printStackTrace();
					}
					
					
				}
				
			});
			menu.add(item);

			item = new JMenuItem("exit");
			item.setIcon(UiResources.getExitIcon());
			item.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {

					try {
						// Exit only hides the frame. The shared instance stays alive, and
						// showWindow can show it again.
						setVisible(false);
					} catch (FrameException ex) {
					
					}
				}
				
			});
	
			menu.add(item);

			menuBar.add(menu);
			
			
			menu = new JMenu("Search");
			
			item = new JMenuItem("Find...");
			item.setIcon(UiResources.getSearchIcon());
			item.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						showSearch();
					} catch (FrameException ex) {
					
					}
				}
				
				});
				
				menu.add(item);
	
			menuBar.add(menu);


			menu = new JMenu("Bookmarks");
			
				
			
			item = new JMenuItem("toogle bookmark...");
			item.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						getTreePanel().toggleBookmark();
					} catch (FrameException ex) {
					
					}
				}
				
				});
				
				menu.add(item);

			menuBar.add(menu);


			menu = new JMenu("Levels");

			item = new JMenuItem("add level");
			item.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						getTreePanel().createLevel(TemplateTreePanel.SECOND_INDEX, true);
					} catch (FrameException ex) {
					
					}
				}
				
				});
				
				menu.add(item);
			
			item = new JMenuItem("move down");
			item.setIcon(UiResources.getMoveDownIcon());
			item.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						getTreePanel().moveTemplate(false);
					} catch (FrameException ex) {
					
					}
				}
				
				});
				
				menu.add(item);

			item = new JMenuItem("move up");
			item.setIcon(UiResources.getMoveUpIcon());
			item.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						getTreePanel().copyTemplate(false);
					} catch (FrameException ex) {
					
					}
				}
				
				});
				
				menu.add(item);

			item = new JMenuItem("delete");
			item.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						getTreePanel().applyToSelectedNode(false);
					} catch (FrameException ex) {
					
					}
				}
				
				});
			menu.add(item);
			
			menuBar.add(menu);
	

		} catch (FrameException ex) {
			
		}

	}
	

	public final String chooseSaveFile() {
		try {
			FileDialog dialog = new FileDialog(this, "Save to File", FileDialog.SAVE);
			dialog.setVisible(true);
			// getFile is null when the user cancels. Otherwise the directory and the file name are
			// joined directly.
			if (dialog.getFile() == null) {
				return null;
			}
			return dialog.getDirectory() + dialog.getFile();
		} catch (FrameException ex) {

		}
		return null;
	}


	public final String chooseOpenFile() {
		try {
			FileDialog dialog = new FileDialog(this, "Read from File", FileDialog.LOAD);
			dialog.setVisible(true);
			// Uses the same cancel handling as chooseSaveFile, with a load-mode dialog.
			if (dialog.getFile() == null) {
				return null;
			}
			return dialog.getDirectory() + dialog.getFile();
		} catch (FrameException ex) {

		}
		return null;
	}

	/**
	 * shows (or creates, then shows) the search-dialog.
	 * 
	 *
	 */
	public final void showSearch(){
		if(null == this.searchDialog){
			// The dialog is bound to the tree panel and tree model that exist at its first use.
			this.searchDialog = new SearchCriteriaFrame(getTreePanel(), getTreePanel().getTreeModel());	
		}
		searchDialog.setVisible(true);

	}

	
} // end, PaymasterFrame
