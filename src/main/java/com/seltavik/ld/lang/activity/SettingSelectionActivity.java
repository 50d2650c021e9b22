/*
 * Settings screen that edits one of three checkbox lists, chosen by the "settingSelection" extra.
 * Mode 0 edits languages and mode 1 categories, both as LanguageItem2 rows in a
 * CheckableSelectionAdapter. Mode 2 edits word-of-the-day categories as CategoryStatus rows in a
 * WodCategoryAdapter. onCreate loads the list, counts the ticked rows to set the select-all box,
 * and sets isWodSettings so Save and select-all work on the right list. Save only persists when at
 * least one row is ticked, and the overridden finish attaches the chosen category name to every
 * normal exit.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.adapter.CheckableSelectionAdapter;
import com.seltavik.ld.lang.adapter.WodCategoryAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.model.CategoryStatus;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.notificationWod.WodNotificationScheduler;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user choose languages, categories or word-of-the-day categories in the settings.
 */
public class SettingSelectionActivity extends ActionBarHomeActivity implements SelectionCallback {
    /**
     * Shared by modes 0, 1 and the default. Rows are changed in place by the adapter and
     * select-all, and only reach the database on Save.
     */
    private ArrayList<LanguageItem2> languageList;
    private CheckBox selectAllBox;
    private TextView tvTitle;
    private CheckableSelectionAdapter languageAdapter;
    /**
     * Summed in onCreate, compared with the list size to set the select-all box, and handed to the
     * adapter as its starting count.
     */
    private int selectedCount = 0;
    private Button saveButton, cancelButton;
    /**
     * Used as the analytics event name in onStart.
     */
    private String extraKey;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ListView listView;
    private boolean settingChanged = false;
    private WodCategoryAdapter categoryAdapter;
    private WodNotificationScheduler notificationHelper;
    private ArrayList<CategoryStatus> wodCategories;
    /**
     * True only in mode 2; it decides which list Save and select-all act on.
     */
    private boolean isWodSettings = false;
    private String categoryName;
    private boolean isNotificationAll;
    private HashMap<String, String> labels;


    public SettingSelectionActivity() {
    }

    /**
     * Adapter callback that mirrors the rows onto the box; setChecked does not fire the box's
     * click listener, so no rows change here.
     */
    @Override
    public Void onAllSelected(boolean isChecked) {

        selectAllBox.setChecked(isChecked);
        return null;
    }

    @Override
    public Void onSelectionReset() {

        return null;
    }


