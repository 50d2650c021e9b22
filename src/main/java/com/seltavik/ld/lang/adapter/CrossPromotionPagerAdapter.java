package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Adapter class for creating views for the cross promotion apps
 */
public final class CrossPromotionPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Set only when page 0 is instantiated. resetPage searches this container, so page 0 must be
     * built before resetPage is called.
     */
    public ViewGroup container;
    // Shared prefernces
    private SharedPreferences prefs;
    public ArrayList<CrossPromoApp> apps;
    /**
     * Last decoded icon, overwritten each time a page is built.
     */
    private Bitmap bitmap;
    private String voiceDir;
    private ProgressBar progressBar;

    public CrossPromotionPagerAdapter(Context context,
                                      ArrayList<CrossPromoApp> apps) {
        this.context = context;
        this.progressBar = new ProgressBar(this.context, null,
                android.R.attr.progressBarStyleSmall);
        prefs = this.context.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.apps = apps;
        // The stored extraction path is used as a prefix with no separator added, so it must end
        // with one.
        voiceDir = prefs.getString("extractionPath", "") + "voice/";
    }

    /**
     * open app store on install button click
     *
     * @param i
     * @param v
     */
    private void openAppStore(int i, View v) {
        // The page index chooses which app's package goes into the market details URI.
        Intent intentmap = new Intent(Intent.ACTION_VIEW);
        intentmap.setData(Uri.parse("market://details?id="
                + apps.get(i).packageName));

        // getInstance is called before the static logEvent, and its return value is discarded.
        Analytics
                .getInstance(context);
        Analytics
                .logEvent(
                        "Cross Promotion-Featured Apps App Selected",
                        apps.get(i).name);

        context.startActivity(intentmap);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        // Saves the pager that page 0 is added to. The same pager receives every page, so
        // resetPage can search it for any position.
        if (position == 0) {
            this.container = collection;
        }

        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the pager supplies layout params without attaching; addView below attaches the
        // page.
        View view = inflater.inflate(R.layout.crousal_item_new, collection, false);

        TextView appName = (TextView) view.findViewById(R.id.label_appName);
        TextView appDesc = (TextView) view.findViewById(R.id.label_appDesc);
        TextView appInstall = (TextView) view
                .findViewById(R.id.installCrosspormotion);

        LinearLayout mainParentLayout = (LinearLayout) view
                .findViewById(R.id.main_parent1_layout);

        LinearLayout upperViewLayout = (LinearLayout) view
                .findViewById(R.id.upperView);
        LinearLayout lowerViewLayout = (LinearLayout) view
                .findViewById(R.id.lowerView);

        // Page 0 starts as the highlighted page; position 2, for example, is built at alpha 0.6
        // with both bands showing.
        if (position == 0) {
            lowerViewLayout.setVisibility(View.GONE);
            upperViewLayout.setVisibility(View.GONE);
            mainParentLayout.setAlpha(1.0F);
        } else {
            lowerViewLayout.setVisibility(View.VISIBLE);
            upperViewLayout.setVisibility(View.VISIBLE);
            mainParentLayout.setAlpha((float) 0.6);
        }

        ImageView appImage = (ImageView) view.findViewById(R.id.image);
        // Scrolling movement lets long names and descriptions scroll inside their TextViews.
        appDesc.setMovementMethod(new ScrollingMovementMethod());
        appName.setMovementMethod(new ScrollingMovementMethod());

        appName.setText(apps.get(position).name);
        appDesc.setText(apps.get(position).description);

        // Load the app icon from the extracted file, or from its URL if there is none
        String filename = apps.get(position).iconUrl;
        // With no slash in iconUrl, lastIndexOf gives -1 and the whole string is the file name;
        // a/b/c.png gives c.png.
        filename = filename.substring(filename.lastIndexOf("/") + 1);
        String path = voiceDir + filename;

        String rectAppIconPath = apps.get(position).iconUrl;

        File f = new File(path);
        if(f.exists()){
            // try-with-resources closes the stream on every path, including when decoding throws.
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
                // A null from decodeStream means the file is not a decodable image. Deleting it
                // sends later builds straight to Picasso.
                if(bitmap == null){
                    if(f.exists()){
                        f.delete();
                        Picasso.get().load(rectAppIconPath).into(appImage, null);
                    }
                }else{
                    appImage.setImageBitmap(bitmap);
                    appImage.setVisibility(View.VISIBLE);
                    appImage.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap=null;
            }
        }else{
            Picasso.get().load(rectAppIconPath).into(appImage, null);
        }

        appInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // position is final and captured, so each button opens its own page's app.
                openAppStore(position, arg0);
            }
        });
        // The Integer tag is how resetPage finds this page's view again.
        view.setTag(position);
        collection.addView(view);
        return view;
    }

    /**
     * restore the page to same view after slide
     *
     * @param position
     */
    public void resetPage(int position) {
        // findViewWithTag compares tags with equals, so the boxed position matches the tag set in
        // instantiateItem. A page that is not currently in the container is skipped.
        View view = container.findViewWithTag(position);
        if (view == null) {
            return;
        }

        LinearLayout upperViewLayout = (LinearLayout) view
                .findViewById(R.id.upperView);
        LinearLayout lowerViewLayout = (LinearLayout) view
                .findViewById(R.id.lowerView);

        LinearLayout mainParentLayout = (LinearLayout) view
                .findViewById(R.id.main_parent1_layout);

        // Restores the dimmed state that every page after the first is built with.
        lowerViewLayout.setVisibility(View.VISIBLE);
        upperViewLayout.setVisibility(View.VISIBLE);
        mainParentLayout.setAlpha((float) 0.6);
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        // Any exception thrown while removing the page is caught and ignored.
        try{
            ((ViewPager) arg0).removeView((ViewGroup) arg2);
        }catch(Exception e){}
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the view returned by instantiateItem.
        return view == ((ViewGroup) object);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

}
