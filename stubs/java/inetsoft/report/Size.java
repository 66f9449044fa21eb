// Stand-in for the report library's inetsoft.report.Size: a page size in inches.
package inetsoft.report;

public class Size {
	public double width, height;

	public Size(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
