/*
 * Builds pages of zoomable TouchImageView images for the full-screen dialog. Each image name is
 * loaded from the extracted voice folder when that file exists, and otherwise from a server URL
 * built from the name. getCount is fixed at 1, so the pager only asks for position 0 and only the
 * first path becomes a page. Each image view is given a reference to the CustomViewPager it sits
 * in.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.utils.ApiClient;
import com.seltavik.ld.lang.activity.CustomViewPager;
import com.seltavik.ld.lang.activity.TouchImageView;
import com.seltavik.ld.lang.turkish.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Image Adapter for fullscreen view
 */
public final class FullscreenImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;
    private CustomViewPager viewPager;
    // Shared prefernces
    private SharedPreferences prefs;
    private String voiceDir;

    public FullscreenImagePagerAdapter(Context activity,
                                       ArrayList<String> imagePaths, CustomViewPager viewPager) {
        // The context must be an Activity; the cast throws ClassCastException for any other
        // context.
        this.activity = (Activity) activity;
        this.viewPager = viewPager;
        this.imagePaths = imagePaths;

        // A non-null list must hold at least one path, since get(0) is read for the log.
        if (this.imagePaths != null) {
            System.out.println("image path :" + this.imagePaths.get(0));
        }
        prefs = activity.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        voiceDir = prefs.getString("extractionPath", "") + "voice/";
    }

    @Override
    public int getCount() {
        // One page regardless of list size; ViewPager never asks for a position past 0, and it
        // clamps larger indexes to 0.
        return 1;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);
        TouchImageView imageView = (TouchImageView) itemView
                .findViewById(R.id.imgDisplay);

        // Names are relative to the extractionPath preference plus "voice/". Spaces become %20
        // only in the server URL, so my pic.png keeps its space in the local path.
        File file = new File(voiceDir + imagePaths.get(position));

        // Use the extracted file when present, otherwise load the image from the server
        (file.exists() ? Picasso.get().load(file)
                : Picasso.get().load(ApiClient.route("https://storage.example/app-images/"
                        + imagePaths.get(position).replaceAll(" ", "%20"))))
                .into(imageView, null);
        ((ViewPager) container).addView(itemView);
        // Gives the TouchImageView the pager it is displayed in.
        imageView.viewPager = viewPager;
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Page roots are RelativeLayouts, so the object from instantiateItem is cast to that type
        // here and in destroyItem.
        return arg0 == ((RelativeLayout) arg1);

    }
}
