package com.seltavik.ld.lang.callback;

/**
 * Told how a rewarded video ended: true when the reward was earned.
 */
public interface ConnectionCallback {
	/**
	 * false covers every ending without an earned reward.
	 */
	void onResult(boolean success);
}
