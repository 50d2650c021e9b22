package com.seltavik.ld.lang.appsupport;

/**
 * languageName is fixed once from defaultLanguageName() when this interface is initialized.
 */
public interface AppConstants {
    /** This is the language name */
    CharSequence languageName = defaultLanguageName();


    /** Value for {@link AppConstants#languageName} */
    static CharSequence defaultLanguageName() {
        return "Turkish";
    }
}
