/*
 * Backs a dialog list of languages and switches the app's target language when a row is tapped.
 * getView title-cases each display name and shows a lock on languages that dbHelper does not
 * contain. It also disables the row of the language whose id equals AppHelper.languageId. A tap
 * runs selectLanguage, which records the previous and new target in shared preferences. Then,
 * depending on purchase flags, whether the language data is present and how long ago it was last
 * launched, it either changes the target language and restarts at SplashActivity or opens
 * SingleLanguageBePro. The context must be an Activity, because selectLanguage finishes it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.BaseLanguageActivity;
import com.seltavik.ld.lang.activity.SingleLanguageBePro;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LanguageDialogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ArrayList<LanguageItem> languages;

    private LanguageDataListener dbHelper;
    private String fromPage="";
    private ActionBarHomeActivity homeActivity;

    /**
     * Opens the language data helper once for the adapter's lifetime. It also clears the
     * CHANGE_CALL_SELECT_TARGET_LANG flag each time an adapter is built.
     */
    public LanguageDialogAdapter(ArrayList<LanguageItem> languages, Context context, String fromPage) {
        this.context = context;
        this.languages = languages;
        this.fromPage = fromPage;
        dbHelper = new LanguageDataListener(context);
        dbHelper.open(context);
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        editor = prefs.edit();
        inflater = ((LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        homeActivity = new ActionBarHomeActivity();
        editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false).apply();

    }

    /**
     *
     *   @return the size of number of rows
     */
    @Override public int getCount() { return languages.size(); }

    /**
     * Returns the LanguageItem itself, while getItemId returns that language's id rather than its
     * position.
     */
    @Override public Object getItem(int position) { return languages.get(position); }

    /**
     *
     *  @return row id
     */
    @Override public long getItemId(int position) { return languages.get(position).id; }



    /**
     *  @return custom list view
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The line of code below is simply the inflation of the layout
        // you've created but converted to its object form so that we
        // can modify what we need to modify
        View vi = inflater.inflate(R.layout.list_item_dialog,parent,false);

        TextView tv = (TextView) vi.findViewById(R.id.tv_name);

        ImageView im = (ImageView) vi.findViewById(R.id.lock);

        String str = languages.get(position).displayName;

        StringBuffer res = new StringBuffer();
        String strTemp = str;
        // Each run of ASCII letters becomes one capitalized word and every other character is
        // copied unchanged, so "NEW york-city" becomes "New York-City". Accented letters are not
        // matched, because the pattern lacks UNICODE_CASE.
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(strTemp);

        while (m.find()) {
            m.appendReplacement(res, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        tv.setText(m.appendTail(res).toString());


        // The name is uppercased with Locale.ENGLISH so the lookup key does not change with the
        // device locale; a Turkish locale would turn i into a dotted capital İ. When the language
        // is present, the lock keeps its layout default.
        if (!dbHelper.containsLanguage(languages.get(position).name.toUpperCase(Locale.ENGLISH))) {
            im.setVisibility(View.VISIBLE);

        }



        // Odd positions get listcolor1 and even ones, including 0, get listcolor2, which gives
        // alternating stripes.
        vi.setBackgroundResource(position % 2 == 1 ? R.color.listcolor1 : R.color.listcolor2);


        // The current language row is greyed and disabled; a disabled row ignores taps, so the
        // click listener attached below never fires for it.
        if (languages.get(position).id == AppHelper.languageId) {
            vi.setBackgroundResource(R.color.grey);
            vi.setEnabled(false);
            tv.setTextColor(context.getResources().getColor(R.color.game_color));
        }

        vi.setOnClickListener(v -> selectLanguage(position,v));
        return vi;

    } //END: getView

    private void selectLanguage(int position, View v){

        languages.get(position).selected = true;
        // The unlock screen restores this target when it is left without unlocking.
        editor.putString("previous_selected_target_language", prefs.getString("target_language_name", ""));
        editor.putInt("previous_selected_target_language_id", prefs.getInt("target_language_id", 0));
        editor.putString("target_language_name", languages.get(position).name);
        editor.putInt("target_language_id", languages.get(position).id);
        editor.putBoolean("calling_for_target_language", true);
        // commit writes synchronously, so the new target is stored before the activity is
        // restarted or finished below. Every later branch reads target_language_id back from these
        // preferences.
        editor.commit();


        notifyDataSetChanged();

        System.out.println("Language id:- "+ prefs.getInt("target_language_id",0));
        Intent i = new Intent();
        // Reads the same preferences file as prefs. When the full target package is bought, the
        // outer else switches the language straight away.
        if(!context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("inapp_for_full_target_package",false)){
            if(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isTargetPurchased",false)){
                // When the target is marked purchased and its data is present, the language is
                // switched and the app restarts at SplashActivity. The return keeps this path from
                // falling into the purchase checks below.
                LanguageDatabase.getInstance(context);
                if(dbHelper.containsLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id",0)))){
                    LanguageDatabase.getInstance(context);
                    LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id",0),context);
                    i = new Intent();
                    i.setClass(context, SplashActivity.class);
                    // NEW_TASK with CLEAR_TOP starts SplashActivity with any activities above an
                    // existing instance cleared.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(i);
                    ((Activity)context).finish();
                    return;
                }
            }
            System.out.println("Not purchased till now");
            long currentTime = System.currentTimeMillis();
            LanguageDatabase.getInstance(context);
            // The language data is not present, so the single-language purchase screen opens and
            // receives the page this dialog was opened from.
            if (!dbHelper.containsLanguage(LanguageDatabase.getLanguageName(prefs.getInt("target_language_id",0)))) {

                Intent targetWithBasePurchase = new Intent(context,
                        SingleLanguageBePro.class);

                languages.get(position).selected = true;


                editor = prefs.edit();
                editor.putString("target_language_name", languages.get(position).name);
                editor.putInt("target_language_id", languages.get(position).id);
                editor.putBoolean("calling_for_target_language", true);
                editor.commit();

                targetWithBasePurchase.putExtra("fromPage",fromPage);
                v.getContext().startActivity(targetWithBasePurchase);

            } else {
                DatabaseUtils.init(context);
                // A stored last-launch time for this target decides between switching and asking
                // to purchase. With no record, the switch happens at once.
                if(DatabaseUtils.hasLastLaunch(prefs.getString("target_language_name",
                        null))) {

                    DatabaseUtils.init(context);
                    String lastLaunchTime = DatabaseUtils.getLastLaunchDate(prefs.getString("target_language_name",
                            null));
                    // The stored value is epoch milliseconds as a decimal string. Long.parseLong
                    // throws NumberFormatException if it is anything else.
                    long dateLastLaunch = Long.parseLong(lastLaunchTime);
                    System.out.println("dateLastLaunch= "+dateLastLaunch);

                    // 48*60*60*1000 is 172,800,000 ms, which fits in an int and is widened when
                    // added to the long. A last launch at 1,000,000,000 sends the user to the
                    // purchase screen from 1,172,800,000 on.
                    if (currentTime >= dateLastLaunch + 48*60*60*1000) {
                        //open dialog for purchase target language

                        Intent targetLangDialog = new Intent((BaseLanguageActivity)context,SingleLanguageBePro.class);
                        // This path casts context to BaseLanguageActivity, so the host must be
                        // one. upgradeCallFor 2 and fromPage go to the purchase screen as extras.
                        targetLangDialog.putExtra("upgradeCallFor",2);
                        targetLangDialog.putExtra("fromPage",fromPage);
                        i = targetLangDialog;
                    }else {
                        //change target language
                        LanguageDatabase.getInstance(context);
                        LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id",0),context);

                        i = new Intent();
                        i.setClass(context, SplashActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                } else {

                    LanguageDatabase.getInstance(context);
                    LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id",0),context);

                    i = new Intent();
                    i.setClass(context, SplashActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                }

                // Starts whichever intent the branches above chose. The host activity is finished
                // after the whole if/else.
                v.getContext().startActivity(i);
            }

        }else{
            // The full target package is bought, so the switch happens with no purchase or time
            // check.
            LanguageDatabase.getInstance(context);
            LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id",0),context);

            i = new Intent();

            i.setClass(context, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            v.getContext().startActivity(i);
        }
        ((Activity)context).finish();
    }

}
