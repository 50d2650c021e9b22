/*
 * Wraps one shared SQLite connection to a downloaded language package and exposes static queries
 * over it. Languages live in ctrl_language, where is_default marks the base language and fm_active
 * marks the target. Categories live in category, and words live in masterword, whose columns are
 * named after languages. getInstance must open the connection first, because almost every method
 * reads the static database field. Two methods instead open a separate package file named from
 * shared preferences and close it themselves. Word queries use AppHelper.selectedLanguage and
 * AppHelper.pendingLanguage as bracketed column names, and loadDefaultLanguage and
 * loadTargetLanguage fill those fields. Word cells are '|'-separated strings whose first part is
 * meaning=<word>; methods cut them apart on '|' and '=' and pick words by length with LIKE
 * underscore patterns.
 */
package com.seltavik.ld.lang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.appsupport.LanguageSwitcher;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.model.QuestionSet;
import com.seltavik.ld.lang.model.QuizItem;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.model.WordItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * The object handed out by getInstance carries only the name constants below; every query is a
 * static method working on the shared database field.
 */
public final class LanguageDatabase {

    /**
     * Cached instance; getInstance builds a new one whenever this or database is null, and close
     * sets it back to null.
     */
    private static LanguageDatabase instance;
    /**
     * Shared connection used by nearly all static methods. It stays null until getInstance
     * succeeds, and close closes the connection without clearing this reference, so a non-null
     * value does not by itself mean the connection is open.
     */
    public static  SQLiteDatabase database;
    /**
     * Name constants kept on the instance; the static queries below write these table and column
     * names inline instead of reading them.
     */
    private final String keyIdColumn = "key_id";
    private final String keyNameColumn = "key_name";
    private final String keyTypeIdColumn = "key_type_id";
    public final String keyTypeTable = "key_type";
    private final String keyTypeNameColumn = "key_type_name";
    private final String keyTypeImageColumn = "key_type_image";
    private final String englishColumn = "english";
    private final String keyCodeColumn = "key_code";
    private final String setIdColumn = "set_id";
    private final String pairKeyIdColumn = "pair_key_id";
    private final String keyTagTable = "key_tag";
    private final String userCategoryIdColumn = "user_cat_id";
    private final String userCategoryTextColumn = "user_cat_text";
    private final String keyCategoryTextColumn = "key_cat_text";
    private final String keyCategoryIdColumn = "key_cat_id";
    private final String keyCategoryImageColumn = "key_cat_image";
    private final String keyCategoryProStatusColumn = "key_cat_prostatus";
    private final String keyGroupCategoryTextColumn = "key_grp_cat_text";


