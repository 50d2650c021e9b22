/*
 * Binds purchasable products to cards in a RecyclerView and sends taps on a card's download button
 * to an OnPurchaseClickListener with the item's position. Each bind rebuilds purchasedPackageId
 * from the stored target language, and handleItemClick compares against it, so a click uses the
 * value from the latest bind. Purchase state comes from flags in one shared preferences file:
 * isPremium, to_check_remove_ads_inapp and the full target counts decide whether a card looks
 * purchased and whether a tap reaches the listener. The labels map supplies the localized card
 * texts.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.PurchaseItem;

import java.util.ArrayList;
import java.util.HashMap;

public final class PurchaseAdapter extends RecyclerView.Adapter {
    private final View placeholderView;
    private final RecyclerView recyclerView;
    private final SharedPreferences.Editor editor;
    HashMap<String, String> labels;
    private LayoutInflater inflater;
    private OnPurchaseClickListener listener;
    private ArrayList<PurchaseItem> items;
    private Context context;
    private SharedPreferences prefs;
    private String purchasedPackageId = null;

    public PurchaseAdapter(Context context, ArrayList<PurchaseItem> items, OnPurchaseClickListener listener, HashMap<String, String> labels, RecyclerView recyclerView) {
        this.placeholderView = null;
        this.items = items;
        this.context = context;
        this.labels = labels;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // The same preferences file WordAdapter reads extractionPath from, and every purchase flag
        // this adapter checks is read from it.
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    // Already owned products are not offered for purchase again
    private void handleItemClick(int position, View v) {
        // Product ids are matched case-insensitively. The removeads product goes to the listener
        // unless isPremium is set. The ads product is blocked once to_check_remove_ads_inapp is
        // set. global_premium and convert_target_full always reach the listener, and
        // convert_base_language reaches it through its own call. Any product id matching none of
        // these returns without calling the listener.
        if (!items.get(position).productId.equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
            if (items.get(position).productId.equalsIgnoreCase("com.seltavik.ld.lang.ads")) {
                if (prefs.getBoolean("to_check_remove_ads_inapp", false))
                    return;

            } else if (items.get(position).productId.equalsIgnoreCase(purchasedPackageId)) {
                if (prefs.getBoolean("inapp_for_full_target_package", false)) {

                    // Both counts default to 0, so when the flag is set and neither count is
                    // stored, 0 equals 0 and the tap is ignored. With 5 languages in all and 3
                    // purchased the listener is called, and with 5 and 5 it is not.
                    if (prefs.getInt("all_languages_count", 0)
                            == prefs.getInt("target_lang_purchased_count", 0)) {
                        return;
                    }
                }
            } else if (!items.get(position).productId.equalsIgnoreCase("com.seltavik.ld.lang.global_premium")) {
                if (!items.get(position).productId.equalsIgnoreCase("com.seltavik.ld.lang.convert_target_full")) {

                    if (items.get(position).productId.equalsIgnoreCase("com.seltavik.ld.lang.convert_base_language")) {
                        listener.onPurchase(position);
                    }
                    return;
                }
            }
            listener.onPurchase(position);
            return;
        }

        // This is the removeads product, which is passed on only while isPremium is unset or
        // false.
        if (prefs.getBoolean("isPremium", false)) {
            return;
        }
        listener.onPurchase(position);

    }

    /**
     * A tap anywhere on the card replays the download button's click, so both routes go through
     * handleItemClick. Clearing the animation stops the zoom started in onBindViewHolder.
     */
    private static void performDownloadClick(ViewHolder holder, View view) {
        holder.downloadButton.performClick();
        holder.rootView.clearAnimation();
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero items, so an adapter built without products shows an empty
        // list.
        return items != null ? items.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        return new ViewHolder(this.inflater.inflate(R.layout.activity_upgrade_cardview, viewgroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        ViewHolder viewHolder = (ViewHolder) viewholder;
        // getInstance runs with the context before the static name lookup, and the instance it
        // returns is not stored.
        LanguageDatabase.getInstance(context);
        // target_language_id falls back to 0 when unset. The name is lowercased and its spaces are
        // replaced with underscores, so a name such as "Brazilian Portuguese" yields the id suffix
        // "brazilian_portuguese".
        String targetLanguage = LanguageDatabase.getLanguageNameById(prefs.getInt("target_language_id", 0)).toLowerCase();

        if (targetLanguage.contains(" ")) {
            targetLanguage = targetLanguage.replaceAll(" ", "_");
        }
        // This one field is shared by all cards and overwritten on every bind, so it always
        // reflects the target language at the time of the last bind.
        purchasedPackageId = "com.seltavik.ld.lang.convert_target_language_" + targetLanguage;
        System.out.println("inapp package " + items.get(position).productId + "  " + purchasedPackageId);
        // The lambda captures the position given to this bind, and that position is what
        // handleItemClick and the listener receive.
        viewHolder.downloadButton.setOnClickListener(view -> {
            handleItemClick(position, view);
        });

        viewHolder.cardRelativeLayout.setOnClickListener(view -> {
            performDownloadClick(viewHolder, view);
        });

        // Both label keys must be present, because replaceAll is called on the lblBePro value.
        // Every "!" is removed from it, so "Be Pro!" shows as "Be Pro".
        viewHolder.purchasedText.setText((labels.get("lblSettingPurchased")));
        viewHolder.beProText.setText((labels.get("lblBePro").replaceAll("!", "")));

        // Views are recycled, so every card starts from the unpurchased state before the removeads
        // and ads products set theirs.
        if (position < items.size()) {
            viewHolder.unlockSingleIcon.setVisibility(View.VISIBLE);
            viewHolder.unlockAllIcon.setVisibility(View.VISIBLE);
            viewHolder.unlockPercentageIcon.setVisibility(View.VISIBLE);
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            viewHolder.checkPurchasedIcon.setVisibility(View.GONE);
            viewHolder.purchasedText.setVisibility(View.GONE);
            viewHolder.cardRelativeLayout.setAlpha(1.0f);
            viewHolder.nameText.setText((items.get(position).title));
            viewHolder.descriptionText.setText((items.get(position).description));
            viewHolder.priceText.setText(items.get(position).price);
            // The removeads card hides the single and all unlock icons but keeps the percentage
            // icon. It shows as purchased, with the button hidden and the card at 0.6 alpha, when
            // isPremium is set. The return keeps the ads branch below from running for this card.
            if (items.get(position).productId.equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
                viewHolder.unlockSingleIcon.setVisibility(View.GONE);
                viewHolder.unlockAllIcon.setVisibility(View.GONE);
                // The zoom animation depends on a static flag on ActionBarHomeActivity, and
                // performDownloadClick clears it when the card is tapped.
                if (ActionBarHomeActivity.showZoomAnimation) {
                    viewHolder.rootView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.zoomin));

                }
                if (prefs.getBoolean("isPremium", false)) {
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.checkPurchasedIcon.setVisibility(View.VISIBLE);
                    viewHolder.purchasedText.setVisibility(View.VISIBLE);
                    viewHolder.cardRelativeLayout.setAlpha(0.6f);

                } else {
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.checkPurchasedIcon.setVisibility(View.GONE);
                    viewHolder.purchasedText.setVisibility(View.GONE);
                }
                return;
            }
            // The ads card hides all three unlock icons and shows as purchased once
            // to_check_remove_ads_inapp is set. Any other product keeps the unpurchased state set
            // above.
            if ((items.get(position)).productId.equalsIgnoreCase("com.seltavik.ld.lang.ads")) {

                viewHolder.unlockSingleIcon.setVisibility(View.GONE);
                viewHolder.unlockAllIcon.setVisibility(View.GONE);
                viewHolder.unlockPercentageIcon.setVisibility(View.GONE);

                if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.checkPurchasedIcon.setVisibility(View.VISIBLE);
                    viewHolder.purchasedText.setVisibility(View.VISIBLE);
                    viewHolder.cardRelativeLayout.setAlpha(0.6f);

                } else {
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.checkPurchasedIcon.setVisibility(View.GONE);
                    viewHolder.purchasedText.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Receives the adapter position of the tapped product and is called only from handleItemClick,
     * after the ownership checks.
     */
    public interface OnPurchaseClickListener {
        void onPurchase(int position);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardLayout;
        public LinearLayout fullPremiumLayout;
        public LinearLayout downloadButton;
        public TextView priceText;
        public TextView nameText;
        public TextView beProText;
        public TextView descriptionText;
        public TextView purchasedText;
        public ImageView unlockAllIcon;
        public ImageView unlockSingleIcon;
        public ImageView stopAdsIcon;
        public ImageView unlockPercentageIcon;
        public ImageView checkPurchasedIcon;
        public RelativeLayout cardRelativeLayout;

        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.nameText = (TextView) itemView.findViewById(R.id.entity_name);
            this.descriptionText = (TextView) itemView.findViewById(R.id.entity_description);
            this.priceText = (TextView) itemView.findViewById(R.id.price);
            this.cardLayout = (CardView) itemView.findViewById(R.id.cardLayout);
            this.fullPremiumLayout = (LinearLayout) itemView.findViewById(R.id.fullPremium_layout);
            this.downloadButton = (LinearLayout) itemView.findViewById(R.id.img_download);
            this.beProText = (TextView) itemView.findViewById(R.id.tv_bepro);
            this.unlockSingleIcon = (ImageView) itemView.findViewById(R.id.img_unlock_single_app);
            this.stopAdsIcon = (ImageView) itemView.findViewById(R.id.img_stop_ads);
            this.unlockPercentageIcon = (ImageView) itemView.findViewById(R.id.img_unlock_percentage_word);
            this.unlockAllIcon = (ImageView) itemView.findViewById(R.id.img_unlock_all_app);
            this.purchasedText = (TextView) itemView.findViewById(R.id.tv_purchased);
            this.checkPurchasedIcon = (ImageView) itemView.findViewById(R.id.img_check_purchased);
            this.cardRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_card_viiew);
        }
    }

}
