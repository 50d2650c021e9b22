/*
 * Uploads favourites that are not yet synced from the local database to Firestore, then pulls the
 * user's whole favourites collection back. doInBackground stages one batch write per unsynced id,
 * and onPostExecute commits the batch. On success, onFavouritesSaved marks those ids synced in a
 * background task and queries the collection. onFavouritesLoaded turns the returned documents into
 * Word objects for FavouritesUploadTask. The context is cast to Activity for the listeners, so it
 * must be one.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.FavouriteEntry;
import com.seltavik.ld.lang.model.Word;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FavouritesSyncTask extends AsyncTask
{
    com.google.firebase.firestore.FirebaseFirestore firestore;
    WriteBatch firestoreBatch;
    final Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HashMap<String, String> translations;
    private String userId, collectionName, appId, wordName, wordMeaning;
    private ArrayList<Word> favouriteEntities;

    /**
     * getCurrentUser is dereferenced straight away, so a user must be signed in before this task
     * is built. The batch created here is shared by doInBackground and onPostExecute.
     */
    public FavouritesSyncTask(Context context)
    {
        firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
        firestoreBatch = firestore.batch();
        this.context = context;
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        translations = ActionBarHomeActivity.loadStringMap();
    }

    /**
     * Returns the ids it staged, or null if reading them threw. The batch stays empty when there
     * is nothing to sync.
     */
    private ArrayList<Integer> uploadFavourites()
    {
        ArrayList<Integer> noSyncedEntities = null;
        try
        {
            DatabaseUtils.init(context);
            noSyncedEntities = DatabaseUtils.getUnsyncedFavourites();
            System.out.println("no synced entities : " + noSyncedEntities.size());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(noSyncedEntities!=null && noSyncedEntities.size() > 0)
        {
            appId = "YOUR_APP_ID";
            String productLine = "language";
            collectionName = "user_contribution";
            final String favouriteEntityKey = "language_";
            String appContributionField = "user_collection";
            String categoryNameField = "favourite_collection", userCollectionName = "" + userId;

            LanguageDatabase.getInstance(context);
            // The loop pairs ids and details by index, so getWordDetails must return one entry per
            // id, in the same order.
            final ArrayList<Word> entryDataList = LanguageDatabase.getWordDetails(context, noSyncedEntities);
            for (int i = 0; i < noSyncedEntities.size(); i++)
            {
                // Each favourite is written to
                // user_contribution/language/user_collection/<userId>/favourite_collection/language_<id>.
                // For example, id 42 becomes document language_42, and set overwrites any existing
                // document with that key.
                String favouriteIdKey = favouriteEntityKey + noSyncedEntities.get(i);
                wordName = entryDataList.get(i).wordName;
                wordMeaning = entryDataList.get(i).imageName;
                FavouriteEntry firestoreFavouriteEntry = new FavouriteEntry(noSyncedEntities.get(i), wordName, productLine, wordMeaning, appId, "Speak Turkish");
                Map<String, Object> firestoreFavouriteObject = firestoreFavouriteEntry.toMap();

                firestoreBatch.set(
                        firestore.collection(collectionName).document(productLine).collection(appContributionField).document(userCollectionName).collection(categoryNameField).document(favouriteIdKey),
                        firestoreFavouriteObject);
            }
        }
        return noSyncedEntities;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return uploadFavourites();
    }

    private void onFavouritesLoaded(Task<com.google.firebase.firestore.QuerySnapshot> task)
    {
        if (task.isSuccessful())
        {
            for (com.google.firebase.firestore.QueryDocumentSnapshot documentSnapshot : task.getResult())
            {
                Log.d("Firestore", documentSnapshot.getId());
                try {
                    // Firestore returns whole numbers as Long, which is narrowed here to int. A
                    // document without a Long entity_id throws and is skipped by the catch.
                    Word word = new Word(((Long)documentSnapshot.getData().get("entity_id")).intValue());
                    System.out.println("entity : "+word);
                    System.out.println("entity id :"+((Long)documentSnapshot.getData().get("entity_id")).intValue());
                    favouriteEntities.add(word);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Runs once, after every document has been read, with whichever entries parsed.
            new FavouritesUploadTask(favouriteEntities, context).execute();
        }
        else
        {
            Log.d("Firestore", "Error getting documents: ", task.getException());
        }
    }

    private void onFavouritesSaved(final ArrayList<Integer> ids, Task<Void> task)
    {
        if (task.isSuccessful())
        {
            // mark entries as synced
            System.out.println("Data saved for firebase");
            // The marking runs as its own task so the database writes stay off the main thread. It
            // runs alongside the fetch below, with no order between the two.
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    for(int i=0;i<ids.size();i++)
                    {
                        DatabaseUtils.init(context);
                        DatabaseUtils.markFavouriteSynced(ids.get(i));
                    }
                    return null;
                }
            }.execute();
            // Reset before the query so that onFavouritesLoaded appends to a fresh list.
            favouriteEntities = new ArrayList<>();
            System.out.println("getEdubankListFromFirebaseDb");
            String productLine = "language";
            String collectionName = "user_contribution";
            String fieldName = "user_collection";
            String fieldValue = "" + userId;
            String edubankFieldName = "favourite_collection";
            // Reads the same collection the batch wrote to. Source.DEFAULT asks the server first
            // and falls back to the cache when offline, and passing the Activity removes the
            // listener when that activity stops.
            com.google.firebase.firestore.FirebaseFirestore.getInstance()
                    .collection(collectionName).document(productLine).collection(fieldName).document(fieldValue).collection(edubankFieldName)
                    .get(Source.DEFAULT)
                    .addOnCompleteListener((Activity) context, (com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot>) this::onFavouritesLoaded);
        }
        else
        {
            System.out.println("Data not saved :" + task.getException());
        }
    }

    @Override
    protected final void onPostExecute(Object o)
    {
        final ArrayList<Integer> noSyncedEntities = (ArrayList<Integer>) o;

        super.onPostExecute(noSyncedEntities);

        // The commit starts on the main thread once staging has finished. Its result decides
        // whether the ids are marked synced.
        firestoreBatch.commit().addOnCompleteListener((Activity) context, (com.google.android.gms.tasks.OnCompleteListener<Void>) task -> onFavouritesSaved(noSyncedEntities, task));
    }
}
