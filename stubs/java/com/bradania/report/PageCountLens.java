// Stand-in for the maker's report helper com.bradania.report.PageCountLens: the page counter
// whose text ({P} in headers and footers) is prefix + number in a DecimalFormat pattern.
package com.bradania.report;

import java.text.DecimalFormat;

public class PageCountLens {
	private final String prefix;
	private final DecimalFormat format;
	private int currentPage = 1;

	public PageCountLens(String prefix, String pattern) {
		this.prefix = prefix;
		this.format = new DecimalFormat(pattern);
	}

	public void setCurrentPage(int page) {
		currentPage = page;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getText() {
		return prefix + format.format(currentPage);
	}
}
