/*
 * Binds language items to RecyclerView rows that show a display name, a title-cased base name, a
 * watch-video icon and a random background colour. Each view holder gets its click listener once,
 * when it is created, and reports the holder's current adapter position to the ItemClickListener.
 * onBindViewHolder fills the row on every bind. The watch icon is hidden for the globally selected
 * language and whenever the preferences hold any one of four purchase flags.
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
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.listener.ItemClickListener;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LessonRecyclerAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<LanguageItem> items;
    private final LayoutInflater inflater;
    private ItemClickListener listener;
    private final boolean showTargetLanguage;
    private final SharedPreferences prefs;
    private final ActionBarHomeActivity homeActivity;
    /**
     * Holds colour resource ids; it is filled in the constructor and indexed at random on every
     * bind.
     */
    private int[] colors = null;
    private Random random;

    public LessonRecyclerAdapter(ArrayList<LanguageItem> items, Context context, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.homeActivity = new ActionBarHomeActivity();
        // Always false here, so the main name shows displayName untitled.
        showTargetLanguage = false;

        // color array for each item in the list
        this.colors = new int[]{
                R.color.item1_color, R.color.item2_color, R.color.item3_color, R.color.item4_color, R.color.item5_color,
                R.color.item6_color, R.color.item7_color, R.color.item8_color, R.color.item9_color, R.color.item10_color,
                R.color.item11_color, R.color.item12_color, R.color.item13_color, R.color.item14_color
        };

        random = new Random();
    }

    /**
     * Each run of ASCII letters gets an upper-case first letter and a lower-case rest, so "FRENCH"
     * becomes "French"; other characters are kept.
     */
    private static CharSequence toTitleCase(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", 2).matcher(str);
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(stringBuffer).toString();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once here rather than in onBindViewHolder, so recycled
        // rows don't collect extra listeners.
        View inflate = inflater.inflate(R.layout.list_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(inflate);
        inflate.setOnClickListener(view -> {
            onItemClick(holder, view);
        });
        return holder;
    }

    private void onItemClick(ItemViewHolder holder, View view) {
        // getAdapterPosition is read at click time, so the index follows later moves; it can be
        // RecyclerView.NO_POSITION while the item is being removed.
        listener.onItemClick(holder.getAdapterPosition());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder objItemHolder = (ItemViewHolder) holder;
        if (showTargetLanguage) {
            objItemHolder.nameView.setText(toTitleCase(items.get(position).name));
        } else {
            objItemHolder.nameView.setText(items.get(position).displayName);
        }

        // The base name is always title-cased, unlike nameView above.
        objItemHolder.baseNameView.setText(toTitleCase(items.get(position).name));
        objItemHolder.watchIcon.setImageResource(R.drawable.watch_video);

        // The item name is compared with the globally selected language, ignoring case.
        if (items.get(position).name.equalsIgnoreCase(AppHelper.selectedLanguage)) {
            objItemHolder.watchIcon.setVisibility(View.INVISIBLE);
        } else {
            objItemHolder.watchIcon.setVisibility(View.VISIBLE);
        }

        // Any one of these purchase flags hides the icon, overriding the visibility set just
        // above.
        if (prefs.getBoolean("to_check_inapp_for_global_package", false) || prefs.getBoolean("to_check_remove_ads_inapp", false) || prefs.getBoolean("isBasePurchased", false)
                || prefs.getBoolean("to_check_inapp_for_base_language_switch", false)) {
            objItemHolder.watchIcon.setVisibility(View.INVISIBLE);
        }

        // pick a random color
        int color = colors[random.nextInt(colors.length)];
        System.out.println("color : " +color);

        // Both branches apply the same randomly picked colour, so a row's colour changes each time
        // it is bound again, for example after scrolling back to it.
        if (position == 0 || position % 2 == 1) {
            objItemHolder.rowLayout.setBackgroundResource(color);
        } else if (position % 2 == 0) {
            objItemHolder.rowLayout.setBackgroundResource(color);
        }
    }

    /**
     * Finds the row's views once, when the holder is created, so binding doesn't search the layout
     * again.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView watchIcon;
        TextView baseNameView;
        RelativeLayout rowLayout;

        public ItemViewHolder(View view) {
            super(view);
            baseNameView = (TextView) view.findViewById(R.id.tv_base_name);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            watchIcon = (ImageView) view.findViewById(R.id.img_watch_vedio);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rl_list_items);
        }
    }
}
