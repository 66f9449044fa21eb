// Stand-in for the report library's inetsoft.report.StyleSheet: a sheet built element by element
// (text, spaces, newlines, rules, page breaks, tables, components) in the current style.
package inetsoft.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

public class StyleSheet extends ReportSheet {
	public StyleSheet() {
	}

	private Element add(int kind) {
		Element e = new Element(kind, this);
		body.add(e);
		added();
		return e;
	}

	public void addText(String text) {
		add(TEXT).text = text;
	}

	public void addNewline(int count) {
		add(NEWLINE).count = count;
	}

	public void addSpace(int count) {
		add(SPACE).count = count;
	}

	public void addSeparator(int style) {
		add(SEPARATOR).count = style;
	}

	public void addPageBreak() {
		add(PAGEBREAK);
	}

	public void addTable(TableLens table) {
		if(table != null) {
			add(TABLE).table = table;
		}
	}

	public void addComponent(Component component) {
		add(COMPONENT).component = component;
	}

	public void addHeaderNewline(int count) {
		for(int i = 0; i < count; i++) {
			header.add(bandElement(NEWLINE, null, 1));
		}
	}

	public Font getCurrentFont() {
		return currentFont;
	}

	public Color getCurrentForeground() {
		return currentForeground;
	}

	public void setCurrentBackground(Color background) {
		currentBackground = background;
	}

	public int getCurrentTableLayout() {
		return currentTableLayout;
	}

	public int getElementCount() {
		return body.size();
	}

	/** 513 sends the footer elements that follow to the first page, 512 to the other pages. */
	public void setCurrentFooter(int which) {
		currentFooter = which;
	}

	void layoutInto(PageLayout layout) {
		layout.addSheet(this);
	}
}
