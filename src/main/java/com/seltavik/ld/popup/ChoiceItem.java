package com.seltavik.ld.popup;

/**
 * One row of a ChoicePopup: its action id and title; a sticky item leaves the popup open when
 * clicked.
 */
public class ChoiceItem {
	public int actionId;
	public String title;
	/**
	 * The constructor never sets it, so a new item is not sticky.
	 */
	public boolean sticky;

	public ChoiceItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}
}
