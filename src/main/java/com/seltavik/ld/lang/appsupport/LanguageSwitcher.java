/*
 * open replaces both collections with the saved comma-joined string for the subclass's key.
 * addLanguage, removeLanguage and containsLanguage upper-case their argument, so lookups ignore
 * case. save joins languageNames in order and commits.
 */
package com.seltavik.ld.lang.appsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The saved set of languages chosen for the potpourri screens. Names are kept upper case
 * (Locale.ENGLISH), in languageNames in the order they were added and in languageMap as
 * name -> name. The set lives in the app's preference file under its own key.
 */
public class LanguageSwitcher {

    public HashMap<String, String> languageMap = new HashMap<String, String>();
    public ArrayList<String> languageNames = new ArrayList<String>();
    private final String prefKey;

    /**
     * The context is not used; this constructor picks the default key "potpurri_languages".
     */
    public LanguageSwitcher(Context context) {
        this("potpurri_languages");
    }

    protected LanguageSwitcher(String prefKey) {
        this.prefKey = prefKey;
    }

    public void open(Context context) {
        String saved = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getString(prefKey, "");
        languageNames = new ArrayList<String>();
        languageMap = new HashMap<String, String>();
        // An empty saved string leaves both collections empty instead of holding one empty name.
        if (saved.length() > 0) {
            for (String name : saved.split(",")) {
                languageNames.add(name);
                languageMap.put(name, name);
            }
        }
    }

    /**
     * A null name is ignored, and a name already present is not added again: "german" and "German"
     * both end up as one "GERMAN".
     */
    public void addLanguage(String name) {
        if (name == null) {
            return;
        }
        String upperCase = name.toUpperCase(Locale.ENGLISH);
        if (languageMap.get(upperCase) == null) {
            languageNames.add(upperCase);
            languageMap.put(upperCase, upperCase);
        }
    }

    /**
     * name must not be null, since it is upper-cased before removal; a name that is not present
     * changes nothing.
     */
    public void removeLanguage(String name) {
        String upperCase = name.toUpperCase(Locale.ENGLISH);
        languageNames.remove(upperCase);
        languageMap.remove(upperCase);
    }

    public boolean containsLanguage(String name) {
        return name != null && languageMap != null && languageMap.get(name.toUpperCase(Locale.ENGLISH)) != null;
    }

    public int size() {
        return languageNames == null ? 0 : languageNames.size();
    }

    /**
     * commit writes synchronously, and a null list is saved as an empty string.
     */
    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
        editor.putString(prefKey, languageNames == null ? "" : TextUtils.join(",", languageNames));
        editor.commit();
    }
}
