/*
 * Shows the words of one category, given by the fragment arguments categoryName and categoryId, as
 * a list, and opens WordActivity for the tapped word. onCreateView inflates the layout.
 * onActivityCreated loads the words through LanguageDatabase and binds them to a LanguageAdapter,
 * and the click handler reads back from that same list by position.
 */
package com.seltavik.ld.lang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.adapter.LanguageAdapter;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

public final class WordListFragment extends androidx.fragment.app.Fragment
{
	private ListView listView = null;
	private LanguageAdapter adapter = null;
	private ArrayList<Word> words = null;
	private String categoryName = "";

	/**
	 * The row position indexes words directly, which works because the adapter was built from this
	 * same list. The category name is passed on with " - " appended.
	 */
	private void onWordClick(AdapterView parent, View view, int position, long id) {
		adapter.selectedPosition = position;
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(getActivity(), WordActivity.class);
		intent.putExtra("categoryName", categoryName + " - ");
		intent.putExtra("wordName", words.get(position).wordName);
		intent.putExtra("wordId", words.get(position).wordId);
		startActivity(intent);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_word, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle bundle)
	{
		listView = getView().findViewById(R.id.lv_words);
		// Category details come from the fragment arguments
		categoryName = getArguments().getString("categoryName");
		// Called only for its side effect, before the static lookup below. A missing categoryId
		// falls back to 0.
		LanguageDatabase.getInstance(getActivity());
		words = LanguageDatabase.getKeysByCategory(getArguments().getInt("categoryId", 0));
		adapter = new LanguageAdapter(words, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((view, view1, i, l) -> this.onWordClick(view, view1, i, l));
		super.onActivityCreated(bundle);
	}
}
