package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.seltavik.ld.lang.fragment.CategoryFragment;

/**
 * Pager adapter of the phone home screen: a single page with the category list in parent mode,
 * so a category tap is handed to the hosting activity.
 */
public final class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isParent", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
