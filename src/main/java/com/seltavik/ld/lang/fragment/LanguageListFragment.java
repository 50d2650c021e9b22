/*
 * Shows the active languages in a list and reports the chosen one to the host activity. onAttach
 * stores the host as the listener, onActivityCreated loads the languages and builds the adapter,
 * and onResume rebuilds the list only when the shared languageSelection flag is 1, then clears the
 * flag. In tablet mode the first language is reported at once, without a click. In phone mode a
 * progress bar from the activity is shown on each click and hidden again on resume.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltavik.ld.lang.activity.HomeTabActivity;
import com.seltavik.ld.lang.adapter.LanguageListAdapter3;
import com.seltavik.ld.lang.callback.ItemSelectionCallback;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

/**
 * List of languages from LanguageDatabase; clicking one reports its id, name and code to the
 * hosting activity, which must implement ItemSelectionCallback.
 */
public final class LanguageListFragment extends androidx.fragment.app.Fragment {

    private ListView languageListView;

    private LanguageListAdapter3 adapter;

    private  ArrayList<LanguageItem> languages;

    /**
     * Set in onAttach, so it is non-null before any click or tablet preselection uses it.
     */
    private ItemSelectionCallback listener;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    /**
     * Stays null in tablet mode, so both visibility calls are skipped there.
     */
    private ProgressBar progressBar;

    /**
     * Decided once in onActivityCreated and also passed to every adapter built here.
     */
    private boolean isTablet=false;

    /**
     * position indexes languages directly, which works because the current adapter is always built
     * from that same list.
     */
    private void onLanguageItemClick(AdapterView<?> parent, View view, int position, long id){
        if (progressBar!= null){
            progressBar.setVisibility(View.VISIBLE);
        }
        listener.onItemSelected(languages.get(position).id, languages.get(position).name, languages.get(position).code);
        adapter.setSelectedPosition(position);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ItemSelectionCallback) {
            listener = (ItemSelectionCallback) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.OnItemSelectedListener");
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle){
        languageListView = (ListView) getView().findViewById(R.id.lv_languages);
        // Kept in a field because onResume reads the flag from it, so onActivityCreated must run
        // before onResume.
        preferences = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // A stored width of 720 gives tablet mode with no progress bar; 400 gives phone mode and
        // looks up the bar in the activity layout. A missing value reads as 0, so phone mode.
        if (preferences.getInt("screenWidth", 0 )>=600){
            isTablet=true;
        }else {
            progressBar = getActivity().findViewById(R.id.progress_bar);
        }
        // Called before the static query, and its return value is discarded.
        LanguageDatabase.getInstance(getActivity());
        languages= LanguageDatabase.getActiveLanguages(getActivity());
        adapter = new LanguageListAdapter3(languages, getActivity(), isTablet);
        languageListView.setAdapter(adapter);
        if (isTablet){
            // Uses index 0, so at least one active language is needed; an empty list throws here.
            listener.onItemSelected(languages.get(0).id, languages.get(0).name, languages.get(0).code);
        }
        languageListView.setOnItemClickListener((parent, view, position, id) -> LanguageListFragment.this.onLanguageItemClick(parent, view, position, id));
        languageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 = idle, 1 = touch scrolling. Only the two-pane home's FAB follows this list.
                if (!(getActivity() instanceof HomeTabActivity)) {
                    return;
                }
                if (scrollState == 0) {
                    ((HomeTabActivity) LanguageListFragment.this.getActivity()).setFabVisible(false);
                }else if (scrollState == 1){
                    ((HomeTabActivity) LanguageListFragment.this.getActivity()).setFabVisible(true);
                }
            }
        });
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reload the list when the language selection was changed elsewhere
        if (preferences.getInt("languageSelection", 0)==1){
            LanguageDatabase.getInstance(getActivity());
            languages = LanguageDatabase.getActiveLanguages(getActivity());
            // A new adapter replaces the old one instead of updating it, so any row marked by
            // setSelectedPosition is lost.
            adapter = new LanguageListAdapter3(languages, getActivity(), isTablet);
            languageListView.setAdapter(adapter);
            if (isTablet){
                listener.onItemSelected(languages.get(0).id, languages.get(0).name, languages.get(0).code);
            }

            // Resetting to 0 makes later resumes skip the reload until something sets the flag to
            // 1 again. commit writes synchronously before onResume continues.
            editor = preferences.edit();
            editor.putInt("languageSelection", 0);
            editor.commit();
        }
        if (progressBar!= null){
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
