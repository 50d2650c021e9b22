/*
 * Shows a list of languages to pick a base language from. onCreate fetches the title label through
 * DatabaseUtils and asks LanguageDatabase for the languages other than AppHelper.selectedLanguage.
 * It moves the entry whose id equals AppHelper.languageId to the end, then hands the list and the
 * calling page name to LanguageDialogAdapter. When AppHelper.stopDayOffset is 0 the activity sends
 * the user to the splash screen and finishes without building any view. Going back clears the
 * static flag ActionBarHomeActivity.isBaseLanguageDialogOpen.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.LanguageDialogAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class BaseLanguageActivity extends Activity {

    private TextView titletxt;
    private ListView languageList;
    private ArrayList<LanguageItem> languages;
    private HashMap<String, String> labels;
    private ArrayList<String> labelKeys;
    private LanguageItem selectedLanguage;
    private String fromPage;

    @Override
    public final void onBackPressed() {
        // The static flag is reset only here; no other lifecycle method of this class clears it.
        super.onBackPressed();
        if (ActionBarHomeActivity.isBaseLanguageDialogOpen){
            ActionBarHomeActivity.isBaseLanguageDialogOpen=false;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // A zero offset leads to the splash redirect, and finish() closes this activity before any
        // field or view below is set up.
        if (AppHelper.stopDayOffset==0){
            AppHelper.redirectToSplash(this);
            finish();
        }else {
            labels = new HashMap<>();
            labelKeys = new ArrayList<>();

            // Only this one label key is requested; getKeyTextMap returns the map that replaces
            // the empty one created just above.
            labelKeys.add("lblSwitchLanguageIcon");
            DatabaseUtils.init(this);
            labels = DatabaseUtils.getKeyTextMap(labelKeys);
            fromPage = getIntent().getStringExtra("fromPage");
            // A missing extra becomes an empty string, so the adapter is given "" rather than
            // null.
            if (fromPage == null) {
                fromPage = "";
            }
            // requestWindowFeature must be called before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.choose_base_language);
            titletxt = (TextView) findViewById(R.id.tv_title1);
            languageList = (ListView) findViewById(R.id.Base_list1);
            titletxt.setText(labels.get("lblSwitchLanguageIcon"));

            languages = new ArrayList<LanguageItem>();
            LanguageDatabase.getInstance(this);
            ArrayList<LanguageItem> languages2 = LanguageDatabase
                    .getOtherLanguages(this, AppHelper.selectedLanguage);
            // Splits the result: an item whose id equals AppHelper.languageId is held in
            // selectedLanguage, and every other item keeps its order. For example, ids 3, 1, 5
            // with languageId 1 give 3, 5, and the next line appends 1 after them.
            for (int i = 0; i < languages2.size(); i++) {
                if ((languages2.get(i)).id == AppHelper.languageId) {
                    selectedLanguage = languages2.get(i);
                } else {
                    languages.add(languages2.get(i));
                }
            }
            languages.add(selectedLanguage);
            languageList.setAdapter(new LanguageDialogAdapter(languages, this, fromPage));
        }
    }


    @Override
    protected final void onResume() {
        super.onResume();

    }

    @Override
    protected final void onStart() {

        // The analytics calls are wrapped so a failure is only printed and super.onStart() still
        // runs.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Base Language Selection Page");
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onStart();
    }

    @Override
    protected final void onStop() {
        // Exceptions here are printed, so super.onStop() is always reached.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onStop();
    }
}
