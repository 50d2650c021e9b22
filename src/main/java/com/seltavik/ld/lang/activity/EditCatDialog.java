/*
 * Before doing any work, onCreate checks that AppHelper.stopDayOffset is set. It then fills the
 * title and the field with the category's current name, found by matching ids in the category list
 * of the saved "dbName" package. Save trims the entered text and, if anything is left, writes it
 * to that user_cat row and closes; otherwise it shows a toast and the dialog stays open.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Renames one of the user's own quick-list categories (extra "categoryId", a user_cat row); opened
 * from the long-press menu of StaplesPhoneFragment, which reloads its list when it resumes.
 */
public class EditCatDialog extends Activity {

    /**
     * Comes from the "categoryId" extra and is 0 when the extra is absent. It is used both to find
     * the current name and as the user_cat_id in the update's WHERE clause.
     */
    private int categoryId;
    private EditText nameField;
    private HashMap<String, String> labels;

    /**
     * Surrounding spaces are trimmed first, so input such as "   " counts as empty and only shows
     * the mandatory-field toast. A non-empty name updates every user_cat row with this id.
     * DatabaseUtils.init runs again before DatabaseUtils.database is used.
     */
    private void onSaveClicked(View view) {
        String name = nameField.getText().toString().trim();
        if (name.length() > 0) {
            ContentValues values = new ContentValues();
            values.put("user_cat_text", name);
            DatabaseUtils.init(this);
            DatabaseUtils.database.update("user_cat", values, "user_cat_id = ?",
                    new String[]{String.valueOf(categoryId)});
            finish();
        } else {
            AppHelper.showTypefaceToastWithDuration(EditCatDialog.this,
                    labels.get("msgMandatoryFieldValidationAlert"), 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // While stopDayOffset is still 0, the dialog hands off to the splash screen and returns
        // before any layout, preference or database work.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_category);
        labels = ActionBarHomeActivity.loadStringMap();
        // "dbName" selects the package whose categories are searched, and the default name is used
        // when it was never saved.
        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Activity.MODE_PRIVATE);
        categoryId = getIntent().getIntExtra("categoryId", 0);
        TextView titleView = findViewById(R.id.tv_title);
        nameField = findViewById(R.id.txt_category_name);
        Button saveButton = findViewById(R.id.btn_save);
        Button cancelButton = findViewById(R.id.btn_cancel);
        DatabaseUtils.init(this);
        ArrayList<LanguageItem2> categories = DatabaseUtils.loadCategories(prefs.getString(
                "dbName", "pkg_iLP_ldprodlangpkg"));
        // Every category is checked, so with duplicate ids the last match sets the text. With no
        // match, the title and field keep their layout defaults.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == categoryId) {
                titleView.setText(categories.get(i).name);
                nameField.setText(categories.get(i).name);
            }
        }
        saveButton.setText(labels.get("lblSettingsSave"));
        cancelButton.setText(labels.get("lblCancelAlert"));
        saveButton.setOnClickListener(this::onSaveClicked);
        cancelButton.setOnClickListener(v -> finish());
    }
}
