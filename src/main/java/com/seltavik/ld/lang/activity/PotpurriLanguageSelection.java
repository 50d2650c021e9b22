/*
 * Lets the user pick which target languages join the potpourri view, and stores the choice through
 * a LanguageSwitcher. onCreate forwards at once to PotpurriActivity when languages are already
 * stored and the screen was not asked for from the action bar. Otherwise it loads the language
 * list, drops English, sorts it and binds it to a TargetLanguageAdapter2. The items' selected
 * flags are the shared state: the select-all box and the save button both work on them, and the
 * adapter is given the same list. Saving writes each flag into the switcher, then shows a message,
 * asks for confirmation, or saves and opens PotpurriActivity.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.adapter.TargetLanguageAdapter2;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.appsupport.LanguageSwitcher;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class PotpurriLanguageSelection extends Activity implements SelectionCallback {
    /**
     * Static, so every instance shares it; onCreate replaces it with an empty list, and
     * saveSelection appends each checked upper-cased name.
     */
    private static ArrayList<String> selectedLanguages;
    private Button cancelButton;
    private String currentLanguage;
    /**
     * Holds the stored language choice; onCreate opens it before checking its size, and the save
     * and cancel paths add or remove upper-cased names in it.
     */
    private LanguageSwitcher database;
    private ActionBarHomeActivity homeActivity;
    private ListView listView;
    private HashMap<String, String> loadLabels;
    private TargetLanguageAdapter2 mSectionsPagerAdapter;
    private SharedPreferences myPref;
    private SharedPreferences.Editor myPrefEditor;
    private Button saveButton;
    private CheckBox selectAllCheckBox;
    private TextView titleView;
    private ArrayList<LanguageItem2> languages;
    /**
     * Count of items already selected when the list loaded; it sets the select-all box's first
     * state and is handed to the adapter.
     */
    private int initialSelectedCount = 0;
    /**
     * Recounted from zero on every save, so earlier taps on the save button do not add to it.
     */
    private int selectionCount = 0;
    /**
     * Stays 0 unless onCreate's preference condition holds and a nonzero id is stored.
     */
    private int targetLanguageId = 0;

    /**
     * Orders languages by the text of proVersion first, so "false" sorts before "true", then by
     * name, which is case-sensitive.
     */
    public final class LanguageComparator implements Comparator {
        public LanguageComparator() {
        }

        @Override // java.util.Comparator
        public final int compare(Object obj, Object obj2) {
            LanguageItem2 first = (LanguageItem2) obj;
            LanguageItem2 second = (LanguageItem2) obj2;
            int byProVersion = String.valueOf(first.proVersion).compareTo(String.valueOf(second.proVersion));
            // Example: two items whose proVersion is false, named "Greek" and "arabic", give
            // "Greek" first, because uppercase letters sort before lowercase.
            return byProVersion != 0 ? byProVersion : first.name.compareTo(second.name);
        }
    }

    /**
     * Negative button of the confirmation dialog: it removes every checked language from the
     * switcher but does not call save or leave the screen. The items keep their selected flags, so
     * the list still shows them checked.
     */
    private void onAlertCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        int i=0;
        while (i< this.languages.size()) {
            if (this.languages.get(i).selected.booleanValue()) {
                this.currentLanguage = this.languages.get(i).name.toUpperCase(Locale.ENGLISH);
                this.database.removeLanguage(this.currentLanguage);
            }
            i++;
        }
    }

    /**
     * Walks every item, adds checked names to the switcher and removes unchecked ones, so the
     * switcher ends up matching the list. Names are upper-cased with the English locale so the
     * same text is stored whatever the device locale. The count then picks the outcome: 0 checked
     * shows a message and stays, 6 or more asks for confirmation, and 1 to 5 saves and opens
     * PotpurriActivity.
     */
    private void saveSelection(View v) {
        this.selectionCount = 0;
        int i=0;
        while (i< this.languages.size()) {
            if (this.languages.get(i).selected.booleanValue()) {
                this.currentLanguage = this.languages.get(i).name.toUpperCase(Locale.ENGLISH);
                System.out.println("Potpurri language name selected :- " + this.languages.get(i).name + "  -  " + currentLanguage);
                this.database.addLanguage(this.currentLanguage);
                selectedLanguages.add(this.currentLanguage);
                this.selectionCount++;
            } else {
                this.currentLanguage = this.languages.get(i).name.toUpperCase(Locale.ENGLISH);
                this.database.removeLanguage(this.currentLanguage);
            }
            i++;
        }
        // With nothing checked, the removals above are still saved, but the screen stays open so
        // the user can choose again.
        if (this.selectionCount == 0) {
            this.database.save(this);
            Toast.makeText(this, this.loadLabels.get("msgOnNoSettingSelection"), 0).show();
            return;
        }
        // Example: 5 checked goes straight to the save below; 6 checked opens this dialog, and
        // only the continue button saves and leaves.
        if (this.selectionCount > 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.loadLabels.get("lblPotpurriLanguageMsg")).setPositiveButton(this.loadLabels.get("lblContinueAlert"), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public final void onClick(DialogInterface dialog, int which) {
                    PotpurriLanguageSelection.this.onAlertContinue(dialog, which);
                }
            }).setNegativeButton(this.loadLabels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public final void onClick(DialogInterface dialog, int which) {
                    PotpurriLanguageSelection.this.onAlertCancel(dialog, which);
                }
            });
            // The message view and the buttons exist only once the dialog has been shown, so the
            // lookup and styling come after show().
            AlertDialog alertDialog = builder.show();
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(17);
            // Despite their names, nbutton holds the positive (continue) button and yesButton the
            // negative (cancel) button.
            Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button yesButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            textView.setTypeface(null, 0);
            nbutton.setTypeface(null, 0);
            yesButton.setTypeface(null, 0);
            alertDialog.show();
            return;
        }
        // Same exit as onAlertContinue. On a new Intent, addFlags here and setFlags there have the
        // same effect, because a fresh Intent carries no flags.
        this.database.save(this);
        Intent intent = new Intent(this, PotpurriActivity.class);
        // The extra marks the request as coming from this screen's save path.
        intent.putExtra("show_potpurri_language_page_from_actionbar", true);
        intent.addFlags(536870912);
        startActivity(intent);
        finish();
    }

    /**
     * Positive button of the confirmation dialog: it saves the choice that saveSelection already
     * wrote into the switcher, then leaves for PotpurriActivity.
     */
    private void onAlertContinue(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.database.save(this);
        Intent intent = new Intent(this, PotpurriActivity.class);
        intent.putExtra("show_potpurri_language_page_from_actionbar", true);
        intent.setFlags(536870912);
        startActivity(intent);
        finish();
    }

    /**
     * Sets every item's selected flag to the box's new state and keeps the adapter's selectedCount
     * in step, 0 or the full list size. notifyDataSetChanged then redraws the rows.
     */
    private void onSelectAllClicked(View v) {
        if (this.selectAllCheckBox.isChecked()) {
            int i = 0;
            while (i < this.languages.size()) {
                this.languages.get(i).selected = true;
                i++;
            }
            this.mSectionsPagerAdapter.selectedCount = this.languages.size();
        } else {
            int i2 = 0;
            while (i2 < this.languages.size()) {
                this.languages.get(i2).selected = false;
                i2++;
            }
            this.mSectionsPagerAdapter.selectedCount = 0;
        }
        this.mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override // com.seltavik.ld.lang.callback.SelectionCallback
    public final Void onAllSelected(boolean checked) {
        this.selectAllCheckBox.setChecked(checked);
        return null;
    }

    @Override // com.seltavik.ld.lang.callback.SelectionCallback
    public final Void onSelectionReset() {
        return null;
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        AppHelper.installCrashLogger();
        // When stopDayOffset is 0, the screen sends the user to the splash screen and closes
        // before any layout is set.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(PotpurriLanguageSelection.this);
            finish();
            return;
        }
        setContentView(R.layout.potpurri_language_selection);
        this.loadLabels = ActionBarHomeActivity.loadStringMap();
        this.saveButton = (Button) findViewById(R.id.btn_save);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
        this.saveButton.setTransformationMethod(null);
        this.selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        this.listView = (ListView) findViewById(R.id.lv_list);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.myPref = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.myPrefEditor = this.myPref.edit();
        // Reset on each creation, so names appended by an earlier instance are dropped.
        selectedLanguages = new ArrayList<>();
        this.homeActivity = new ActionBarHomeActivity();
        this.database = new LanguageSwitcher(this);
        this.database.open(this);
        // If languages are already chosen and this screen was not opened on purpose from the
        // action bar, it forwards straight to PotpurriActivity and stops here.
        if (!getIntent().getBooleanExtra("show_potpurri_language_page_from_actionbar", false)
                && this.database != null && this.database.size() > 0) {
            Intent intent = new Intent(this, PotpurriActivity.class);
            intent.setFlags(536870912);
            startActivity(intent);
            finish();
            return;
        } else {
            Activity activity = PotpurriActivity.currentActivity;
        }
        this.saveButton.setText(this.loadLabels.get("lblEditWordSubmit"));
        this.titleView.setText(this.loadLabels.get("lblSelectLanguage"));
        // Clears the go_to_single_bepro flag whenever this screen opens.
        if (this.myPref.getBoolean("go_to_single_bepro", false)) {
            this.myPrefEditor.putBoolean("go_to_single_bepro", false).apply();
        }
        // True when either purchase flag is set; it is passed to the list query and decides
        // whether the select-all box is shown.
        boolean isPremImportant = this.myPref.getBoolean("to_check_inapp_for_global_package", false) || this.myPref.getBoolean("inapp_for_full_target_package", false);
        String targetLanguage = this.myPref.getString("target_language_name", "");
        System.out.println("target lang: " + targetLanguage);
        // The stored target language id is used only while the schedule flag is set or the trial
        // check has not run; otherwise the id is forced to 0.
        if (this.myPref.getBoolean("job_schedule_change_target_lang", false) || !this.myPref.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false)) {
            if (this.myPref.getInt("vedio_watch_target_language_id", 0) != 0) {
                this.targetLanguageId = this.myPref.getInt("vedio_watch_target_language_id", 0);
            }
        } else {
            this.targetLanguageId = 0;
        }
        System.out.println("lock vw lang in pot" + this.targetLanguageId);
        LanguageDataListener languageDataListener = new LanguageDataListener(this);
        languageDataListener.open(this);
        this.languages = LanguageDatabase.getInstance(this).getLanguageList(this.database, isPremImportant, targetLanguage, this.targetLanguageId, languageDataListener, AppHelper.selectedLanguage);
        // A removal steps the index back, so the item that shifts into slot i is checked as well.
        for (int i = 0; i < this.languages.size(); i++) {
            System.out.println("Potpurri language name :- " + i + "  -  " + this.languages.get(i).name);
            if (this.languages.get(i).name.equalsIgnoreCase("english")) {
                this.languages.remove(i--);
            }
        }
        // Sorting happens after English is removed, so the comparator only sees the languages that
        // will be shown.
        Collections.sort(this.languages, new LanguageComparator());
        for (LanguageItem2 languageItem2 : this.languages) {
            System.out.println("list of lang name :" + languageItem2.name + languageItem2.proVersion);
        }
        // Counts items that come back already selected from the list query.
        int i3 = 0;
        while (i3 < this.languages.size()) {
            if (this.languages.get(i3).selected.booleanValue()) {
                this.initialSelectedCount++;
            }
            i3++;
        }
        if (isPremImportant) {
            this.selectAllCheckBox.setVisibility(View.VISIBLE);
        } else {
            this.selectAllCheckBox.setVisibility(View.GONE);
        }
        // Example: 4 items with all 4 selected start the box checked, and 3 of 4 start it
        // unchecked. An empty list also starts it checked, since 0 equals 0.
        if (this.initialSelectedCount == this.languages.size()) {
            this.selectAllCheckBox.setChecked(true);
        } else {
            this.selectAllCheckBox.setChecked(false);
        }
        // The adapter gets the same list object, so the flag changes made by onSelectAllClicked
        // are what saveSelection later reads.
        this.mSectionsPagerAdapter = new TargetLanguageAdapter2(this, this.languages, this.initialSelectedCount);
        this.listView.setAdapter(this.mSectionsPagerAdapter);
        this.selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                PotpurriLanguageSelection.this.onSelectAllClicked(v);
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                PotpurriLanguageSelection.this.saveSelection(v);
            }
        });
    }

    @Override // android.app.Activity
    protected void onStart() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Edit category name page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override // android.app.Activity
    protected void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
