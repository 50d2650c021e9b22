package com.seltavik.ld.lang.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.SyncCallback;
import com.seltavik.ld.lang.model.AppListEntry;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import java.util.ArrayList;

/**
 * Reads the list of the publisher's other apps (featured, fact file and flyer apps) from
 * Firestore into the user database, through AppHelper.fetchAppList. The apps whose flyer the
 * user already opened (the user database's app list) are passed along, so their flyers are not
 * offered again.
 */
public class SyncCrossAppFirebaseService extends JobIntentService {

    /**
     * enqueueWork for this service must always use this same id.
     */
    private static final int JOB_ID = 1270;

    /** Told when every app of the list has been stored. */
    public interface SyncListener {
        void onSyncResult(boolean synced);
    }

    /**
     * Static, so it outlives a single run: the listener from the latest startSync is the one told.
     */
    private static SyncListener syncListener;

    public static void startSync(Context context, Intent intent, SyncListener listener) {
        // Set before enqueueing so the listener is in place when the work runs.
        syncListener = listener;
        enqueueWork(context, SyncCrossAppFirebaseService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The listener is read when onSyncFinished runs, so a later startSync replaces it even for
        // a sync still under way.
        AppHelper.fetchAppList(readAppList(), new SyncCallback() {
            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncFinished() {
                if (syncListener != null) {
                    // Only true is ever reported here.
                    syncListener.onSyncResult(true);
                }
            }
        });
    }

    /** The apps whose flyer the user opened (table app_list of the user database). */
    private ArrayList<AppListEntry> readAppList() {
        ArrayList<AppListEntry> appList = new ArrayList<AppListEntry>();
        // init opens the user database only when it is not already open.
        DatabaseUtils.init(this);
        Cursor cursor = DatabaseUtils.database.rawQuery("select app_id, app_name, app_url from app_list", null);
        // moveToNext from before the first row reads every row, and none when the table is empty.
        while (cursor.moveToNext()) {
            AppListEntry entry = new AppListEntry();
            entry.appId = cursor.getInt(0);
            entry.appName = cursor.getString(1);
            entry.appUrl = cursor.getString(2);
            appList.add(entry);
        }
        cursor.close();
        return appList;
    }
}
