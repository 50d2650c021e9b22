package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.LanguageListFragment;

/**
 * Pager adapter of the phone home screen. Page 0: the category list in parent mode, so a category
 * tap is handed to the hosting activity (HomeCallback: the category's word list). Page 1: the
 * language list, whose tap the hosting activity turns into that language's categories
 * (ItemSelectionCallback), from which a category opens its words grid.
 */
public final class PageAdapter extends FragmentPagerAdapter {

    /**
     * The context is not kept.
     */
    public PageAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 gives the category page; getCount limits positions to 0 and 1.
        if (position == 1) {
            return new LanguageListFragment();
        }
        Fragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        // Without isParent set to true, category taps would not reach the host's HomeCallback.
        bundle.putBoolean("isParent", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
