/*
 * Shows search results as a list of word names, marking where the typed term occurs and dimming
 * entries that are still locked. The constructor builds two regex fragments from the term and
 * reads the premium flag from preferences. getView uses these to wrap the match in HTML bold and
 * colour tags, then renders the result with Html.fromHtml.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class GameSearchAdapter extends BaseAdapter {
    private ArrayList<Word> items;
    private String searchPattern = "";
    private LayoutInflater inflater;
    private Context context;
    private String spacedSearchPattern;
    private HashMap<String, String> labels;
    private boolean isPremium = false;
    private boolean unlockAll = false;

    public GameSearchAdapter(Context context, ArrayList<Word> arrayList, String str, HashMap<String, String> hashMap, boolean z) {
        this.context = context;
        this.items = arrayList;
        this.labels = hashMap;
        // The term is quoted inside a regex group, so characters such as "(" or "*" in it match
        // literally. The spaced form matches the term only after a space, for example at the
        // start of a later word.
        this.searchPattern = "(" + Pattern.quote(str) + ")";
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.spacedSearchPattern = "( " + Pattern.quote(str) + ")";
        // Read once here, so a later change to the premium preference shows only in adapters
        // created after it.
        this.isPremium = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isPremium", false);
        this.unlockAll = z;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = this.inflater.inflate(R.layout.list_item_games, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_game_name);
        String str = this.items.get(i).wordName;
        // Premium users or the unlockAll flag mark each shown word unlocked in the Word object
        // itself, not only in the row.
        if (this.isPremium || this.unlockAll) {
            this.items.get(i).unlocked = 1;
        }
        // Only the start of the name is tried here, ignoring case: with the term "ka", "Kalem"
        // becomes "<b><font color='#A99127'>Ka</font></b>lem".
        String replaceAll = str.replaceAll("^(?i)" + this.searchPattern, "<b><font color='#A99127'>$1</font></b>");
        // If the start did not match, every match that follows a space is wrapped in green, with
        // the space inside the bold group, so in "Su kabı" the text " ka" is marked.
        if (!replaceAll.contains("<font")) {
            replaceAll = replaceAll.replaceAll("(?i)" + this.spacedSearchPattern, "<b><font color='green'>$1</font></b>");
        }
        // A value of 0 means locked and draws the text in the shadow colour; any other value uses
        // the title colour.
        if (this.items.get(i).unlocked == 0) {
            textView.setText(Html.fromHtml(replaceAll));
            textView.setTextColor(this.context.getResources().getColor(R.color.shadow_start));
        } else {
            textView.setText(Html.fromHtml(replaceAll));
            textView.setTextColor(this.context.getResources().getColor(R.color.title_color));
        }
        return inflate;
    }
}
