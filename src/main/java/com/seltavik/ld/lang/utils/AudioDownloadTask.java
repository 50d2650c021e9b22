package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.activity.SplashActivity;

import java.util.Locale;

/**
 * Asks the package server whether the audio package of a language already downloaded (its
 * version is kept by VersionStore) has a newer version; if so the language joins
 * SplashActivity.downloadedLanguageNames, the audio updates the home screen offers.
 */
public class AudioDownloadTask extends AsyncTask<Void, Void, Boolean> {

    private final String languageName;
    private final SharedPreferences prefs;

    public AudioDownloadTask(Context context, String languageName) {
        this.languageName = languageName;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Key is "version_" plus the lower-cased name, e.g. "German" gives "version_german".
        // Locale.ENGLISH keeps that result the same under every device locale.
        String installedVersion = prefs.getString("version_" + languageName.toLowerCase(Locale.ENGLISH), null);
        // No stored version means this audio was never downloaded, so there is nothing to update.
        if (installedVersion == null) {
            return false;
        }
        String latestVersion = ApiClient.get(FileDownloadTask.audioUrl(languageName, ".version"));
        // Any difference counts as newer, and a failed request counts as no update.
        return latestVersion != null && !latestVersion.equals(installedVersion);
    }

    @Override
    protected void onPostExecute(Boolean updateAvailable) {
        // Runs on the main thread. Nothing is added while the list is null, and a language is
        // added only once.
        if (updateAvailable && SplashActivity.downloadedLanguageNames != null
                && !SplashActivity.downloadedLanguageNames.contains(languageName)) {
            SplashActivity.downloadedLanguageNames.add(languageName);
        }
    }
}
