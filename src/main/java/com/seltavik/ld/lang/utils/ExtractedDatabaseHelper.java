package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the package database unzipped from the assets, at its full path. From Android 9 on,
 * SQLiteOpenHelper opens databases in write-ahead-log mode; the extracted file is a plain
 * database, so the log is switched off whenever it is opened.
 */
public class ExtractedDatabaseHelper extends SQLiteOpenHelper {

    public ExtractedDatabaseHelper(Context context, String path) {
        // Version 1 with empty onCreate and onUpgrade: the helper never builds or migrates a
        // schema, it only opens the file already at path.
        super(context, path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the extracted file.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }
}
