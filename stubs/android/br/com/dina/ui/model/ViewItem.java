/*
 * Stand-in for br.com.dina.ui.model.ViewItem (the UITableView library, served by no registry):
 * a UITableView row that shows a given view.
 */
package br.com.dina.ui.model;

import android.view.View;

public class ViewItem {

	private View view;

	public ViewItem(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
