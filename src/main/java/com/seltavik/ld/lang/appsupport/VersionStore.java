package com.seltavik.ld.lang.appsupport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved version of each downloaded language package (audio), by lower-case language name,
 * in the app's preference file. Values set between open and close are written on close.
 */
public final class VersionStore {

    private SharedPreferences.Editor editor;

    public VersionStore(Context context) {
    }

    public void open(Context context) {
        editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
    }

    public void setVersion(String languageName, String version) {
        // Must follow open, or editor is still null. The key looks like "version_french".
        editor.putString("version_" + languageName, version);
    }

    public void close(Context context) {
        // Writes synchronously. Versions set without close are never saved.
        editor.commit();
    }
}
