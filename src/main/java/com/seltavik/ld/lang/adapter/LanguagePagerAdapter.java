/*
 * instantiateItem builds each of the two pages only when the pager asks for it, using the category
 * id, name and kind given to the constructor. Each page is added to the ViewPager and returned as
 * its own key: isViewFromObject compares by identity and destroyItem removes that same view. Taps
 * on either list first mark the row as selected, then start the matching activity with the extras
 * it reads.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

/**
 * Two-page pager of StapleWordActivity for one quick-list category: page 0 ("Words") lists the
 * category's words, a tap shows the word in every language (WordActivity); page 1 ("Languages")
 * lists the languages, a tap shows the category's words in that language (WordsActivity).
 */
public final class LanguagePagerAdapter extends PagerAdapter {

    private Context context;
    private int categoryId;
    private String categoryName;
    /**
     * Compared with 1 to choose between name-based and tag-based word loading, and passed on
     * unchanged to WordsActivity.
     */
    private int isExistingCategory;

    public LanguagePagerAdapter(Context context, int categoryId, String categoryName, int isExistingCategory) {
        this.context = context;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.isExistingCategory = isExistingCategory;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Called for its effect before the static LanguageDatabase queries below; the returned
        // instance is not kept.
        LanguageDatabase.getInstance(context);
        if (position == 0) {
            view = inflater.inflate(R.layout.fragment_word, null);
            // As in WordsActivity: a category of the package (isExistingCategory 1) by name, a
            // user's own category by the words tagged to it.
            final ArrayList<Word> words = isExistingCategory == 1
                    ? LanguageDatabase.getUserCategoryWords(categoryName, context)
                    : LanguageDatabase.getWordDetailsForList(LanguageDatabase.getTaggedWords(categoryId), context);
            final LanguageAdapter adapter = new LanguageAdapter(words, context);
            ListView listView = (ListView) view.findViewById(R.id.lv_words);
            listView.setAdapter(adapter);
            // Marks the tapped row, redraws the list, then opens WordActivity. The category name
            // gets " - " appended for the word screen, so "Food" is sent as "Food - ".
            listView.setOnItemClickListener((parent, v, i, id) -> {
                adapter.selectedPosition = i;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(context, WordActivity.class);
                intent.putExtra("categoryName", categoryName + " - ");
                intent.putExtra("wordName", words.get(i).wordName);
                intent.putExtra("wordId", words.get(i).wordId);
                context.startActivity(intent);
            });
        } else {
            view = inflater.inflate(R.layout.fragment_language, null);
            final ArrayList<LanguageItem> languages = LanguageDatabase.getActiveLanguages(context);
            final LanguageListAdapter3 adapter = new LanguageListAdapter3(languages, context);
            ListView listView = (ListView) view.findViewById(R.id.lv_languages);
            listView.setAdapter(adapter);
            // Sends the whole category context, plus fromStaple true and the tapped language's id
            // and name, so WordsActivity can show this category in that language.
            listView.setOnItemClickListener((parent, v, i, id) -> {
                adapter.setSelectedPosition(i);
                Intent intent = new Intent(context, WordsActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryName", categoryName);
                intent.putExtra("isExistingCategory", isExistingCategory);
                intent.putExtra("fromStaple", true);
                intent.putExtra("selLangId", languages.get(i).id);
                intent.putExtra("language", languages.get(i).name);
                context.startActivity(intent);
            });
        }
        ((ViewPager) collection).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // The page count is fixed at two, so positions 0 and 1 are the only ones instantiateItem
        // handles.
        return 2;
    }
}
