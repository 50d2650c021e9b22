/*
 * Keeps the user's own data in one SQLite file: the chosen languages, UI message texts,
 * audio-package download state, word-of-the-day categories, favourites, offline contributions,
 * high scores, installed packages and cross-promotion apps. init has to run first, because it
 * opens the shared static database handle and stores the application context that the schema and
 * setup methods need. The schema methods copy the bundled database asset to the cache and replay
 * its CREATE TABLE statements, so tables missing on the device are added. The setup methods read
 * the language package through LanguageDatabase and rewrite rows here. Most writes use an
 * insert-with-conflict mode, so repeating a call replaces or ignores a row instead of adding
 * another.
 */
package com.seltavik.ld.lang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltavik.ld.lang.model.AppDetail;
import com.seltavik.ld.lang.model.AppListEntry;
import com.seltavik.ld.lang.model.CategoryStatus;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.model.LanguageModel;
import com.seltavik.ld.lang.model.PackageDescriptor;
import com.seltavik.ld.lang.model.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user database userDB.db, at "<mainDBextractionPath>userDB.db" (SplashActivity copies it
 * from the asset of the same name on first run). Its schema is src/main/data/userDB.sql.
 * All methods are static and work on the database opened by init; init also returns an
 * instance, so callers may write DatabaseUtils.init(context).someMethod(...).
 */
public final class DatabaseUtils {

    /**
     * The single handle every method uses. It is public so callers can query it directly. When it
     * is set to null or has been closed, the next init opens the file again.
     */
    public static SQLiteDatabase database;
    /**
     * Holds no state. It exists only so that init has something to return for chained calls.
     */
    private static DatabaseUtils instance;
    /**
     * The application context, so the static field does not keep an activity alive. It is set only
     * when init opens the database, so addTable, migrateSchema and the setup methods need init to
     * have run first.
     */
    private static Context context;

    private DatabaseUtils() {
    }

    /**
     * Synchronized so that two threads cannot both open the file. An open database is reused, and
     * the context argument is then ignored.
     */
    public static synchronized DatabaseUtils init(Context c) {
        if (database == null || !database.isOpen()) {
            context = c.getApplicationContext();
            // The preference holds a directory prefix that is concatenated as it stands, so it
            // must end with its separator. For example, "/x/files/" gives "/x/files/userDB.db".
            String path = c.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                    .getString("mainDBextractionPath", "") + "userDB.db";
            // Without a create flag, openDatabase throws when the file does not exist, so the copy
            // from the assets must already be in place.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        if (instance == null) {
            instance = new DatabaseUtils();
        }
        return instance;
    }

