/*
 * Swing tree node for one level of a template, whose user object is normally the level's name;
 * RateTemplateNode covers rate leaves and TemplateTopNode the root. The editing methods (addChild,
 * addRateChild, moveUp, moveDown, indent, outdent, removeFromModel) apply changes through a
 * DefaultTreeModel so that tree listeners are told of each insert and removal. The static
 * parseChild and parseTemplate rebuild a tree from TEMPLATELEVEL attributes as written by
 * writeXml, reusing an existing child with the same name instead of adding a duplicate. findChild
 * and findDescendant locate nodes by their text.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import org.xml.sax.Attributes;

public class TemplateNode extends DefaultMutableTreeNode implements Cloneable {
    /**
     * Written to, and read back from, the useradded attribute; it stays false for constructors
     * that do not take it.
     */
    public boolean userAdded;

    public TemplateNode(Object userObject, boolean userAdded) {
        super(userObject);
        this.userAdded = userAdded;
    }

    public TemplateNode(Object userObject) {
        super(userObject);
    }

    public TemplateNode(Object userObject, TemplateNode parent, boolean userAdded) {
        super(userObject);
        // setParent records only the parent link, so the node is not among the parent's children
        // until it is added there.
        setParent(parent);
        this.userAdded = userAdded;
    }

    public TemplateNode(Object userObject, TemplateNode parent) {
        super(userObject);
        setParent(parent);
    }

    // Deep copy; every copied node is marked as user added.
    @Override
    public Object clone() {
        try {
            // super.clone gives a copy with the same user object but no parent or children, so the
            // children are cloned and added one by one below.
            TemplateNode copy = (TemplateNode) super.clone();
            copy.setUserAdded(true);

            if (getChildCount() > 0) {
                TemplateNode child = (TemplateNode) getFirstChild();
                while (child != null) {
                    copy.add((TemplateNode) child.clone());
                    // getChildAfter returns null after the last child, which ends the loop.
                    child = (TemplateNode) getChildAfter(child);
                }
            }
            return copy;
        } catch (TemplateNodeException ex2) {
        }
        return null;
    }

    public final void setUserAdded(boolean state) {
        try {
            this.userAdded = state;
        } catch (TemplateNodeException ex2) {
        }
    }

    public final boolean isUserAdded() {
        return this.userAdded;
    }

    public void removeFromModel(DefaultTreeModel model, PaymasterRatebook pmb) {
        try {
            model.removeNodeFromParent(this);
        } catch (TemplateNodeException ex2) {
        }
    }

    public TemplateNode addChild(DefaultTreeModel model, DefaultMutableTreeNode rateRoot, PaymasterRatebook pmb, String id) {
        try {
            // Children added through this overload are not marked as user added.
            return addChild(model, rateRoot, pmb, id, false);
        } catch (TemplateNodeException ex2) {
        }
        return null;
    }

    public final TemplateNode addChild(DefaultTreeModel model, DefaultMutableTreeNode rateRoot, PaymasterRatebook pmb, String id, boolean userAdded) {
        try {
            // The new level's user object is the id string, so its text and its findChild match
            // are that id.
            TemplateNode child = new TemplateNode(id);

            child.setUserAdded(userAdded);

            // Inserting at index 0 puts the newest child first in the parent's children.
            model.insertNodeInto(child, this, 0);

            return child;
        } catch (TemplateNodeException ex2) {
        }
        return null;
    }

    public final void addRateChild(DefaultTreeModel model, DefaultMutableTreeNode rateRoot, PaymasterRatebook pmb, RateTemplateNode child) {
        try {
            model.insertNodeInto(child, this, 0);
        } catch (TemplateNodeException ex2) {
        }
    }

    public final void moveUp(DefaultTreeModel model, DefaultMutableTreeNode rateRoot) {
        // Needs a parent; a first child (index 0) stays where it is.
        int index = getParent().getIndex(this);
        if (index != 0) {
            MutableTreeNode parent = (MutableTreeNode) getParent();
            model.removeNodeFromParent(this);
            // Example: a node at index 2 is removed and reinserted at 1, swapping places with its
            // previous sibling.
            model.insertNodeInto(this, parent, index - 1);
        }
    }

    public final void moveDown(DefaultTreeModel model, DefaultMutableTreeNode rateRoot) {
        int index = getParent().getIndex(this);
        // The last child stays where it is; any other node moves one step later.
        if (index != getParent().getChildCount() - 1) {
            MutableTreeNode parent = (MutableTreeNode) getParent();
            model.removeNodeFromParent(this);
            model.insertNodeInto(this, parent, index + 1);
        }
    }

    // Moves this node under its previous sibling, unless that sibling is a rate.
    public void indent(DefaultTreeModel model) {
        try {
            int index = getParent().getIndex(this);
            if (index != 0) {
                // The previous sibling becomes the new parent, and the node goes to the end of its
                // children; for example, the node at index 3 becomes the last child of the node at
                // index 2.
                MutableTreeNode sibling = (MutableTreeNode) getParent().getChildAt(index - 1);
                // Rate nodes are leaves, so a node next to a rate cannot be indented under it.
                if ((sibling instanceof RateTemplateNode)) {
                    return;
                }

                model.removeNodeFromParent(this);
                model.insertNodeInto(this, sibling, sibling.getChildCount());
            }
        } catch (TemplateNodeException ex2) {
        }
    }

    // Moves the last child of a level up to follow its parent.
    public void outdent(DefaultTreeModel model) {
        int index = getParent().getIndex(this);
        // Only the last child of its level can be outdented, which keeps the sibling order
        // unchanged around the move.
        if (index == getParent().getChildCount() - 1) {
            MutableTreeNode parent = (MutableTreeNode) getParent().getParent();
            // The grandparent must be a template node; otherwise nothing moves.
            if ((parent instanceof TemplateNode)) {
                int parentIndex = parent.getIndex(getParent());
                model.removeNodeFromParent(this);
                // The node lands right after its former parent; for example, if the parent sits at
                // index 1 in the grandparent, the node goes to index 2.
                model.insertNodeInto(this, parent, parentIndex + 1);
            }
        }
    }

    public static TemplateNode parseChild(TemplateNode parent, PaymasterRatebook pmb, Attributes attrs) {
        try {
            return parseChild(parent, pmb, attrs, false);
        } catch (TemplateNodeException ex2) {
        }
        return null;
    }

    public static TemplateNode parseChild(TemplateNode parent, PaymasterRatebook pmb, Attributes attrs, boolean loadCommand) {
        String id = attrs.getValue("name");
        String parentId = attrs.getValue("parent");
        // Boolean.valueOf treats a missing or non-"true" value as false, so absent flags default
        // to false.
        boolean isRate = Boolean.valueOf(attrs
                .getValue("isRate"))
                .booleanValue();
        boolean userAdded = Boolean.valueOf(attrs
                .getValue("useradded"))
                .booleanValue();
        if (isRate) {
            Rate rate = pmb.getRatebook().findRate(id);
            // Looks for an existing child of this name, so re-reading the same element does not
            // add a duplicate.
            TemplateNode child = parent.findChild(id);
            if (child == null) {
                child = new RateTemplateNode(rate, userAdded);
                parent.add(child);
            }
            return child;
        }

        TemplateNode child = parent.findChild(id);
        if (child == null) {
            child = new TemplateNode(id, userAdded);
            parent.add(child);
        }
        return child;
    }

    public static TemplateNode parseTemplate(Template template, PaymasterRatebook pmb, Attributes attrs) {
        try {
            return parseTemplate(template, pmb, attrs, false);
        } catch (TemplateNodeException ex2) {
        }
        return null;
    }

    public static TemplateNode parseTemplate(Template template, PaymasterRatebook pmb, Attributes attrs, boolean loadCommand) {
        String id = attrs.getValue("name");
        String parentId = attrs.getValue("parent");
        boolean isRate = Boolean.valueOf(attrs
                .getValue("isRate"))
                .booleanValue();
        boolean userAdded = Boolean.valueOf(attrs
                .getValue("useradded"))
                .booleanValue();
        // The value "none" marks the root, as TemplateTopNode.writeXml writes it; the parent
        // attribute must be present, since a null parentId fails here.
        if (parentId.equals("none")) {
            // A new top replaces any top the template already had, and that top's own name
            // attribute is not read.
            TemplateTopNode top = new TemplateTopNode(template);
            template.setTop(top);
            return top;
        }

        if (isRate) {
            Rate rate = pmb.getRatebook().findRate(id);
            // The parent is found by name anywhere in the template, so it must already have been
            // read; writeXml's parent-before-children order ensures this, and an unknown parent
            // name leads to a null dereference.
            TemplateNode parent = template.findNode(parentId);
            TemplateNode child = parent.findChild(id);
            if (child == null) {
                child = new RateTemplateNode(rate, userAdded);
                parent.add(child);
            }
            return child;
        }

        TemplateNode parent = template.findNode(parentId);
        TemplateNode child = parent.findChild(id);
        if (child == null) {
            child = new TemplateNode(id, userAdded);
            parent.add(child);
        }
        return child;
    }

    public final TemplateNode findChild(String name) {
        try {
            for (Enumeration e = children(); e.hasMoreElements(); ) {
                Object o = e.nextElement();
                // Matches on each child's text, which for a rate node is its Rate's text.
                if (o.toString().equals(name)) {
                    return (TemplateNode) o;
                }
            }
            return null;
        } catch (TemplateNodeException ex2) {
        }
        return null;
    }

    // Searches the direct children first, then each subtree in turn.
    public final TemplateNode findDescendant(String name) {
        // Checks every direct child before descending; for example, a direct child named x is
        // found before an x deeper inside an earlier sibling's subtree.
        for (Enumeration e = children(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o.toString().equals(name)) {
                return (TemplateNode) o;
            }
        }

        for (Enumeration e = children(); e.hasMoreElements(); ) {
            TemplateNode child = (TemplateNode) e.nextElement();
            // Depth-first through each child's subtree in child order; the first hit returns at
            // once.
            TemplateNode ret = child.findDescendant(name);
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    public void writeXml(OutputStream out, boolean allLevels)
            throws IOException {
        try {
            XmlUtil.writeLine(out, "<TEMPLATELEVEL");
            XmlUtil.writeAttribute(out, "name", getUserObject().toString(), true, true);
            // The parent's text is the name that parseTemplate later passes to Template.findNode
            // to reattach this level.
            XmlUtil.writeAttribute(out, "parent", getParent().toString(), true, true);
            XmlUtil.writeAttribute(out, "isRate", "false", true, true);
            XmlUtil.writeAttribute(out, "useradded", this.userAdded, true, true);
            // A level with no children becomes a self-closing element; otherwise the children are
            // nested in order inside it.
            if (getChildCount() == 0) {
                XmlUtil.writeLine(out, "/>\r\n");
            }
            else {
                XmlUtil.writeLine(out, ">\r\n");
                for (Enumeration e = children(); e.hasMoreElements(); ) {
                    TemplateNode child = (TemplateNode) e.nextElement();
                    // allLevels is passed on unchanged to every child.
                    child.writeXml(out, allLevels);
                }
                XmlUtil.writeLine(out, "</TEMPLATELEVEL>\r\n");
            }
        } catch (TemplateNodeException ex2) {
            return;
        }
    }

    public void print() {
        try {
            System.out.println("template level");
            System.out.println("  name: " + getUserObject());
            System.out.println("  parent: " + getParent());
            System.out.println("  userAdded: " + this.userAdded);
        } catch (TemplateNodeException ex2) {
        }
    }

    @Override
    public String toString() {
        try {
            // A level with no user object shows as an empty string.
            if (getUserObject() == null) {
                return "";
            }

            return getUserObject().toString();
        } catch (TemplateNodeException ex2) {
        }
        return null;
    }
}
