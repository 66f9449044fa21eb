// Stand-in for the report library's inetsoft.report.ReportElement: one element of a sheet.
package inetsoft.report;

public interface ReportElement {
	String getID();
}
