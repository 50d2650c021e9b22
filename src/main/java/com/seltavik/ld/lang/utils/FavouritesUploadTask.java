package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.seltavik.ld.lang.model.Word;

import java.util.ArrayList;

/**
 * Second half of the favourites sync (FavouritesSyncTask): the favourites read back from the
 * user's cloud collection are added to the local EduBank when missing there, marked as synced.
 */
public class FavouritesUploadTask extends AsyncTask<Void, Void, Void> {

    private final ArrayList<Word> cloudFavourites;
    private final Context context;

    public FavouritesUploadTask(ArrayList<Word> cloudFavourites, Context context) {
        this.cloudFavourites = cloudFavourites;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without a saved dbName this falls back to the same default name that FileDownloadTask
        // uses.
        String dbName = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getString("dbName", "pkg_iLP_ldprodlangpkg");
        DatabaseUtils.init(context);
        for (int i = 0; i < cloudFavourites.size(); i++) {
            int wordId = cloudFavourites.get(i).wordId;
            // Words that isFavourite already reports are skipped, so only words missing locally
            // are added.
            if (!DatabaseUtils.isFavourite(wordId)) {
                // The cloud entry names no user category.
                DatabaseUtils.addToEduBank(0, wordId, dbName, 1);
            }
        }
        return null;
    }
}
