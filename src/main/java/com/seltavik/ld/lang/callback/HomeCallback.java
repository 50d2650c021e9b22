package com.seltavik.ld.lang.callback;

/**
 * Host of the category list: told which category was picked.
 */
public interface HomeCallback {
	/**
	 * Passes the id and shown name of the picked category.
	 */
	void onCategorySelected(int id, String name);
}
