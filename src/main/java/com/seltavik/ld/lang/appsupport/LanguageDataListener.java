package com.seltavik.ld.lang.appsupport;

import android.content.Context;

/**
 * The saved set of unlocked target languages (bought, or chosen as target), kept like the
 * potpourri set of LanguageSwitcher under its own preference key.
 */
public class LanguageDataListener extends LanguageSwitcher {

    public LanguageDataListener(Context context) {
        // The context is unused; only the preference key differs from the potpourri set.
        super("target_languages");
    }
}
