/*
 * Binds package rows, showing each package's icon, name and first sentence of description.
 * Installed packages get an open button; the others get a price and a buy button. The price is
 * computed once in the constructor from a stored currency rate and shared by every row. Open saves
 * the package's database and name to preferences, closes the language database and restarts at the
 * splash screen. Buy checks connectivity and running downloads or extractions, then opens the
 * upgrade screen with the product's id and name.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.NewUpgradeActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.PackageDescriptor;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public final class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {

    private Context context;
    private ArrayList<PackageDescriptor> packages;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    HashMap<String, String> labels;
    private PackageDescriptor currentPackage;
    private String currencySymbol = "$";
    private float currencyRate;
    private String priceText;
    private Currency currency;

    public PackageListAdapter(Context context, ArrayList<PackageDescriptor> packages, HashMap<String, String> labels) {
        this.context = context;
        this.packages = packages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.labels = labels;
        // A missing rate reads as 0, and any rate of 0 or below falls back to a factor of 1 with a
        // dollar sign; a positive rate uses the currency symbol of the device's default locale.
        this.currencyRate = prefs.getFloat("currencyPrice", 0);
        if (currencyRate <= 0) {
            currencyRate = 1;
            currencySymbol = "$";
        } else {
            currency = Currency.getInstance(Locale.getDefault());
            currencySymbol = currency.getSymbol();
        }
        DecimalFormat df = new DecimalFormat("###.##");
        // The base price of 0.99 is multiplied by the rate and printed with at most two decimals,
        // so a rate of 2 gives "1.98" followed by a space and the symbol.
        priceText = df.format(0.99 * currencyRate) + " " + currencySymbol;
    }

    private void openPackage(int position, View view) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dbName", packages.get(position).dbName);
        editor.putString("pkgName", (packages.get(position)).name);
        // commit writes synchronously, so both names are stored before the restart below begins.
        editor.commit();
        LanguageDatabase.close();
        Intent intent = new Intent().setClass(context, SplashActivity.class);
        // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TOP removes
        // activities above the splash screen if it is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void startPurchase(int position, View view) {
        if (!AppHelper.isNetworkConnected(context)) {
            AppHelper.showAlert(labels.get("msgInternetErrorAlert"), context);
            return;
        }

        // A purchase is refused while a download or an extraction is still running.
        if (AppHelper.isDownloadInProgress(context) || AppHelper.isExtracting(context)) {
            AppHelper.showAlert(labels.get("msgStopMultipleDownloading"), context);
        } else {
            ActionBarHomeActivity.isUpgradePageOpened = true;
            Intent i = new Intent(context, NewUpgradeActivity.class);
            PackageDescriptor p = packages.get(position);
            i.putExtra("productId", p.productId);
            i.putExtra("productName", p.name);
            i.putExtra("upgradeCallFor", 1);
            context.startActivity(i);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.list_item_more_packages, viewGroup, false);
        return new PackageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PackageListAdapter.PackageViewHolder catViewHolder, final int position) {

        // currentPackage is a field overwritten on each bind; the click lambdas below use the
        // position instead, so they are not affected by it.
        currentPackage = packages.get(position);
        // Icons are read from a local file.
            File f = new File(currentPackage.iconPath);
            Picasso.get().load(f).into(catViewHolder.iconView, null);
        catViewHolder.nameView.setText(currentPackage.name);
        if (currentPackage.description.length() > 0) {
            // Shows the text up to and including the first period; with no period, the whole text.
            int end = currentPackage.description.indexOf(".") + 1;
            // For "Learn words. Play games." indexOf gives 11 and end 12, so "Learn words." is
            // shown; with no period indexOf gives -1 and end 0, which selects the full length.
            catViewHolder.descriptionView.setText(currentPackage.description.substring(0,
                    end > 0 ? end : currentPackage.description.length()));
        }
        // Visibility is set for both kinds of rows, so recycled views show the right buttons.
        if (currentPackage.installed) {
            catViewHolder.priceView.setVisibility(View.GONE);
            catViewHolder.buyButton.setVisibility(View.INVISIBLE);
            catViewHolder.openButton.setVisibility(View.VISIBLE);
        } else {
            catViewHolder.priceView.setVisibility(View.VISIBLE);
            catViewHolder.buyButton.setVisibility(View.VISIBLE);
            catViewHolder.openButton.setVisibility(View.GONE);
            catViewHolder.priceView.setText(priceText);
        }

        // Both listeners capture the position at bind time and are replaced on every bind of a
        // recycled holder.
        catViewHolder.buyButton.setOnClickListener((v) -> startPurchase(position, v));
        catViewHolder.openButton.setOnClickListener((v) -> openPackage(position, v));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public final class PackageViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iconView;
        protected TextView nameView;
        protected TextView descriptionView;
        protected TextView priceView;
        protected Button buyButton;
        protected Button openButton;

        public PackageViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_pkg_name);
            descriptionView = (TextView) v.findViewById(R.id.tv_pkg_description);
            priceView = (TextView) v.findViewById(R.id.tv_pkg_price);
            buyButton = (Button) v.findViewById(R.id.btn_buy);
            openButton = (Button) v.findViewById(R.id.btn_open_package);
            iconView = (ImageView) v.findViewById(R.id.iv_pkg_icon);
            // Clearing the transformation method shows the label text as given, not the uppercase
            // form that button styles commonly apply; the holder is an inner class so it can read
            // the adapter's labels.
            buyButton.setTransformationMethod(null);
            buyButton.setText(labels.get("lblBuyBtn"));
            openButton.setTransformationMethod(null);
        }
    }

}
