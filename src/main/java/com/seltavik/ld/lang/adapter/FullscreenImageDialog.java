/*
 * Shows the image paths passed under the "image" argument in a full-screen dialog without a title
 * bar. The images sit in a CustomViewPager backed by FullscreenImagePagerAdapter. The previous,
 * next and close buttons are hidden at start, so tapping the root layout is the visible way to
 * dismiss. Every dismissal writes sp_image_loaded as false to shared preferences. A page index,
 * updated from scroll callbacks, drives the wrap-around previous and next handlers.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.activity.CustomViewPager;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;

/**
 * Fullscreen view for viewing individual images
 */
public final class FullscreenImageDialog extends androidx.fragment.app.DialogFragment {
    private Button nextButton, prevButton, closeButton;
    private FullscreenImagePagerAdapter adapter;
    private CustomViewPager viewPager;
    /**
     * Index of the page in view, updated by onPageScrolled and by the previous and next handlers.
     */
    private int currentPage = 0;
    private RelativeLayout rootLayout;
    private SharedPreferences prefs;
    private ArrayList<String> imagePaths;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this runs in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.activity_fullscreen_view, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and arguments are read here because getView() returns the layout only after
        // onCreateView has returned it.
        prefs = getActivity().getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        viewPager = (CustomViewPager) getView().findViewById(R.id.pager);
        rootLayout = (RelativeLayout) getView().findViewById(R.id.main_parent_layout);
        closeButton = (Button) getView().findViewById(R.id.btnClose);
        prevButton = (Button) getView().findViewById(R.id.btn_prev);
        nextButton = (Button) getView().findViewById(R.id.btn_next);

        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        // The arguments must carry an "image" string list; without it, imagePaths becomes null.
        Bundle bundle = getArguments();
        currentPage = 0;

        imagePaths = new ArrayList<String>();
        imagePaths = bundle.getStringArrayList("image");

        adapter = new FullscreenImagePagerAdapter(getActivity(), imagePaths, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                System.out.println("onPageSelected " + arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // onPageScrolled reports the left-most visible page, so during a swipe currentPage
                // tracks the page being left until the scroll settles.
                currentPage = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                System.out.println("onPageScrollStateChanged " + arg0);
            }
        });

        // A tap anywhere on the root layout dismisses the dialog.
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissOnTap(v);

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog(v);

            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrevPage(v);

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextPage(v);

            }
        });
    }

    /**
     * Wraps from the last page to the first: with 3 paths, currentPage 2 becomes 0, and any other
     * page is incremented before being set.
     */
    private void showNextPage(View view) {
        viewPager.setPagingEnabled(true);
        if (currentPage == imagePaths.size() - 1) {
            currentPage = 0;
            viewPager.setCurrentItem(currentPage);
        } else {
            viewPager.setCurrentItem(++currentPage);
        }
    }

    /**
     * Wraps the other way: with 3 paths, page 0 becomes 2, and any other page steps back by one.
     */
    private void showPrevPage(View view) {
        viewPager.setPagingEnabled(true);
        if (currentPage == 0) {
            currentPage = imagePaths.size() - 1;
            viewPager.setCurrentItem(currentPage);
        } else {
            viewPager.setCurrentItem(--currentPage);
        }
    }

    private void closeDialog(View view) {
        getDialog().dismiss();

    }

    private void dismissOnTap(View view) {
        getDialog().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whether by tap, close button or back, and commits
        // synchronously before the fragment's own dismiss handling.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("sp_image_loaded", false);
        ed.commit();
        super.onDismiss(dialog);
    }
}
