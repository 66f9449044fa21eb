/*
 * Root node of a template tree, whose user object is the Template itself. It cannot be indented or
 * outdented, and removing it also removes its template from the ratebook's template list. It
 * writes an opening TEMPLATELEVEL element with parent none, which parseTemplate recognises as the
 * root, then nests its children.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

public class TemplateTopNode extends TemplateNode {

    public TemplateTopNode(Object userObject) {
        super(userObject);
    }

    public final void denyParent(TemplateNode parent) {
        try {
            // Always throws Error, which the catch clause below does not intercept, so the caller
            // receives it.
            throw new Error("cannot set parent.");
        } catch (TemplateTopNodeException ex2) {
        }
    }

    // Removing the top node also removes its template from the ratebook.
    @Override
    public final void removeFromModel(DefaultTreeModel model, PaymasterRatebook pmb) {
        try {
            Template template = (Template) getUserObject();
            // The template leaves the ratebook's list before the node leaves the tree model.
            pmb.getTemplates().remove(template);

            model.removeNodeFromParent(this);
        } catch (TemplateTopNodeException ex2) {
        }
    }

    @Override
    public final void indent(DefaultTreeModel model) {
    }

    @Override
    public final void outdent(DefaultTreeModel model) {
    }

    @Override
    public final void writeXml(OutputStream out, boolean allLevels)
            throws IOException {
        XmlUtil.writeLine(out, "<TEMPLATELEVEL");
        // The name comes from the Template's toString, which is the template name.
        XmlUtil.writeAttribute(out, "name", getUserObject().toString(), true, true);
        // The fixed parent "none" is what parseTemplate checks for to create the root, and no
        // useradded attribute is written for it.
        XmlUtil.writeAttribute(out, "parent", "none", true, true);
        XmlUtil.writeAttribute(out, "isRate", "false", true, true);
        if (getChildCount() == 0) {
            XmlUtil.writeLine(out, "/>\r\n");
        }
        else {
            XmlUtil.writeLine(out, ">\r\n");
            for (Enumeration e = children(); e.hasMoreElements(); ) {
                TemplateNode child = (TemplateNode) e.nextElement();
                child.writeXml(out, allLevels);
            }
            XmlUtil.writeLine(out, "</TEMPLATELEVEL>\r\n");
        }
    }

    @Override
    public final void print() {
        try {
            System.out.println("template top");
            System.out.println("  name: " + getUserObject().toString());
        } catch (TemplateTopNodeException ex2) {
        }
    }
}
