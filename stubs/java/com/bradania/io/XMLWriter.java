// Stand-in for the maker's com.bradania.io.XMLWriter: a Writer that writes XML elements, one per
// line, indented by depth, with text escaped by XMLText.
package com.bradania.io;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

import com.bradania.util.XMLText;

public class XMLWriter extends FilterWriter {

	private int depth;

	public XMLWriter(Writer out) {
		super(out);
	}

	public void openElement(String name) throws IOException {
		indent();
		write("<" + name + ">\n");
		depth++;
	}

	public void closeElement(String name) throws IOException {
		depth = Math.max(0, depth - 1);
		indent();
		write("</" + name + ">\n");
	}

	private void writeText(String name, String value) throws IOException {
		indent();
		write("<" + name + ">" + XMLText.convertTo(value) + "</" + name + ">\n");
	}

	public void writeElement(String name, int value) throws IOException {
		writeText(name, Integer.toString(value));
	}

	public void writeElement(String name, double value) throws IOException {
		writeText(name, Double.toString(value));
	}

	public void writeElement(String name, boolean value) throws IOException {
		writeText(name, Boolean.toString(value));
	}

	/** Writes the element only for a non-empty value. */
	public void writeElementIfData(String name, String value) throws IOException {
		if (value != null && value.length() > 0) {
			writeText(name, value);
		}
	}

	/** Writes the element only for a non-zero value. */
	public void writeElementIfData(String name, int value) throws IOException {
		if (value != 0) {
			writeElement(name, value);
		}
	}

	private void indent() throws IOException {
		for (int i = 0; i < depth; i++) {
			write('\t');
		}
	}
}
