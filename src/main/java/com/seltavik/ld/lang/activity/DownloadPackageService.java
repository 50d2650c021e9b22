package com.seltavik.ld.lang.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seltavik.ld.lang.utils.FileDownloadTask;

/**
 * Downloads and unpacks a package: the image package (extra "isImage") or the audio package of
 * the language in extra "productId" (sent with "isPackageOrAudio" false). The work is done by
 * FileDownloadTask, which survives the service.
 */
public class DownloadPackageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as false or null. The task keeps running after this call returns.
        FileDownloadTask.start(this, intent.getBooleanExtra("isImage", false), intent.getStringExtra("productId"));
        // Stopped at once, since the task does not need the service alive.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
