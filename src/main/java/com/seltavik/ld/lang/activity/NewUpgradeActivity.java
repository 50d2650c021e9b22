package com.seltavik.ld.lang.activity;

/**
 * Be-Pro upgrade page opened from settings, the drawer, locked words and categories, the package
 * list and the switch-lingo page. It is the single-language purchase page; Back undoes a target
 * language pick only when one is pending (the switch-lingo page's Be Pro), and otherwise just
 * closes.
 */
public class NewUpgradeActivity extends SingleLanguageBePro {

    @Override
    public void onBackPressed() {
        // Only a pending target-language pick goes through the parent's Back, which undoes it.
        if (isTargetLanguageChanged) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
