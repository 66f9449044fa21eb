// Stand-in for the report library's inetsoft.report.Presenter: paints a table cell's value.
package inetsoft.report;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public interface Presenter {
	void paint(Graphics g, Object v, int x, int y, int w, int h);

	Dimension getPreferredSize(Object v);

	boolean isPresenterOf(Class type);

	boolean isFill();

	void setFont(Font f);
}