    /**
     * Synchronized on the class, so concurrent first calls cannot interleave the null check, the
     * open and the assignment to database.
     */
    public static synchronized LanguageDatabase getInstance(Context context) {
        // Either missing value triggers a fresh open: after close, instance is null while database
        // still points to the closed connection, so this test reopens it.
        if (instance == null || database == null) {
            instance = new LanguageDatabase();
            try {
                // Preferences come from the same private file that every method here reads and
                // writes.
                SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                // The file lives at <mainDBextractionPath><dbName>/<dbName>.db; an extraction path
                // "/files/" with dbName "pack" gives "/files/pack/pack.db". A missing extraction
                // path becomes an empty prefix, and a missing dbName falls back to the default
                // literal.
                String path = prefs.getString("mainDBextractionPath","") +
                        prefs.getString("dbName","pkg_iLP_ldprodlangpkg") + "/" +
                        prefs.getString("dbName","pkg_iLP_ldprodlangpkg") + ".db";

                // Above API level 27 the built path is handed to ExtractedDatabaseHelper, and the
                // path of the database that helper opens for reading replaces it; on older levels
                // the built path is opened directly.
                if (Build.VERSION.SDK_INT > 27)
                    path = new ExtractedDatabaseHelper(context,path).getReadableDatabase().getPath();

                // Opened read-write because methods further down update flags and word values in
                // ctrl_language, category and other tables through this same handle.
                database = SQLiteDatabase.openDatabase(
                        path,
                        null,
                        SQLiteDatabase.OPEN_READWRITE
                );
                // Keeps the connection out of write-ahead-logging mode, so changes go through
                // SQLite's rollback journal straight into the main file.
                database.disableWriteAheadLogging();
            } catch (SQLException e) {
                // A failed open is only logged: the new instance is still returned and database
                // keeps its previous value, null on first use, so the failure surfaces at the
                // caller's first query.
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Closing drops the instance and the connection together; when no instance exists, nothing is
     * closed.
     */
    public static void close() {
        if (instance != null) {
            instance = null;
            database.close();
        }
    }

    /**
     * Returns the cat_id of the category whose English name matches categoryName, ignoring case,
     * and whose type equals type. Both values are bound as arguments. Returns 0 when nothing
     * matches or the query throws, and takes the first row when several match.
     */
    public static int getCategoryId(String categoryName, Context context, String type) {
        int categoryId = 0;
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        System.out.println("lang name: --" + categoryName);
        // Lower-casing the argument here and the column with lower() in SQL lets "Animals" match a
        // stored "ANIMALS"; the type is compared exactly.
        String[] args = new String[]{categoryName.toLowerCase(), type};
        String query = "select cat_id from category where  lower(english)  = ? and type = ?";

        try {
            Cursor cursor = database.rawQuery(query, args);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                categoryId = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryId;
    }

    /**
     * Reads one caller-chosen column from the ctrl_language row with this key_type_id. Returns
     * null when the database is not open, the row is missing, or the column does not exist.
     */
    public static String getLanguageTranslation(String column, int languageId) {
        String value = null;
        if (database != null) {
            // The column name goes inside square brackets, SQLite's identifier quoting, so names
            // with spaces still work, but it must name a real column; the id is concatenated as a
            // number.
            String query = "select [" + column + "] from ctrl_language where key_type_id =" + languageId;
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(query, null);
                // The result of moveToFirst is not checked: with no matching row, getString throws
                // and the catch leaves value null.
                cursor.moveToFirst();
                value = cursor.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * True when a ctrl_language row has this id. Any error, including an unopened database, is
     * logged and reported as false.
     */
    public static boolean hasLanguage(int languageId) {
        String query = "Select key_type_id , key_type_name from ctrl_language where key_type_id = " + languageId;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same check as hasLanguage without a try block, so a null database or a failing query throws
     * to the caller.
     */
    public static boolean languageExists(int languageId) {
        String query = "select key_type_id from ctrl_language where key_type_id=" + languageId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Opens a second database file for the package named ziped, at
     * <mainDBextractionPath><ziped>/<ziped>.db. Returns the key_type_id of its first ctrl_language
     * row with fm_active = 1, or 0 when there is none or the query fails. The shared database
     * field is not touched.
     */
    public static int languageExists(Context context, String ziped) {
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String path = prefs.getString("mainDBextractionPath","") + ziped + "/" + ziped + ".db";

        // openOrCreateDatabase creates the file when it is absent, so a missing package gives an
        // empty database whose ctrl_language query fails inside the try and is mapped to 0.
        SQLiteDatabase database2 = SQLiteDatabase.openOrCreateDatabase(
                path,
                null
        );

        String query;
        Cursor cursor;
        int languageId;

        try {
            query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active = 1";

            cursor = database2.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                languageId = cursor.getInt(0);
            } else {
                languageId = 0;
            }

            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            languageId = 0;
        }

        // The side connection is closed after both the success path and the error path.
        database2.close();

        return languageId;
    }

    /**
     * Returns the name upper-cased with Locale.ENGLISH, or null when no row matches. A fixed
     * locale keeps the casing independent of the device language, for example for the Turkish
     * dotted and dotless i.
     */
    public static String getLanguageName(final int languageId) {
        String languageName = null;
        String query = "Select key_type_name from ctrl_language where key_type_id=" + languageId;

        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            languageName = cursor.getString(0).toUpperCase(Locale.ENGLISH);
            cursor.close();
        }
        return languageName;
    }

    /**
     * Walks all matching rows and keeps the last name. Returns "" when none match, and the name
     * keeps its stored case, unlike getLanguageName.
     */
    public static String getLanguageNameById(int languageId) {
        String query = "select key_type_name from ctrl_language where key_type_id=" + languageId;
        String languageName = "";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            languageName = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return languageName;
    }

    /**
     * Looks an id up by name with LIKE and no wildcards, which in SQLite is a case-insensitive
     * equality for ASCII letters, so "german" finds "German". The name sits inside a quoted
     * literal, so it must not contain a single quote. When nothing matches, getInt on the empty
     * cursor throws to the caller.
     */
    public static int getLanguageId(String languageName) {
        String query = "Select key_type_id from ctrl_language where key_type_name like '" + languageName + "'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int languageId = cursor.getInt(0);
        cursor.close();
        return languageId;
    }

    /**
     * Prefix match: the name is followed by %, so "Span" would match a row named Spanish, and the
     * first row returned wins. Returns the id with the chosen localized column's value, formatted
     * by AppHelper.formatCapitalized. With no match the cursor is empty and getInt throws.
     */
    public static LanguageItem2 getLanguageByName(String languageName, String column) {
        String query = "select key_type_id, [" + column + "]  from ctrl_language where key_type_name Like  '" + languageName + "%'  ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        return new LanguageItem2(cursor.getInt(0), AppHelper.formatCapitalized(cursor.getString(1)));
    }

    /**
     * Returns lang_iso_code for the language, or null when the row is missing or the query fails.
     */
    public static String getLanguageIsoCode(int languageId) {
        String query = "select lang_iso_code from ctrl_language where key_type_id = " + languageId;
        String isoCode = null;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                isoCode = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isoCode;
    }

    /**
     * True only when show_lang_tag holds exactly 1; a missing row, any other value, or a query
     * error all give false.
     */
    public static boolean showLanguageTag(int languageId) {
        String query = "select show_lang_tag from ctrl_language where key_type_id = " + languageId;
        int showTag = 0;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                showTag = cursor.getInt(0);
                cursor.close();
            } else {
                showTag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showTag == 1;
    }

    /**
     * Lists every language with is_default = 0 in table order, each name passed through
     * AppHelper.formatCapitalized, so the base language is left out.
     */
    public static ArrayList<String> getLanguageNames() {
        final ArrayList<String> languageNames = new ArrayList<>();
        Cursor c = null;

        try {
            c = database.rawQuery("select key_type_name from ctrl_language where is_default=0", null);
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // The column is looked up by name rather than position; both give index 0 here
                // because it is the only selected column.
                languageNames.add(AppHelper.formatCapitalized(c.getString(c.getColumnIndex("key_type_name"))));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        c.close();

        return languageNames;
    }

    /**
     * All language names, the default one included, upper-cased with Locale.ENGLISH. There is no
     * catch, so errors reach the caller.
     */
    public static ArrayList<String> getAllLanguageNames() {
        ArrayList<String> languageNames = new ArrayList<>();
        Cursor cursor = database.rawQuery("select key_type_name from ctrl_language", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            languageNames.add(cursor.getString(0).toUpperCase(Locale.ENGLISH));
            cursor.moveToNext();
        }
        cursor.close();
        return languageNames;
    }

    /**
     * Reads the image column of the table named keyTypeName for the given ids. keyIds is a
     * ready-made comma list: "3,7,12" gives where key_id in ( 3,7,12 ). Both arguments go straight
     * into the SQL, so callers pass a real table name and numeric ids. On error, the paths read
     * before the failure are returned.
     */
    public static ArrayList<String> getImagesForKeys(final String keyTypeName, final String keyIds) {
        final ArrayList<String> imagePaths = new ArrayList<>();
        String query;
        Cursor cursor;

        query = " select image from "+keyTypeName;
        query = query + " where key_id in ( " + keyIds + " )";

        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                imagePaths.add(cursor.getString(0));

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePaths;
    }

    /**
     * Deletes rows of the table named keyTypeName whose key_id is in the comma list keyIds, in the
     * same format as getImagesForKeys. Failures are logged and swallowed, so the caller cannot
     * tell whether anything was deleted.
     */
    public static void deleteKeys(final String keyTypeName, String keyIds) {
        String whereClause;
        whereClause = " key_id in ( " + keyIds + " )";

        try {
            database.delete(keyTypeName, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes val, trimmed, into the column named langName of the row with this key_id in table
     * keyTypeName. The ContentValues key is wrapped in backticks, which SQLite accepts as
     * identifier quotes, so column names with spaces work. A null val throws inside the try and is
     * only logged.
     */
    public static void updateKeyValue(String keyTypeName, String keyId, String langName, String val) {
        ContentValues values = new ContentValues();
        final String whereClause = " key_id = " + keyId;

        try {
            values.put("`"+langName+"`", val.trim());
            database.update(keyTypeName, values, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns val_name from pair_val for this pair_key_id among rows with key_val_pair_type_id 2.
     * The last matching row wins, and "" comes back when none match.
     */
    public static String getPairValue(int pairKeyId) {
        String query = "select val_name from pair_val where key_val_pair_type_id=2 and pair_key_id=" + pairKeyId;
        String value = "";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            value = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return value;
    }


    /**
     * Reads all ctrl_language rows from a separate package file,
     * <mainDBextractionPath><ziped>/<ziped>.db, instead of the shared handle, and closes that file
     * before returning. Names are lower-cased with Locale.US and stripped of spaces, so "Brazilian
     * Portuguese" becomes "brazilianportuguese".
     */
    public static ArrayList<LanguageItem> getLanguagesFromDatabase(Context context, String ziped) {

        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String mainPath = prefs.getString("mainDBextractionPath","");

        SQLiteDatabase database2 = SQLiteDatabase.openOrCreateDatabase(
                mainPath + ziped + "/" + ziped + ".db",
                null
        );

        ArrayList<LanguageItem> languages = new ArrayList<>();

        final String query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language";
        final Cursor cursor = database2.rawQuery(query, null);

        cursor.moveToFirst();

        // Columns are looked up by name, so the mapping does not depend on the order of the SELECT
        // list.
        while (!cursor.isAfterLast()) {
            LanguageItem languageItem = new LanguageItem(
                    cursor.getInt(cursor.getColumnIndex("key_type_id")),
                    cursor.getString(cursor.getColumnIndex("key_type_name")).toLowerCase(Locale.US).replace(" ", ""),
                    cursor.getString(cursor.getColumnIndex("key_type_image")),
                    cursor.getString(cursor.getColumnIndex("key_code"))

            );
            languages.add(languageItem);
            cursor.moveToNext();
        }

        cursor.close();

        database2.close();

        return languages;
    }


    /**
     * Same row mapping as getLanguagesFromDatabase, but over the shared handle, and each language
     * whose key_code DatabaseUtils.isExcluded reports as excluded is dropped.
     */
    public static ArrayList<LanguageItem> getVisibleLanguages(Context context) {
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        ArrayList<LanguageItem> languages = new ArrayList<>();

        final String query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language";
        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LanguageItem languageItem = new LanguageItem(
                    cursor.getInt(cursor.getColumnIndex("key_type_id")),
                    cursor.getString(cursor.getColumnIndex("key_type_name")).toLowerCase(Locale.US).replace(" ", ""),
                    cursor.getString(cursor.getColumnIndex("key_type_image")),
                    cursor.getString(cursor.getColumnIndex("key_code"))

            );

            // DatabaseUtils.init runs again for every row, right before each isExcluded check.
            DatabaseUtils.init(context);

            if (!DatabaseUtils.isExcluded(languageItem.code)) {
                languages.add(languageItem);
            }

            cursor.moveToNext();
        }

        cursor.close();

        return languages;
    }

    /**
     * Non-default languages that are also active (is_default = 0 and is_active = 1). Image names
     * become full paths under <mainDBextractionPath><dbName>/image/, for example
     * "/files/pack/image/" plus "x.png".
     */
    public static ArrayList<LanguageItem> getActiveLanguages(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String mainPath = prefs.getString("mainDBextractionPath","");

        final String pathWithName = mainPath + prefs.getString("dbName","pkg_iLP_ldprodlangpkg") + "/";
        final String path = pathWithName + "image/";

        ArrayList<LanguageItem> languages = new ArrayList<>();
        final String query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where is_default=" + 0 + " and is_active=1";
        final Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LanguageItem languageItem = new LanguageItem(
                    cursor.getInt(cursor.getColumnIndex("key_type_id")),
                    AppHelper.formatCapitalized(cursor.getString(cursor.getColumnIndex("key_type_name"))),
                    path + cursor.getString(cursor.getColumnIndex("key_type_image")),
                    cursor.getString(cursor.getColumnIndex("key_code"))

            );
            // countLanguage counts ctrl_language rows with this id, so for a row just read it is
            // at least 1; it is not a count of words in masterword.
            languageItem.wordCount = countLanguage(languageItem.id);
            languages.add(languageItem);
            cursor.moveToNext();
        }

        cursor.close();

        return languages;
    }

    /**
     * Returns the last row with fm_active = 0 and is_active = 1, or null when there is none.
     * Earlier matches are built and discarded, each with its own countLanguage query. The image
     * name stays as stored, with no folder prefix.
     */
    public static LanguageItem getInactiveTargetLanguage() {
        LanguageItem languageItem = null;
        Cursor cursor = database.rawQuery("select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active=0 and is_active =1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            languageItem = new LanguageItem(cursor.getInt(0), AppHelper.formatCapitalized(cursor.getString(1)),
                    cursor.getString(2), cursor.getString(3));
            languageItem.wordCount = countLanguage(languageItem.id);
            cursor.moveToNext();
        }
        cursor.close();
        return languageItem;
    }

    /**
     * Lists every language whose fm_active is 0. The current target, the fm_active = 1 row set by
     * changeTargetLanguage, is left out, but the default language stays in. Each item carries
     * key_type_translation and the value of translationColumn, which must name an existing column.
     */
    public static ArrayList<LanguageItem> getOtherLanguages(Context context, String translationColumn) {
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        ArrayList<LanguageItem> languages = new ArrayList<>();
        String query = "select key_type_id, key_type_name, key_type_image, key_code,key_type_translation, [" + translationColumn
                + "] from ctrl_language where fm_active =0 ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            languages.add(new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            cursor.moveToNext();
        }
        cursor.close();
        return languages;
    }

    /**
     * Active languages with their translations. When translationColumn is null or empty, the sixth
     * column is the literal '' aliased localizedLanguage. The six-argument LanguageItem still gets
     * a value, and the query does not fail on an empty bracketed name.
     */
    public static ArrayList<LanguageItem> getActiveLanguagesWithTranslation(Context context, String translationColumn) {
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        ArrayList<LanguageItem> languages = new ArrayList<>();
        String query = translationColumn != null && !translationColumn.equalsIgnoreCase("")
                ? "select key_type_id, key_type_name, key_type_image, key_code ,key_type_translation,[" + translationColumn
                + "] from ctrl_language where is_active =1"
                : "select key_type_id, key_type_name, key_type_image, key_code ,key_type_translation,'' as localizedLanguage from ctrl_language where is_active =1";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                languages.add(new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return languages;
    }

    /**
     * Like getOtherLanguages without any flag filter, so default, target and inactive languages
     * are all included.
     */
    public static ArrayList<LanguageItem> getAllLanguagesWithTranslation(Context context, String translationColumn) {
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        ArrayList<LanguageItem> languages = new ArrayList<>();
        String query = "select key_type_id, key_type_name, key_type_image, key_code,key_type_translation,[" + translationColumn
                + "] from ctrl_language";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            languages.add(new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            cursor.moveToNext();
        }
        cursor.close();
        return languages;
    }


    /**
     * count(*) always produces exactly one row, so the loop reads it once. The result is the
     * number of ctrl_language rows carrying this id, or 0 when there are none.
     */
    private static int countLanguage(int languageId) {
        String query = "select count(*) from ctrl_language where key_type_id=" + languageId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = 0;
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Makes languageId the only default language in two updates: first every row gets is_default =
     * 0, then the one row gets 1. If the id matches no row, the table is left with no default.
     * Each step has its own catch, so a failure in the second still leaves the first applied.
     */
    public static void changeDefaultLanguage(int languageId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
        ContentValues values = new ContentValues();
        values.put("is_default", 0);
        try {
            database.update("ctrl_language", values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reusing values works because put replaces the earlier is_default entry rather than
        // adding a second one.
        values.put("is_default", 1);
        try {
            database.update("ctrl_language", values, "key_type_id = " + languageId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("changeDefaultLanguage:- for langID-" + languageId + " and langName-" + AppHelper.selectedLanguage);
        // apply writes the flag asynchronously, while changeTargetLanguage uses commit for its
        // matching flag.
        editor.putBoolean("changeDefaultLanguageCalled", true);
        editor.apply();
    }

    /**
     * Loads the is_default = 1 row from tableName, or from ctrl_language when tableName is null or
     * empty, into AppHelper.languageId and AppHelper.selectedLanguage. Both are mirrored into
     * preferences as base_language_id and base_language_name. With no default row, getInt throws,
     * the catch logs it, and neither the fields nor the preferences change.
     */
    public static void loadDefaultLanguage(Context context, String tableName) {
        String table = tableName == null || tableName.equalsIgnoreCase("") ? "ctrl_language" : tableName;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
        String query = "Select key_type_id , key_type_name from " + table + " where is_default=1";
        System.out.println("getDefaultLanguage:- " + query);
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            AppHelper.languageId = cursor.getInt(0);
            // Stored lower-cased with the default locale; word queries in this class use this
            // value as a bracketed column name, and getLanguageList compares names to it ignoring
            // case.
            AppHelper.selectedLanguage = cursor.getString(1).toLowerCase();
            editor.putInt("base_language_id", AppHelper.languageId);
            editor.putString("base_language_name", AppHelper.selectedLanguage);
            // Only ids 45 and 37 set to_check_ttf_for_base and AppHelper.isSyncing to true; any
            // other id sets both to false.
            if (AppHelper.languageId != 45 && AppHelper.languageId != 37) {
                editor.putBoolean("to_check_ttf_for_base", false);
                AppHelper.isSyncing = false;
            } else {
                editor.putBoolean("to_check_ttf_for_base", true);
                AppHelper.isSyncing = true;
            }
            editor.apply();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the first fm_active = 1 row. With no such row, getString throws on the
     * empty cursor and the catch returns "" instead.
     */
    public static String getTargetLanguageName(Context context) {
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String languageName;
        try {
            languageName = null;
            Cursor cursor = database.rawQuery("select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active = 1", null);
            if (cursor != null) {
                cursor.moveToFirst();
                languageName = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            languageName = "";
        }
        return languageName;
    }

    /**
     * Moves the target flag: clears fm_active on whichever row had it, then sets it on languageId.
     * As with changeDefaultLanguage, an unknown id leaves no target row. commit stores the
     * preference flag synchronously before returning.
     */
    public static void changeTargetLanguage(int languageId, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
        ContentValues values = new ContentValues();
        values.put("fm_active", 0);
        try {
            database.update("ctrl_language", values, "fm_active = 1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put("fm_active", 1);
        try {
            database.update("ctrl_language", values, "key_type_id = " + languageId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putBoolean("changeTargetLanguageCalled", true);
        editor.commit();
    }

    /**
     * Loads the fm_active = 1 row into AppHelper.pageIndex (its id) and AppHelper.pendingLanguage
     * (its name as stored), then saves them as target_language_id and target_language_name. The
     * preference writes sit outside the try, so when no row matches they repeat whatever the two
     * AppHelper fields already held.
     */
    public static void loadTargetLanguage(Context context, String tableName) {
        String table = tableName == null || tableName.equalsIgnoreCase("") ? "ctrl_language" : tableName;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
        String query = "Select key_type_id, key_type_name from " + table + " where fm_active=1";
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                AppHelper.pageIndex = cursor.getInt(0);
                AppHelper.pendingLanguage = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putInt("target_language_id", AppHelper.pageIndex);
        editor.putString("target_language_name", AppHelper.pendingLanguage);
        // As with the base language, only ids 45 and 37 set to_check_ttf_for_target and
        // AppHelper.isRatingShown to true.
        if (AppHelper.pageIndex != 45 && AppHelper.pageIndex != 37) {
            editor.putBoolean("to_check_ttf_for_target", false);
            AppHelper.isRatingShown = false;
        } else {
            editor.putBoolean("to_check_ttf_for_target", true);
            AppHelper.isRatingShown = true;
        }
        editor.commit();
    }


    /**
     * Super categories in cat_order, named from the AppHelper.selectedLanguage column, with
     * selected set when is_active is 1; updateCategoryActive writes the flags back.
     */
    public static ArrayList<LanguageItem2> getCategoriesWithStatus() {
        final ArrayList<LanguageItem2> categories = new ArrayList<>();
        final String query = " select cat_id , [" + AppHelper.selectedLanguage + "] , is_active from category where type = 'super category' order by cat_order";

        Cursor cursor;
        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LanguageItem2 category = new LanguageItem2(cursor.getInt(0), cursor.getString(1));

            category.selected = cursor.getInt(2) == 1 ? Boolean.TRUE : Boolean.FALSE;

            categories.add(category);

            cursor.moveToNext();
        }

        cursor.close();
        return categories;
    }

    /**
     * Non-default languages with capitalized names and selected taken from is_active;
     * updateLanguageActive stores changed flags.
     */
    public static ArrayList<LanguageItem2> getLanguageStatusList() {
        ArrayList<LanguageItem2> languages = new ArrayList<>();
        Cursor cursor = database.rawQuery("select key_type_id, key_type_name, is_active from ctrl_language where is_default=0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LanguageItem2 language = new LanguageItem2(cursor.getInt(0), AppHelper.formatCapitalized(cursor.getString(1)));
            language.selected = cursor.getInt(2) == 1 ? Boolean.TRUE : Boolean.FALSE;
            languages.add(language);
            cursor.moveToNext();
        }
        cursor.close();
        return languages;
    }

    /**
     * Builds the category grid. masterword rows are joined to active super categories where
     * super_category equals the category's english name, ignoring case, then grouped per english
     * name and ordered by cat_order. Each row gives the id, the name in the base_language_name
     * column saved by loadDefaultLanguage, the image, the word count, the masterword
     * super_category value and the sum of is_sample. Categories with no words drop out of the
     * inner join.
     */
    public static ArrayList<Category> getCategoryListWithCounts(Context context) {


        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String mainPath = prefs.getString("mainDBextractionPath","");

        final String pathWithName = mainPath + prefs.getString("dbName","pkg_iLP_ldprodlangpkg") + "/";
        // Images are read from the package image folder, <mainDBextractionPath><dbName>/image/.
        final String path = pathWithName + "image/";


        final ArrayList<Category> categories;
        categories = new ArrayList<>();
        final String query = "select b.cat_id , b.[" + prefs.getString("base_language_name","") +"] , b.image , count(a.set_id) cnt, a.[super_category], sum(a.is_sample) free_cnt from masterword as a, category as b  where (a.[super_category]) = (b.english) collate nocase   and b.[is_active]=1  and b.type='super category' group by b.english order by b.cat_order";

        System.out.println("categorylist query :- "+query);

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                System.out.println("categorylist query :- "+cursor.getString(1) + " "+cursor.getString(4));

                final Category category = new Category(cursor.getInt(0), cursor.getString(1), path + cursor.getString(2));
                category.itemCount = cursor.getInt(3);
                category.englishName = cursor.getString(4);
                // A category is locked when none of its words has is_sample = 1. For example, 40
                // words with a sample sum of 0 are locked, while the same 40 words with a sum of 3
                // are open.
                category.isLocked = cursor.getInt(5) == 0;
                categories.add(category);

                cursor.moveToNext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();

        return categories;
    }

    /**
     * Super categories with the name in lang and the english name. is_active is passed as the
     * fourth constructor argument and is also copied into selected as a boolean.
     */
    public static ArrayList<LanguageItem2> getCategoryStatusList(String lang) {

        ArrayList<LanguageItem2> itemList = new ArrayList<>();

        String selectQuery = "select cat_id, ["+lang+"],[english],  is_active from category where type = 'super category'";

        Cursor cursor = database.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LanguageItem2 item = new LanguageItem2(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getInt(3));
            item.selected = cursor.getInt(3) == 1;
            itemList.add(item);
            cursor.moveToNext();
        }

        cursor.close();

        return itemList;
    }

    /**
     * Same rows as getCategoryStatusList, except that the fourth constructor argument is
     * Wod_status and selected is not set.
     */
    public static ArrayList<LanguageItem2> getCategoryList(String lang) {

        ArrayList<LanguageItem2> itemList = new ArrayList<>();

        String selectQuery = "select cat_id, ["+lang+"],[english], Wod_status  from category where type = 'super category'";

        Cursor cursor = database.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LanguageItem2 item = new LanguageItem2(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getInt(3));
            itemList.add(item);
            cursor.moveToNext();
        }

        cursor.close();

        return itemList;
    }

    /**
     * Rows of type 'user category', each given an empty word list and 1 as the fourth constructor
     * argument; their words are read by getUserCategoryWords.
     */
    public static ArrayList<LanguageItem2> getUserCategories() {
        ArrayList<LanguageItem2> categories = new ArrayList<>();
        String query = "select cat_id, [" + AppHelper.selectedLanguage + "], [english] from category where type = 'user category'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ArrayList<Word> words = new ArrayList<>();
            LanguageItem2 category = new LanguageItem2(cursor.getInt(0), cursor.getString(1), cursor.getString(2), 1);
            category.words = words;
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }



    /**
     * Sets Wod_status back to 0 for super categories whose english name equals englishCategory
     * exactly. The type test uses LIKE without wildcards, which matches 'super category' ignoring
     * ASCII case.
     */
    public static void resetWodStatus(String englishCategory){

        ContentValues values = new ContentValues();

        values.put("Wod_status", 0);

        try {
            database.update("category", values, "english = ? and type like 'super category'", new String[]{englishCategory});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores each item's selected flag as is_active 1 or 0, one UPDATE per item with no
     * transaction. An error partway leaves the earlier rows changed; errors are logged and the
     * loop goes on.
     */
    public static void updateCategoryActive(ArrayList<LanguageItem2> categories) {

        for (int i = 0; i < categories.size(); i++) {
            final ContentValues values = new ContentValues();
            values.put("is_active", categories.get(i).selected ? 1 : 0);

            try {
                database.update("category", values, "cat_id = " + categories.get(i).id +" and type = 'super category'", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same per-item update as updateCategoryActive, but into game_cat_activies. That flag is read
     * by getGameCategories, areAllGameCategoriesActive and getActiveGameCategories.
     */
    public static void updateGameCategoryActive(ArrayList<LanguageItem2> categories) {

        for (int i = 0; i < categories.size(); i++) {
            final ContentValues values = new ContentValues();
            values.put("game_cat_activies", categories.get(i).selected ? 1 : 0);

            try {
                database.update("category", values, "cat_id = " + categories.get(i).id +" and type = 'super category'", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only ever clears is_active, and only for items whose status is 0; items with any other
     * status are not updated, so this never turns a category on. The row is matched on cat_id
     * alone, without the type condition the two methods above use.
     */
    public static void disableInactiveCategories(ArrayList<LanguageItem2> categories) {

        for (int i = 0; i < categories.size(); i++) {
            final ContentValues values = new ContentValues();

            if (categories.get(i).status == 0) {
                values.put("is_active", 0);

                try {
                    database.update("category", values, "cat_id = " + categories.get(i).id, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Super categories in cat_order with the selected-language name, the english name, and
     * selected taken from game_cat_activies.
     */
    public static ArrayList<LanguageItem2> getGameCategories() {
        final ArrayList<LanguageItem2> categories = new ArrayList<>();
        final String query = " select cat_id , [" + AppHelper.selectedLanguage + "] ,english,game_cat_activies from category where type = 'super category' order by cat_order";

        Cursor cursor;
        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LanguageItem2 category = new LanguageItem2(cursor.getInt(0), cursor.getString(1),cursor.getString(2));

            category.selected = cursor.getInt(3) == 1 ? Boolean.TRUE : Boolean.FALSE;

            categories.add(category);

            cursor.moveToNext();
        }

        cursor.close();
        return categories;
    }

    /**
     * Counts super categories whose game_cat_activies is 1 and compares that with the number of
     * rows. With 12 rows and 12 flags set it returns true; with 11 flags it returns false. Having
     * no super categories at all also gives true, since 0 equals 0.
     */
    public static boolean areAllGameCategoriesActive() {
        Cursor cursor = database.rawQuery(" select cat_id,english,game_cat_activies from `category` where type = 'super category'", null);
        cursor.moveToFirst();
        boolean allActive = false;
        int activeCount = 0;
        while (!cursor.isAfterLast()) {
            if (cursor.getInt(2) == 1) {
                activeCount++;
            }
            cursor.moveToNext();
        }
        System.out.println("count categories: " + cursor.getCount() + " " + activeCount);
        boolean result = cursor.getCount() == activeCount ? true : allActive;
        cursor.close();
        return result;
    }

    /**
     * English names of super categories whose game flag is 1, in table order.
     */
    public static ArrayList<String> getActiveGameCategories() {
        ArrayList<String> categories = new ArrayList<>();
        Cursor cursor = database.rawQuery(" select english from category where type = 'super category' AND game_cat_activies =1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categories.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }


    /**
     * Id and name in the lang column for every super category; lang must name an existing column.
     */
    public static ArrayList<LanguageItem2> getCategoryNames(String lang) {

        final ArrayList<LanguageItem2> categories = new ArrayList<>();
        final String query = "select cat_id, ["+lang+"] from category where type = 'super category'";
        Cursor cursor    = null;

        try{
            cursor = database.rawQuery(query, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LanguageItem2 category = new LanguageItem2(
                        cursor.getInt(0),
                        cursor.getString(1)
                );

                categories.add(category);

                cursor.moveToNext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        return categories;

    }

    /**
     * Super category names in the selected language, with the first letter capitalized by
     * AppHelper.capitalizeFirstLetter. On error, the names read so far are returned.
     */
    public static ArrayList<String> getSuperCategoryNames() {

        final ArrayList<String> categories = new ArrayList<>();
        final String query = "select [" + AppHelper.selectedLanguage + "] from category where type = 'super category'";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                categories.add(AppHelper.capitalizeFirstLetter(cursor.getString(0)));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return categories;
    }

    /**
     * English super category names. Returns null, not an empty list, when the database has not
     * been opened, so callers must check for null.
     */
    public static ArrayList<String> getSuperCategoryEnglishNames() {

        if (database != null) {
            final ArrayList<String> categories = new ArrayList<>();
            final String query = "select [english] from category where type = 'super category'";

            Cursor cursor = null;

            try {
                cursor = database.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    categories.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null)
                cursor.close();

            return categories;
        }
        return null;
    }

    /**
     * Translates an english super category name into the selected language through a bound
     * argument. Returns the last match, or null when none matches or the query fails.
     */
    public static String getSuperCategoryName(String englishName) {
        String query = "select [" + AppHelper.selectedLanguage
                + "] from category where type = 'super category' and english = ? ";
        String categoryName = null;
        try {
            Cursor cursor = database.rawQuery(query, new String[]{englishName});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                categoryName = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryName;
    }

    /**
     * Finds the cat_id of the category whose english name matches the word's masterword.category
     * value, ignoring case; this uses category, not super_category. With no match the cursor is
     * empty and getInt throws.
     */
    public static int getCategoryIdForWord(int setId) {
        String query = "select category.cat_id from category,masterword where masterword.category = category.english collate nocase and set_id =" + setId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int categoryId = cursor.getInt(0);
        if (cursor != null) {
            cursor.close();
        }
        return categoryId;
    }

    /**
     * Stores each language's selected flag as is_active, one update per item, logging failures and
     * continuing with the rest.
     */
    public static void updateLanguageActive(ArrayList<LanguageItem2> languages) {
        for (int i = 0; i < languages.size(); i++) {
            final ContentValues values = new ContentValues();
            values.put("is_active", languages.get(i).selected ? 1 : 0);

            try {
                database.update("ctrl_language", values, "key_type_id = " + languages.get(i).id, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the language chooser from every non-default language except the one whose name equals
     * AppHelper.selectedLanguage, ignoring case. Each item carries the capitalized name, the
     * english column and the value of the target column, which must exist.
     */
    public static ArrayList<LanguageItem2> getLanguageList(LanguageSwitcher languageSwitcher, boolean isPremiumUser, String lang, int languageBeingUpdated, LanguageDataListener languageDataReceivedListener , String target) {

        ArrayList<LanguageItem2> itemList = new ArrayList<>();
        final String selectQuery = "select key_type_id, key_type_name, is_active, english, [" + target + "]  from ctrl_language where is_default=0 ";

        Cursor cursor = database.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            if (!cursor.getString(1).equalsIgnoreCase(AppHelper.selectedLanguage)) {
                LanguageItem2 item = new LanguageItem2(
                        cursor.getInt(0),
                        AppHelper.formatCapitalized(cursor.getString(1).toUpperCase(Locale.ENGLISH)),
                        cursor.getString(3),
                        cursor.getString(4)
                );

                // An item is available when isPremiumUser is set, its name equals lang ignoring
                // case, its id equals languageBeingUpdated, or languageDataReceivedListener holds
                // its upper-cased name. Available items are selected only when is_active is 1 and
                // languageSwitcher also holds the name. All other items are unselected and flagged
                // proVersion.
                if (isPremiumUser || cursor.getString(1).equalsIgnoreCase(lang) ||
                        cursor.getInt(0) == languageBeingUpdated ||
                        languageDataReceivedListener.containsLanguage(cursor.getString(1).toUpperCase(Locale.ENGLISH))) {
                    item.selected = cursor.getInt(2) == 1 && languageSwitcher.containsLanguage(cursor.getString(1).toUpperCase(Locale.ENGLISH)) ? Boolean.TRUE : Boolean.FALSE;
                    item.proVersion = Boolean.FALSE;
                } else {
                    item.selected = Boolean.FALSE;
                    item.proVersion = Boolean.TRUE;
                }

                itemList.add(item);
            }

            cursor.moveToNext();
        }

        cursor.close();

        return itemList;
    }

    /**
     * Picks one random key of key_type_id 1 whose name length lies between startLength and
     * endLength. It then takes the same set's keys in up to three other key types drawn at random
     * from key_type. title is the picked key's name; groups holds the capitalized key type names,
     * and answers holds the translated keys with their ids, in matching order. With no matching
     * key, getString on the empty cursor throws.
     */
    public static QuestionSet getRandomKeyQuestion(int startLength, int endLength) {

        ArrayList<QuizItem> options = new ArrayList<>();
        ArrayList<QuizItem> answers = new ArrayList<>();
        QuestionSet questionSet = new QuestionSet();

        String query = "SELECT a.key_name AS eng, b.key_name,b.key_id,c.key_type_name AS trans FROM pair_key a,pair_key b,key_type c WHERE a.key_type_id=1 AND a.set_id=b.set_id AND b.key_type_id=c.key_type_id  AND  a.key_id in ( select key_id from pair_key where key_type_id =1 and length(key_name) between "
                + startLength + " AND " + endLength
                + " order by random () limit 1) AND b.[key_type_id] in (select [key_type_id] from [key_type] WHERE [key_type_id]<>1 ORDER BY RANDOM () LIMIT 3)";
        Cursor cursor;

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();
        questionSet.title = cursor.getString(0);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            QuizItem valueElement = new QuizItem(AppHelper.formatCapitalized(cursor.getString(3)));
            QuizItem keyElement = new QuizItem(cursor.getInt(2), cursor.getString(1));
            options.add(valueElement);
            answers.add(keyElement);
            cursor.moveToNext();
        }
        questionSet.groups = options;
        questionSet.answers = answers;
        cursor.close();
        return questionSet;
    }

    /**
     * Draws one random key group name whose length lies within the bounds, and one random active
     * key type other than 1. It then returns up to three of that group's keys in that type. title
     * and id come from the first row, groups is a single item for the chosen language, and answers
     * lists the keys. An empty result makes the first read throw.
     */
    public static QuestionSet getRandomCategoryQuestion(int startLength, int endLength) {

        ArrayList<QuizItem> options = new ArrayList<>();
        ArrayList<QuizItem> answers = new ArrayList<>();
        QuestionSet questionSet = new QuestionSet();


        String query = "SELECT A.key_grp_cat_name AS CATEGORY, A.[key_cat_id], B.key_name AS ELEMENTS, C.key_type_name AS LANGUAGE, c.[key_type_id] FROM key_cat A, pair_key B, key_type C WHERE A.key_cat_id = B.key_cat_id  AND A.key_grp_cat_name = ( SELECT  distinct key_grp_cat_name FROM key_cat WHERE LENGTH ( key_grp_cat_name ) BETWEEN "
                + startLength + " AND " + endLength
                + " ORDER BY RANDOM() LIMIT 1) AND B.key_type_id = ( SELECT key_type_id FROM key_type WHERE key_type_id <> 1 and [is_active]=1 ORDER BY RANDOM() LIMIT 1)  AND C.key_type_id = B.key_type_id LIMIT 3";

        Cursor cursor;
        cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        questionSet.title = cursor.getString(0);
        questionSet.id = cursor.getInt(1);
        options.add(new QuizItem(cursor.getInt(4),AppHelper.formatCapitalized(cursor.getString(3))));
        questionSet.groups = options;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            answers.add(new QuizItem(cursor.getString(2)));
            cursor.moveToNext();
        }

        questionSet.answers = answers;

        cursor.close();

        return questionSet;
    }

    /**
     * Builds limit question sets from words of the requested categories. Each set takes three
     * words with differing text as its questions and six more items as wrong answers, drawn either
     * from the same pool or from words of other categories. categories is a quoted,
     * comma-separated list such as 'ANIMALS','FOOD', and requestedCategories holds the same names
     * as a list.
     */
    public static ArrayList<QuestionSet> getQuestionSets(Context context, int category, int difficulty, int limit, StringBuffer categories, ArrayList<String> requestedCategories) {
        ArrayList<QuizItem> options = new ArrayList<>();
        ArrayList<QuizItem> optionsNo = new ArrayList<>();
        ArrayList<String> dataCategorylist = new ArrayList<>();
        ArrayList<QuestionSet> questionSets = new ArrayList<>();

        System.out.println("categories :- "+categories + " " +category+" "+difficulty);

        // The target id comes from preferences, where loadTargetLanguage saved it, while the
        // target column name comes from AppHelper.pendingLanguage.
        int targetId = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getInt("target_language_id", 0);
        final String target = AppHelper.pendingLanguage;
        System.out.println("target id:- " + targetId);

        // Each row pairs a word's category name in the base language, taken from the category
        // table, with its super_category, its set_id and its raw target cell.
        String query = "select  a.[" + AppHelper.selectedLanguage + "] ,b.super_category, b.set_id , b.[" + target + "]  from category as a , masterword as b  where a.english = b.super_category collate nocase  and b.super_category in (" + categories + ") and a.type = 'super category'";

        // Length band on the target word. When both category and difficulty are non-zero, category
        // 4 with difficulty 6 allows exactly 4, 5 or 6 characters, and any other pair needs at
        // least 7. When either is 0, any word of 2 or more characters passes.
        if ((category != 0) && (difficulty != 0)) {
            if (category == 4 && difficulty == 6) {
                query += " and (b.[" + target + "] like 'meaning=____|phonetic%' OR b.[" + target + "] like 'meaning=_____|phonetic%'  OR b.[" + target + "] like 'meaning=______|phonetic%') ";
            } else {
                query += " and b.[" + target + "] like 'meaning=_______%|phonetic%' ";
            }
        } else {
            query += " and b.[" + target + "] like 'meaning=__%|phonetic%' ";
        }

        System.out.println("categories :- "+query);

        final Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizItem valueElement = new QuizItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
            // Collects each distinct super_category in first-seen order, so its size tells how
            // many requested categories actually returned words.
            if (dataCategorylist.size() == 0 || !dataCategorylist.contains(cursor.getString(1))) {
                dataCategorylist.add(cursor.getString(1));
            }
            options.add(valueElement);
            cursor.moveToNext();
        }

        System.out.println("categories :- "+options.size());

        // With six or fewer requested categories, words from all other categories are loaded into
        // optionsNo. They use the same length band, or no band when category or difficulty is 0.
        // dataCategorylist is then replaced by requestedCategories, which makes the wrong answers
        // come from optionsNo.
        if (requestedCategories.size() <= 6) {

            query = "select  a.[" + AppHelper.selectedLanguage + "] ,b.super_category, b.set_id , b.[" + target + "]  from category as a , masterword as b  where a.english = b.super_category collate nocase  and b.super_category not in (" + categories + ")and a.type = 'super category' ";

            if ((category != 0) && (difficulty != 0)) {
                if (category == 4 && difficulty == 6) {
                    query += " and (b.[" + target + "] like 'meaning=____|phonetic%' OR b.[" + target + "] like 'meaning=_____|phonetic%'  OR b.[" + target + "] like 'meaning=______|phonetic%') ";
                } else {
                    query += " and b.[" + target + "] like 'meaning=_______%|phonetic%' ";
                }
            }

            System.out.println("categories :- "+query);

            final Cursor cursor2 = database.rawQuery(query, null);
            cursor2.moveToFirst();

            while (!cursor2.isAfterLast()) {
                optionsNo.add(new QuizItem(cursor2.getString(0), cursor2.getString(1), cursor2.getInt(2), cursor2.getString(3)));
                cursor2.moveToNext();
            }
            System.out.println("categories :- "+optionsNo.size());
            dataCategorylist = requestedCategories;
        } else {
            System.out.println("categories  dataCategorylist :- "+dataCategorylist.size());
            System.out.println("categories  gamecategoryList :- "+requestedCategories.size());
            // With more than six requested: if fewer categories returned words than were requested
            // and at most six did, optionsNo is loaded from the other categories and
            // dataCategorylist keeps the found names. Otherwise dataCategorylist becomes
            // requestedCategories, and its size above six makes wrong answers come from the pool
            // itself. For example, 8 requested with 5 found fills optionsNo, while 8 requested
            // with 8 found draws from options.
            if (requestedCategories.size() != dataCategorylist.size() && dataCategorylist.size() <= 6) {
                System.out.println("categories  gamecategoryList :- "+dataCategorylist.size());
                // Same query as in the first branch, but with lower() on both sides instead of
                // collate nocase for the case-insensitive join.
                query = "select  a.[" + AppHelper.selectedLanguage + "] ,b.super_category, b.set_id , b.[" + target + "]  from category as a , masterword as b  where lower(a.english) = lower(b.super_category)  and b.super_category not in (" + categories + ")and a.type = 'super category' ";
                if ((category != 0) && (difficulty != 0)) {
                    if (category == 4 && difficulty == 6) {
                        query += " and (b.[" + target + "] like 'meaning=____|phonetic%' OR b.[" + target + "] like 'meaning=_____|phonetic%'  OR b.[" + target + "] like 'meaning=______|phonetic%') ";
                    } else {
                        query += " and b.[" + target + "] like 'meaning=_______%|phonetic%' ";
                    }
                }

                System.out.println("categories :- " + query);

                final Cursor cursor2 = database.rawQuery(query, null);
                cursor2.moveToFirst();

                while (!cursor2.isAfterLast()) {
                    optionsNo.add(new QuizItem(cursor2.getString(0), cursor2.getString(1), cursor2.getInt(2), cursor2.getString(3)));
                    cursor2.moveToNext();
                }
                System.out.println("categories :- " + optionsNo.size());
            }else {
                dataCategorylist = requestedCategories;
            }
        }

        // Upper bound on the scan index j: 100, or the pool size when that is larger, so a pool of
        // 250 words gives 250.
        int itemsWriteLimit = 100;
        if (options.size() > 100) {
            itemsWriteLimit = options.size();
        }

        String answerKeyStr = null;
        QuestionSet set = null;

        for (int i = 0; i < limit; i++) {
            // Reshuffled for every set, so each set scans the pool in a new order.
            Collections.shuffle(options);

            // Random index in [0, options.size()); an empty pool makes the get below throw, and
            // that get is outside the try.
            int correctWordIndex = (int) (options.size() * Math.random());

            ArrayList<QuizItem> selectedOptions = new ArrayList<>();
            System.out.println("categoriesWar p :- 0 "+i);
            int addedCount = 0;

            for (int j = 0; j < itemsWriteLimit; j++) {
                // The first slot always receives the randomly chosen word.
                if (selectedOptions.size() == 0) {
                    System.out.println("categoriesWar MainWords:- "+j+" "+options.get(correctWordIndex).text.toLowerCase());

                    selectedOptions.add(options.get(correctWordIndex));

                }else if (selectedOptions.size() == 1) {

                    // When j reaches the pool size it wraps to 0, so with 40 words the scan goes
                    // 38, 39, then 0, and carries on around the list.
                    if (j == options.size()) {
                        j = 0;
                    }
                    System.out.println("categoriesWar MainWords:- "+j+" "+selectedOptions.size()+" "+selectedOptions.get(0).text +" "+options.get(j).text.toLowerCase());

                    // The second slot takes the first word whose text differs from the first
                    // slot's, ignoring case.
                    if (!selectedOptions.get(0).text.equalsIgnoreCase(options.get(j).text.toLowerCase())) {

                        System.out.println("categoriesWar MainWords:- "+j+" "+selectedOptions.size()+" "+selectedOptions.get(0).text + " "+options.get(j).text);

                        selectedOptions.add(options.get(j));

                        // After an add, j is set to 0 and the loop increment moves it to 1, so the
                        // search for the next slot restarts near the front of the list.
                        j = 0;
                    }

                }else if (selectedOptions.size() == 2) {
                    if (j == options.size()) {
                        System.out.println("categoriesWar MainWords I 0:- 0");

                        j = 0;
                    }

                    // The third slot's text must differ from both earlier slots.
                    if (!selectedOptions.get(0).text.equalsIgnoreCase(options.get(j).text.toLowerCase()) && !selectedOptions.get(1).text.equalsIgnoreCase(options.get(j).text.toLowerCase())) {
                        System.out.println("categoriesWar MainWords:- "+j+" "+selectedOptions.size()+" "+selectedOptions.get(0).text + " "+options.get(j).text);

                        selectedOptions.add(options.get(j));

                        j = 0;
                    }

                }else {
                    // With more than six categories in dataCategorylist, six further words are
                    // taken from the pool, each with text unlike all three questions, for nine
                    // items in total. These later additions do not reset j.
                    if (dataCategorylist.size() > 6) {
                        if (j == options.size()) {
                            j = 0;
                        }
                        if (!selectedOptions.get(0).text.equalsIgnoreCase(options.get(j).text) && !selectedOptions.get(1).text.equalsIgnoreCase(options.get(j).text) &&
                                !selectedOptions.get(2).text.equalsIgnoreCase(options.get(j).text)) {

                            addedCount++;

                            System.out.println("categoriesWar MainWords:- "+j+" "+addedCount+" "+selectedOptions.size()+" "+selectedOptions.get(0).text + " "+options.get(j).text);

                            selectedOptions.add(options.get(j));

                            if (addedCount == 6) {
                                break;
                            }
                        }
                    }else {
                        // Otherwise six items are taken from optionsNo, which is reshuffled before
                        // each pick and read at position j. j wraps to 0 when it reaches the size
                        // of either list, and no text check is made in this branch.
                        if (j == options.size() || j == optionsNo.size()) {
                            j = 0;
                        }
                        addedCount++;

                        Collections.shuffle(optionsNo);

                        System.out.println("categoriesWar INcorrectMainWords :- "+addedCount+" "+j+" "+optionsNo.get(j));

                        selectedOptions.add(optionsNo.get(j));

                        if (addedCount == 6) {
                            break;
                        }
                    }
                }
            }

            try {
                set = new QuestionSet();
                ArrayList<QuizItem> optionsTemp = new ArrayList<>();
                ArrayList<QuizItem> answersTemp = new ArrayList<>();
                ArrayList<QuizItem> noAnswersTemp = new ArrayList<>();

                System.out.println("categoriesWar SubsetWords :- "+ selectedOptions.size());
                for (int k = 0; k < selectedOptions.size(); k++) {
                    // Only items whose raw target cell contains '|' are used. The first three
                    // positions become the set's groups (their categoryName) and answers (the id
                    // plus the text after meaning=, so "meaning=casa|phonetic=..." gives "casa").
                    // Positions from 3 on become wrongAnswers.
                    if (selectedOptions.get(k).rawValue.contains("|")) {
                        if (k < 3) {
                            // Every set is titled with the upper-cased target name and tagged with
                            // the target id read from preferences.
                            set.title = target.toUpperCase();
                            set.id = targetId;

                            String[] tempArray = selectedOptions.get(k).rawValue.split("\\|");
                            if (tempArray[0] != null) {
                                answerKeyStr = tempArray[0].split("=")[1];
                            }
                            System.out.println("categoriesWar  SubsetWords:- "+k+" "+selectedOptions.get(k).categoryName+" "+answerKeyStr);

                            QuizItem valueElement = new QuizItem(selectedOptions.get(k).categoryName);
                            QuizItem keyElement = new QuizItem(selectedOptions.get(k).id, answerKeyStr);
                            optionsTemp.add(valueElement);
                            answersTemp.add(keyElement);

                        } else if (k >= 3) {
                            String[] tempArray = selectedOptions.get(k).rawValue.split("\\|");
                            if (tempArray[0] != null) {
                                answerKeyStr = tempArray[0].split("=")[1];
                            }
                            System.out.println("categoriesWar SubsetWords:- "+k+" "+selectedOptions.get(k).categoryName+" "+answerKeyStr);
                            noAnswersTemp.add(new QuizItem(selectedOptions.get(k).id, answerKeyStr));
                        }
                    }
                }

                set.groups = optionsTemp;
                set.answers = answersTemp;
                set.wrongAnswers = noAnswersTemp;

            } catch (Exception e) {
                e.printStackTrace();
            }

            questionSets.add(set);
            System.out.println("categoriesWar  questions :- "+ questionSets.size());
        }

        cursor.close();

        return questionSets;
    }

    /**
     * Loads the words of one super category given by its base-language name. First the english
     * name is looked up in category; then masterword rows are read in set_order with the base
     * cell, target cell, image and is_sample, which is stored as unlocked.
     */
    public static ArrayList<Word> getWordsByCategoryName(final Context context, final String categoryName) {

        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        final String targetLang = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;

        String query;

        ArrayList<Word> words = new ArrayList<>();

        System.out.println("targetLang :-  " + targetLang + " baseLang :- " + baseLang+ " categoryNmae :-  " + categoryName);
        String query2 = "select english from category where type = 'super category' and [" + baseLang +"] = ?";
        System.out.println("query 2 :- "+ query2);

        Cursor cursor;
        String engCatName  = null;
        cursor = database.rawQuery(query2, new String[]{categoryName});
        // Keeps the last matching english name. With no match it stays null, and the pattern below
        // becomes %null%, since Java writes a null string as "null".
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                engCatName = cursor.getString(0);
        }
        System.out.println("engCatName :- "+ engCatName );

        cursor.close();

        query = "select set_id,[is_sample], [" + baseLang + "] , [" + targetLang + "] , [image]  from masterword where super_category like ? order by set_order";

        System.out.println("query  :- "+ query);


        // The % on both sides makes this a substring match, so any super_category containing the
        // english name is included, not only an exact one.
        cursor = database.rawQuery(query, new String[]{"%" + engCatName + "%"});

        cursor.moveToFirst();

        // Declared outside the loop, so a row whose cell has no '|' keeps the values parsed from
        // the previous row.
        String targetWord = null;
        String baseWord = null;
        String targetSample = null;
        String targetExample = null;
        String baseExample = null;

        while (!cursor.isAfterLast()) {
            Word word = new Word();

            // The base cell is split on an escaped bar, because a bare | is alternation in a
            // regex. Part 0 after '=' is the word and part 2 after '=' is the example, so
            // "meaning=a|phonetic=b|x=c" gives the word "a" and the example "c". A cell with fewer
            // than three parts throws ArrayIndexOutOfBoundsException, which is not caught here.
            if (cursor.getString(2).contains("|")) {
                String[] tempArray = cursor.getString(2).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }

                if (tempArray[2] != null) {
                    baseExample = tempArray[2].split("\\=")[1];
                }
            }

            // The target cell yields the word, sample and example from parts 0, 1 and 2; split on
            // '=' keeps only the text up to any second '=' within a part.
            if (cursor.getString(3).contains("|")) {
                String[] tempArray = cursor.getString(3).split("\\|");

                if (tempArray[0] != null) {
                    targetWord = tempArray[0].split("\\=")[1];
                }

                if (tempArray[1] != null) {
                    targetSample = tempArray[1].split("\\=")[1];
                }

                if (tempArray[2] != null) {
                    targetExample = tempArray[2].split("\\=")[1];
                }
            }

            word.wordId = cursor.getInt(0);
            word.unlocked = cursor.getInt(1);
            word.imageName = cursor.getString(4);
            word.targetWord = targetWord;
            word.targetSample = targetSample;
            word.targetExample = targetExample;
            word.wordName = baseWord;
            word.baseExample = baseExample;

            words.add(word);
            cursor.moveToNext();
        }

        cursor.close();

        return words;
    }


    /**
     * Same two-step lookup and parsing as getWordsByCategoryName, but for 'user category' rows and
     * the masterword user_category column.
     */
    public static ArrayList<Word> getUserCategoryWords(final String categoryName,Context context) {

        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        final String targetLang = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;

        String query;

        ArrayList<Word> words = new ArrayList<>();

        System.out.println("targetLang :-  " + targetLang + " baseLang :- " + baseLang+ " categoryNmae :-  " + categoryName);
        String query2 = "select english from category where type = 'user category' and [" + baseLang +"] = ?";
        System.out.println("query 2 :- "+ query2);

        Cursor cursor;
        String engCatName  = null;
        cursor = database.rawQuery(query2, new String[]{categoryName});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            engCatName = cursor.getString(0);
        }
        System.out.println("engCatName :- "+ engCatName );

        cursor.close();

        query = "select set_id,[is_sample], [" + baseLang + "] , [" + targetLang + "] , [image]  from masterword where user_category like ? order by set_order";

        System.out.println("query  :- "+ query);


        cursor = database.rawQuery(query, new String[]{"%" + engCatName + "%"});

        cursor.moveToFirst();

        String targetWord = null;
        String baseWord = null;
        String targetSample = null;
        String targetExample = null;
        String baseExample = null;

        while (!cursor.isAfterLast()) {
            Word word = new Word();

            if (cursor.getString(2).contains("|")) {
                String[] tempArray = cursor.getString(2).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }

                if (tempArray[2] != null) {
                    baseExample = tempArray[2].split("\\=")[1];
                }
            }

            if (cursor.getString(3).contains("|")) {
                String[] tempArray = cursor.getString(3).split("\\|");

                if (tempArray[0] != null) {
                    targetWord = tempArray[0].split("\\=")[1];
                }

                if (tempArray[1] != null) {
                    targetSample = tempArray[1].split("\\=")[1];
                }

                if (tempArray[2] != null) {
                    targetExample = tempArray[2].split("\\=")[1];
                }
            }

            word.wordId = cursor.getInt(0);
            word.unlocked = cursor.getInt(1);
            word.imageName = cursor.getString(4);
            word.targetWord = targetWord;
            word.targetSample = targetSample;
            word.targetExample = targetExample;
            word.wordName = baseWord;
            word.baseExample = baseExample;

            words.add(word);
            cursor.moveToNext();
        }

        cursor.close();

        return words;
    }

    /**
     * Prefix search over base-language words: the filter "ca" builds like 'meaning=ca%', which
     * matches cells whose word starts with ca, ignoring ASCII case. Single quotes are doubled so
     * the literal stays valid, but % and _ typed in the filter still act as wildcards. Each hit
     * runs a second query for its localized category name.
     */
    public static ArrayList<Word> searchWords(final String filter, Context context) {


        ArrayList<Word> words = new ArrayList<>();

        System.currentTimeMillis();

        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);


        String query = "select is_sample , [" + AppHelper.selectedLanguage + "] , set_id , super_category from masterword where [" + AppHelper.selectedLanguage + "] like 'meaning=" + filter.replace("'", "''") + "%'";


        Cursor cursor;
        Cursor unverifiedCursor;

        try {
            cursor = database.rawQuery(query, null);

            cursor.moveToFirst();

            String baseWord = null;

            while (!cursor.isAfterLast()) {
                Word word;

                // baseWord lives outside the loop, so a cell without '|' reuses the previous
                // match's word.
                if (cursor.getString(1).contains("|")) {
                    String[] tempArray = cursor.getString(1).split("\\|");

                    if (tempArray[0] != null) {
                        baseWord = tempArray[0].split("=")[1];
                    }
                }

                // For each match, the super_category is looked up with LIKE and a bound argument,
                // and the last row found wins.
                final String categoryQuery = "select " + "[" + AppHelper.selectedLanguage + "] " + " from category where english like  ? and type = 'super category'";

                unverifiedCursor = database.rawQuery(categoryQuery, new String[]{cursor.getString(3)});
                unverifiedCursor.moveToFirst();
                String categoryName = null;

                while (!unverifiedCursor.isAfterLast()) {
                    categoryName = unverifiedCursor.getString(0);
                    unverifiedCursor.moveToNext();
                }

                // The label reads " <word> [<base translation name> - <category>]" with a leading
                // space. When the category has no localized row, the raw super_category is shown
                // with its first letter capitalized.
                if (categoryName == null) {
                    word = new Word(cursor.getInt(2), " " + baseWord + " [" + AppHelper.formatCapitalized(prefs.getString("base_language_translation_name", "")) + " - " + AppHelper.capitalizeFirstLetter(cursor.getString(3)) + "]",
                            cursor.getString(3));
                } else {
                    word = new Word(cursor.getInt(2), " " + baseWord + " [" + AppHelper.formatCapitalized(prefs.getString("base_language_translation_name", "")) + " - " + AppHelper.capitalizeFirstLetter(categoryName) + "]",
                            cursor.getString(3));
                }

                word.unlocked = cursor.getInt(0);

                words.add(word);

                unverifiedCursor.close();

                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            // On an error, the words collected so far are returned.
            e.printStackTrace();
        }

        return words;
    }

    /**
     * getInstance runs before each lookup, which reopens the shared handle if it was closed in
     * between. Every id adds one Word, which is empty when no row matches.
     */
    public static ArrayList<Word> getWordDetails(Context context, ArrayList<Integer> setIds) {
        ArrayList<Word> word = new ArrayList<>();
        for (int i =0;i<setIds.size();i++) {
            getInstance(context);
            word.add(getWordDetailById(setIds.get(i), context));
        }
        System.out.println("size of word detail "+word.size());
        return word;
    }
    /**
     * Loads key names for the given words by id from pair_key, sorted by key_name. The ids are
     * formatted with List.toString and the brackets swapped, so [4, 9] becomes (4, 9) for the IN
     * clause.
     */
    public static ArrayList<Word> getWordDetailsForList(ArrayList<Word> words) {

        String setIds;
        ArrayList<Word> statusList = new ArrayList<>();

        ArrayList<Integer> listWithIds = new ArrayList<>();

        for (int i = 0; i < words.size(); i++) {
            listWithIds.add(words.get(i).wordId);
        }

        setIds = String.valueOf(listWithIds).replace('[', '(').replace(']', ')');
        String query = "select key_id, key_name from pair_key where key_id in " + setIds + " ORDER BY key_name;";

        Cursor cursor;

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            statusList.add(new Word(
                    cursor.getInt(0),
                    cursor.getString(1)
            ));


            cursor.moveToNext();
        }

        cursor.close();

        return statusList;
    }

    /**
     * Returns the base word and image for one set_id; with no row, the Word keeps its default
     * fields.
     */
    public static Word getWordDetailById(final Integer id, Context context) {

        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        String query;

        Word word = new Word();


        query = "select  [" + AppHelper.selectedLanguage + "], image from masterword where set_id =  " + id;

        Cursor cursor;

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        String baseWord = null;

        while (!cursor.isAfterLast()) {
            if (cursor.getString(0).contains("|")) {
                String[] tempArray = cursor.getString(0).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }
            }

            word.imageName = cursor.getString(1);
            word.wordName = baseWord;

            cursor.moveToNext();
        }

        cursor.close();

        return word;
    }

    /**
     * SELECT * makes the result depend on column order: the third column of key_tag is taken as
     * the word id for each tagged row.
     */
    public static ArrayList<Word> getTaggedWords(int userCategoryId) {
        ArrayList<Word> words = new ArrayList<>();
        String query = "SELECT * FROM key_tag where user_cat_id=" + userCategoryId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            words.add(new Word(cursor.getInt(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }

    /**
     * Maps an old id to its current set_id through old_id_map. Returns 0 when there is no mapping
     * or the query fails, and the last row wins if several match.
     */
    public static Integer getNewSetId(int oldId) {
        int setId = 0;
        try {
            String query = "select set_id from old_id_map where old_id = " + oldId;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            setId = 0;
            while (!cursor.isAfterLast()) {
                setId = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setId;
    }

    /**
     * True when masterword has this set_id; errors give false.
     */
    public static boolean wordExists(int setId) {
        String query = "select set_id from masterword where set_id=" + setId;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Base and target parts for one set_id. Unlike most methods here, the target column is the
     * target_language_name preference saved by loadTargetLanguage, not AppHelper.pendingLanguage.
     * If the preference is missing, the column becomes [null].
     */
    public static ArrayList<WordItem> getWordsInLanguages(final int id, Context context) {

        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        String target = prefs.getString("target_language_name",null);

        String query;

        final ArrayList<WordItem> wordItems = new ArrayList<>();

        query = "select [" + AppHelper.selectedLanguage + "] , [" + target + "],image from masterword where set_id =" + id;


        Cursor cursor;

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        String targetWord = null;
        String baseWord = null;
        String targetSample = null;
        String targetExample = null;

        while (!cursor.isAfterLast()) {

            WordItem wordItem = new WordItem();

            if (cursor.getString(0).contains("|")) {
                String[] tempArray = cursor.getString(0).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }
            }
            if (cursor.getString(1).contains("|")) {
                String[] tempArray = cursor.getString(1).split("\\|");

                if (tempArray[0] != null) {
                    targetWord = tempArray[0].split("\\=")[1];
                }

                if (tempArray[1] != null) {
                    targetSample = tempArray[1].split("\\=")[1];
                }

                if (tempArray[2] != null) {
                    targetExample = tempArray[2].split("\\=")[1];
                }
            }

            wordItem.baseWord = baseWord;

            wordItem.targetWord = targetWord;

            wordItem.targetSample = targetSample;

            wordItem.targetExample = targetExample;

            wordItems.add(wordItem);
            cursor.moveToNext();

        }
        cursor.close();

        return wordItems;

    }


    /**
     * Base and target parts of one word. Without isSubscribedUser, only set_id filters. With it, a
     * non-empty category is upper-cased with Locale.ENGLISH and bound as an exact super_category
     * match, so "animals" is compared as "ANIMALS". category must be non-null in that branch,
     * because it is upper-cased before the empty check.
     */
    public static ArrayList<WordItem> getWordsInAllLanguage(final int id, Context context, boolean isSubscribedUser, String category) {

        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        final String target = AppHelper.pendingLanguage;

        String query;

        final ArrayList<WordItem> wordItems = new ArrayList<>();

        String[] args = null;

        if (!isSubscribedUser) {
            query = "select [" + AppHelper.selectedLanguage + "] , [" + target + "] ,image from masterword where set_id =" + id;
        }
        else {

            query = "select [" + AppHelper.selectedLanguage + "] , [" + target + "],image from masterword where ";

            System.out.println("getWordInAllLanguage WODCategoryName :- "+category);

            String WODCategoryName = category.toUpperCase(Locale.ENGLISH);

            System.out.println("getWordInAllLanguage WODCategoryName1 :- "+WODCategoryName);

            if (WODCategoryName != null && !WODCategoryName.equalsIgnoreCase("")) {
                query = query + "super_category = ? and ";
                args = new String[]{WODCategoryName};
            }

            query = query + "set_id =" + id;
        }

        System.out.println("getWordInAllLanguage query :- "+query);


        Cursor cursor;

        cursor = database.rawQuery(query, args);

        // The cell parts are read the same way as elsewhere, and values carry over between rows
        // when a cell has no '|'.
        cursor.moveToFirst();

        String targetWord = null;
        String baseWord = null;
        String targetSample = null;
        String targetExample = null;

        while (!cursor.isAfterLast()) {

            WordItem wordItem = new WordItem();

            if (cursor.getString(0).contains("|")) {
                String[] tempArray = cursor.getString(0).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }
            }
            if (cursor.getString(1).contains("|")) {
                String[] tempArray = cursor.getString(1).split("\\|");

                if (tempArray[0] != null) {
                    targetWord = tempArray[0].split("\\=")[1];
                }

                if (tempArray[1] != null) {
                    targetSample = tempArray[1].split("\\=")[1];
                }

                if (tempArray[2] != null) {
                    targetExample = tempArray[2].split("\\=")[1];
                }
            }

            wordItem.baseWord = baseWord;

            wordItem.targetWord = targetWord;

            wordItem.targetSample = targetSample;

            wordItem.targetExample = targetExample;

            wordItems.add(wordItem);
            cursor.moveToNext();

        }
        cursor.close();

        return wordItems;

    }

    /**
     * Random quiz words from the listed categories, at most limit of them. Base cells with ?, -, !
     * or . between meaning= and |phonetic are excluded. Target length bands: category 0 allows 2
     * or more characters, category 6 or below allows 4 to 6, and above 6 allows 7 or more. A long
     * underscore run in the final NOT LIKE sets the upper bound.
     */
    public static ArrayList<Question3> getMasterWords(Context context, final int category, final int limit, StringBuffer categories) {

        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        String query;

        ArrayList<Question3> words = new ArrayList<>();

        final int targetId = prefs.getInt("target_language_id", 0);

        final String target = AppHelper.pendingLanguage;
        System.out.println("target id:- " + targetId);

        final String baseLang = AppHelper.selectedLanguage;

        if (category != 0) {
            if (category <= 6) {
                // Each _ in a LIKE pattern matches one character and % any run. So
                // 'meaning=____%|phonetic%' needs at least four characters, and NOT LIKE
                // 'meaning=_______%|phonetic%' rules out seven or more: "casa" passes, "ventana"
                // does not.
                query = "select [" + baseLang + "] , [" + target + "] from masterword  where [" + baseLang +
                        "] NOT LIKE 'meaning=%?%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%-%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%!%|phonetic%'  AND [" + baseLang +
                        "] NOT LIKE 'meaning=%.%|phonetic%'   and ([" + target + "] like 'meaning=____%|phonetic%' )  AND ([" + target +
                        "] not like 'meaning=_______%|phonetic%')AND super_category IN (" + categories +
                        ")ORDER BY RANDOM() LIMIT " + limit;
            } else {
                query = "select [" + baseLang + "] , [" + target + "] from masterword where  [" + baseLang +
                        "] NOT LIKE 'meaning=%?%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%-%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%!%|phonetic%'  AND [" + baseLang +
                        "] NOT LIKE 'meaning=%.%|phonetic%' and ([" + target + "] like 'meaning=_______%|phonetic%' ) AND ([" + target +
                        "] Not like 'meaning=___________________%|phonetic%' )AND super_category IN (" + categories +
                        ") ORDER BY RANDOM() LIMIT " + limit;
            }

        } else {
            query = "select [" + baseLang + "] , [" + target + "] from masterword where [" + baseLang +
                    "] NOT LIKE 'meaning=%?%|phonetic%' AND [" + baseLang +
                    "] NOT LIKE 'meaning=%-%|phonetic%' AND [" + baseLang +
                    "] NOT LIKE 'meaning=%!%|phonetic%'  AND [" + baseLang +
                    "] NOT LIKE 'meaning=%.%|phonetic%'  and ([" + target + "] like 'meaning=__%|phonetic%' ) AND ([" + target +
                    "] Not like 'meaning=___________________%|phonetic%' )AND super_category IN (" + categories +
                    ") ORDER BY RANDOM() LIMIT " + limit;
        }

        final Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        String baseWord = null;
        String targetSample = null;

        while (!cursor.isAfterLast()) {

            if (cursor.getString(0).contains("|")) {
                String[] tempArray = cursor.getString(0).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }
            }
            if (cursor.getString(1).contains("|")) {
                String[] tempArray = cursor.getString(1).split("\\|");

                if (tempArray[0] != null) {
                    targetSample = tempArray[0].split("\\=")[1];
                }
            }

            // targetSample here holds part 0 of the target cell, the target word; each item also
            // gets the upper-cased target name.
            words.add(new Question3(baseWord, targetSample, target.toUpperCase()));

            cursor.moveToNext();
        }

        cursor.close();

        return words;
    }

    /**
     * Random quiz words, with the english column as the base side. When the target is mandarin,
     * length bands are tested on the english word: exactly 4 to 6 for category 1 to 6, 7 or more
     * for larger categories, 2 or more for 0. For other targets they are tested on the target
     * word: 4 or 5 for 1 to 6, 7 or more for larger, 3 or more for 0, and long english words are
     * excluded as well.
     */
    public static ArrayList<Question3> getRandomWordList(Context context,  int category, int limit, StringBuffer categories) {

        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        String query;

        ArrayList<Question3> words = new ArrayList<>();

        final int targetId = prefs.getInt("target_language_id", 0);

        final String target = AppHelper.pendingLanguage;
        System.out.println("target id:- " + targetId);

        if (target.equalsIgnoreCase("mandarin")) {

            if (category !=0) {
                if (category <= 6) {
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%'  AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%' AND (([english] like 'meaning=____|phonetic%')  OR ([english] like 'meaning=_____|phonetic%' ) OR ([english] like 'meaning=______|phonetic%' ))" +
                            "AND super_category IN (" + categories + ") ORDER BY RANDOM() LIMIT " + limit;
                } else {
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%' AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%'  AND ([english] like 'meaning=_______%|phonetic%' )" +
                            "  AND ([english] Not like 'meaning=___________________%|phonetic%' )" +
                            "AND super_category IN (" + categories + ") ORDER BY RANDOM() LIMIT " + limit;

                }

            }else {
                query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%' AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%'" +
                        "  AND ([english] like 'meaning=__%|phonetic%' )" +
                        " AND ([english] Not like 'meaning=___________________%|phonetic%' )" +
                        "AND super_category IN (" + categories + ") ORDER BY RANDOM() LIMIT " + limit;

            }
            System.out.println("categories : "+query);
        }else {

            if (category != 0) {
                if (category <= 6) {
                    // 'meaning=____%' combined with NOT 'meaning=______%' keeps target words of
                    // four or five characters.
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%'  AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%' AND ([" + target + "] like 'meaning=____%|phonetic%') " +
                            " AND ([" + target + "] NOT like 'meaning=______%|phonetic%') " +
                            " AND ([english] Not like 'meaning=___________________%|phonetic%' )" +
                            "AND super_category IN (" + categories + ") ORDER BY RANDOM() LIMIT " + limit;
                } else {
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%' AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%' " +
                            " AND ([" + target + "] like 'meaning=_______%|phonetic%' )" +
                            "  AND ([" + target + "] Not like 'meaning=___________________%|phonetic%' )" +
                            " AND ([english] Not like 'meaning=___________________%|phonetic%' )" +
                            "AND super_category IN (" + categories + ") ORDER BY RANDOM() LIMIT " + limit;
                }

            }else {
                query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%' AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%' " +
                        " AND ([" + target + "] like 'meaning=___%|phonetic%' )" +
                        " AND ([" + target + "] Not like 'meaning=___________________%|phonetic%' )" +
                        " AND ([english] Not like 'meaning=___________________%|phonetic%' )" +
                        "AND super_category IN (" + categories + ") ORDER BY RANDOM() LIMIT " + limit;
            }

        }
        System.out.println("categories : "+query);

        String targetSample = null;
        String baseWord = null;

        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            if (cursor.getString(0).contains("|")) {
                String[] tempArray = cursor.getString(0).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }
            }
            if (cursor.getString(1).contains("|")) {
                String[] tempArray = cursor.getString(1).split("\\|");

                if (tempArray[0] != null) {
                    targetSample = tempArray[0].split("\\=")[1];
                }
            }

            words.add(new Question3(baseWord, targetSample, target.toUpperCase()));

            cursor.moveToNext();
        }
        System.out.println("categories : "+words.size());

        cursor.close();

        return words;
    }


    /**
     * Six random keys whose key_id is not in the comma list keyIds, each returned with its id.
     */
    public static ArrayList<QuizItem> getRandomKeys(String keyIds) {
        ArrayList<QuizItem> keys = new ArrayList<>();
        String query;
        Cursor cursor;

        query = "select key_name, key_id from pair_key where [key_id] not in(" + keyIds + ") order BY RANDOM () LIMIT 6";

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizItem keyName = new QuizItem(cursor.getInt(1), cursor.getString(0));
            keys.add(keyName);
            cursor.moveToNext();
        }

        cursor.close();

        return keys;
    }

    /**
     * Six random key names of one key type, taken from outside the given key_cat_id.
     */
    public static ArrayList<QuizItem> getRandomKeys(int keyTypeId, int keyCatId) {
        ArrayList<QuizItem> keys = new ArrayList<>();
        String query;
        Cursor cursor;

        query = "select key_name from pair_key where key_type_id = " + keyTypeId + " and [key_cat_id] not in(" + keyCatId + ") ORDER BY RANDOM () LIMIT 6";

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            QuizItem keyName = new QuizItem(cursor.getString(0));

            keys.add(keyName);
            cursor.moveToNext();
        }

        cursor.close();

        return keys;
    }

    /**
     * Keys of key_type_id 1 in one key_cat_id; each Word is also given its set_id, and columns are
     * read by name.
     */
    public static ArrayList<Word> getKeysByCategory(int category) {
        ArrayList<Word> keyList = new ArrayList<>();

        Cursor cursor;

        String query = "select key_id, key_name, set_id from pair_key where key_type_id=1 and key_cat_id=" + category;

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Word keyName = new Word(cursor.getInt(cursor.getColumnIndex("key_id")),
                    cursor.getString(cursor.getColumnIndex("key_name")));

            keyName.setId = cursor.getInt(cursor.getColumnIndex("set_id"));

            keyList.add(keyName);

            cursor.moveToNext();
        }

        cursor.close();

        return keyList;
    }

    /**
     * Looks the table up in sqlite_master; the name is placed inside a quoted literal, so it must
     * not contain a single quote.
     */
    public static boolean tableExists(final String tableName) {

        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        return false;
    }

    /**
     * Looks at one inactive category row; limit 1 without an order takes whichever row SQLite
     * returns first. Returns true only when its type is 'super category' in any case. Returns
     * false for 'category', any other type, no inactive rows, or an error.
     */
    public static boolean isSuperCategoryType() {

        String query = "select type from category where is_active =0 limit 1";
        String type = null;

        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                type = cursor.getString(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (type == null) {
            return false;
        } else if (type.toLowerCase().equalsIgnoreCase("category")) {
            return false;
        } else if (type.toLowerCase().equalsIgnoreCase("super category")) {
            return true;
        }

        return false;
    }

    /**
     * The same HashMap object is added once per row, so every list element refers to one shared
     * map holding all messages. Three rows with distinct keys give a list of three references to
     * one three-entry map. languageColumn is spliced in without brackets, so it must be a plain
     * column name.
     */
    public static ArrayList<HashMap<String, String>> getMessageList(String languageColumn) {
        String query = "select keys," + languageColumn + " from app_messages";
        HashMap<String, String> map = new HashMap<>();
        ArrayList<HashMap<String, String>> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                map.put(cursor.getString(0), cursor.getString(1));
                messages.add(map);
                System.out.println("keys and values : " + cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return messages;
    }

    /**
     * Maps each message key to its text in languageColumn. A repeated key keeps the later row's
     * text, and on error the entries read so far are returned.
     */
    public static HashMap<String, String> getMessages(String languageColumn) {
        String query = "select keys," + languageColumn + " from app_messages";
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                map.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    /**
     * Reloads each given word from masterword by its wordId through loadWordDetail, calling
     * getInstance before each one.
     */
    public static ArrayList<Word> getWordDetailsForList(ArrayList<Word> words, Context context) {
        ArrayList<Word> word = new ArrayList<>();
        for (int i =0;i<words.size();i++) {
            getInstance(context);
            word.add(loadWordDetail(words.get(i), context));
        }
        System.out.println("size of word detail "+word.size());
        return word;
    }

    /**
     * Builds a new Word from the masterword row whose set_id equals word.wordId. The passed Word
     * is read only for that id, and with no row the new Word keeps its default fields.
     */
    private static Word loadWordDetail(Word word, Context context) {

        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        Word word1 = new Word();

        String targetLanguageName = AppHelper.pendingLanguage;


        String query = "select set_id, is_sample , [" + AppHelper.selectedLanguage + "] , [" + targetLanguageName + "] , image from masterword where set_id =  " + word.wordId;

        Cursor cursor;

        cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        String targetWord = null;
        String baseWord = null;
        String targetSample = null;
        String targetExample = null;
        String baseExample = null;

        while (!cursor.isAfterLast()) {
            if (cursor.getString(2).contains("|")) {
                String[] tempArray = cursor.getString(2).split("\\|");

                if (tempArray[0] != null) {
                    baseWord = tempArray[0].split("=")[1];
                }

                if (tempArray[2] != null) {
                    baseExample = tempArray[2].split("\\=")[1];
                }
            }
            if (cursor.getString(3).contains("|")) {
                String[] tempArray = cursor.getString(3).split("\\|");

                if (tempArray[0] != null) {
                    targetWord = tempArray[0].split("\\=")[1];
                }

                if (tempArray[1] != null) {
                    targetSample = tempArray[1].split("\\=")[1];
                }

                if (tempArray[2] != null) {
                    targetExample = tempArray[2].split("\\=")[1];
                }
            }


            word1.wordId = cursor.getInt(0);
            word1.unlocked = cursor.getInt(1);
            word1.imageName = cursor.getString(4);
            word1.targetWord = targetWord;
            word1.targetSample = targetSample;
            word1.targetExample = targetExample;
            word1.wordName = baseWord;
            word1.baseExample = baseExample;

            cursor.moveToNext();
        }

        cursor.close();

        return word1;
    }


    /**
     * Returns one random word with is_sample = 1, optionally limited to the category, which is
     * upper-cased with Locale.ENGLISH and bound as an exact super_category match. Columns are
     * quoted with backticks here. Returns null when nothing matches or the query fails. category
     * must be non-null, since it is upper-cased before the empty check.
     */
    public static Word getRandomSampleWord(final String category, final String target, final String baseLang) {


        String query;

        query = "select set_id , `" + target + "`, `" + baseLang + "` from masterword where is_sample = 1 ";

        String WODCategoryName = category.toUpperCase(Locale.ENGLISH);

        String[] args = null;

        if (WODCategoryName != null && !WODCategoryName.equalsIgnoreCase("")) {
            query = query + " and super_category = ? ";
            args = new String[]{WODCategoryName};
        }

        query = query + " ORDER BY RANDOM () LIMIT 1";

        System.out.println("WODCategoryName:- "+query);

        Cursor cursor;
        Word language = null;

        try {
            cursor = database.rawQuery(query, args);

            cursor.moveToFirst();

            String targetWord = null;
            String baseWord = null;

            while (!cursor.isAfterLast()) {

                if (cursor.getString(1).contains("|")) {
                    String[] tempArray = cursor.getString(1).split("\\|");

                    if (tempArray[0] != null) {
                        targetWord = tempArray[0].split("=")[1];
                    }

                }

                if (cursor.getString(2).contains("|")) {
                    String[] tempArray = cursor.getString(2).split("\\|");

                    if (tempArray[0] != null) {
                        baseWord = tempArray[0].split("=")[1];
                    }

                }

                // The Word gets the set_id and the base word, and the target word is assigned
                // right after.
                language = new Word(cursor.getInt(0), baseWord);
                language.targetWord = targetWord;

                System.out.println("word data :-  "+cursor.getInt(0) +" , "+targetWord +", " +baseWord);

                cursor.moveToNext();
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return language;
    }

    /**
     * Up to three random target words from any set other than excludedSetId. Difficulty 0 applies
     * no length filter; category 4 with difficulty 6 keeps words of exactly 4 to 6 characters; any
     * other non-zero difficulty keeps 7 or more. A cell without '|' repeats the previous word, or
     * gives null for the first row.
     */
    public static ArrayList<String> getRandomTargetWords(int category, int difficulty, int excludedSetId) {
        ArrayList<String> words = new ArrayList<>();
        final String target = AppHelper.pendingLanguage;
        String query;
        if (difficulty != 0) {
            if (category == 4 && difficulty == 6) {
                query = "select [" + target + "] from masterword where set_id not in (" + excludedSetId + ") and ( [" + target
                        + "] like 'meaning=____|phonetic%' or [" + target + "] like 'meaning=_____|phonetic%' or [" + target
                        + "] like 'meaning=______|phonetic%' )  order by random() limit 3";
            } else {
                query = "select [" + target + "] from masterword where set_id not in (" + excludedSetId + ") and [" + target
                        + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
            }
        } else {
            query = "select [" + target + "] from masterword where set_id not in (" + excludedSetId + ")  order by random() limit 3";
        }
        try {
            String word;
            Cursor cursor;
            word = null;
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0).contains("|")) {
                    String[] tempArray = cursor.getString(0).split("\\|");
                    if (tempArray[0] != null) {
                        word = tempArray[0].split("=")[1];
                    }
                }
                words.add(word);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Same selection as getRandomTargetWords but on the base-language column, except that
     * difficulty 0 still requires at least two characters.
     */
    public static ArrayList<String> getRandomBaseWords(int category, int difficulty, int excludedSetId) {
        ArrayList<String> words = new ArrayList<>();
        final String baseLang = AppHelper.selectedLanguage;
        String query;
        if (difficulty != 0) {
            if (category == 4 && difficulty == 6) {
                query = "select [" + baseLang + "] from masterword where set_id not in (" + excludedSetId + ") and ( [" + baseLang
                        + "] like 'meaning=____|phonetic%' or [" + baseLang + "] like 'meaning=_____|phonetic%' or [" + baseLang
                        + "] like 'meaning=______|phonetic%' ) order by random() limit 3";
            } else {
                query = "select [" + baseLang + "] from masterword where set_id not in (" + excludedSetId + ") and [" + baseLang
                        + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
            }
        } else {
            query = "select [" + baseLang + "] from masterword where set_id not in (" + excludedSetId + ") and [" + baseLang
                    + "] like 'meaning=__%|phonetic%'  order by random() limit 3";
        }
        try {
            String word;
            Cursor cursor;
            word = null;
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0).contains("|")) {
                    String[] tempArray = cursor.getString(0).split("\\|");
                    if (tempArray[0] != null) {
                        word = tempArray[0].split("=")[1];
                    }
                }
                words.add(word);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Up to three random image names from sets other than excludedSetId, using the same
     * target-length bands as getRandomTargetWords. Unlike getPictureWords, rows are not filtered
     * on a non-null image.
     */
    public static ArrayList<String> getRandomImages(int category, int difficulty, int excludedSetId, Context context) {
        ArrayList<String> images = new ArrayList<>();
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        final String target = AppHelper.pendingLanguage;
        String query;
        if (difficulty != 0) {
            if (category == 4 && difficulty == 6) {
                query = "select image from masterword where set_id not in (" + excludedSetId + ") and ( [" + target
                        + "] like 'meaning=____|phonetic%' or [" + target + "] like 'meaning=_____|phonetic%' or [" + target
                        + "] like 'meaning=______|phonetic%' ) order by random() limit 3";
            } else {
                query = "select image from masterword where set_id not in (" + excludedSetId + ") and [" + target
                        + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
            }
        } else {
            query = "select image from masterword where set_id not in (" + excludedSetId + ")  order by random() limit 3";
        }
        try {
            Cursor cursor;
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                images.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Up to three random part-2 values of target cells from other sets, with no length filter; a
     * cell without '|' repeats the previous value.
     */
    public static ArrayList<String> getRandomExamples(int excludedSetId, Context context) {
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        final String target = AppHelper.pendingLanguage;
        ArrayList<String> examples = new ArrayList<>();
        String query = "select [" + target + "] from masterword where set_id not in ( " + excludedSetId + " ) order by random () limit 3";
        try {
            String example;
            Cursor cursor;
            example = null;
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0).contains("|")) {
                    String[] tempArray = cursor.getString(0).split("\\|");
                    if (tempArray[2] != null) {
                        example = tempArray[2].split("=")[1];
                    }
                }
                examples.add(example);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return examples;
    }

    /**
     * Picture quiz words: random rows from the listed categories that have an image. Bands on the
     * target word: 4 to 6 characters for category 4 with difficulty 6, 7 or more below a long
     * bound for other non-zero difficulty, and only the long bound for difficulty 0.
     */
    public static ArrayList<Question> getPictureWords(int category, int difficulty, int limit, StringBuffer categories) {
        ArrayList<Question> words = new ArrayList<>();
        final String target = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;
        System.out.println("categories :- " + difficulty);
        String query;
        if (difficulty != 0) {
            if (category == 4 && difficulty == 6) {
                query = "select set_id, [" + target + "], [" + baseLang + "], image from masterword where ( [" + target
                        + "] like 'meaning=____|phonetic%' or [" + target + "] like 'meaning=_____|phonetic%' or [" + target
                        + "] like 'meaning=______|phonetic%' )  and super_category IN (" + categories
                        + ") and image is not null order by random() limit " + limit;
            } else {
                query = "select set_id, [" + target + "], [" + baseLang + "], image from masterword where [" + target
                        + "] like 'meaning=_______%|phonetic%'  and [" + target
                        + "] not like 'meaning=___________________%|phonetic%'  and super_category IN (" + categories
                        + ")  and image is not null order by random() limit " + limit;
            }
        } else {
            query = "select set_id, [" + target + "], [" + baseLang + "], image from masterword where [" + target
                    + "] not like 'meaning=___________________%|phonetic%'  and super_category IN (" + categories
                    + ")  and image is not null order by random() limit " + limit;
        }
        System.out.println("categories :- " + query);
        try {
            String targetWord = null;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            String baseWord = null;
            String targetExample = null;
            while (!cursor.isAfterLast()) {
                if (cursor.getString(1).contains("|")) {
                    String[] tempArray = cursor.getString(1).split("\\|");
                    if (tempArray[0] != null) {
                        targetWord = tempArray[0].split("=")[1];
                    }
                    if (tempArray[2] != null) {
                        targetExample = tempArray[2].split("=")[1];
                    }
                }
                if (cursor.getString(2).contains("|")) {
                    String[] tempArray = cursor.getString(2).split("\\|");
                    if (tempArray[0] != null) {
                        baseWord = tempArray[0].split("=")[1];
                    }
                }
                // word holds the target word, translation the base word, and audioFile part 2 of
                // the target cell.
                Question word = new Question();
                word.word = targetWord;
                word.translation = baseWord;
                word.audioFile = targetExample;
                word.id = cursor.getInt(0);
                word.imageName = cursor.getString(3);
                words.add(word);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("categories :- " + words.size());
        return words;
    }

    /**
     * Audio quiz words, banded on the base word: 4 to 6 characters for category 4 with difficulty
     * 6, 7 or more below a long bound for other non-zero difficulty, and only the long bound for
     * difficulty 0. Each Question gets the base word, the set_id, and part 2 of the target cell as
     * audioFile.
     */
    public static ArrayList<Question> getAudioGameWords(int category, int difficulty, Context context, int limit, StringBuffer categories) {

        ArrayList<Question> words = new ArrayList<>();

        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        final String target = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;
        String query;

        if (difficulty != 0) {
            if (category == 4 && difficulty == 6) {
                query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where ( [" + baseLang
                        + "] like 'meaning=____|phonetic%' or [" + baseLang + "] like 'meaning=_____|phonetic%' or [" + baseLang
                        + "] like 'meaning=______|phonetic%' )  and super_category IN (" + categories
                        + ") order by random() limit " + limit;
            } else {
                query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where [" + baseLang
                        + "] like 'meaning=_______%|phonetic%'  and [" + baseLang
                        + "]  not like 'meaning=____________________%|phonetic%'  and super_category IN (" + categories
                        + ")  order by random() limit " + limit;
            }

        } else {
            query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where  [" + baseLang
                    + "]  not like 'meaning=____________________%|phonetic%'  and super_category IN (" + categories
                    + ")  order by random() limit " + limit;
        }

        System.out.println("aduio game : "+query + "  "+difficulty);

        try {
            String baseWord = null;
            Cursor cursor;
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            String targetExample = null;
            while (!cursor.isAfterLast()) {

                if (cursor.getString(1).contains("|")) {
                    String[] tempArray = cursor.getString(1).split("\\|");

                    if (tempArray[0] != null) {
                        baseWord = tempArray[0].split("=")[1];
                    }
                }

                if (cursor.getString(2).contains("|")) {
                    String[] tempArray = cursor.getString(2).split("\\|");

                    if (tempArray[2] != null) {
                        targetExample = tempArray[2].split("\\=")[1];
                    }
                }

                Question word = new Question();

                word.word = baseWord;

                word.id = cursor.getInt(0);

                word.audioFile = targetExample;

                words.add(word);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return words;
    }

    /**
     * Match-game pairs of base word and target word, with target part 2 as audioFile, using the
     * same base-word bands as getAudioGameWords.
     */
    public static ArrayList<Question> getMatchGameWords(int category, int difficulty, int limit, StringBuffer categories) {
        ArrayList<Question> words = new ArrayList<>();
        final String target = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;
        String query;
        if (Build.VERSION.SDK_INT > 18) {
            if (difficulty != 0) {
                if (category == 4 && difficulty == 6) {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where ( [" + baseLang
                            + "] like 'meaning=____|phonetic%' or [" + baseLang + "] like 'meaning=_____|phonetic%' or [" + baseLang
                            + "] like 'meaning=______|phonetic%' )   and super_category IN (";
                } else {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword  where [" + baseLang
                            + "] like 'meaning=_______%|phonetic%'  and [" + baseLang
                            + "] not like 'meaning=___________________%|phonetic%' and super_category IN (";
                }
            } else {
                query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword  where  [" + baseLang
                        + "] not like 'meaning=___________________%|phonetic%' and super_category IN (";
            }
            // Above API 18, rows are grouped by the base text from just after the first '=' up to
            // and including the first '|', so a repeated base word appears once. For
            // "meaning=cat|..." instr gives 8 and 12, and substr(cell, 9, 4) is "cat|".
            query = query + categories + ")  group by substr([" + baseLang + "], instr([" + baseLang + "],'=')+1, instr(["
                    + baseLang + "],'|')-instr([" + baseLang + "],'=')) order by random() limit " + limit;
        } else {
            if (difficulty != 0) {
                if (category == 4 && difficulty == 6) {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where ( [" + baseLang
                            + "] like 'meaning=____|phonetic%' or [" + baseLang + "] like 'meaning=_____|phonetic%' or [" + baseLang
                            + "] like 'meaning=______|phonetic%' )  and super_category IN (";
                } else {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where [" + baseLang
                            + "] like 'meaning=_______%|phonetic%'  and [" + baseLang
                            + "] not like 'meaning=___________________%|phonetic%' and super_category IN (";
                }
            } else {
                query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where   [" + baseLang
                        + "] not like 'meaning=___________________%|phonetic%' and super_category IN (";
            }
            query = query + categories + ")  order by random() limit " + limit;
        }
        try {
            String baseWord = null;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            String targetExample = null;
            String targetWord = null;
            while (!cursor.isAfterLast()) {
                if (cursor.getString(1).contains("|")) {
                    String[] tempArray = cursor.getString(1).split("\\|");
                    if (tempArray[0] != null) {
                        baseWord = tempArray[0].split("=")[1];
                    }
                }
                if (cursor.getString(2).contains("|")) {
                    String[] tempArray = cursor.getString(2).split("\\|");
                    if (tempArray[0] != null) {
                        targetWord = tempArray[0].split("=")[1];
                    }
                }
                // The target cell is split a second time for part 2. A cell with fewer than three
                // parts throws, and because the catch is outside the loop, the read ends with the
                // words gathered so far.
                if (cursor.getString(2).contains("|")) {
                    String[] tempArray = cursor.getString(2).split("\\|");
                    if (tempArray[2] != null) {
                        targetExample = tempArray[2].split("\\=")[1];
                    }
                }
                Question word = new Question();
                word.translation = baseWord;
                word.word = targetWord;
                word.id = cursor.getInt(0);
                word.audioFile = targetExample;
                words.add(word);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Word and meaning pairs for a word game. Above API 18 the words are cut out in SQL and
     * filtered with length(target): 4 to 6 for category 4 with difficulty 6, 7 to 20 for other
     * non-zero difficulty, and 2 to 20 for difficulty 0. Older levels use LIKE patterns and split
     * the cells in Java.
     */
    public static ArrayList<Question2> getWordsForGame(int category, int difficulty, Context context, int limit, StringBuffer categories) {

        ArrayList<Question2> words = new ArrayList<>();
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        final String target = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;

        String query;
        if (Build.VERSION.SDK_INT > 18) {
            // substr(cell, instr('=')+1, instr('|')-instr('=')-1) takes the text between the first
            // '=' and the first '|', so "meaning=cat|..." gives substr(cell, 9, 3) = "cat". SQLite
            // lets the WHERE clause refer to the alias target.
            query = "select substr([" + baseLang + "],instr([" + baseLang + "],'=')+1,(instr([" + baseLang + "],'|'))-(instr(["
                    + baseLang + "],'='))-1) as base,substr([" + target + "],instr([" + target + "],'=')+1,(instr([" + target
                    + "],'|'))-(instr([" + target + "],'='))-1) as target from [masterword] where ";
            if (difficulty != 0) {
                if (category == 4 && difficulty == 6) {
                    query += " length(target)>=4 and length(target)<=6 AND super_category IN (";
                } else {
                    query += "length(target)>=7 and length(target)<=20 AND super_category IN (";
                }
            } else {
                query += "length(target)>=2 and length(target)<=20 AND super_category IN (";
            }
            query = query + categories + ") order by random() limit " + limit;
        } else {
            if (difficulty != 0) {
                if (category == 4 && difficulty == 6) {
                    query = "select [" + target + "], [" + baseLang + "] from masterword where ( [" + target
                            + "] like 'meaning=____%|phonetic%'  and [" + target
                            + "] not like 'meaning=_______%|phonetic%')  AND super_category IN (" + categories
                            + ")order by random() limit " + limit;
                } else {
                    query = "select [" + target + "], [" + baseLang + "] from masterword where [" + target
                            + "] like 'meaning=_______%|phonetic%'and [" + target
                            + "] Not like 'meaning=__________________________%|phonetic%'  AND super_category IN (" + categories
                            + ") order by random() limit " + limit;
                }
            } else {
                query = "select [" + target + "], [" + baseLang + "] from masterword where [" + target
                        + "] like 'meaning=__%|phonetic%'and [" + target
                        + "] Not like 'meaning=__________________________%|phonetic%'  AND super_category IN (" + categories
                        + ") order by random() limit " + limit;
            }
        }

        System.out.println(" query : "+query);

        try {
            String targetWord = null;
            Cursor cursor;

            cursor = database.rawQuery(query, null);

            cursor.moveToFirst();

            String baseWord = null;

            while (!cursor.isAfterLast()) {

                // Column order differs by branch: above API 18 column 0 is the base word and
                // column 1 the target word; below it, column 0 is the raw target cell and column 1
                // the raw base cell.
                if (Build.VERSION.SDK_INT > 18) {
                    targetWord = cursor.getString(1);
                    baseWord = cursor.getString(0);
                } else {
                    if (cursor.getString(0).contains("|")) {
                        String[] tempArray = cursor.getString(0).split("\\|");

                        if (tempArray[0] != null) {
                            targetWord = tempArray[0].split("=")[1];
                        }
                    }

                    if (cursor.getString(1).contains("|")) {
                        String[] tempArray = cursor.getString(1).split("\\|");

                        if (tempArray[0] != null) {
                            baseWord = tempArray[0].split("=")[1];
                        }
                    }
                }

                Question2 word = new Question2();
                word.word = targetWord;
                word.meaning = baseWord;
                words.add(word);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return words;
    }

    /**
     * Image-match words with a non-null image. Above API 18 there is one row per distinct target
     * word, using the same grouping as getMatchGameWords. Target lengths: 4 to 6 for category 4
     * with difficulty 6, 7 to 25 for other non-zero difficulty, and at most 25 for difficulty 0.
     */
    public static ArrayList<Question2> getImageMatchWords(int category, int difficulty, Context context, int limit, StringBuffer categories) {
        ArrayList<Question2> words = new ArrayList<>();
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        final String target = AppHelper.pendingLanguage;
        System.out.println("ImageMatchGame upperlimit : " + difficulty);
        String query;
        if (Build.VERSION.SDK_INT > 18) {
            String targetExpression = "select set_id, substr([" + target + "],instr([" + target + "],'=')+1,(instr([" + target
                    + "],'|'))-(instr([" + target + "],'='))-1) as target , image from masterword where ";
            String groupBy = ") group by substr([" + target + "], instr([" + target + "],'=')+1, instr([" + target
                    + "],'|')-instr([" + target + "],'='))";
            if (difficulty != 0) {
                if (category == 4 && difficulty == 6) {
                    query = targetExpression + "length(target)>=4 and length(target)<=6 and image is not null  and Super_category IN ("
                            + categories + groupBy + " order by random() limit " + limit;
                } else {
                    query = targetExpression + "length(target)>=7 and length(target)<=25 and image is not null  and Super_category IN ("
                            + categories + groupBy + "order by random() limit " + limit;
                }
            } else {
                query = targetExpression + "length(target)<=25  and image is not null  and Super_category IN ("
                        + categories + groupBy + "order by random() limit " + limit;
            }
        } else {
            if (difficulty != 0) {
                if (category == 4 && difficulty == 6) {
                    query = "select set_id, [" + target + "], image from masterword where ( [" + target
                            + "] like 'meaning=____|phonetic%' or [" + target + "] like 'meaning=_____|phonetic%' or [" + target
                            + "] like 'meaning=______|phonetic%' ) and image is not null  and Super_category IN (" + categories
                            + ")  order by random() limit " + limit;
                } else {
                    query = "select set_id, [" + target + "], image from masterword where [" + target
                            + "] like 'meaning=_______%|phonetic%'and [" + target
                            + "] Not like 'meaning=__________________________%|phonetic%'  and image is not null  and Super_category IN ("
                            + categories + ") order by random() limit " + limit;
                }
            } else {
                query = "select set_id, [" + target + "], image from masterword where   [" + target
                        + "] Not like 'meaning=__________________________%|phonetic%'  and image is not null  and Super_category IN ("
                        + categories + ") order by random() limit " + limit;
            }
        }
        System.out.println("ImageMatchGame query : " + query);
        try {
            String targetWord = null;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (Build.VERSION.SDK_INT > 18) {
                    targetWord = cursor.getString(1);
                } else if (cursor.getString(1).contains("|")) {
                    String[] tempArray = cursor.getString(1).split("\\|");
                    if (tempArray[0] != null) {
                        targetWord = tempArray[0].split("=")[1];
                    }
                }
                Question2 word = new Question2();
                System.out.println("target name: " + targetWord);
                word.word = targetWord;
                word.id = cursor.getInt(0);
                word.image = cursor.getString(2);
                words.add(word);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(" size :" + words.size());
        return words;
    }

    /**
     * Checks whether the chosen categories hold enough words for a game. Names are upper-cased
     * with Locale.ENGLISH and quoted into a list, so ["animals", "food"] becomes 'ANIMALS','FOOD'.
     * Categories 0, 3, 4, 5, 6, 8, 10, 11, 12 and 13 are tested for both easy and hard words, and
     * the result is true if either set is short. Any other category returns false.
     */
    public static boolean lacksWordsFor(int category, ArrayList<String> categories) {
        StringBuffer selectedCategories = new StringBuffer();

        // A null list leaves the buffer empty, so the queries receive an empty IN ().
        if (categories != null) {

            for (int index = 0; index < categories.size(); index++) {
                if (index != categories.size() - 1) {
                    selectedCategories.append("'" + categories.get(index).toUpperCase(Locale.ENGLISH) + "',");
                } else {
                    selectedCategories.append("'" + categories.get(index).toUpperCase(Locale.ENGLISH) + "'");
                }

            }
        }

        boolean lacksHard;
        boolean lacks;

        switch (category) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
                lacks = lacksWords(category, selectedCategories);
                lacksHard = lacksHardWords(category, selectedCategories);
                break;
            default:
                lacksHard = false;
                lacks = false;
                break;
        }

        return lacks || lacksHard;
    }


    // Returns true when the selected categories hold too few easy words for the game.
    private static boolean lacksWords(final int category, StringBuffer categories) {
        // Each case is a count-only version of a candidate query used by the word methods above,
        // restricted to the shorter length band and run without LIMIT. lacksWordsFor calls this
        // only for categories that have a case here.
        final String target = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;

        String query;
        boolean shortWordGame = false;

        switch (category) {
            case 0:
                query = "select  a.[" + baseLang + "] ,b.super_category, b.set_id , b.[" + target + "]  from category as a , masterword as b  where a.english = b.super_category collate nocase   and b.super_category in (" + categories + ") and a.type = 'super category' and (b.[" + target + "] like 'meaning=____|phonetic%' OR b.[" + target + "] like 'meaning=_____|phonetic%'  OR b.[" + target + "] like 'meaning=______|phonetic%') ";
                break;
            case 3:
                if (target.equalsIgnoreCase("mandarin")) {
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%'  AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%' AND (([english] like 'meaning=____|phonetic%')  OR ([english] like 'meaning=_____|phonetic%' ) OR ([english] like 'meaning=______|phonetic%' ))AND super_category IN (" + categories + ") ORDER BY RANDOM() ";
                } else {
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%'  AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%' AND ([" + target + "] like 'meaning=____%|phonetic%')  AND ([" + target + "] NOT like 'meaning=______%|phonetic%')  AND ([english] Not like 'meaning=___________________%|phonetic%' )AND super_category IN (" + categories + ") ORDER BY RANDOM() ";
                }
                break;
            case 4:
                query = "select [" + baseLang + "] , [" + target + "] from masterword  where [" + baseLang +
                        "] NOT LIKE 'meaning=%?%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%-%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%!%|phonetic%'  AND [" + baseLang +
                        "] NOT LIKE 'meaning=%.%|phonetic%'   and ([" + target + "] like 'meaning=____%|phonetic%' )  AND ([" + target +
                        "] not like 'meaning=_______%|phonetic%')AND super_category IN (" + categories + ")ORDER BY RANDOM() ";
                break;
            case 5:
            case 6:
                query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where ( [" + baseLang + "] like 'meaning=____|phonetic%' or [" + baseLang + "] like 'meaning=_____|phonetic%' or [" + baseLang + "] like 'meaning=______|phonetic%' )  and super_category IN (" + categories + ") order by random() ";
                break;
            case 8:
                if (Build.VERSION.SDK_INT > 18) {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where ( [" + baseLang + "] like 'meaning=____|phonetic%' or [" + baseLang + "] like 'meaning=_____|phonetic%' or [" + baseLang + "] like 'meaning=______|phonetic%' )   and super_category IN (" + categories + ")  group by substr([" + baseLang + "], instr([" + baseLang + "],'=')+1, instr([" + baseLang + "],'|')-instr([" + baseLang + "],'=')) order by random() ";
                } else {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where ( [" + baseLang + "] like 'meaning=____|phonetic%' or [" + baseLang + "] like 'meaning=_____|phonetic%' or [" + baseLang + "] like 'meaning=______|phonetic%' )  and super_category IN (" + categories + ")  order by random() ";
                }
                break;
            case 10:
            case 13:
                query = "select set_id, [" + target + "], [" + baseLang + "], image from masterword where ( [" + target + "] like 'meaning=____|phonetic%' or [" + target + "] like 'meaning=_____|phonetic%' or [" + target + "] like 'meaning=______|phonetic%' )  and super_category IN (" + categories + ") and image is not null order by random() ";
                break;
            case 11:
                if (Build.VERSION.SDK_INT > 18) {
                    query = "select set_id, substr([" + target + "],instr([" + target + "],'=')+1,(instr([" + target + "],'|'))-(instr([" + target + "],'='))-1) as target , image from masterword where length(target)>=4 and length(target)<=6 and image is not null  and Super_category IN (" + categories + ") group by substr([" + target + "], instr([" + target + "],'=')+1, instr([" + target + "],'|')-instr([" + target + "],'=')) order by random() ";
                } else {
                    query = "select set_id, [" + target + "], image from masterword where ( [" + target + "] like 'meaning=____|phonetic%' or [" + target + "] like 'meaning=_____|phonetic%' or [" + target + "] like 'meaning=______|phonetic%' ) and image is not null  and Super_category IN (" + categories + ")  order by random() ";
                }
                // Categories 11 and 12 need only 6 words; every other checked category needs 25.
                shortWordGame = true;
                break;
            case 12:
                if (Build.VERSION.SDK_INT > 18) {
                    query = "select substr([" + baseLang + "],instr([" + baseLang + "],'=')+1,(instr([" + baseLang + "],'|'))-(instr([" + baseLang + "],'='))-1) as base,substr([" + target + "],instr([" + target + "],'=')+1,(instr([" + target + "],'|'))-(instr([" + target + "],'='))-1) as target from [masterword] where  length(target)>=4 and length(target)<=6 AND super_category IN (" + categories + ") order by random() ";
                } else {
                    query = "select [" + target + "], [" + baseLang + "] from masterword where ( [" + target + "] like 'meaning=____%|phonetic%'  and [" + target + "] not like 'meaning=_______%|phonetic%')  AND super_category IN (" + categories + ")order by random() ";
                }
                shortWordGame = true;
                break;
            default:
                query = null;
                break;
        }


        Cursor cursor = database.rawQuery(query, null);
        int minimumCount;

        if (shortWordGame) {
            minimumCount = 6;
        } else {
            minimumCount = 25;
        }


        // For category 0, the rows must also span at least three distinct super categories. Thirty
        // words from two categories return true, and so do twenty words from four.
        if (category == 0) {
            if (cursor != null) {
                ArrayList<String> categoryList = new ArrayList<>();

                // moveToNext from the initial position before the first row lands on row one, so
                // this loop visits every row.
                while (true) {
                    cursor.moveToNext();
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    if (cursor.getString(1) != null && (categoryList.size() == 0 || !categoryList.contains(cursor.getString(1)))) {
                        categoryList.add(cursor.getString(1));
                    }
                }
                System.out.println("categoryCountEasy :- "+categoryList.size());

                if (categoryList.size() < 3) {
                    return true;
                }
                if (cursor.getCount() < minimumCount) {
                    return true;
                }
            }
        } else if (cursor != null && cursor.getCount() < minimumCount) {
            return true;
        }

        cursor.close();

        return false;
    }

    // Returns true when the selected categories hold too few hard words for the game.
    private static boolean lacksHardWords(int category, StringBuffer categories) {
        // Hard-band counterpart of lacksWords, with the same structure and minimums. Each query
        // keeps only the longer words used when difficulty is non-zero, such as 7 or more
        // characters.
        final String target = AppHelper.pendingLanguage;
        final String baseLang = AppHelper.selectedLanguage;

        String query;
        boolean shortWordGame = false;

        switch (category) {
            case 0:
                query = "select  a.[" + baseLang + "] ,b.super_category, b.set_id , b.[" + target + "]  from category as a , masterword as b  where a.english = b.super_category collate nocase   and b.super_category in (" + categories + ") and a.type = 'super category' and b.[" + target + "] like 'meaning=_______%|phonetic%' ";
                break;
            case 3:
                if (target.equalsIgnoreCase("mandarin")) {
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%' AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%'  AND ([english] like 'meaning=_______%|phonetic%' )  AND ([english] Not like 'meaning=___________________%|phonetic%' )AND super_category IN (" + categories + ") ORDER BY RANDOM() ";
                } else {
                    query = "select english , [" + target + "] from masterword where english NOT LIKE 'meaning=%?%|phonetic%' AND english NOT LIKE 'meaning=%-%|phonetic%' AND english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%'  AND ([" + target + "] like 'meaning=_______%|phonetic%' )  AND ([" + target + "] Not like 'meaning=___________________%|phonetic%' ) AND ([english] Not like 'meaning=___________________%|phonetic%' )AND super_category IN (" + categories + ") ORDER BY RANDOM() ";
                }
                break;
            case 4:
                query = "select [" + baseLang + "] , [" + target + "] from masterword where  [" + baseLang +
                        "] NOT LIKE 'meaning=%?%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%-%|phonetic%' AND [" + baseLang +
                        "] NOT LIKE 'meaning=%!%|phonetic%'  AND [" + baseLang +
                        "] NOT LIKE 'meaning=%.%|phonetic%' and ([" + target + "] like 'meaning=_______%|phonetic%' ) AND ([" + target +
                        "] Not like 'meaning=___________________%|phonetic%' )AND super_category IN (" + categories + ") ORDER BY RANDOM() ";
                break;
            case 5:
            case 6:
                query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where [" + baseLang + "] like 'meaning=_______%|phonetic%'  and [" + baseLang + "]  not like 'meaning=____________________%|phonetic%'  and super_category IN (" + categories + ")  order by random() ";
                break;
            case 8:
                if (Build.VERSION.SDK_INT > 18) {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword  where [" + baseLang + "] like 'meaning=_______%|phonetic%'  and [" + baseLang + "] not like 'meaning=___________________%|phonetic%' and super_category IN (" + categories + ")  group by substr([" + baseLang + "], instr([" + baseLang + "],'=')+1, instr([" + baseLang + "],'|')-instr([" + baseLang + "],'=')) order by random() ";
                } else {
                    query = "select set_id, [" + baseLang + "] , [" + target + "] from masterword where [" + baseLang + "] like 'meaning=_______%|phonetic%'  and [" + baseLang + "] not like 'meaning=___________________%|phonetic%' and super_category IN (" + categories + ")  order by random() ";
                }
                break;
            case 10:
            case 13:
                query = "select set_id, [" + target + "], [" + baseLang + "], image from masterword where [" + target + "] like 'meaning=_______%|phonetic%'  and [" + target + "] not like 'meaning=___________________%|phonetic%'  and super_category IN (" + categories + ")  and image is not null order by random() ";
                break;
            case 11:
                if (Build.VERSION.SDK_INT > 18) {
                    query = "select set_id, substr([" + target + "],instr([" + target + "],'=')+1,(instr([" + target + "],'|'))-(instr([" + target + "],'='))-1) as target , image from masterword where length(target)>=7 and length(target)<=25 and image is not null  and Super_category IN (" + categories + ") group by substr([" + target + "], instr([" + target + "],'=')+1, instr([" + target + "],'|')-instr([" + target + "],'='))order by random() ";
                } else {
                    query = "select set_id, [" + target + "], image from masterword where [" + target + "] like 'meaning=_______%|phonetic%'and [" + target + "] Not like 'meaning=__________________________%|phonetic%'  and image is not null  and Super_category IN (" + categories + ") order by random() ";
                }
                shortWordGame = true;
                break;
            case 12:
                if (Build.VERSION.SDK_INT > 18) {
                    query = "select substr([" + baseLang + "],instr([" + baseLang + "],'=')+1,(instr([" + baseLang + "],'|'))-(instr([" + baseLang + "],'='))-1) as base,substr([" + target + "],instr([" + target + "],'=')+1,(instr([" + target + "],'|'))-(instr([" + target + "],'='))-1) as target from [masterword] where length(target)>=7 and length(target)<=20 AND super_category IN (" + categories + ") order by random() ";
                } else {
                    query = "select [" + target + "], [" + baseLang + "] from masterword where [" + target + "] like 'meaning=_______%|phonetic%'and [" + target + "] Not like 'meaning=__________________________%|phonetic%'  AND super_category IN (" + categories + ") order by random() ";
                }
                shortWordGame = true;
                break;
            default:
                query = null;
                break;
        }


        Cursor cursor = database.rawQuery(query, null);
        int minimumCount;

        if (shortWordGame) {
            minimumCount = 6;
        } else {
            minimumCount = 25;
        }


        // Same distinct-category rule as in lacksWords: at least three categories plus the minimum
        // row count.
        if (category == 0) {
            if (cursor != null) {
                ArrayList<String> categoryList = new ArrayList<>();

                while (true) {
                    cursor.moveToNext();
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    if (cursor.getString(1) != null && (categoryList.size() == 0 || !categoryList.contains(cursor.getString(1)))) {
                        categoryList.add(cursor.getString(1));
                    }
                }
                System.out.println("categoryCountHard :- "+categoryList.size());

                if (categoryList.size() < 3) {
                    return true;
                }
                if (cursor.getCount() < minimumCount) {
                    return true;
                }
            }
        } else if (cursor != null && cursor.getCount() < minimumCount) {
            return true;
        }

        cursor.close();

        return false;
    }

    /**
     * Builds a word-by-language grid for one masterword category. Row 0 holds a header Word for
     * each non-default language whose name is among the map's values, column 0 holds the base
     * words, and cell [r][c] holds row r's word in language c. Without isPro, only is_sample = 1
     * words are used. For 10 words and 3 matching languages, the array is 11 by 4, with [0][0] an
     * empty Word.
     */
    public static Word[][] buildWordMatrixFromMap(String category, HashMap map, Boolean isPro) {

        Cursor cursor;

        int length;

        // The first pass only counts matching languages to size the array; the cursor is rewound
        // for the second pass, which fills the headers.
        cursor = database.rawQuery("select key_type_name, key_type_id from ctrl_language where is_default=" + 0 + " ", null);
        cursor.moveToFirst();
        length = 0;

        while (!cursor.isAfterLast()) {
            if (map.containsValue(cursor.getString(0))){
                length++;
            }

            cursor.moveToNext();
        }

        // The category is matched case-insensitively with lower() on both sides, and its single
        // quotes are doubled to keep the literal valid.
        String path   = "select [" + AppHelper.selectedLanguage + "] from [masterword] where lower([category]) = lower('" + category.replaceAll("'", "''") + "')";
        String query2 = !isPro ? path + " and is_sample=1" : path;

        Cursor wordCursor = database.rawQuery(query2, null);

        final Word[][] sourceWords = new Word[wordCursor.getCount() + 1][length + 1];

        sourceWords[0][0] = new Word();

        cursor.moveToFirst();

        int i = 1;

        while (!cursor.isAfterLast()) {
            if (map.containsValue(cursor.getString(0))) {
                sourceWords[0][i] = new Word(cursor.getInt(1), cursor.getString(0));
                i++;
            }

            cursor.moveToNext();
        }

        wordCursor.moveToFirst();

        int row = 1;

        while (!wordCursor.isAfterLast()) {

            try {
                // Column 0 holds the base word and part 2 of the base cell as targetExample. Rows
                // without '|' are skipped, and a parse error is logged with that slot left null.
                if (wordCursor.getString(0).contains("|")) {
                    sourceWords[row][0] = new Word();
                    sourceWords[row][0].wordName = wordCursor.getString(0).split("\\|")[0].split("=")[1];
                    sourceWords[row][0].targetExample = wordCursor.getString(0).split("\\|")[2].split("=")[1];
                    row++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            wordCursor.moveToNext();
        }

        for (int languageIndex = 1; languageIndex <= length; languageIndex++) {
            // For each language, the header Word's wordName serves as the column to read, in the
            // same row order as the base query.
            String query = "select key_id, [" + AppHelper.selectedLanguage + "], [" + sourceWords[0][languageIndex].wordName +
                    "] from [masterword] where lower([category]) = lower('" + category.replaceAll("'", "''") + "') ";
            if (!isPro)
                query += " and is_sample=1";

            Cursor languageCursor = database.rawQuery(query, null);

            languageCursor.moveToFirst();

            int wordCounter = 1;

            while (!languageCursor.isAfterLast()) {

                try {
                    // Each cell gets the key_id and the base word, the language's sample, word and
                    // example from parts 1, 0 and 2, and the header's id as baseWordLanguageId. A
                    // row that fails to parse is skipped without advancing wordCounter.
                    sourceWords[wordCounter][languageIndex] = new Word(languageCursor.getInt(0), languageCursor.getString(1).split("\\|")[0].split("=")[1]);
                    sourceWords[wordCounter][languageIndex].targetSample = languageCursor.getString(2).split("\\|")[1].split("=")[1];
                    sourceWords[wordCounter][languageIndex].targetWord = languageCursor.getString(2).split("\\|")[0].split("=")[1];
                    sourceWords[wordCounter][languageIndex].targetExample = languageCursor.getString(2).split("\\|")[2].split("=")[1];
                    sourceWords[wordCounter][languageIndex].baseWordLanguageId = sourceWords[0][languageIndex].wordId;
                    wordCounter++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                languageCursor.moveToNext();
            }

            languageCursor.close();
        }

        wordCursor.close();
        cursor.close();

        return sourceWords;
    }
    /**
     * Same grid as buildWordMatrixFromMap, with three differences. The languages are every
     * ctrl_language row whose upper-cased name languageSwitcher contains, the default one
     * included. Words are matched on super_category. Headers also carry the target column's value.
     * Column 0 reads the baseLang column, while the per-language queries read
     * AppHelper.selectedLanguage.
     */
    public static Word[][] buildWordMatrix(final String category, LanguageSwitcher languageSwitcher, Boolean isPro, String baseLang, String target) {

        Cursor cursor;

        int length;

        String query = "select key_type_name, key_type_id,["+target+"] from ctrl_language  ";

        cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        length = 0;

        while (!cursor.isAfterLast()) {
            if (languageSwitcher.containsLanguage(cursor.getString(0).toUpperCase(Locale.ENGLISH))) {
                length++;

                System.out.println("selected lang count :" + length);

            }

            cursor.moveToNext();
        }


        String path   = "select [" + baseLang + "] from [masterword] where lower([super_category]) = lower('" + category.replaceAll("'", "''") + "')";
        String query2 = !isPro ? path + " and is_sample=1" : path;

        Cursor wordCursor = database.rawQuery(query2, null);

        final Word[][] sourceWords = new Word[wordCursor.getCount() + 1][length + 1];

        sourceWords[0][0] = new Word();

        cursor.moveToFirst();

        int i = 1;

        while (!cursor.isAfterLast()) {
            if (languageSwitcher.containsLanguage(cursor.getString(0).toUpperCase(Locale.ENGLISH))) {
                sourceWords[0][i] = new Word(cursor.getInt(1), cursor.getString(0), cursor.getString(2));
                i++;
            }

            cursor.moveToNext();
        }

        wordCursor.moveToFirst();

        int row = 1;

        while (!wordCursor.isAfterLast()) {

            try {
                // Column 0 here also records the base cell's sample, word and example, reading
                // parts 1, 0 and 2.
                if (wordCursor.getString(0).contains("|")) {
                    sourceWords[row][0] = new Word();
                    sourceWords[row][0].wordName = wordCursor.getString(0).split("\\|")[0].split("=")[1];
                    sourceWords[row][0].targetExample = wordCursor.getString(0).split("\\|")[2].split("=")[1];
                    sourceWords[row][0].targetSample = wordCursor.getString(0).split("\\|")[1].split("=")[1];
                    sourceWords[row][0].targetWord = wordCursor.getString(0).split("\\|")[0].split("=")[1];
                    row++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            wordCursor.moveToNext();
        }

        for (int languageIndex = 1; languageIndex <= length; languageIndex++) {
            // The header's wordName serves as the column name for this language, and the category
            // literal is matched on super_category, ignoring case.
            String query1 = "select key_id, [" + AppHelper.selectedLanguage + "], [" + sourceWords[0][languageIndex].wordName +
                    "] from [masterword] where lower([super_category]) = lower('" + category.replaceAll("'", "''") + "') ";

            if (!isPro)
                query1 += " and is_sample=1";

            Cursor languageCursor = database.rawQuery(query1, null);

            languageCursor.moveToFirst();

            int wordCounter = 1;

            while (!languageCursor.isAfterLast()) {

                try {
                    sourceWords[wordCounter][languageIndex] = new Word(languageCursor.getInt(0), languageCursor.getString(1).split("\\|")[0].split("=")[1]);
                    sourceWords[wordCounter][languageIndex].targetSample = languageCursor.getString(2).split("\\|")[1].split("=")[1];
                    sourceWords[wordCounter][languageIndex].targetWord = languageCursor.getString(2).split("\\|")[0].split("=")[1];
                    sourceWords[wordCounter][languageIndex].targetExample = languageCursor.getString(2).split("\\|")[2].split("=")[1];
                    sourceWords[wordCounter][languageIndex].baseWordLanguageId = sourceWords[0][languageIndex].wordId;
                    wordCounter++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                languageCursor.moveToNext();
            }

            languageCursor.close();
        }

        wordCursor.close();
        cursor.close();

        return sourceWords;
    }
}
