/*
 * Builds one ViewPager page per category string, each page a grid RecyclerView of that category's
 * cross-promotion apps shown through AllAppsCardAdapter. The apps are read from DatabaseUtils each
 * time a page is instantiated, using the category as the filter. Page titles are the category
 * strings themselves.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import java.util.ArrayList;

/**
 * Adapter class to create individual views for crousal
 */
public final class CategoryPagerAdapter extends PagerAdapter {
    /**
     * Holds only the RecyclerView of the page built most recently; each instantiateItem overwrites
     * it.
     */
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Taken from the container on each instantiateItem, so it is null until the first page is
     * built.
     */
    Context context;
    private ArrayList<String> categories = null;
    private int spanCount;
    private int baseSize;
    public CategoryPagerAdapter(Activity activity, ArrayList<String> categories, int spanCount, int baseSize) {
        this.categories = categories;
        this.spanCount = spanCount;
        this.activity = activity;
        this.baseSize = baseSize;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, then attached to the pager by addView below.
        View view = inflater.inflate(R.layout.crousal_recycler_view, null);

        context = container.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.event_cardList);
        recyclerView.setHasFixedSize(true);
        // init runs again for every page built, right before the query it serves.
        DatabaseUtils.init(context);
        ArrayList<CrossPromoApp> apps = DatabaseUtils.getCrossPromoApps(0, categories.get(position));

        // The Activity, not the container's context, is handed to the card adapter, which starts
        // the store intent from it.
        AllAppsCardAdapter allAppsCardAdapter = new AllAppsCardAdapter(apps, activity,baseSize);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(allAppsCardAdapter);
        ((ViewPager) container).addView(view, 0);
        return view;

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // PagerAdapter's ViewGroup overload forwards to the View overload below, which does the
        // actual removal.
        super.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only when the object from instantiateItem is this same view.
        return view == ((View) object);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position);
    }

    /**
     * Detaches the page view when the pager discards its position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

}
