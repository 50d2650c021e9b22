package com.seltavik.ld.lang.callback;

/**
 * Host of a checkable list: told whether every row is now checked (to set its select-all box).
 */
public interface SelectionCallback {
	/**
	 * The return type is Void, so implementations must return null.
	 */
	Void onAllSelected(boolean allSelected);

	Void onSelectionReset();
}
