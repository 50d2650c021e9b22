/*
 * Binds target-language rows in a RecyclerView and hands each tap to an ItemClickListener instead
 * of acting on it. Each row shows the translation name, the title-cased display name, and a lock
 * icon when the language's data is not present. Each row also gets a randomly chosen background
 * color. The listener receives the holder's adapter position, read at tap time.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.appsupport.LanguageDataListener;
import com.seltavik.ld.lang.listener.ItemClickListener;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TargetLanguageAdapter extends RecyclerView.Adapter {

    private final ArrayList<LanguageItem> languages;
    private LayoutInflater inflater;

    private final Context context;
    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;
    private LanguageDataListener dbHelper;
    private ActionBarHomeActivity homeActivity;
    private int[] colors;
    private final int maxItems;
    private final HashMap<String, String> labels;
    private final boolean showLock;
    private final String pageName;
    private ItemClickListener listener;
    private Random random;

    /**
     * Opens the language data helper and the shared preferences that the lock checks read during
     * binding.
     */
    public TargetLanguageAdapter(
            ArrayList<LanguageItem> languages,
            Context context,
            HashMap<String, String> labels,
            int maxItems,
            boolean showLock,
            ItemClickListener listener) {
        this.languages = languages;
        this.context = context;
        this.labels = labels;
        this.pageName = null;
        this.listener = listener;
        this.showLock = showLock;
        this.maxItems = maxItems;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        colors = new int[]{R.color.item1_color, R.color.item2_color, R.color.item3_color, R.color.item4_color, R.color.item5_color, R.color.item6_color, R.color.item7_color, R.color.item8_color, R.color.item9_color, R.color.item10_color, R.color.item11_color, R.color.item12_color, R.color.item13_color, R.color.item14_color};
        random = new Random();
        dbHelper = new LanguageDataListener(context);
        dbHelper.open(context);
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        homeActivity = new ActionBarHomeActivity();
        editor = prefs.edit();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.list_item, viewGroup, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        // One click listener is set per created holder. Because the position is looked up at tap
        // time, a row that moved since it was bound still reports its current place.
        view.setOnClickListener(v -> onItemClicked(holder, v));
        return holder;
    }

    private void onItemClicked(ItemViewHolder holder, View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no current
        // position, such as during removal. That value is passed to the listener unchanged.
        listener.onItemClick(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        holder.titleText.setText(languages.get(position).translationName);
        String str = languages.get(position).displayName;

        {
            StringBuffer res = new StringBuffer();

            String strTemp = str;
            // Capitalizes each ASCII letter run, so "PORTUGUESE (brazil)" becomes "Portuguese
            // (Brazil)"; every other character is copied as it is.
            Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(strTemp);

            while (m.find()) {
                m.appendReplacement(res, m.group(1).toUpperCase() + m.group(2).toLowerCase());
            }

            holder.nameText.setText(m.appendTail(res).toString());
        }

        holder.lockIcon.setImageResource(R.drawable.unlock_dialog);

        //check if language already watch by vedio
        if (languages.get(position).id == prefs.getInt("vedio_watch_target_language_id", 0)) {
            if (prefs.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false)) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                editor.putInt("vedio_watch_target_language_id", 0).apply();
            } else {
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }
        }

        // This check decides the final lock visibility. The lock shows when the data helper lacks
        // the name uppercased with Locale.ENGLISH.
        if (!dbHelper.containsLanguage(languages.get(position).name.toUpperCase(Locale.ENGLISH))) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.INVISIBLE);
        }

        // The color is random on each bind, so it is not stable across rebinds. All switch
        // branches apply the same color.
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

    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * nameText sits on tv_base_name and titleText on tv_name; lockIcon and rowLayout are the lock
     * image and the colored row.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView titleText;
        ImageView lockIcon;
        RelativeLayout rowLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_base_name);
            titleText = (TextView) itemView.findViewById(R.id.tv_name);
            lockIcon = (ImageView) itemView.findViewById(R.id.img_watch_vedio);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_list_items);
        }
    }

}
