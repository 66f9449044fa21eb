// Stand-in for the report library's inetsoft.report.Margin: page margins in inches.
package inetsoft.report;

public class Margin {
	public double top, left, bottom, right;

	public Margin(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
