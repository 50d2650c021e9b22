package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Card view adapter for showing all apps
 */
public final class AllAppsCardAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, which may be null; getItemCount then reports zero cards.
     */
    private final ArrayList<CrossPromoApp> apps;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private String voiceDir;
    /**
     * Holds the last decoded icon and is overwritten on every bind and set to null after a read
     * failure, so it does not cache icons per card.
     */
    private Bitmap bitmap;
    /**
     * Reference size in pixels from the caller: each card is 1.5 times it high and 0.95 times it
     * wide, so 200 gives 300 by 190.
     */
    private int baseSize;
    private Context context;



    public AllAppsCardAdapter(ArrayList<CrossPromoApp> apps,Context context, int baseSize) {
        this.apps = apps;
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.baseSize = baseSize;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        // The extractionPath preference is used as a prefix with no separator added, so a stored
        // path must end with its own separator.
        voiceDir = prefs.getString("extractionPath", "") + "voice/";

    }

    /**
     * number of app cards
     * @return
     */
    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public AllAppsCardAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the card view to the grid itself.
        View view = inflater.inflate(R.layout.crousal_all_apps_card_item, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * bind the app data to each card
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AllAppsCardAdapter.CardViewHolder holder = (AllAppsCardAdapter.CardViewHolder) viewHolder;
        // The listener captures the position at bind time, so a rebound card gets a new listener
        // carrying its new index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openAppStore(position, arg0);
            }
        });
        

        // Only the name and icon depend on this bounds check; the click listener and the size
        // changes are applied for every bound position.
        if (position < apps.size()){
            // If the first load throws, it is attempted once more, and an exception from that
            // second call propagates out of onBindViewHolder.
            try {
                loadAppIcon(holder.imageView, position);
            } catch (Exception e) {
                e.printStackTrace();
                loadAppIcon(holder.imageView, position);
            }
            holder.nameView.setText(apps.get(position).name);
        }

        // The params object is changed in place instead of through setLayoutParams, so the new
        // size takes effect at the card's next layout.
        ViewGroup.LayoutParams layoutParams = holder.layoutView.getLayoutParams();
        // The cast truncates: baseSize 201 gives 301.5, stored as 301.
        layoutParams.height = (int) (baseSize * 1.5);

        layoutParams = holder.layoutView.getLayoutParams();
        // For baseSize 201 this is 190.95, truncated to 190.
        layoutParams.width = (int) (baseSize * 0.95);
    }

    /**
     * open app store on install button click
     * @param i
     * @param v
     */
    private void openAppStore(int i, View v) {
        Intent intentmap = new Intent(Intent.ACTION_VIEW);
        intentmap.setData(Uri.parse("market://details?id="
                + apps.get(i).packageName));

        // getInstance is called before the static logEvent, and its return value is not used.
        Analytics.getInstance(context);
        Analytics
                .logEvent("Cross Promotion-All Apps App Selected", apps.get(i).name);

        // Started from the constructor's context; CategoryPagerAdapter passes its Activity here.
        context.startActivity(intentmap);
    }

    /**
     * view holder for a single app card
     */
    public final class CardViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public View layoutView;
        public ImageView imageView;

        public CardViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.crousalEntity_name);
            layoutView = (View) view.findViewById(R.id.crousalLayout);
            // A measure spec of 0 is UNSPECIFIED with size 0, so the card is measured at its
            // natural size when the holder is created, before onBindViewHolder resizes it.
            layoutView.measure(0,0);
            imageView = (ImageView) view.findViewById(R.id.crousalEntity_image);
        }
    }

    /**
     * For an iconUrl ending in /img/icon.png, the file checked is voiceDir plus "icon.png".
     */
    private void loadAppIcon(ImageView appImage, int position) {
        // Load the app icon from the extracted file, or from its URL if there is none
        String filename = apps.get(position).iconUrl;
        // lastIndexOf returns -1 when there is no slash, and -1 + 1 is 0, so the whole iconUrl
        // becomes the file name.
        filename = filename.substring(filename.lastIndexOf("/") + 1);
        String path = voiceDir + filename;

        String rectAppIconPath = apps.get(position).iconUrl;

        File f = new File(path);
        if(f.exists()){
            // try-with-resources closes the stream on every path, including when decoding throws.
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for bytes it cannot decode. Deleting the file means
                // later binds skip the disk and go straight to Picasso.
                if(bitmap == null){
                    if(f.exists()){
                        f.delete();
                        // A null callback means Picasso fills the view asynchronously, with no
                        // success or error notification.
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
    }
}
