package com.seltavik.ld.lang.callback;

/**
 * Told when a sync with the server starts and when it has finished.
 */
public interface SyncCallback {
	void onSyncStarted();

	void onSyncFinished();
}
