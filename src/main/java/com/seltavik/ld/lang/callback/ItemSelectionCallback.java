package com.seltavik.ld.lang.callback;

/**
 * Host of the language list: told which language was picked.
 */
public interface ItemSelectionCallback {
	/**
	 * Passes the picked language's id, name and code.
	 */
	void onItemSelected(int id, String name, String code);
}
