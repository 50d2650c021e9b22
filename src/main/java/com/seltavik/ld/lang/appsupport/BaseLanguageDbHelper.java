package com.seltavik.ld.lang.appsupport;

import android.content.Context;

/**
 * The saved set of unlocked base (native) languages, kept like the potpourri set of
 * LanguageSwitcher under its own preference key.
 */
public class BaseLanguageDbHelper extends LanguageSwitcher {

    public BaseLanguageDbHelper(Context context) {
        // The context is unused; only the preference key differs.
        super("base_languages");
    }
}
