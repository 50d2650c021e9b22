/*
 * Drives the RecyclerView where the user picks a target language. Rows get random colors and a
 * lock icon for languages whose data is not present or whose video trial is over. A row tap runs
 * onItemClicked, which rejects the current base language, remembers the previous target, stores
 * and logs the new one, and then either switches through LanguageDatabase and restarts at
 * SplashActivity or opens SingleLanguageBePro. The go_to_single_bepro preference keeps the
 * purchase screen from opening twice, and while it is set it also stops the saved previous target
 * from being overwritten. The context must be an Activity, because every tap that is not rejected
 * finishes it.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.SingleLanguageBePro;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LanguageSelectAdapter extends RecyclerView.Adapter {

    private final ArrayList<LanguageItem> languages;
    private LayoutInflater inflater;
    private int[] colors;
    private Random random;
    private final Context context;
    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;
    private LanguageDataListener dbHelper;
    private ActionBarHomeActivity homeActivity;
    private HashMap<String, String> labels;

    private String fromPage = "";

    /**
     * Opens the language data helper, builds the palette of 14 row colors and loads the UI labels.
     * It also clears CHANGE_CALL_SELECT_TARGET_LANG each time an adapter is built.
     */
    public LanguageSelectAdapter(ArrayList<LanguageItem> languages, Context context, String pageName) {
        this.context = context;
        this.languages = languages;
        this.fromPage = pageName;
        dbHelper = new LanguageDataListener(context);
        dbHelper.open(context);
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        editor = prefs.edit();
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        homeActivity = new ActionBarHomeActivity();
        editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false).apply();
        colors = new int[]{R.color.item1_color, R.color.item2_color, R.color.item3_color, R.color.item4_color, R.color.item5_color, R.color.item6_color, R.color.item7_color, R.color.item8_color, R.color.item9_color, R.color.item10_color, R.color.item11_color, R.color.item12_color, R.color.item13_color, R.color.item14_color};
        random = new Random();
        labels = ActionBarHomeActivity.loadStringMap();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses list_item, so viewType is ignored.
        View view = inflater.inflate(R.layout.list_item, parent, false);

        ItemRowHolder holder=new ItemRowHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

        final ItemRowHolder holder = (ItemRowHolder)holder1;

        // titleText shows translationName. nameText below shows displayName title-cased, so
        // "SPANISH" becomes "Spanish".
        holder.titleText.setText(languages.get(position).translationName);

        String str = languages.get(position).displayName;
        StringBuffer res = new StringBuffer();
        String strTemp = str;
        // Only runs of ASCII letters are recapitalized; spaces, punctuation and accented letters
        // are copied as they are.
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(strTemp);

        while (m.find()) {
            m.appendReplacement(res, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        holder.nameText.setText(m.appendTail(res).toString());


        // The icon image is reset on every bind. Its visibility is decided by the two checks that
        // follow, and the second can override the first for one language.
        holder.lockIcon.setImageResource(R.drawable.unlock_dialog);

        // The lock shows when the data helper lacks the name uppercased with Locale.ENGLISH. That
        // locale keeps the lookup key independent of the device locale.
        if (!dbHelper.containsLanguage(languages.get(position).name.toUpperCase(Locale.ENGLISH))) {
            holder.lockIcon.setVisibility(View.VISIBLE);

        }else {
            holder.lockIcon.setVisibility(View.INVISIBLE);
        }

        //check if language already watch by vedio
        if (languages.get(position).id == prefs.getInt("vedio_watch_target_language_id", 0)) {
            if (prefs.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false)) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                editor.putInt("vedio_watch_target_language_id", 0).apply();
            } else {
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }
        }

        // A fresh random color is chosen on each bind, so a row can change color when it is
        // rebound. Every branch of the switch below applies the same color.
        int color = colors[random.nextInt(colors.length)];
        System.out.println("color : " + color);

        switch (position) {
            case 0:
                holder.rowLayout.setBackgroundResource(color);
                break;
            default:
                switch (position % 2) {
                    case 1:
                        holder.rowLayout.setBackgroundResource(color);
                        break;
                    case 0:
                        holder.rowLayout.setBackgroundResource(color);
                        break;

                }
                break;
        }

        // The click handler uses the position captured at bind time.
        holder.rowLayout.setOnClickListener(v -> onItemClicked(position, v));
    }

    private void onItemClicked(int position, View v) {

        // The previous target is saved only while go_to_single_bepro is unset. After the purchase
        // screen has opened once, later taps keep the first saved value.
        if (!prefs.getBoolean("go_to_single_bepro", false)) {
            editor.putString("previous_selected_target_language", prefs.getString("target_language_name", ""));
            editor.putInt("previous_selected_target_language_id", prefs.getInt("target_language_id", 0));
            editor.apply();
            System.out.println("set previous traget :- "
                    + prefs.getString("previous_selected_target_language", ""));
        }

        // Picking the current base language shows a message and returns before anything is stored
        // or the activity is finished.
        if (languages.get(position).id == prefs.getInt("base_language_id", 0)) {
            ActionBarHomeActivity.showFontToast(context, labels.get("lblSelectDiffLangMsg"));
            return;
        }

        languages.get(position).selected = true;
        editor.putString("target_language_name", languages.get(position).name);
        editor.putInt("target_language_id", languages.get(position).id);
        editor.putBoolean("calling_for_target_language", true);
        // commit writes synchronously. Every branch below reads target_language_id back from these
        // preferences.
        editor.commit();

        Analytics.getInstance(context);
        Analytics.logEvent("Current_Target_Language",
                prefs.getString("target_language_name", null));
        // This runs on each accepted tap, right after the analytics event that records the new
        // target name.
        AppHelper.installCrashLogger();

        System.out.println("Language id:- "
                + prefs.getInt("target_language_id", 0));

        Intent i = new Intent();
        // Same file as prefs. Three outcomes follow: switch and restart at SplashActivity, open
        // the purchase screen, or only finish when the purchase screen was already opened.
        if (!context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean(
                "inapp_for_full_target_package", false)) {
            if (context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean(
                    "isTargetPurchased", false)) {
                // When the target is purchased and its data present, the code switches, clears
                // ActionBarHomeActivity.isTargetLanguageChanged, restarts, and returns so the
                // checks below are skipped.
                LanguageDatabase.getInstance(context);
                if (dbHelper.containsLanguage(LanguageDatabase
                        .getLanguageName(prefs
                                .getInt("target_language_id",
                                        0)))) {
                    LanguageDatabase.getInstance(context);
                    LanguageDatabase.changeTargetLanguage(prefs
                            .getInt("target_language_id", 0), context);
                    if (ActionBarHomeActivity.isTargetLanguageChanged) {
                        ActionBarHomeActivity.isTargetLanguageChanged = false;
                    }
                    i = new Intent();
                    i.setClass(context, SplashActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(i);

                    ((Activity) context).finish();

                    return;
                }
            }
            System.out.println("Not purchased till now");

            System.currentTimeMillis();

            LanguageDatabase.getInstance(context);
            // The language data is not present, so the purchase screen gets the page name and the
            // task flags.
            if (!dbHelper.containsLanguage(LanguageDatabase
                    .getLanguageName(prefs
                            .getInt("target_language_id",
                                    0)))) {

                Intent targetWithBasePurchase = new Intent(
                        context,
                        SingleLanguageBePro.class);

                languages.get(position).selected = true;

                editor = prefs.edit();
                editor.putString("target_language_name",
                        languages.get(position).name);
                editor.putInt("target_language_id",
                        languages.get(position).id);
                editor.putBoolean("calling_for_target_language", true);
                editor.commit();

                targetWithBasePurchase.putExtra("fromPage",
                        fromPage);

                targetWithBasePurchase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The purchase screen starts at most once: the flag is set right after it starts
                // and this adapter never clears it. The activity is finished either way.
                if (!prefs.getBoolean("go_to_single_bepro", false)) {
                    v.getContext().startActivity(
                            targetWithBasePurchase);
                    System.out.println("Tcall for next single bepro activity purchase target ");
                    editor.putBoolean("go_to_single_bepro", true).apply();
                }

            } else {

                DatabaseUtils.init(
                        context);

                // With a stored last-launch time, the code switches when
                // job_schedule_change_target_lang is set or the data is present. Otherwise it
                // opens the purchase screen with upgradeCallFor 2, under the same one-time guard.
                if (DatabaseUtils.hasLastLaunch(prefs
                        .getString("target_language_name", null))) {
                    if (prefs.getBoolean("job_schedule_change_target_lang", false)) {
                        LanguageDatabase.getInstance(context);
                        LanguageDatabase.changeTargetLanguage(prefs
                                .getInt("target_language_id", 0), context);

                        if (ActionBarHomeActivity.isTargetLanguageChanged) {
                            ActionBarHomeActivity.isTargetLanguageChanged = false;
                        }
                        i = new Intent();
                        i.setClass(context, SplashActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(i);
                    } else {
                        LanguageDatabase.getInstance(context);
                        if (dbHelper.containsLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id", 0)))) {
                            LanguageDatabase.getInstance(context);
                            LanguageDatabase.changeTargetLanguage(prefs
                                    .getInt("target_language_id", 0), context);

                            if (ActionBarHomeActivity.isTargetLanguageChanged) {
                                ActionBarHomeActivity.isTargetLanguageChanged = false;
                            }
                            i = new Intent();
                            i.setClass(context, SplashActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(i);

                        } else {

                            // open dialog for purchase target language
                            Intent targetLangDialog = new Intent(
                                    context,
                                    SingleLanguageBePro.class);
                            targetLangDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            targetLangDialog.putExtra("upgradeCallFor", 2);
                            targetLangDialog.putExtra("fromPage",
                                    fromPage);
                            if (!prefs.getBoolean("go_to_single_bepro", false)) {
                                v.getContext().startActivity(targetLangDialog);
                                editor.putBoolean("go_to_single_bepro", true).apply();
                            }
                        }
                    }
                } else {

                    // With no last-launch record, the switch happens immediately.
                    LanguageDatabase.getInstance(context);
                    LanguageDatabase.changeTargetLanguage(prefs.getInt(
                            "target_language_id", 0), context);

                    i = new Intent();
                    i.setClass(context, SplashActivity.class);
                    if(ActionBarHomeActivity.isTargetLanguageChanged){
                        ActionBarHomeActivity.isTargetLanguageChanged=false;
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    v.getContext().startActivity(i);
                }
            }

        } else {

            // The full target package is bought, so the switch happens without checking purchase
            // state or launch history.
            LanguageDatabase.getInstance(context);
            LanguageDatabase
                    .changeTargetLanguage(prefs.getInt("target_language_id", 0),
                            context);

            if (ActionBarHomeActivity.isTargetLanguageChanged) {
                ActionBarHomeActivity.isTargetLanguageChanged = false;
            }
            i = new Intent();

            i.setClass(context, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            v.getContext().startActivity(i);
        }

        ((Activity) context).finish();
        return;

    }


    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * Caches the row's views. nameText sits on tv_base_name and holds the title-cased display
     * name, and titleText sits on tv_name and holds the translation name.
     */
    public final class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView titleText;
        ImageView lockIcon;
        RelativeLayout rowLayout;

        public ItemRowHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_base_name);
            titleText = (TextView) itemView.findViewById(R.id.tv_name);
            lockIcon = (ImageView) itemView.findViewById(R.id.img_watch_vedio);
            rowLayout=(RelativeLayout)itemView.findViewById(R.id.rl_list_items);

        }
    }

}
