/*
 * Shows a JFileChooser-free Swing panel with an editable JTree whose root holds three header
 * nodes: templates, bookmarks and search results. The templates header is filled from the
 * context's Template objects. Bookmarks and search results receive copies of RateTemplateNodes,
 * and membership in them is tested with RateTemplateNode.equals. Most actions read the tree's last
 * selected node and change the tree through the DefaultTreeModel so that the view is notified.
 * loadTemplates and refreshTemplates change children directly and so rely on a model reload. The
 * renderer picks icons by node type, the user-added flag, bookmark membership and the header
 * nodes' user-object strings, which dropTemplate also relies on.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TemplateTreePanel extends JPanel {
    public static int FIRST_INDEX = 0;
    public static int SECOND_INDEX = 1;

    /**
     * Base name for levels created by createLevel.
     */
    public static final String NEW_LEVEL_NAME = "new level";

    public PaymasterRatebook context;
    public JTree tree;
    public DefaultMutableTreeNode rootNode;
    public DefaultMutableTreeNode bookmarksNode;
    public DefaultMutableTreeNode searchResultsNode;
    public DefaultMutableTreeNode templatesNode;
    public DefaultTreeModel treeModel;

    /**
     * Static, so all panels share it; it is only incremented here, so level names keep counting up
     * across panels.
     */
    public static int newLevelCount = 0;

    public TemplateTreePanel(PaymasterRatebook ctx) {
        this.context = ctx;
        initUi();
    }

    public void initUi() {
        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);

        // The user objects set next replace the constructor labels and become the displayed text.
        // The search header therefore shows "searches", while the renderer and dropTemplate key on
        // "utmost", "templates" and "bookmarks".
        this.rootNode = new DefaultMutableTreeNode("utmost");
        this.rootNode.setUserObject(new String("utmost"));
        this.templatesNode = new DefaultMutableTreeNode("templates");
        this.templatesNode.setUserObject(new String("templates"));
        this.bookmarksNode = new DefaultMutableTreeNode("bookmarks");
        this.bookmarksNode.setUserObject(new String("bookmarks"));
        this.searchResultsNode = new DefaultMutableTreeNode("search results");
        this.searchResultsNode.setUserObject(new String("searches"));

        // Header order under the root: templates, bookmarks, search results.
        this.rootNode.add(this.templatesNode);
        this.rootNode.add(this.bookmarksNode);
        this.rootNode.add(this.searchResultsNode);

        this.treeModel = new DefaultTreeModel(this.rootNode);
        this.tree = new JTree(treeModel);
        this.tree.setEditable(true);
        // The listener is attached to the editor the tree holds after setEditable(true); an editor
        // installed later would not carry it.
        this.tree.getCellEditor().addCellEditorListener(
                new CellEditorListener() {
                    public void editingCanceled(ChangeEvent e) { }

                    public void editingStopped(ChangeEvent e) {
                        // The editor value is cast to String, so this assumes a text-based editor.
                        String s = (String) ((CellEditor)e.getSource()).getCellEditorValue();
                        if ("mrfen".equals(s)) {
                            // this value is not accepted as a node name
                            ((CellEditor)e.getSource()).cancelCellEditing();
                        }
                    }
                });
        this.tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
                // The superclass call sets the text, colors and a default icon, and the branches
                // below only replace the icon; the same renderer component is returned for every
                // row.
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);

                // TemplateTopNode is a TemplateNode (createLevel assigns one to a TemplateNode
                // variable), so it must be tested before the general TemplateNode branch or it
                // would get the level icon.
                if (value instanceof TemplateTopNode) {
                    TemplateTopNode node = (TemplateTopNode) value;
                    if (node.isUserAdded()) {
                        setIcon(UiResources.getUserTemplateIcon());
                    } else {
                        setIcon(UiResources.getTemplateIcon());
                    }
                } else if (value instanceof RateTemplateNode) {
                    RateTemplateNode node = (RateTemplateNode) value;
                    // For rate nodes the user-added flag wins over bookmark membership, so a
                    // user-added rate that is also bookmarked still shows the user rate icon.
                    if (node.isUserAdded()) {
                        setIcon(UiResources.getUserRateIcon());
                    } else if (isBookmark(value)) {
                        setIcon(UiResources.getBookmarkIcon());
                    } else {
                        setIcon(UiResources.getRateIcon());
                    }
                } else if (value instanceof TemplateNode) {
                    TemplateNode node = (TemplateNode) value;
                    if (node.isUserAdded()) {
                        setIcon(UiResources.getUserLevelIcon());
                    } else {
                        setIcon(UiResources.getLevelIcon());
                    }
                } else if (value instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                    // Header nodes are identified by their user-object string; the search header's
                    // "searches" falls to the default icon.
                    if (node.getUserObject() instanceof String) {
                        String name = (String) node.getUserObject();
                        if ("utmost".equals(name)) {
                            setIcon(UiResources.getRootIcon());
                        } else if ("templates".equals(name)) {
                            setIcon(UiResources.getTemplateIcon());
                        } else if ("bookmarks".equals(name)) {
                            setIcon(UiResources.getBookmarksIcon());
                        } else {
                            // search results
                            setIcon(UiResources.getDefaultIcon());
                        }
                    } else {
                        // not a string object
                        setIcon(UiResources.getDefaultIcon());
                    }
                } else {
                    setIcon(UiResources.getDefaultIcon());
                }
                return this;
            }
        });

        // templates tree:
        this.loadTemplates();
        // bookmarks:
        this.loadBookmarks();

        // The tree sits in a scroll pane inside a titled inner panel that fills the center of this
        // panel.
        JPanel panelCurrent = new JPanel();
        panelCurrent.setLayout(new BorderLayout());
        JScrollPane scrollCurrent = new JScrollPane(this.tree);
        panelCurrent.add(scrollCurrent, BorderLayout.CENTER);
        this.add(panelCurrent, BorderLayout.CENTER);
        panelCurrent.setBorder(EPUI.createTitledBorder("Current"));
    }

    public void refreshTemplates() {
        // removeAllChildren and loadTemplates change the header without firing model events, so
        // the reload afterwards is what makes the JTree show the new children.
        this.templatesNode.removeAllChildren();
        loadTemplates();
        this.treeModel.reload();
    }

    public JTree getTree() {
        return this.tree;
    }

    public DefaultMutableTreeNode getTemplatesNode() {
        return this.templatesNode;
    }

    public DefaultTreeModel getTreeModel() {
        return this.treeModel;
    }

    public void applyToSelectedNode(boolean promptUser) {
        // Returns null when nothing is selected, and handleNode then does nothing because null
        // fails the instanceof test.
        TreeNode node = (TreeNode) getTree().getLastSelectedPathComponent();

        handleNode(node, promptUser);
    }

    public void handleNode(TreeNode node, boolean promptUser) {
        if (node instanceof TemplateNode) {
            TemplateNode templateNode = (TemplateNode) node;
            // With promptUser false, only user-added nodes are removed; with true, any
            // TemplateNode is removed from the model through the context.
            if (promptUser || templateNode.isUserAdded()) {
                templateNode.removeFromModel(this.getTreeModel(), this.context);
            }
        }
    }

    public void loadTemplates() {
        // Templates whose getTop returns null are skipped. DefaultMutableTreeNode.add detaches a
        // node from any earlier parent, so each top node ends up under the templates header.
        // Children are added without model events, so callers that have already shown the tree
        // must reload.
        Object[] templates = this.context.getTemplates().toArray();

        for (int i = 0; i < templates.length; i++) {
            Template t = (Template) templates[i];
            TemplateNode tn = t.getTop();
            if (tn != null) {
                this.templatesNode.add(tn);
            }
        }
    }

    public void addBookmark(Object node) {
        // A new RateTemplateNode is built from the same user object because a tree node can have
        // only one parent; the original stays where it is in the templates tree.
        if (node instanceof RateTemplateNode && ! isBookmark(node)) {
            RateTemplateNode rtn = (RateTemplateNode) node;
            RateTemplateNode copy = new RateTemplateNode(rtn.getUserObject());
            // Inserting at getChildCount appends the copy as the last bookmark and fires the
            // insert event.
            this.treeModel.insertNodeInto(copy, this.bookmarksNode, this.bookmarksNode.getChildCount());
        }
    }

    /** Removes the bookmark for the given node from the tree. */
    public void removeBookmark(Object node) {
        if (node instanceof RateTemplateNode && isBookmark(node)) {
            // The bookmark child found here is the copy that matched by equals, not the argument
            // itself.
            TreeNode bm = findBookmark((RateTemplateNode) node);
            if (bm != null) {
                this.treeModel.removeNodeFromParent((MutableTreeNode) bm);
            }
        }
    }

    public void loadBookmarks() {
    }

    public void clearSearchResults() {
        // Skipped when already empty to avoid a needless reload; removeAllChildren fires no
        // events, so reload(searchResultsNode) is needed to refresh that branch.
        if (this.searchResultsNode.getChildCount() > 0) {
            this.searchResultsNode.removeAllChildren();
            this.treeModel.reload(this.searchResultsNode);
        }
    }

    public void addSearchResult(Object node) {
        // Same copy-and-append scheme as addBookmark, with duplicates detected by isSearchResult.
        if (node instanceof RateTemplateNode && ! isSearchResult(node)) {
            RateTemplateNode rtn = (RateTemplateNode) node;
            RateTemplateNode copy = new RateTemplateNode(rtn.getUserObject());
            this.treeModel.insertNodeInto(copy, this.searchResultsNode, this.searchResultsNode.getChildCount());
        }
    }

    public boolean isBookmarkSelected() {
        // True for any selected RateTemplateNode, whether or not it is under the bookmarks header.
        if (this.tree.getLastSelectedPathComponent() instanceof RateTemplateNode) {
                return true;
            } else {
            return false;
        }
    }

    public Object getSelectedObject() {
        return this.tree.getLastSelectedPathComponent();
    }

    /**
     * Whether an existing bookmark is detected depends on how RateTemplateNode.equals treats a
     * copy built from the same user object.
     */
    public boolean isBookmark(Object node) {
        TreeNode cur;
        boolean is = false;

        // Early return because getFirstChild throws when there are no children.
        if (this.bookmarksNode.getChildCount() == 0) {
            return false;
        }

        cur = this.bookmarksNode.getFirstChild();
        while (cur != null) {
            if (cur instanceof RateTemplateNode) {
                if (((RateTemplateNode) cur).equals(node)) {
                    is = true;
                    break;
                }
            }
            // getChildAfter returns null after the last child, which ends the loop.
            cur = this.bookmarksNode.getChildAfter(cur);
        }

        return is;
    }

    public boolean isSearchResult(Object node) {
        TreeNode cur;
        boolean is = false;

        // Same guard as in isBookmark: getFirstChild cannot be called on an empty header.
        if (this.searchResultsNode.getChildCount() == 0) {
            return false;
        }

        cur = this.searchResultsNode.getFirstChild();
        while (cur != null) {
            if (cur instanceof RateTemplateNode) {
                if (((RateTemplateNode) cur).equals(node)) {
                    is = true;
                    break;
                }
            }
            cur = this.searchResultsNode.getChildAfter(cur);
        }

        return is;
    }

    /**
     * Same walk as isBookmark, but it returns the matching child, or null when the header is empty
     * or nothing matches.
     */
    public TreeNode findBookmark(Object node) {
        TreeNode cur;
        TreeNode found = null;

        if (this.bookmarksNode.getChildCount() == 0) {
            return null;
        }

        cur = this.bookmarksNode.getFirstChild();
        while (cur != null) {
            if (cur instanceof RateTemplateNode) {
                if (((RateTemplateNode) cur).equals(node)) {
                    found = cur;
                    break;
                }
            }
            cur = this.bookmarksNode.getChildAfter(cur);
        }

        return found;
    }

    public void toggleBookmark() {
        Object o = this.getTree().getLastSelectedPathComponent();
        if (o instanceof RateTemplateNode) {
            if (this.isBookmark(o)) {
                this.removeBookmark(o);
            } else {
                this.addBookmark(o);
            }
            // The bookmark icon of the original rate node in the templates tree depends on
            // isBookmark, and that node gets no model event from the insert or removal, so a
            // repaint is needed to update its icon.
            this.repaint();
        }
    }

    public void applySelectedTemplate() {
        applyTemplate(true);
    }

    public void applyTemplate(boolean promptUser) {
        Object o = this.getTree().getLastSelectedPathComponent();
        if (o instanceof TemplateNode) {
            TemplateNode node = (TemplateNode) o;
            // Same rule as handleNode: the selected TemplateNode is removed through the model when
            // promptUser is true, or when the node is user-added.
            if (promptUser || node.isUserAdded()) {
                node.removeFromModel(this.getTreeModel(), this.context);
            }
        }
    }

    public void copySelectedTemplate() {
        copyTemplate(true);
    }

    public void copyTemplate(boolean promptUser) {
        Object o = this.getTree().getLastSelectedPathComponent();
        if (o instanceof TemplateNode) {
            TemplateNode node = (TemplateNode) o;
            if (promptUser || node.isUserAdded()) {
                // Calls moveUp on the selected node with the model and the templates header. The
                // node's path is then rebuilt after the call so that the tree scrolls to and
                // selects it where it now sits.
                node.moveUp(this.getTreeModel(), this.getTemplatesNode());
                TreePath path = new TreePath(node.getPath());
                this.getTree().scrollPathToVisible(path);
                this.getTree().setSelectionPath(path);
            }
        }
    }

    public void moveSelectedTemplate() {
        moveTemplate(true);
    }

    public void moveTemplate(boolean promptUser) {
        Object o = this.getTree().getLastSelectedPathComponent();
        if (o instanceof TemplateNode) {
            TemplateNode node = (TemplateNode) o;
            if (promptUser || node.isUserAdded()) {
                // Calls moveDown instead of moveUp; otherwise the same as copyTemplate, including
                // reselecting the node by its path after the call.
                node.moveDown(this.getTreeModel(), this.getTemplatesNode());
                TreePath path = new TreePath(node.getPath());
                this.getTree().scrollPathToVisible(path);
                this.getTree().setSelectionPath(path);
            }
        }
    }

    public void addNewLevel() {
        // Passes FIRST_INDEX and marks the level as not user-added.
        this.createLevel(FIRST_INDEX, false);
    }

    /**
     * Adds a new level below the selected template node, or a new
     * template when no template node is selected, and selects it.
     */
    public void createLevel(int index, boolean userAdded) {
        Object o = this.getTree().getLastSelectedPathComponent();

        // names will be, for example,
        // "new level"  -for the 1st one,
        // "new level1" -for the 2nd one
        // "new level2" -for the 3rd one, etc.
        String levelName = NEW_LEVEL_NAME + (newLevelCount == 0? "": String.valueOf(newLevelCount));
        // Incremented before the node exists, so a name is used up even if adding the child fails.
        newLevelCount++;

        TemplateNode node;
        if (o instanceof TemplateNode) {
            // With a TemplateNode selected, creation is delegated to that node's addChild, which
            // receives the model, the templates header and the context.
            node = ((TemplateNode) o).addChild(this.getTreeModel(), this.getTemplatesNode(),
                                               this.context,
                                               levelName,
                                               userAdded);
        } else {
            // top node; create a new template
            Template t = new Template(levelName);
            this.context.getTemplates().add(t);

            node = new TemplateTopNode(t);
            node.setUserAdded(userAdded);
            // A new template top node is inserted at index 0, so it appears first under the
            // templates header.
            this.getTreeModel().insertNodeInto(node, this.getTemplatesNode(), 0);
        }

        // The path is built from the new node so that it is scrolled into view and becomes the
        // selection.
        TreePath path = new TreePath(node.getPath());
        this.getTree().scrollPathToVisible(path);
        this.getTree().setSelectionPath(path);
    }

    /**
     * Returns whether the drop was accepted, and inserts a clone so the dragged node stays in
     * place. For example, a TemplateTopNode dropped on the bookmarks header fails the "templates"
     * check, then fails the final TemplateNode test, and returns false.
     */
    public boolean dropTemplate(Object target, Object drop) {
        // rate nodes never accept a drop
        if (target instanceof RateTemplateNode) {
            return false;
        }

        // a template top node may only be dropped on the templates header
        if (drop instanceof TemplateTopNode) {
            // Rejecting TemplateNode targets here keeps template top nodes from being nested
            // inside other templates.
            if (target instanceof TemplateNode) {
                return false;
            }

            // The target must be a DefaultMutableTreeNode at this point; the header is recognized
            // only by its user object "templates".
            DefaultMutableTreeNode top = (DefaultMutableTreeNode) target;
            if ("templates".equals(top.getUserObject())) {
                TemplateTopNode tempNode = (TemplateTopNode) drop;
                this.treeModel.insertNodeInto((TemplateNode) tempNode.clone(), top, top.getChildCount());
                return true;
            }
        }

        // target is a node within the templates tree;
        // drop is as well
        if (target instanceof TemplateNode && drop instanceof TemplateNode) {
            TemplateNode targetNode = (TemplateNode) target;
            TemplateNode dropNode = (TemplateNode) drop;
            // The clone is appended as the target's last child through the model so the tree is
            // notified.
            this.treeModel.insertNodeInto((TemplateNode) dropNode.clone(), targetNode, targetNode.getChildCount());
            return true;
        }

        return false;
    }
}
