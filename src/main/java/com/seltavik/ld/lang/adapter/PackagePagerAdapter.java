/*
 * Supplies a two-page ViewPager of package lists: page 0 shows packages that can still be bought,
 * and page 1 shows installed ones. Each page inflates its layout and queries DatabaseUtils. It
 * shows an empty-state message when the list is empty, then attaches a new PackageListAdapter to a
 * linear RecyclerView. Each page is keyed by its own root view, which destroyItem removes again.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.model.PackageDescriptor;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class PackagePagerAdapter extends PagerAdapter {

    private Context context;
    private HashMap<String, String> labels;
    private LinearLayoutManager layoutManager;
    private ArrayList<PackageDescriptor> packages;
    private TextView emptyView;

    public PackagePagerAdapter(Context context, HashMap<String, String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_more_package, null);
        ViewPager vp = (ViewPager) collection;
        vp.addView(view, 0);
        // Only positions 0 and 1 assign packages, which matches getCount; the field is overwritten
        // for each page, so it holds the list of whichever page was created last.
        switch (position) {
            case 0:
                DatabaseUtils.init(context);
                packages = DatabaseUtils.getPurchasablePackages();
                break;
            case 1:
                DatabaseUtils.init(context);
                packages = DatabaseUtils.getInstalledPackages();
                break;
        }
        RecyclerView rvPackages = (RecyclerView) view.findViewById(R.id.rv_products);
        emptyView = (TextView) view.findViewById(R.id.tv_no_item);
        if (packages.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // Set text to let user know that there is no package to show
            if (position == 0) {
                emptyView.setText(labels.get("msgAllLanguagePackInstalled"));
            } else {
                emptyView.setText(R.string.no_item);
            }
        }
        rvPackages.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        rvPackages.setLayoutManager(layoutManager);
        PackageListAdapter adapter = new PackageListAdapter(context, packages, labels);
        rvPackages.setAdapter(adapter);
        return view;

    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == (View) object;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
