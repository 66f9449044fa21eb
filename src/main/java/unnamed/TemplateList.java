/*
 * Keeps an ordered list of Template objects and writes them, in insertion order, as one TEMPLATES
 * element. Removal and lookup go through Template.equals, so they match by name.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class TemplateList {
    public ArrayList templates = new ArrayList();

    public final void add(Template template) {
        try {
            // No duplicate check: adding a second template with the same name keeps both.
            this.templates.add(template);
        } catch (TemplateListException ex2) {
        }
    }

    public final void remove(Template template) {
        try {
            // Removes only the first stored template whose name equals the argument's.
            this.templates.remove(template);
        } catch (TemplateListException ex2) {
        }
    }

    public final Object find(Template template) {
        try {
            for (Iterator i = this.templates.iterator(); i.hasNext(); ) {
                Object o = i.next();
                // Returns the stored instance, which can be a different object from the argument
                // if it only shares the name.
                if (o.equals(template)) {
                    return o;
                }
            }
            return null;
        } catch (TemplateListException ex2) {
        }
        return null;
    }

    public final Object[] toArray() {
        try {
            return this.templates.toArray();
        } catch (TemplateListException ex2) {
        }
        return null;
    }

    public final void writeXml(OutputStream out)
            throws IOException {
        try {
            XmlUtil.writeLine(out, "<TEMPLATES>\r\n");
            for (Iterator i = this.templates.iterator(); i.hasNext(); ) {
                // Every element must be a Template, or this cast fails.
                Template t = (Template) i.next();
                t.writeXml(out);
            }
            XmlUtil.writeLine(out, "</TEMPLATES>\r\n");
        } catch (TemplateListException ex2) {
        }
    }

    public final void print() {
        System.out.println("templates:");
        for (Iterator i = this.templates.iterator(); i.hasNext(); ) {
            Template t = (Template) i.next();
            t.dump();
        }
    }
}
