/*
 * Lists target languages for selection: free languages carry a checkbox and pro ones show a lock,
 * and a tap on any row goes to handleItemClick. A free tap toggles the item's selected flag, keeps
 * selectedCount in step and tells the host SelectionCallback whether every item is now selected. A
 * pro tap stores the language as the new target in shared preferences. Then, depending on purchase
 * flags, the unlocked-language table and the last launch date, it either switches the database and
 * restarts at SplashActivity or opens the upgrade screen.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.BaseLanguageActivity;
import com.seltavik.ld.lang.activity.NewUpgradeSwitchLingoActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TargetLanguageAdapter2 extends BaseAdapter {
    private Context context;
    private ArrayList<LanguageItem> activeLanguages;
    private LanguageDataListener languageDb;
    private SelectionCallback listener;
    private ArrayList<LanguageItem2> languages;
    /**
     * Count of selected items; it must match the selected flags in languages when passed in,
     * because the all-selected test compares it with the list size.
     */
    public int selectedCount;
    private LayoutInflater inflater;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private CharSequence pageName = "";
    private HashMap<String, String> labels;

    public TargetLanguageAdapter2(Context context, ArrayList<LanguageItem2> languages, int selectedCount) {
        // The context must implement SelectionCallback and must also be an Activity, because
        // handleItemClick casts it in order to finish the screen; otherwise a ClassCastException
        // follows.
        this.listener = (SelectionCallback) context;
        this.languages = languages;
        inflater = LayoutInflater.from(context);
        this.selectedCount = selectedCount;
        this.context = context;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        editor = prefs.edit();
        languageDb = new LanguageDataListener(context);
        languageDb.open(context);
        activeLanguages = new ArrayList<>();
        LanguageDatabase.getInstance(context);
        // Loads the active languages for the stored base language name; this adapter only marks
        // them selected and never shows them.
        activeLanguages = LanguageDatabase.getActiveLanguagesWithTranslation(this.context, prefs.getString("base_language_name", null));
        labels = ActionBarHomeActivity.loadStringMap();
    }

    @Override
    public final int getCount() {
        return languages.size();
    }

    @Override
    public final Object getItem(int i) {
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflated with no parent and without reusing the old view, so each call builds a new row.
        View view2 = inflater.inflate(R.layout.list_item_add_staple, null);
        TextView textView = (TextView) view2.findViewById(R.id.tv_name);
        final CheckBox checkBox = (CheckBox) view2.findViewById(R.id.checkbox1);
        RelativeLayout relativeLayout = (RelativeLayout) view2.findViewById(R.id.rlLocked);
        String name = languages.get(position).name;
        StringBuffer stringBuffer = new StringBuffer();
        // Each ASCII letter run, matched ignoring case, gets an upper-case first letter and a
        // lower-case rest.
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", 2).matcher(name);
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        textView.setText(matcher.appendTail(stringBuffer).toString());
        view2.setBackgroundResource(R.color.white);
        // Pro rows show the lock layout and hide the checkbox; free rows do the reverse, and the
        // checkbox mirrors the item's selected flag.
        if (languages.get(position).proVersion) {
            relativeLayout.setVisibility(0);
            checkBox.setVisibility(8);
        } else {
            relativeLayout.setVisibility(8);
            checkBox.setVisibility(0);
            if (languages.get(position).selected) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
        // position and checkBox are captured, so the click acts on this row's item and box.
        view2.setOnClickListener(view3 -> handleItemClick(position, checkBox, view3));
        return view2;
    }
    
    /**
     * Pro items go through the target-language switch and always return before the checkbox code;
     * free items only toggle selection.
     */
    private void handleItemClick(int position, CheckBox checkBox, View view3) {
        if (languages.get(position).proVersion) {
            // The current target is saved as the previous one only until the upgrade screen has
            // been opened once, so later taps keep the first saved value.
            if (!prefs.getBoolean("go_to_single_bepro", false)) {
                editor.putString("previous_selected_target_language", prefs.getString("target_language_name", ""));
                editor.putInt("previous_selected_target_language_id", prefs.getInt("target_language_id", 0));
                editor.apply();
            }
            // Picking the base language skips the whole switch and falls through to the toast
            // below.
            if (languages.get(position).id != prefs.getInt("base_language_id", 0)) {
                for (LanguageItem active : activeLanguages) if (active.id == languages.get(position).id) active.selected = true;
                ActionBarHomeActivity.isTargetLanguageChanged = true;
                editor.putString("target_language_name", languages.get(position).name);
                editor.putInt("target_language_id", languages.get(position).id);
                editor.putBoolean("calling_for_target_language", true);
                // commit writes synchronously, so the preference reads below already see the new
                // target id.
                editor.commit();
                Analytics.getInstance(context);
                Analytics.logEvent("Current_Target_Language", prefs.getString("target_language_name", null));
                notifyDataSetChanged();
                System.out.println("Language id:- " + prefs.getInt("target_language_id", 0));
                // When the full target package flag is set, every check is skipped and the else
                // branch switches straight away.
                if (!context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("inapp_for_full_target_package", false)) {
                    // With the target purchase flag set and the language in the unlocked table,
                    // the switch happens here and the method returns once the activity has
                    // finished.
                    if (context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isTargetPurchased", false)) {
                        LanguageDataListener languageDataListener = languageDb;
                        LanguageDatabase.getInstance(context);
                        // The target is purchased only if both the purchase flag is set and the
                        // language is in the unlocked set; otherwise control falls through to the
                        // checks below.
                        if (languageDataListener.containsLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)))) {
                            LanguageDatabase.getInstance(context);
                            LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
                            if (ActionBarHomeActivity.isTargetLanguageChanged) {
                                ActionBarHomeActivity.isTargetLanguageChanged = false;
                            }
                            // Restarting at SplashActivity brings the app back up with the new
                            // target language.
                            view3.getContext().startActivity(new Intent().setClass(context, SplashActivity.class).addFlags(335544320));
                            ((Activity) context).finish();
                            return;
                        }
                    }
                    System.out.println("Not purchased till now");
                    // Taken before the database lookups and used in the two-day comparison below.
                    long currentTimeMillis = System.currentTimeMillis();
                    LanguageDataListener languageDataListener2 = languageDb;
                    LanguageDatabase.getInstance(context);
                    // A language that is not in the unlocked table leads to the upgrade screen.
                    if (!languageDataListener2.containsLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)))) {
                        Intent intent = new Intent(context, NewUpgradeSwitchLingoActivity.class);
                        for (LanguageItem active : activeLanguages) if (active.id == languages.get(position).id) active.selected = true;
                        editor = prefs.edit();
                        editor.putString("target_language_name", languages.get(position).name);
                        editor.putInt("target_language_id", languages.get(position).id);
                        editor.putBoolean("calling_for_target_language", true);
                        editor.commit();
                        intent.addFlags(335544320);
                        intent.putExtra("fromPage", pageName);
                        // go_to_single_bepro lets the upgrade screen open only once; after it is
                        // set, later taps still save the target but open nothing.
                        if (!prefs.getBoolean("go_to_single_bepro", false)) {
                            view3.getContext().startActivity(intent);
                            editor.putBoolean("go_to_single_bepro", true).apply();
                        }
                    } else {
                        DatabaseUtils.init(context);
                        // When no last launch is recorded for this language, the switch is allowed
                        // at once.
                        if (!DatabaseUtils.hasLastLaunch(prefs.getString("target_language_name", null))) {
                            LanguageDatabase.getInstance(context);
                            LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
                            if (ActionBarHomeActivity.isTargetLanguageChanged) {
                                ActionBarHomeActivity.isTargetLanguageChanged = false;
                            }
                            view3.getContext().startActivity(new Intent().setClass(context, SplashActivity.class).addFlags(335544320));
                        } else {
                            DatabaseUtils.init(context);
                            // The stored date is milliseconds held as text, and a non-numeric
                            // value makes parseLong throw. For example, with a last launch of
                            // 1,000,000,000 and now at 1,100,000,000, 100,000,000 have passed,
                            // which is under 172,800,000, so the switch goes ahead.
                            long parseLong = Long.parseLong(DatabaseUtils.getLastLaunchDate(prefs.getString("target_language_name", null)));
                            System.out.println("dateLastLaunch= " + parseLong);
                            // still within two days of the last launch
                            if (currentTimeMillis < parseLong + 172800000) {
                                LanguageDatabase.getInstance(context);
                                LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
                                if (ActionBarHomeActivity.isTargetLanguageChanged) {
                                    ActionBarHomeActivity.isTargetLanguageChanged = false;
                                }
                                view3.getContext().startActivity(new Intent().setClass(context, SplashActivity.class).addFlags(335544320));
                            } else {
                                Intent intent2 = new Intent(context, NewUpgradeSwitchLingoActivity.class);
                                // Unlike the branch for a language that isn't unlocked, this one
                                // passes upgradeCallFor 2 and doesn't rewrite the target
                                // preferences.
                                intent2.putExtra("upgradeCallFor", 2);
                                intent2.addFlags(335544320);
                                intent2.putExtra("fromPage", pageName);
                                if (!prefs.getBoolean("go_to_single_bepro", false)) {
                                    view3.getContext().startActivity(intent2);
                                    editor.putBoolean("go_to_single_bepro", true).apply();
                                }
                            }
                        }
                    }
                } else {
                    LanguageDatabase.getInstance(context);
                    LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
                    if (ActionBarHomeActivity.isTargetLanguageChanged) {
                        ActionBarHomeActivity.isTargetLanguageChanged = false;
                    }
                    view3.getContext().startActivity(new Intent().setClass(context, SplashActivity.class).addFlags(335544320));
                }
                ((Activity) context).finish();
                // Every pro path that reaches this point has already finished the activity just
                // above, whether or not a new screen was opened.
                return;
            }
            // Reached only when the picked pro language is the current base language.
            ActionBarHomeActivity.showFontToast(context, labels.get("lblSelectDiffLangMsg"));
            return;
        }
        // The checkbox's current state, not the item's flag, decides which way the toggle goes.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            languages.get(position).selected = false;
            selectedCount--;
        } else {
            checkBox.setChecked(true);
            languages.get(position).selected = true;
            System.out.println("Potpurri language checked in adapter :-" + languages.get(position).name);
            selectedCount++;
        }
        // For example, with 5 items and selectedCount at 4, checking the last one makes the count
        // 5 and reports true; unchecking any item reports false.
        if (selectedCount == languages.size()) {
            listener.onAllSelected(true);
            return;
        }
        listener.onAllSelected(false);
    }
}
