/*
 * Stand-in for br.com.dina.ui.model.BasicItem (the UITableView library, served by no registry):
 * a titled row of a UITableView. The flag only says whether the row shows a "›" mark; every row
 * takes clicks.
 */
package br.com.dina.ui.model;

public class BasicItem {

	private boolean arrow;
	private String title;

	public BasicItem(String title) {
		this(true, title);
	}

	public BasicItem(boolean arrow, String title) {
		this.arrow = arrow;
		this.title = title;
	}

	public boolean hasArrow() {
		return arrow;
	}

	public String getTitle() {
		return title;
	}
}