    /**
     * Expects a query that returns one row whose first column is the count. A count(*) query
     * always returns one row, so moveToFirst lands on it. The varargs are bound as string
     * parameters.
     */
    private static int count(String query, String... args) {
        Cursor cursor = database.rawQuery(query, args);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // ---------------------------------------------------------------- schema

    /**
     * Creates the table as the userDB.db shipped in the assets defines it, when it is missing.
     */
    public static void addTable(String table) {
        // The name is bound as a query parameter, so only an exact table name matches. A name that
        // the asset lacks creates nothing.
        createMissingTables(table);
    }

    /**
     * Creates every table of the shipped userDB.db that the database on the device lacks.
     */
    public static void migrateSchema() {
        createMissingTables(null);
    }

    /** Throws when the column already exists. */
    public static void addColumn(String table, String column, String type) {
        // The identifiers are bracket-quoted, and the type is appended as written. For example,
        // addColumn("key_tag", "is_sync", "INTEGER") runs ALTER TABLE [key_tag] ADD COLUMN
        // [is_sync] INTEGER.
        database.execSQL("ALTER TABLE [" + table + "] ADD COLUMN [" + column + "] " + type);
    }

    /**
     * A null table means all tables. The asset is copied to a real file first because
     * SQLiteDatabase opens only file paths, not asset streams.
     */
    private static void createMissingTables(String table) {
        File schemaFile = new File(context.getCacheDir(), "userDB_schema.db");
        try {
            InputStream in = context.getAssets().open("userDB.db");
            OutputStream out = new FileOutputStream(schemaFile);
            byte[] buffer = new byte[1024];
            int len;
            // Each pass writes only the len bytes just read, so the last, partial chunk is copied
            // exactly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // When the copy fails, nothing is created and the device schema is left as it was.
            return;
        }
        // The copy is opened read-only, because only its sqlite_master catalogue is read.
        SQLiteDatabase schema = SQLiteDatabase.openDatabase(schemaFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = table == null
                ? schema.rawQuery("select sql from sqlite_master where type = 'table' and name not like 'sqlite%'", null)
                : schema.rawQuery("select sql from sqlite_master where type = 'table' and name = ?", new String[]{table});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The stored DDL is rewritten so that a table that already exists is skipped instead
            // of raising an error. An existing table is not altered, so a new column on it needs
            // addColumn. The match is case-sensitive, so it relies on the DDL starting with
            // exactly "CREATE TABLE".
            database.execSQL(cursor.getString(0).replaceFirst("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
            cursor.moveToNext();
        }
        cursor.close();
        schema.close();
        // The temporary copy is deleted only after its handle is closed.
        schemaFile.delete();
    }

    /**
     * Sets the freshly extracted package up in the user database: its UI messages in the
     * package's default base language.
     */
    public static void setupDatabase() {
        // Opens the package database so that its static database field can be queried on the next
        // line.
        LanguageDatabase.getInstance(context);
        Cursor cursor = LanguageDatabase.database.rawQuery("select key_type_name from ctrl_language where is_default = 1", null);
        String languageName = null;
        // When no language is flagged as the default, languageName stays null and no messages are
        // stored.
        if (cursor.moveToFirst()) {
            languageName = cursor.getString(0);
        }
        cursor.close();
        if (languageName != null) {
            // Spaces are removed before the lookup. For example, "Brazilian Portuguese" is passed
            // as "BrazilianPortuguese".
            saveImages(LanguageDatabase.getMessageList(languageName.replace(" ", "")));
        }
    }

    /**
     * Word ids the user keeps (favourites) that the new package no longer has are moved to
     * their new id through the package's old_id_map.
     */
    public static void setupWordData() {
        // Makes sure the package database is open for wordExists and getNewSetId.
        LanguageDatabase.getInstance(context);
        ArrayList<Integer> wordIds = new ArrayList<Integer>();
        // All ids are read and the cursor is closed before any row is updated, so the cursor never
        // runs over rows that are changing.
        Cursor cursor = database.rawQuery("select key_id from key_tag", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            wordIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        for (int i = 0; i < wordIds.size(); i++) {
            int oldId = wordIds.get(i);
            if (!LanguageDatabase.wordExists(oldId)) {
                int newId = LanguageDatabase.getNewSetId(oldId);
                // 0 means the map has no new id for this word, so the favourite keeps its old id.
                // For example, a missing id 120 that maps to 845 becomes 845, and a missing id
                // that maps to 0 stays 120.
                if (newId != 0) {
                    ContentValues values = new ContentValues();
                    values.put("key_id", newId);
                    // REPLACE means that, if the new id collides with a row under the table's
                    // unique constraints, the colliding row is removed instead of the update
                    // failing.
                    database.updateWithOnConflict("key_tag", values, "key_id = ?",
                            new String[]{String.valueOf(oldId)}, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
    }

    // ---------------------------------------------------------------- UI messages

    /**
     * The UI texts of the given keys (all keys when keys is null), key -> text.
     */
    public static HashMap<String, String> getKeyTextMap(ArrayList<String> keys) {
        HashMap<String, String> map = new HashMap<String, String>();
        Cursor cursor;
        if (keys == null) {
            cursor = database.rawQuery("select msg_key, msg_text from key_text", null);
        } else {
            // Builds one placeholder per key. For example, three keys give "?,?,?". An empty list
            // gives an empty IN list, which matches no row, so the map comes back empty.
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                marks.append(i == 0 ? "?" : ",?");
            }
            cursor = database.rawQuery("select msg_key, msg_text from key_text where msg_key in (" + marks + ")",
                    keys.toArray(new String[0]));
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Keys that are not in the table are simply absent from the map. A duplicated key
            // yields one entry.
            map.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    /**
     * Stores UI messages (key -> text maps, as LanguageDatabase.getMessageList returns them),
     * replacing the texts of keys already stored.
     */
    public static void saveImages(ArrayList<HashMap<String, String>> messageList) {
        HashMap<String, String> messages = new HashMap<String, String>();
        for (int i = 0; i < messageList.size(); i++) {
            // The maps are merged first. When several maps hold the same key, the text from the
            // later map wins.
            messages.putAll(messageList.get(i));
        }
        // All messages are written in one transaction, so either every row is stored or none is,
        // and the writes are not committed one by one.
        database.beginTransaction();
        try {
            for (String key : messages.keySet()) {
                ContentValues values = new ContentValues();
                values.put("msg_key", key);
                values.put("msg_text", messages.get(key));
                database.insertWithOnConflict("key_text", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- languages

    /** Keeps the given languages (those not stored yet). */
    public static void saveLanguages(ArrayList<LanguageItem> languages) {
        for (int i = 0; i < languages.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("key_type_id", languages.get(i).id);
            values.put("language_name", languages.get(i).name);
            values.put("key_code", languages.get(i).code);
            // IGNORE leaves a row that is already stored untouched, so its name and code are not
            // updated by a later call.
            database.insertWithOnConflict("language", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** True when the language with this code is stored already. */
    public static boolean isExcluded(String keyCode) {
        // String.valueOf turns a null code into the text "null", so a null code matches only a row
        // whose code is that text.
        return count("select count(*) from language where key_code = ?", String.valueOf(keyCode)) > 0;
    }

    /** Makes the named stored language the selected one. */
    public static void setLanguageActive(String languageName) {
        // The comparison gives 1 for the named row and 0 for every other row, so this one
        // statement clears the old choice and sets the new one. When no row has this name, every
        // language ends up unselected.
        database.execSQL("update language set is_active = (language_name = ?)", new Object[]{languageName});
    }

    /** The selected stored language, or null. */
    public static String getSelectedLanguageName() {
        String languageName = null;
        // Only the first active row is returned.
        Cursor cursor = database.rawQuery("select language_name from language where is_active = 1", null);
        if (cursor.moveToFirst()) {
            languageName = cursor.getString(0);
        }
        cursor.close();
        return languageName;
    }

    /**
     * Records a target language with the time it was first used; a language already recorded
     * keeps its first time (the 48-hour video unlock counts from it).
     */
    public static void insertTargetLanguage(String languageName, Context c) {
        ContentValues values = new ContentValues();
        values.put("language_name", languageName);
        // The time is stored as text in milliseconds, and callers parse it back.
        values.put("launch_date", String.valueOf(System.currentTimeMillis()));
        database.insertWithOnConflict("target_language", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Records a base language with the time it was first used. */
    public static void insertBaseLanguage(String languageName, Context c) {
        ContentValues values = new ContentValues();
        values.put("language_name", languageName);
        values.put("launch_date", String.valueOf(System.currentTimeMillis()));
        database.insertWithOnConflict("base_language", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * True once insertTargetLanguage has recorded the language.
     */
    public static boolean hasLastLaunch(String languageName) {
        return count("select count(*) from target_language where language_name = ?", String.valueOf(languageName)) > 0;
    }

    /**
     * The time (milliseconds, as text) a target language was first used; "0" when it was never
     * recorded.
     */
    public static String getLastLaunchDate(String languageName) {
        String launchDate = "0";
        Cursor cursor = database.rawQuery("select launch_date from target_language where language_name = ?",
                new String[]{String.valueOf(languageName)});
        if (cursor.moveToFirst()) {
            launchDate = cursor.getString(0);
        }
        cursor.close();
        return launchDate;
    }

    // ---------------------------------------------------------------- audio packages

    /**
     * Marks the audio packages of these languages as wanting a download (added when new).
     */
    public static void addAudioPackages(ArrayList<String> languageNames) {
        for (int i = 0; i < languageNames.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("language_name", languageNames.get(i));
            // isUpdated 0 means the package wants a download, and 1 means it has none pending.
            // REPLACE resets a row that already exists back to 0.
            values.put("isUpdated", 0);
            database.insertWithOnConflict("installed_audio_package", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** No audio package wants a download any more. */
    public static void prepareAudioUpdate() {
        ContentValues values = new ContentValues();
        values.put("isUpdated", 1);
        // With no where clause, every row is set to 1.
        database.update("installed_audio_package", values, null, null);
    }

    /** The audio packages of these languages are kept as they are: they want no download. */
    public static void postponeAudioUpdates(ArrayList<String> languageNames) {
        for (int i = 0; i < languageNames.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("language_name", languageNames.get(i));
            values.put("isUpdated", 1);
            // REPLACE also adds rows for languages that had none, so isLanguageDownloaded becomes
            // true for them.
            database.insertWithOnConflict("installed_audio_package", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** A language whose audio package wants a download, or null. */
    public static String getUninstalledAudioLanguage() {
        String languageName = null;
        // ifnull counts a NULL flag as wanting a download. When several languages qualify, only
        // the first row returned is used.
        Cursor cursor = database.rawQuery("select language_name from installed_audio_package where ifnull(isUpdated, 0) = 0", null);
        if (cursor.moveToFirst()) {
            languageName = cursor.getString(0);
        }
        cursor.close();
        return languageName;
    }

    /** True when an audio package of the language is on the device, not still awaiting its download. */
    public static boolean isLanguageDownloaded(String languageName) {
        return count("select count(*) from installed_audio_package where language_name = ? and ifnull(isUpdated, 0) = 1",
                String.valueOf(languageName)) > 0;
    }

    /** True unless the language's audio package still wants a download. */
    public static boolean isLanguageReady(String languageName) {
        // Unlike isLanguageDownloaded, this also holds when the language has no row at all. For
        // example, a language that was never added is not downloaded, but it is ready.
        return count("select count(*) from installed_audio_package where language_name = ? and ifnull(isUpdated, 0) = 0",
                String.valueOf(languageName)) == 0;
    }

    // ---------------------------------------------------------------- word of the day categories

    public static boolean isWodCategoryTableEmpty() {
        return count("select count(*) from user_category") == 0;
    }

    /** Adds the categories (id, name in the base language, English name as code, status). */
    public static void insertWodCategories(ArrayList<LanguageItem2> categories) {
        for (int i = 0; i < categories.size(); i++) {
            LanguageItem2 category = categories.get(i);
            // The flag is derived from the status: a status of 0 gives 0, and any other value
            // gives 1, so a status of 2 gives flag 1. The item's name becomes the display name,
            // and its code becomes cat_name.
            updateWodCategory(category.id, category.name, category.code, category.status, category.status == 0 ? 0 : 1);
        }
    }

    /** Writes one category (added when new); categoryName is the English name. */
    public static void updateWodCategory(int categoryId, String displayName, String categoryName, int status, int flag) {
        ContentValues values = new ContentValues();
        values.put("cat_id", categoryId);
        values.put("cat_name", categoryName);
        values.put("display_name", displayName);
        values.put("status", status);
        values.put("flag", flag);
        // REPLACE overwrites a category already stored under a conflicting key instead of adding a
        // second row.
        database.insertWithOnConflict("user_category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Empties the table; the callers then write every current category again, so categories
     * gone from the package are dropped.
     */
    public static void refreshWodCategories() {
        database.delete("user_category", null, null);
    }

    public static ArrayList<CategoryStatus> getWodCategories() {
        ArrayList<CategoryStatus> categories = new ArrayList<CategoryStatus>();
        Cursor cursor = database.rawQuery("select cat_id, cat_name, display_name, status from user_category", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CategoryStatus category = new CategoryStatus();
            category.categoryId = cursor.getInt(0);
            category.categoryName = cursor.getString(1);
            category.displayName = cursor.getString(2);
            // Any non-zero status counts as selected. The flag column is not read here.
            category.selected = cursor.getInt(3) != 0;
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /** Stores the on/off choice of each category. */
    public static void updateWodCategories(ArrayList<CategoryStatus> categories) {
        for (int i = 0; i < categories.size(); i++) {
            ContentValues values = new ContentValues();
            // The status and the flag are both set from the choice. Only rows that exist are
            // updated, and an unknown categoryId changes nothing.
            values.put("status", categories.get(i).selected ? 1 : 0);
            values.put("flag", categories.get(i).selected ? 1 : 0);
            database.update("user_category", values, "cat_id = ?", new String[]{String.valueOf(categories.get(i).categoryId)});
        }
    }

    public static boolean isAllWodCategoriesSelected(Context c) {
        // Also true when the table is empty, because zero rows have status 0.
        return count("select count(*) from user_category where status = 0") == 0;
    }

    // ---------------------------------------------------------------- favourites (EduBank)

    public static void addToEduBank(int categoryId, int wordId, String dbName, int isSync) {
        ContentValues values = new ContentValues();
        values.put("user_cat_id", categoryId);
        values.put("key_id", wordId);
        values.put("db_name", dbName);
        values.put("is_sync", isSync);
        // REPLACE keeps one favourite row under the table's unique key and overwrites its
        // category, database and sync state.
        database.insertWithOnConflict("key_tag", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void removeFavourite(int wordId) {
        // Removes every row with this word id, whatever its category.
        database.delete("key_tag", "key_id = ?", new String[]{String.valueOf(wordId)});
    }

    public static boolean isFavourite(int wordId) {
        return count("select count(*) from key_tag where key_id = ?", String.valueOf(wordId)) > 0;
    }

    public static ArrayList<Word> getFavouriteWords(String dbName) {
        ArrayList<Word> words = new ArrayList<Word>();
        // Only the ids are read, and each Word is built from its id alone.
        Cursor cursor = database.rawQuery("select key_id from key_tag where db_name = ?", new String[]{dbName});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            words.add(new Word(cursor.getInt(0)));
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }

    /** Word ids of the favourites not yet stored in the cloud. */
    public static ArrayList<Integer> getUnsyncedFavourites() {
        ArrayList<Integer> wordIds = new ArrayList<Integer>();
        // ifnull counts a NULL is_sync as not yet stored in the cloud.
        Cursor cursor = database.rawQuery("select key_id from key_tag where ifnull(is_sync, 0) = 0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            wordIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return wordIds;
    }

    public static void markFavouriteSynced(int wordId) {
        setFavouriteSync(wordId, 1);
    }

    public static void markFavouriteSyncFailed(int wordId) {
        // Setting is_sync back to 0 puts the word into getUnsyncedFavourites again, so it is
        // retried.
        setFavouriteSync(wordId, 0);
    }

    private static void setFavouriteSync(int wordId, int isSync) {
        ContentValues values = new ContentValues();
        values.put("is_sync", isSync);
        database.update("key_tag", values, "key_id = ?", new String[]{String.valueOf(wordId)});
    }

    /** A word removed from the package by a push message is removed from the user's lists. */
    public static void deleteEntity(int wordId) {
        // A removed word is dropped only from the favourites table.
        removeFavourite(wordId);
    }

    // ---------------------------------------------------------------- user categories (staples)

    public static ArrayList<LanguageItem2> loadCategories(String dbName) {
        ArrayList<LanguageItem2> categories = new ArrayList<LanguageItem2>();
        // Only categories of the given package database are listed.
        Cursor cursor = database.rawQuery("select user_cat_id, user_cat_text from user_cat where db_name = ?", new String[]{dbName});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categories.add(new LanguageItem2(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    public static void deleteUserCategory(int categoryId) {
        // Only the category row is deleted. Favourites whose user_cat_id points to it are left in
        // key_tag by this method.
        database.delete("user_cat", "user_cat_id = ?", new String[]{String.valueOf(categoryId)});
    }

    // ---------------------------------------------------------------- contributions

    /** Keeps a contribution made offline, to be sent later. */
    public static void saveContribution(LanguageModel contribution) {
        ContentValues values = new ContentValues();
        values.put("title", contribution.title);
        values.put("imagePath", contribution.imagePath);
        values.put("audioPath", contribution.audioPath);
        values.put("post_details", contribution.requestUrl);
        values.put("c_date", contribution.date);
        values.put("product_line", contribution.productLine);
        values.put("cat_name", contribution.appName);
        // Status 0 marks the contribution as pending. c_id is not set here, and it is read back as
        // the contribution's id.
        values.put("status", 0);
        database.insert("contribution", null, values);
    }

    public static ArrayList<LanguageModel> getPendingContributions() {
        ArrayList<LanguageModel> contributions = new ArrayList<LanguageModel>();
        // The selected columns after c_id follow the order of the LanguageModel constructor's
        // arguments.
        Cursor cursor = database.rawQuery("select c_id, title, imagePath, audioPath, post_details, c_date, product_line, cat_name"
                + " from contribution where status = 0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LanguageModel contribution = new LanguageModel(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
            contribution.id = cursor.getInt(0);
            contributions.add(contribution);
            cursor.moveToNext();
        }
        cursor.close();
        return contributions;
    }

    /** A stored contribution has been sent. */
    public static void markSynced(int contributionId) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // Status 1 takes the contribution out of getPendingContributions. An unknown id changes
        // nothing.
        database.update("contribution", values, "c_id = ?", new String[]{String.valueOf(contributionId)});
    }

    // ---------------------------------------------------------------- high scores

    /** Scores of a category and game, best first. */
    public static ArrayList<Float> getHighScores(int category, int game) {
        ArrayList<Float> scores = new ArrayList<Float>();
        // The numbers are bound as text parameters. Descending order puts the best score at index
        // 0.
        Cursor cursor = database.rawQuery("select score from high_score where category = ? and game = ? order by score desc",
                new String[]{String.valueOf(category), String.valueOf(game)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            scores.add(cursor.getFloat(0));
            cursor.moveToNext();
        }
        cursor.close();
        return scores;
    }

    public static void saveHighScore(float score, int category, int game) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("game", game);
        values.put("score", score);
        // A plain insert, so every score is kept, with no cap and no removal of duplicates.
        database.insert("high_score", null, values);
    }

    // ---------------------------------------------------------------- language packages

    /** An installed package, from its metadata.xml. */
    public static void insertPackage(PackageDescriptor pkg) {
        ContentValues values = new ContentValues();
        values.put("product_id", pkg.productId);
        values.put("name", pkg.name);
        values.put("db_name", pkg.dbName);
        values.put("version", pkg.version);
        values.put("type", pkg.type);
        // installed 1 moves the package into getInstalledPackages. REPLACE overwrites a row that
        // conflicts on the table's unique key, such as a purchasable entry with the same product.
        values.put("installed", 1);
        database.insertWithOnConflict("package_detail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updatePackageVersion(String productId, String version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        // Changes only the version. An unknown productId updates no row.
        database.update("package_detail", values, "product_id = ?", new String[]{productId});
    }

    public static ArrayList<PackageDescriptor> getPurchasablePackages() {
        return getPackages(0);
    }

    public static ArrayList<PackageDescriptor> getInstalledPackages() {
        return getPackages(1);
    }

    /**
     * installed 0 lists the packages that can be bought, and 1 lists the installed ones.
     */
    private static ArrayList<PackageDescriptor> getPackages(int installed) {
        ArrayList<PackageDescriptor> packages = new ArrayList<PackageDescriptor>();
        Cursor cursor = database.rawQuery("select product_id, name, db_name, version, type, icon_path, description"
                + " from package_detail where installed = ?", new String[]{String.valueOf(installed)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PackageDescriptor pkg = new PackageDescriptor();
            pkg.productId = cursor.getString(0);
            pkg.name = cursor.getString(1);
            pkg.dbName = cursor.getString(2);
            pkg.version = cursor.getString(3);
            pkg.type = cursor.getString(4);
            pkg.iconPath = cursor.getString(5);
            pkg.description = cursor.getString(6);
            // The flag comes from the query argument, not from a column, because every row read
            // here matched it.
            pkg.installed = installed == 1;
            packages.add(pkg);
            cursor.moveToNext();
        }
        cursor.close();
        return packages;
    }

    // ---------------------------------------------------------------- other apps (cross promotion)

    public static void clearAppDetails() {
        database.delete("app_detail", null, null);
    }

    public static void insertAppDetail(AppDetail app) {
        ContentValues values = new ContentValues();
        values.put("app_id", app.appId);
        values.put("app_name", app.appName);
        values.put("icon_url", app.iconUrl);
        values.put("app_url", app.appUrl);
        values.put("fact_file", app.factFile);
        values.put("featured", app.featured);
        values.put("flyer_url", app.flyerUrl);
        values.put("featured_interval", app.featuredInterval);
        values.put("fact_file_interval", app.factFileInterval);
        values.put("flyer_interval", app.flyerInterval);
        // The booleans are stored as 0 and 1, which is what getAppDetails tests its kind column
        // against.
        values.put("is_featured", app.isFeatured ? 1 : 0);
        values.put("is_fact_file", app.isFactFile ? 1 : 0);
        values.put("is_flyer", app.isFlyer ? 1 : 0);
        database.insertWithOnConflict("app_detail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored apps of one kind: kindColumn is is_featured or is_flyer. */
    public static ArrayList<AppDetail> getAppDetails(String kindColumn) {
        ArrayList<AppDetail> apps = new ArrayList<AppDetail>();
        // A column name cannot be a bound parameter, so kindColumn is placed into the SQL text as
        // it stands.
        Cursor cursor = database.rawQuery("select app_id, app_name, icon_url, app_url, flyer_url from app_detail"
                + " where " + kindColumn + " = 1 order by app_id", null);
        // A new cursor starts before the first row, so moveToNext reads every row in turn. An
        // empty result gives an empty list.
        while (cursor.moveToNext()) {
            AppDetail app = new AppDetail();
            app.appId = cursor.getInt(0);
            app.appName = cursor.getString(1);
            app.iconUrl = cursor.getString(2);
            app.appUrl = cursor.getString(3);
            app.flyerUrl = cursor.getString(4);
            apps.add(app);
        }
        cursor.close();
        return apps;
    }

    /** Remembers an app whose flyer the user opened. */
    public static void addAppListEntry(AppListEntry entry) {
        ContentValues values = new ContentValues();
        values.put("app_id", entry.appId);
        values.put("app_name", entry.appName);
        values.put("app_url", entry.appUrl);
        // A plain insert, so opening the same app twice stores two rows. removeAppListEntry
        // deletes all rows with that id.
        database.insert("app_list", null, values);
    }

    public static void removeAppListEntry(int appId) {
        database.delete("app_list", "app_id = ?", new String[]{String.valueOf(appId)});
    }

    public static ArrayList<CrossPromoApp> getCrossPromoApps(int featuredApp, String productLine) {
        ArrayList<CrossPromoApp> apps = new ArrayList<CrossPromoApp>();
        Cursor cursor = database.rawQuery("select appName, description, imageUrl, storeUrl from cross_promotion"
                + " where featuredApp = ? and productLine = ?", new String[]{String.valueOf(featuredApp), productLine});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CrossPromoApp app = new CrossPromoApp();
            app.name = cursor.getString(0);
            app.description = cursor.getString(1);
            app.iconUrl = cursor.getString(2);
            // The store URL column fills the packageName field.
            app.packageName = cursor.getString(3);
            apps.add(app);
            cursor.moveToNext();
        }
        cursor.close();
        return apps;
    }
}
