/*
 * Shows a two-column grid of languages the user can pick, with entries already chosen marked and
 * sorted to the top. onCreate stops early and sends the user to the splash screen when
 * AppHelper.stopDayOffset is 0. Otherwise it reads the shared preferences, opens the
 * LanguageDataListener store and loads the languages for the saved base language. It then hands
 * the sorted list and the caller's fromPage tag to LanguageSelectAdapter. Leaving with Back clears
 * the static ActionBarHomeActivity.returnedFromSelection flag, and onStart logs a page view to
 * Analytics.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.adapter.LanguageSelectAdapter;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class TargetLanguageSelectionDialogs extends Activity {
    private LanguageDataListener languageStore;
    private ArrayList<LanguageItem> languages;
    private SharedPreferences.Editor editor;
    private String fromPage;
    private SharedPreferences preferences;

    public TargetLanguageSelectionDialogs() {
        super();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the static flag shared with ActionBarHomeActivity once this screen is left with
        // Back.
        if (ActionBarHomeActivity.returnedFromSelection) {
            ActionBarHomeActivity.returnedFromSelection = false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppHelper.installCrashLogger();
        // Nothing below runs when the offset is 0: the user is sent to the splash screen, the
        // activity finishes, and the return skips building the grid.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            this.finish();
            return;
        }
        // Mode 0 is MODE_PRIVATE; the same preferences file name is used by the other selection
        // and game screens.
        this.preferences = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.editor = this.preferences.edit();
        this.languageStore = new LanguageDataListener(HomeActivity.appContext);
        this.languageStore.open(HomeActivity.appContext);
        // A set go_to_single_bepro flag is cleared whenever this screen opens; apply writes the
        // change asynchronously.
        if (this.preferences.getBoolean("go_to_single_bepro", false)) {
            this.editor.putBoolean("go_to_single_bepro", false).apply();
        }
        // A missing extra becomes an empty string, so the adapter never receives null.
        this.fromPage = this.getIntent().getStringExtra("fromPage");
        if (this.fromPage == null) {
            this.fromPage = "";
        }
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.choose_native_language);
        ((RelativeLayout) this.findViewById(R.id.rl_choose_base_language)).setBackgroundColor(this.getResources().getColor(R.color.white));
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.Base_list1);
        // The returned instance is discarded; only the call's side effect matters before the
        // static query below.
        LanguageDatabase.getInstance(this);
        this.languages = LanguageDatabase.getActiveLanguagesWithTranslation(this, this.preferences.getString("base_language_name", null));
        int index = 0;
        while (index < this.languages.size()) {
            if (this.languages.get(index).name.equalsIgnoreCase("english")) {
                this.languages.remove(index);
            }
            ++index;
        }
        int i;
        // An item is marked selected if its id matches the saved target_language_id (default 0),
        // or if the store contains its name upper-cased with the English locale, e.g. "Turkish" is
        // looked up as "TURKISH".
        for (i = 0; i < this.languages.size(); ++i) {
            if (this.languages.get(i).id == this.preferences.getInt("target_language_id", 0)) {
                this.languages.get(i).selected = true;
            }
            if (this.languageStore.containsLanguage(this.languages.get(i).name.toUpperCase(Locale.ENGLISH))) {
                this.languages.get(i).selected = true;
            }
        }
        // Selected items go first and the rest follow by name, so saved choices appear at the top
        // of the grid.
        Collections.sort(this.languages, new LanguageComparator());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter receives this same list, so the selected flags and order set above are what
        // the grid shows.
        recyclerView.setAdapter(new LanguageSelectAdapter(this.languages, this, this.fromPage));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Analytics failures are only printed, so they cannot stop the activity from starting;
        // super.onStart still runs afterwards.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Base Language Selection Page");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Orders by the selected flag compared as text, then by name. For a selected first item and an
     * unselected second one, "false".compareTo("true") is negative, so selected items sort before
     * unselected ones. Ties fall back to case-sensitive String order of name.
     */
    public static final class LanguageComparator implements Comparator {
        @Override  // java.util.Comparator
        public final int compare(Object first, Object second) {
            LanguageItem firstItem = (LanguageItem)first;
            int result = String.valueOf(((LanguageItem)second).selected).compareTo(String.valueOf(firstItem.selected));
            if(result != 0) {
                return result;
            }

            return firstItem.name.compareTo(((LanguageItem)second).name);
        }
    }
}
