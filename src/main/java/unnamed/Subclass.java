/*
 * Named item that prints itself and writes itself as a self-closing SUBCLASS XML element carrying
 * its name. toString returns the name, so combo boxes show it by name.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Subclass {
	public String name;
	
	public Subclass(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void writeTo(OutputStream out) throws IOException {
		try {
			XmlUtil.writeLine(out, "<SUBCLASS");
			XmlUtil.writeAttribute(out, "name", getName(), true, true);
			XmlUtil.writeLine(out, "/>\r\n");
		} catch (SubclassFailure e) {}
	}
	
	public final void dump() {
		try {
			System.out.println("subclass: " + getName());
		} catch (SubclassFailure e) {}
	}
	
	public String toString() {
		return getName();
	}
}