    /**
     * Every exit goes through here and returns the display name of the word-of-the-day category in
     * "sp_selected_category". The early exit from onCreate, where preferences and labels are
     * still null, returns no result.
     */
    @Override
    public void finish() {
        if (preferences == null) { super.finish(); return; }
        LanguageDatabase.getInstance(this);
        // First tries the super-category of the stored category name. If that gives null, the
        // fallback is the "all" label when every category is selected, else a second lookup when a
        // name is stored, else the personalised label.
        categoryName = LanguageDatabase.getSuperCategoryName(preferences.getString("wordOfTheDayCategoryName", ""));

        if (categoryName == null) {
            DatabaseUtils.init(this);
            isNotificationAll = DatabaseUtils.isAllWodCategoriesSelected(this);
            if (preferences.getString("wordOfTheDayCategoryName", "") != null &&
                    !preferences.getString("wordOfTheDayCategoryName", "").equalsIgnoreCase("")) {
                LanguageDatabase.getInstance(this);
                categoryName = LanguageDatabase.getSuperCategoryName(preferences.getString("wordOfTheDayCategoryName", ""));
            }
            // The "all" label wins even when the second lookup found a name.
            if (isNotificationAll) {
                categoryName = labels.get("lblNotificationButtonAll");
            } else {
                if (categoryName == null) {
                    categoryName = labels.get("lblPersonalized");
                }
            }
        }

        // This result goes out on every exit after preferences load, including Cancel and Back.
        Intent intent = new Intent();
        intent.putExtra("sp_selected_category", categoryName);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back turns into Save while either flag is set. The change flag is cleared after the
        // click whether or not the save went through; otherwise Back behaves as normal.
        if (preferences.getBoolean("wod_non_category_selected", false)) {
            saveButton.performClick();
        } else if (preferences.getBoolean("WOD_CATEGORY_SETTING_CHNAGE", false)) {

            saveButton.performClick();
            editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", false).apply();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AppHelper.installCrashLogger();
        // A zero offset redirects to the splash screen before preferences or labels are loaded.
        // finish() then skips the result.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        editor = preferences.edit();

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_setting_selection);

        labels = loadStringMap();
        setupBannerAd();
        saveButton = (Button) findViewById(R.id.btn_save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton.setTransformationMethod(null);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        listView = (ListView) findViewById(R.id.lv_list);
        tvTitle = findViewById(R.id.tv_title);
        extraKey = getIntent().getStringExtra(extraKey);


        saveButton.setText(labels.get("lblSettingsSave"));

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(labels.get("lblSettingSelectionTitle"), toolbar);

        // A missing extra reads as 0, the language list.
        switch (getIntent().getIntExtra("settingSelection", 0)) {
            case 0:
                tvTitle.setText(labels.get("lblSelectLanguage"));

                LanguageDatabase.getInstance(this);
                languageList = LanguageDatabase.getLanguageStatusList();
                // For example, 3 of 5 rows ticked leaves the box unchecked and gives the adapter
                // 3.
                for (int i = 0; i < languageList.size(); i++) {
                    LanguageItem2 languageItem = languageList.get(i);
                    if (languageItem.selected) {
                        selectedCount++;
                    }
                }
                if (selectedCount == languageList.size()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
                languageAdapter = new CheckableSelectionAdapter(this, languageList, selectedCount);
                listView.setAdapter(languageAdapter);
                break;

            case 1:
                tvTitle.setText(labels.get("lblSettingSelectionCategory"));
                // Mode 1 replaces the toolbar title set just above.
                setupToolbar(labels.get("lblSettingsCategory"), toolbar);
                LanguageDatabase.getInstance(this);
                languageList = LanguageDatabase.getCategoriesWithStatus();
                for (int i = 0; i < languageList.size(); i++) {
                    LanguageItem2 languageItem = languageList.get(i);
                    if (languageItem.selected) {
                        selectedCount++;
                    }
                }
                if (selectedCount == languageList.size()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
                languageAdapter = new CheckableSelectionAdapter(this, languageList, selectedCount);
                listView.setAdapter(languageAdapter);
                break;

            case 2:

                tvTitle.setText(labels.get("lblWODTitleText"));
                setupToolbar(labels.get("lblWODCategoryTitle"), toolbar);
                saveButton.setVisibility(View.VISIBLE);

                DatabaseUtils.init(this);
                // Mode 2 uses CategoryStatus rows with selected, not languageList. isWodSettings
                // below sends later clicks to this list.
                wodCategories = DatabaseUtils.getWodCategories();


                for (int i = 0; i < wodCategories.size(); i++) {
                    CategoryStatus categoryItem = wodCategories.get(i);
                    if (categoryItem.selected) {
                        selectedCount++;
                    }
                }
                if (selectedCount == wodCategories.size()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
                isWodSettings = true;
                categoryAdapter = new WodCategoryAdapter(this, wodCategories, labels, selectedCount);
                listView.setAdapter(categoryAdapter);
                break;

            // Loads languages but attaches no adapter, so the list view stays empty while Save
            // still checks languageList.
            default:
                tvTitle.setText(labels.get("lblSelectLanguage"));
                LanguageDatabase.getInstance(this);
                languageList = LanguageDatabase.getLanguageStatusList();

                break;
        }

        // Save checks only that at least one row is ticked, not whether anything differs from what
        // is stored.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingChanged = false;
                if (!isWodSettings) {
                    for (int i = 0; i < languageList.size(); i++) {
                        if (languageList.get(i).selected) {

                            settingChanged = true;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < wodCategories.size(); i++) {
                        if (wodCategories.get(i).selected) {
                            settingChanged = true;
                            break;
                        }
                    }
                }
                if (settingChanged) {
                    // The alert call comes first, then the writes in the same click handler.
                    AppHelper.showAlertAndFinish(labels.get("msgSettingRestored"), SettingSelectionActivity.this);
                    // This local editor shadows the field and is committed at the end of the
                    // branch.
                    SharedPreferences.Editor editor = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).edit();
                    switch (getIntent().getIntExtra("settingSelection", 0)) {
                        case 0:
                            LanguageDatabase.getInstance(SettingSelectionActivity.this);
                            LanguageDatabase.updateLanguageActive(languageList);
                            editor.putInt("languageSelection", 1);
                            break;
                        case 1:
                            LanguageDatabase.getInstance(SettingSelectionActivity.this);
                            LanguageDatabase.updateCategoryActive(languageList);
                            editor.putInt("categorySelection", 1);
                            break;
                        case 2:
                            DatabaseUtils.init(SettingSelectionActivity.this);
                            DatabaseUtils.updateWodCategories(wodCategories);
                            // Clears the pending-change flag so that Back no longer triggers Save.
                            editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", false).apply();
                            break;
                        default:
                    }
                    editor.commit();
                } else {
                    // With no row ticked nothing is written, and only an alert is shown.
                    AppHelper.showAlert(labels.get("msgOnNoSettingSelection"), SettingSelectionActivity.this);
                }
            }

        });

        // Cancel leaves without saving, so the stored ticks stay as they were.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            // One counter shared by every loop in this listener.
            int i;

            @Override
            public void onClick(View v) {
                if (!isWodSettings) {
                    if (selectAllBox.isChecked()) {
                        for (i = 0; i < languageList.size(); i++) {
                            languageList.get(i).selected = true;
                        }
                        // The adapter's count is set by hand to match the ticks, because the loop
                        // bypasses the adapter.
                        languageAdapter.selectedCount = languageList.size();
                        languageAdapter.notifyDataSetChanged();
                    } else {
                        for (i = 0; i < languageList.size(); i++) {
                            languageList.get(i).selected = false;
                        }
                        languageAdapter.selectedCount = 0;
                        languageAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (selectAllBox.isChecked()) {
                        for (i = 0; i < wodCategories.size(); i++) {
                            wodCategories.get(i).selected = true;
                        }
                        // In mode 2, select-all writes straight to preferences and the database. It
                        // clears the single chosen category, setting its name to "" and its id to 0.
                        // It also raises the pending-change flag, so pressing back will save.
                        DatabaseUtils.init(SettingSelectionActivity.this);
                        DatabaseUtils.updateWodCategories(wodCategories);
                        editor.putInt("COUNT_OF_SELECTED_LIST", wodCategories.size()).apply();
                        categoryAdapter.selectedCount = wodCategories.size();
                        categoryAdapter.notifyDataSetChanged();
                        editor.putBoolean("sp_show_wod_notification", true);
                        editor.putString("sp_word_of_the_day_local_group_cat_name", labels.get("lblNotificationButtonAll"));
                        editor.putString("wordOfTheDayCategoryName", "");
                        editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", true);
                        editor.putInt("wordOfTheDayCategoryId", 0);
                        editor.putBoolean("categoryclicked", true);
                        editor.commit();

                        // The flag was just committed as true, so this branch runs and the
                        // notification is scheduled.
                        if (preferences.getBoolean("sp_show_wod_notification", true)) {
                            notificationHelper = new WodNotificationScheduler(SettingSelectionActivity.this);
                            notificationHelper.scheduleNotification();
                        }
                    } else {

                        for (i = 0; i < wodCategories.size(); i++) {
                            wodCategories.get(i).selected = false;
                        }
                        // Unchecking everything also raises the pending-change flag. But with
                        // nothing selected, a save only shows the alert.
                        editor.putInt("COUNT_OF_SELECTED_LIST", 0).apply();
                        categoryAdapter.selectedCount = 0;
                        editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", true).apply();
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            // Logs the event named by extraKey on each start; onStop only fetches the instance.
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent(extraKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
