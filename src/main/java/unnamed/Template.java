/*
 * Named template that holds the TemplateTopNode at the root of its tree of levels and rates.
 * findNode looks up a level by its display text, checking the top first and then searching its
 * descendants. writeXml emits a TEMPLATE element wrapping the top node's whole subtree. Equality
 * and toString depend on the name alone.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Template {
    public String name;
    public TemplateTopNode top;

    public Template(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setTop(TemplateTopNode top) {
        try {
            this.top = top;
        } catch (TemplateException ex2) {
        }
    }

    @Override
    public boolean equals(Object o) {
        try {
            if ((o instanceof Template)) {
                // Name equality is what TemplateList.remove and TemplateList.find use to match
                // templates.
                return getName().equals(((Template) o).getName());
            }

            return false;
        } catch (TemplateException ex2) {
        }
        return false;
    }

    public final TemplateNode findNode(String name) {
        if (this.top == null) {
            return null;
        }

        // The top node's text is its user object's text; parseTemplate gives the top this template
        // as that object, so the top matches the template name.
        if (this.top.toString().equals(name)) {
            return this.top;
        }

        // With duplicate names, the first match found by findDescendant wins.
        return this.top.findDescendant(name);
    }

    public final void writeXml(OutputStream out)
            throws IOException {
        try {
            XmlUtil.writeLine(out, "<TEMPLATE");
            XmlUtil.writeAttribute(out, "name", this.name, true, true);
            XmlUtil.writeLine(out, ">\r\n");

            writeTop(out);

            XmlUtil.writeLine(out, "</TEMPLATE>\r\n");
        } catch (TemplateException ex2) {
        }
    }

    public final void writeTop(OutputStream out)
            throws IOException {
        try {
            if (this.top == null) {
                return;
            }

            // Writes the whole subtree; nothing is written when no top has been set.
            this.top.writeXml(out, true);
        } catch (TemplateException ex2) {
        }
    }

    public final TemplateNode getTop() {
        return this.top;
    }

    public final void dump() {
        System.out.println("name: " + this.name);
        System.out.println("top: " + this.top);
        if (this.top == null)
            System.out.println("none");
        else {
            this.top.print();
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
