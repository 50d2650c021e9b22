package com.seltavik.ld.lang.listener;

/**
 * Told which row of a list was clicked.
 */
public interface ItemClickListener {
	/**
	 * The position is the clicked row's index.
	 */
	void onItemClick(int position);
}
