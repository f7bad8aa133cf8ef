/*
 * Stand-in for net.londatiga.android.ActionItem (the QuickAction library, served by no registry):
 * one entry of a QuickAction popup.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
