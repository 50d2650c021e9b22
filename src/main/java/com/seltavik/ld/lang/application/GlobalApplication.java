package com.seltavik.ld.lang.application;

import android.app.Application;

import com.seltavik.ld.lang.utils.RewardedAdsManager;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * The application class named in the manifest. It holds the process-wide rewarded-ads manager
 * and the flags HomeActivity uses to start the cross-app sync at most once per process.
 */
public class GlobalApplication extends Application {

    /**
     * These are static, so they reset only when the process restarts.
     */
    public static boolean adsInitialized;
    public static boolean firebaseInitialized;
    public static RewardedAdsManager appUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per process so that every screen shares the same manager.
        appUtils = RewardedAdsManager.getInstance(this);
    }

    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }
}
