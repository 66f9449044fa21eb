/*
 * Leaf node of a template tree whose user object is a Rate. It accepts no children, writes itself
 * as a self-closing TEMPLATELEVEL element marked isRate, and equals another rate node only when
 * both wrap the very same Rate instance.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class RateTemplateNode extends TemplateNode {

    public RateTemplateNode(Object userObject) {
        super(userObject);
    }

    public RateTemplateNode(Object userObject, boolean userAdded) {
        super(userObject, userAdded);
    }

    public RateTemplateNode(Object userObject, TemplateNode parent) {
        super(userObject, parent);
    }

    // A rate is a leaf and takes no children.
    @Override
    public final TemplateNode addChild(DefaultTreeModel model, DefaultMutableTreeNode rateRoot, PaymasterRatebook pmb, String id) {
        return this;
    }

    @Override
    public final void writeXml(OutputStream out, boolean allLevels)
            throws IOException {
        try {
            XmlUtil.writeLine(out, "<TEMPLATELEVEL");
            Rate rate = (Rate) getUserObject();
            // The rate's id becomes the name attribute, which parseChild and parseTemplate pass to
            // findRate when the file is read back.
            XmlUtil.writeAttribute(out, "name", rate.getId(), true, true);
            // Needs an attached node; the parent's text is what parseTemplate looks up with
            // Template.findNode to reattach this rate.
            XmlUtil.writeAttribute(out, "parent", getParent().toString(), true, true);
            XmlUtil.writeAttribute(out, "isRate", "true", true, true);
            XmlUtil.writeAttribute(out, "useradded", this.userAdded, true, true);
            XmlUtil.writeLine(out, "/>\r\n");
        } catch (RateTemplateNodeException ex2) {
        }
    }

    @Override
    public final void print() {
        try {
            System.out.println("template level");
            System.out.println("  rate: " + getUserObject());
            System.out.println("  parent: " + getParent());
        } catch (RateTemplateNodeException ex2) {
        }
    }

    @Override
    public boolean equals(Object o) {
        if ((o instanceof RateTemplateNode)) {
            // Identity comparison: two nodes wrapping distinct Rate objects are unequal, even if
            // those rates have the same id.
            return ((RateTemplateNode) o).getUserObject() == getUserObject();
        }

        return false;
    }
}
