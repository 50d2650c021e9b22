/*
 * Lets the user pick a target language to go with an already chosen base language, then saves the
 * pair and restarts the app through the splash screen. onCreate loads localized labels through
 * DatabaseUtils and builds the target list from LanguageDatabase without the base language and
 * English. It also wires a popup ListView that writes each tapped language into shared
 * preferences. Submit proceeds only when calling_for_target_language and the base-language flag
 * are both set and the two saved ids differ; it then commits the ids, switches LanguageDatabase
 * and launches SplashActivity with restartRequested set. Back and the edit icon both open a
 * confirmation that clears the target flag and re-enables a home-screen language list chosen by
 * screen width.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.LanguageListAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TargetSelectionDialog extends Activity {
    /**
     * Every active language with its translation, as loaded in onCreate; targetLanguages is the
     * filtered copy shown in the popup.
     */
    public ArrayList<LanguageItem> baseLanguages;
    private Button baseButton;
    private TextView baseMessageView;
    public PopupWindow baseLanguagePopup;
    SharedPreferences.Editor editor;
    ActionBarHomeActivity actionBarActivity;
    private ImageView editButton;
    private ArrayList<String> labelKeys;
    private HashMap<String, String> labels;
    private String lastSelection;
    private RelativeLayout targetLayout;
    /**
     * Static flag set just before the restart through SplashActivity; this class only ever sets it
     * to true.
     */
    public static boolean restartRequested;
    private LanguageItem selectedLanguage;
    private int screenWidth;
    Button targetButton;
    private ImageView arrowView;
    public PopupWindow targetLanguagePopup;
    public ArrayList<LanguageItem> targetLanguages;
    public LanguageListAdapter targetListAdapter;
    private TextView messageView;
    private Button submitButton;
    private TextView targetMessageView;
    protected SharedPreferences preferences;
    private ProgressBar progressBar;

    /**
     * Horizontal pixel offsets for the target popup, derived in onCreate from the saved
     * screenWidth.
     */
    private int targetButtonOffset, targetLayoutOffset;
    private TextView titleView;

    /**
     * String map from ActionBarHomeActivity.loadStringMap, replaced on submit by
     * DatabaseUtils.getKeyTextMap(null) after the language switch.
     */
    private HashMap<String, String> translations;

    /**
     * Both language lists start null and are filled only in onCreate.
     */
    public TargetSelectionDialog() {
        super();
        this.lastSelection = "";
        this.baseLanguages = null;
        this.targetLanguages = null;
    }

    @Override
    public void onBackPressed() {
        TargetSelectionDialog activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.labels.get("lblChangeBaseLangMsg"));
        builder.setPositiveButton(this.labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface$OnClickListener
            public final void onClick(DialogInterface dialogInterface, int which) {

                // Preferences are re-read here, then calling_for_target_language is cleared, so a
                // later submit needs a fresh target pick.
                TargetSelectionDialog.this.preferences = TargetSelectionDialog.this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
                TargetSelectionDialog.this.editor = TargetSelectionDialog.this.preferences.edit();
                TargetSelectionDialog.this.editor.putBoolean("calling_for_target_language", false).apply();
                // A saved screenWidth of at least 600 selects SingleTabActivity's static
                // languageList, otherwise HomePhoneActivity.baseLanguageList; the chosen static
                // list must be non-null here or the call throws a NullPointerException.
                if(TargetSelectionDialog.this.preferences.getInt("screenWidth", 0) >= 600) {
                    SingleTabActivity.languageList.setEnabled(true);
                    SingleTabActivity.languageList.setClickable(true);
                }
                else {
                    HomePhoneActivity.baseLanguageList.setEnabled(true);
                    HomePhoneActivity.baseLanguageList.setClickable(true);
                }

                dialogInterface.dismiss();
                TargetSelectionDialog.this.finish();
            }
        });
        // No only closes the dialog and keeps this activity open.
        builder.setNegativeButton(this.labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {
            @Override  // android.content.DialogInterface$OnClickListener
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.show();
        // The message view is looked up after show(), because the dialog's views exist only once
        // it has been shown.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);

        textView.setGravity(17);  // centering text
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button button1 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        textView.setTypeface(null, Typeface.NORMAL);
        button.setTypeface(null, Typeface.NORMAL);
        button1.setTypeface(null, Typeface.NORMAL);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With stopDayOffset 0 the user goes to the splash screen and the rest of setup is
        // skipped.
        AppHelper.installCrashLogger();
        if(AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

        // Feature 1 is Window.FEATURE_NO_TITLE; it is requested before setContentView as Android
        // requires.
        requestWindowFeature(1);
        this.labels = new HashMap();
        this.labelKeys = new ArrayList();
        // Every label this class reads is in this list; DatabaseUtils.init has to run before
        // getKeyTextMap loads them.
        this.labelKeys.add("lblSettingSelectionCategory");
        this.labelKeys.add("lblSelectLanguage");
        this.labelKeys.add("msgExit");
        this.labelKeys.add("lblYesAlert");
        this.labelKeys.add("lblNoAlert");
        this.labelKeys.add("lblSelectTargetLanguageTitle");
        this.labelKeys.add("lblSelectedBaseLanguageMsg");
        this.labelKeys.add("lblTargetLanguageButton");
        this.labelKeys.add("lblSelectDiffLangMsg");
        this.labelKeys.add("lblSelectBothLangMsg");
        this.labelKeys.add("lblChangeBaseLangMsg");
        this.labelKeys.add("lblEditWordSubmit");

        DatabaseUtils.init(this.getApplicationContext());
        this.labels = DatabaseUtils.getKeyTextMap(this.labelKeys);

        this.preferences = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.editor = this.preferences.edit();
        this.setContentView(R.layout.target_dialog_selection);
        this.translations = ActionBarHomeActivity.loadStringMap();

        this.getResources().getDisplayMetrics();

        this.messageView = (TextView) this.findViewById(R.id.msg1);
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        this.targetLayout = (RelativeLayout) this.findViewById(R.id.target_layout);
        this.baseButton = (Button) this.findViewById(R.id.Base_button);
        this.targetButton = (Button) this.findViewById(R.id.Target_button);
        this.submitButton = (Button) this.findViewById(R.id.btn_submit);
        this.baseMessageView = (TextView) this.findViewById(R.id.base_msg);
        this.targetMessageView = (TextView) this.findViewById(R.id.target_msg);
        this.arrowView = (ImageView) this.findViewById(R.id.arrow);
        this.editButton = (ImageView) this.findViewById(R.id.edit_btn);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        // The base language is fixed on this screen: its button only shows the saved
        // base_language_translation_name.
        this.baseButton.setEnabled(false);
        this.actionBarActivity = new ActionBarHomeActivity();
        System.out.println("base language1 name : " + AppHelper.selectedLanguage +preferences.getString("base_language_name", ""));
        this.selectedLanguage = new LanguageItem();
        LanguageDatabase.getInstance(this);
        // Languages are loaded for AppHelper.selectedLanguage, the same value the filter below
        // compares against.
        this.baseLanguages = LanguageDatabase.getActiveLanguagesWithTranslation(this, AppHelper.selectedLanguage);
        this.targetLanguages = new ArrayList();

        // A language becomes a target only if its lower-cased name differs from
        // AppHelper.selectedLanguage and it is not English. For example, with selectedLanguage
        // "turkish", both Turkish and English are dropped. Each kept entry is rebuilt from six
        // fields, so targetLanguages holds new objects rather than the base list's.
        for(int i = 0; i < this.baseLanguages.size(); i++) {
            if(!this.baseLanguages.get(i).name.toLowerCase().equals(AppHelper.selectedLanguage) && !this.baseLanguages.get(i).name.equalsIgnoreCase("english")) {
                this.targetLanguages.add(new LanguageItem(this.baseLanguages.get(i).id, this.baseLanguages.get(i).name, this.baseLanguages.get(i).imagePath, this.baseLanguages.get(i).code, this.baseLanguages.get(i).translationName, this.baseLanguages.get(i).displayName));
            }
        }
        Collections.sort(this.targetLanguages, new HomePhoneActivity.LanguageNameComparator());

        ActionBarHomeActivity.setTextWithFont(this, this.titleView, this.labels.get("lblSelectTargetLanguageTitle"));
        ActionBarHomeActivity.setTextWithFont(this, this.baseMessageView, this.labels.get("lblSelectedBaseLanguageMsg"));
        ActionBarHomeActivity.setTextWithFont(this, this.targetMessageView, this.labels.get("lblSelectTargetLanguageTitle"));
        ActionBarHomeActivity.setTextWithFont(this, this.targetButton, this.labels.get("lblTargetLanguageButton"));
        ActionBarHomeActivity.setTextWithFont(this, this.submitButton, this.labels.get("lblEditWordSubmit"));
        this.screenWidth = this.preferences.getInt("screenWidth", 0);
        PopupWindow window = new PopupWindow(this);
        ListView listView = new ListView(this);

        this.targetListAdapter = new LanguageListAdapter(this.targetLanguages, this, true);
        listView.setAdapter(targetListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                                                // The item is read from the adapter at the tapped
                                                // position, which indexes the sorted
                                                // targetLanguages.
                                                LanguageItem languageItem = (LanguageItem) ((LanguageListAdapter) adapterView.getAdapter()).getItem(position);

                                                // The button label is the item's name translated
                                                // into the base language.
                                                targetButton.setText(languageItem.displayName);
                                                // Each value is applied on its own. Together they
                                                // record the chosen target and set
                                                // calling_for_target_language, which submit
                                                // requires. target_language_number is the item's
                                                // position in the sorted popup list, not its id.
                                                editor = TargetSelectionDialog.this.preferences.edit();
                                                editor.putString("target_language_name", languageItem.name)
                                                        .apply();
                                                editor.putString("Target_Language_NativeName", languageItem.translationName)
                                                        .apply();
                                                editor.putInt("target_language_id", languageItem.id)
                                                        .apply();
                                                editor.putBoolean("calling_for_target_language", true)
                                                        .apply();
                                                editor.putString("target_language_code", languageItem.code)
                                                        .apply();
                                                editor.putInt("target_language_number", position)
                                                        .apply();
                                                editor.putInt("target_language_visibility", languageItem.visible)
                                                        .apply();
                                                // Closing the popup after saving returns the user to
                                                // the dialog, with the new label on the target
                                                // button.
                                                targetLanguagePopup
                                                        .dismiss();
                                            }
                                        }

        );
        window.setFocusable(true);
        this.preferences.getInt("screenWidth", 0);
        // Width is half the saved screenWidth taken as dp, plus 200 px. For example, screenWidth
        // 401 gives 200 dp, which at density 2.0 is 400 px, so the popup is 600 px wide. Height -2
        // is WRAP_CONTENT.
        window.setWidth(((int) TypedValue.applyDimension(1, (float) (this.screenWidth / 2),
                this.getResources().getDisplayMetrics())) + 200);
        window.setHeight(-2);
        window.setContentView(listView);
        this.targetLanguagePopup = window;
        this.baseButton.setTypeface(null, Typeface.NORMAL);
        this.baseButton.setText(preferences.getString("base_language_translation_name", null));
        // Integer division gives the popup's x offsets; e.g. screenWidth 700 yields 100 px for the
        // button and 140 px for the layout.
        this.targetButtonOffset = this.screenWidth / 7;
        this.targetLayoutOffset = this.screenWidth / 5;
        this.baseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TargetSelectionDialog.this.baseLanguagePopup.showAsDropDown(view, -5, 0);
            }
        });
        // The target layout and its button open the same popup, each with its own offset.
        this.targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TargetSelectionDialog.this.targetLanguagePopup.showAsDropDown(view, TargetSelectionDialog.this.targetLayoutOffset, 0);
            }
        });
        this.targetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                TargetSelectionDialog.this.targetLanguagePopup.showAsDropDown(view, TargetSelectionDialog.this.targetButtonOffset, 0);
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The target flag set by a popup tap and the "calling for base language" flag must
                // both be true; otherwise the user is told to select both languages.
                if(TargetSelectionDialog.this.preferences.getBoolean("calling_for_target_language", false) && TargetSelectionDialog.this.preferences.getBoolean("calling for base language", false)) {
                    // Equal ids, e.g. target 5 and base 5, are rejected with the
                    // different-language message instead of saving.
                    if(TargetSelectionDialog.this.preferences.getInt("target_language_id", 0) != TargetSelectionDialog.this.preferences.getInt("base_language_id", 0)) {
                        TargetSelectionDialog.this.editor = TargetSelectionDialog.this.preferences.edit();
                        // commit writes synchronously, so the new ids are stored before the
                        // database switch and the restart that read them.
                        TargetSelectionDialog.this.editor.putBoolean("to_check_language_selected", true);
                        TargetSelectionDialog.this.editor.putInt("default_language_id", TargetSelectionDialog.this.preferences.getInt("target_language_id", 0));
                        TargetSelectionDialog.this.editor.putInt("first_selected_target_lang_id", TargetSelectionDialog.this.preferences.getInt("target_language_id", 0));
                        TargetSelectionDialog.this.editor.commit();
                        LanguageDatabase.getInstance(TargetSelectionDialog.this);
                        // The database switch uses the stored target id, then the translation map
                        // is reloaded for the new language.
                        LanguageDatabase.changeTargetLanguage(TargetSelectionDialog.this.preferences.getInt("target_language_id", 0), TargetSelectionDialog.this);
                        TargetSelectionDialog.this.translations = new HashMap<String, String>();
                        DatabaseUtils.init(TargetSelectionDialog.this);
                        TargetSelectionDialog.this.translations = DatabaseUtils.getKeyTextMap((ArrayList<String>)null);

                        // finish only schedules the close, so the remaining steps in this click
                        // handler still run.
                        TargetSelectionDialog.this.finish();
                        if(TargetSelectionDialog.this.progressBar != null) {
                            TargetSelectionDialog.this.progressBar.setVisibility(View.VISIBLE);
                        }
                        TargetSelectionDialog.restartRequested = true;
                        // AppHelper.updateWordCategories reads the just-committed preferences
                        // before the splash screen is started.
                        AppHelper.updateWordCategories(TargetSelectionDialog.this.preferences);
                        Intent intent = new Intent().setClass(TargetSelectionDialog.this, SplashActivity.class);
                        // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                        // (0x10000000 | 0x04000000).
                        intent.addFlags(335544320);
                        TargetSelectionDialog.this.startActivity(intent);
                        return;
                    }

                    ActionBarHomeActivity activity = TargetSelectionDialog.this.actionBarActivity;
                    ActionBarHomeActivity.showFontToast(TargetSelectionDialog.this, TargetSelectionDialog.this.labels.get("lblSelectDiffLangMsg"));
                    return;
                }

                ActionBarHomeActivity activity = TargetSelectionDialog.this.actionBarActivity;
                ActionBarHomeActivity.showFontToast(TargetSelectionDialog.this, TargetSelectionDialog.this.labels.get("lblSelectBothLangMsg"));
            }
        });
        this.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The edit icon reuses the back confirmation rather than closing directly.
                TargetSelectionDialog.this.onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        // 4 is View.INVISIBLE; this hides the spinner that submit shows before the activity is
        // torn down.
        if(this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Analytics errors are only printed, so they never block super.onStart.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Selection page");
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
}
