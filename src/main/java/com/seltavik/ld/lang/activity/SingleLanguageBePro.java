/*
 * Lets the user unlock one target language, either by buying a one-time in-app product through the
 * Play Billing client or by watching a rewarded video ad. onCreate builds the screen, works out
 * the displayed price and the product id from the current target language, starts the billing
 * connection, and one second later queries that product and keeps its details in pendingPurchase
 * for the buy button. A successful purchase (onPurchasesUpdated) or a granted reward (onResult)
 * writes the unlock into the shared preferences, switches the target language through
 * LanguageDatabase, and restarts the app at SplashActivity. Closing or backing out instead
 * restores the previously selected target language from the same preferences.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.ConnectionCallback;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageChangeJob;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the billing client's purchase listener and as a ConnectionCallback, whose onResult
 * receives the rewarded-video outcome; prefs and prefsEditor are shared by all of these paths and
 * by the UI handlers set up in onCreate.
 */
public class SingleLanguageBePro extends ActionBarHomeActivity implements PurchasesUpdatedListener,ConnectionCallback {
    private ImageView closeButton;
    private ImageView watchVideoImage;
    private ImageView beProImage;
    private Button watchVideoButton;
    private Button buyButton;
    private TextView beProText;
    TextView priceText;
    private TextView watchVideoText;
    private LinearLayout beProLayout;
    private LinearLayout watchVideoLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private ActionBarHomeActivity activity;
    private final String logTag = "InApp";
    private final int purchaseRequestCode = 10001;
    private String productId;
    private int upgradeCallFor=0;
    private AcknowledgePurchaseResponseListener purchaseListener;
    private float currencyPrice;
    private String currencySymbol = "$";
    private float convertedPrice;
    private SkuDetailsResponseListener inventoryListener;
    String formattedPrice;
    private String fromPage;
    private String creditsLabel = "credits";
    private int videoAdPlayCount=0;
    private boolean purchaseCompleted=false;
    private long lastVideoSeenTime;
    private int retryCount=0;
    private long rewardDurationMillis=0;
    private HashMap<String, String> labels;
    private String targetLanguageName=null;
    private boolean userCancelled=false;
    private boolean restoreFound=false;
    LoadingDialog dialogHelper;
    private Dialog loadingDialog = null;
    private BillingClient billingClient;
    SkuDetails pendingPurchase;
    /**
     * Undoes a tentative target-language switch by copying previous_selected_target_language and
     * its id back into the live target_language keys, then blanking the saved pair (to "" and 0)
     * so a second call restores nothing meaningful. If no previous selection was stored, the
     * target language becomes "" with id 0. apply() writes asynchronously, but the in-memory
     * values change at once, so the caller may finish() right after.
     */
    private void restorePreviousLanguage(SharedPreferences.Editor prefsEditor){
        if(isTargetLanguageChanged) {
            isTargetLanguageChanged = false;
        }
        prefsEditor.putString("target_language_name", prefs.getString("previous_selected_target_language",""));
        prefsEditor.putInt("target_language_id", prefs.getInt("previous_selected_target_language_id",0));
        prefsEditor.putString("previous_selected_target_language","");
        prefsEditor.putInt("previous_selected_target_language_id",0);
        prefsEditor.putBoolean("calling_for_target_language", true);
        prefsEditor.apply();
    }
    /**
     * Shows the generic in-app problem toast unless userCancelled is set; onBackPressed is the
     * only place that sets it, so after the user backs out, later billing errors stay silent.
     */
    private void showPurchaseError(){
        if(!userCancelled){
            Toast toast = Toast.makeText(SingleLanguageBePro.this, labels.get("msgInAppProblem"),Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.show();
        }
    }
    /**
     * Creates a fresh BillingClient with this activity as its purchase listener, so flow results
     * arrive in onPurchasesUpdated. enablePendingPurchases() is called before build() because the
     * billing library requires it.
     */
    private void setupBillingClient(){
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            /**
             * Called to notify that setup is complete.
             *
             * @param billingResult AndroidBilling response.
             */
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is the library's OK code; either way the result is only logged,
                // and nothing here waits for setup before the delayed SKU query in onCreate runs.
                if(billingResult.getResponseCode()==0){
                    Log.i(logTag,"onBillingSetupFinished() response: "+billingResult.getResponseCode());
                }else{
                    Log.w(logTag,"onBillingSetupFinished() error code: "+billingResult.getResponseCode());
                }

            }

            /**
             * Called to notify that connection to Billing service was lost
             */
            @Override
            public void onBillingServiceDisconnected() {
                Log.w(logTag,"onBillingServiceDisconnected()");
                // Reconnects by calling this method again, which builds a brand-new client and
                // replaces the billingClient field rather than reusing the disconnected one.
                setupBillingClient();
            }
        });

    }

    /**
     * Receives every billing-flow result from the client built in setupBillingClient. Only
     * response 0 with a non-null list can unlock; the listed error codes show the problem toast,
     * and any other code, such as 1 for a user who cancels the purchase sheet, leaves the screen
     * unchanged without a message.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        switch (billingResult.getResponseCode()){
            case 0: // OK
                if (purchases != null) {
                    for (Purchase purchase : purchases) {

                        // 1 = purchased
                        if (purchase.getPurchaseState()==1) {

                            // Play refunds purchases that are not acknowledged within three days,
                            // so each new purchase is acknowledged here; purchaseListener is
                            // assigned in onCreate, before the buy button can start a flow that
                            // leads here.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams.Builder ackParams = AcknowledgePurchaseParams.newBuilder();
                                ackParams.setPurchaseToken(purchase.getPurchaseToken());

                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        ackParams.build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
                            }
                            // getInstance is called first so the database is set up before the
                            // static changeTargetLanguage call, which switches to the
                            // target_language_id that was chosen before this screen opened.
                            LanguageDatabase.getInstance(SingleLanguageBePro.this);
                            LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), SingleLanguageBePro.this);
                            prefsEditor.putBoolean("isTargetPurchased", true);
                            prefsEditor.putBoolean("calling_for_target_language", true);
                            prefsEditor.putBoolean("calling for base language", true);
                            // commit() writes the unlock flags synchronously before the restart;
                            // the second batch uses apply(), whose values are visible in memory
                            // immediately, so SplashActivity reads both groups either way.
                            prefsEditor.commit();
                            try {
                                prefsEditor.putBoolean("inapp_purchase", true);
                                prefsEditor.putBoolean("single_target_lang_purchased", true);
                                prefsEditor.apply();
                                if(isTargetLanguageChanged){
                                    isTargetLanguageChanged = false;
                                }
                                // Cleared so that code reading this static flag treats the home
                                // screen as not yet loaded after the restart.
                                ActionBarHomeActivity.homeScreenLoaded = false;
                                Intent in = new Intent().setClass(SingleLanguageBePro.this, SplashActivity.class);
                                // CLEAR_TOP with NEW_TASK removes activities above SplashActivity
                                // and starts it as the entry point again; finish() then closes
                                // this screen.
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(in);
                                finish();
                            } catch (Exception e) {
                                System.out.print(e);
                            }
                        } else {
                            // Any state other than 1, for example a pending payment, is treated as
                            // a failed unlock and only shows the error toast.
                            showPurchaseError();
                        }
                    }
                }
                break;
            case -3: // service timeout
            case -1: // service disconnected
            case 2: // service unavailable
            case 6: // error
                showPurchaseError();
                break;

        }
    }


    /**
     * Handles the ConnectionCallback result of the rewarded video. With rewarded false it only
     * re-enables the button; with true it records the view, unlocks the target language for two
     * days, and restarts the app at SplashActivity the same way a purchase does.
     */
    @Override
    public void onResult(boolean rewarded) {
        if (rewarded) {
            watchVideoButton.setEnabled(true);
            prefsEditor = prefs.edit();
            // The play count is re-read from preferences rather than taken from the field, then
            // incremented; onCreate hides the video option when this stored count equals 1.
            videoAdPlayCount = prefs.getInt("no_of_times_video_ad_played", 0);
            videoAdPlayCount++;
            prefsEditor.putInt("no_of_times_video_ad_played", videoAdPlayCount);
            // Stores the time captured in onCreate, not the moment of the reward; onCreate uses
            // this value to hide the video option for the next 24 hours.
            prefsEditor.putLong("lat_day_video_seen", lastVideoSeenTime);
            prefsEditor.putBoolean("to_check_language_unlock_from_ad",true);
            LanguageDatabase.getInstance(context);
            // The target language's name, as translated into the base language, replaces the "@"
            // placeholder in the converting message below.
            targetLanguageName = LanguageDatabase.getLanguageTranslation(prefs.getString("base_language_name",""),prefs.getInt("target_language_id", 0));

            // When to_check_ttf_for_base is true the toast goes through showFontToast; otherwise
            // the typeface toast helper is used with duration 0.
            boolean check = prefs.getBoolean("to_check_ttf_for_base",false);
            if (check == true){
                ActionBarHomeActivity.showFontToast(SingleLanguageBePro.this,labels.get("msgconvertingAppInNativeLanguage").replace("@", targetLanguageName));
            }else {
                AppHelper.showTypefaceToastWithDuration(SingleLanguageBePro.this,labels.get("msgconvertingAppInNativeLanguage").replace("@", targetLanguageName), 0);
            }

            // If a base-language change was left pending, the SELECT_ values are promoted into the
            // live base_language keys and then cleared, so the pending change is applied only
            // once.
            if(prefs.getBoolean("IS_CHANGE_BASE_LANG",false)){
                prefsEditor.putBoolean("IS_CHANGE_BASE_LANG",false);
                prefsEditor.putString("base_language_name",prefs.getString("SELECT_BASE_LANG_NAME", null));
                prefsEditor.putInt("base_language_id",prefs.getInt("SELECT_BASE_LANG_ID", 0));
                prefsEditor.putBoolean("calling for base language", true);
                prefsEditor.putString("base_language_translation_name",prefs.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));
                prefsEditor.putInt("SELECT_BASE_LANG_ID",0);
                prefsEditor.putString("SELECT_BASE_LANG_NAME", null);
                prefsEditor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
                prefsEditor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", true);
                prefsEditor.commit();

            }
            // Records which language was unlocked by video and when, in epoch milliseconds.
            prefsEditor.putInt("vedio_watch_target_language_id", prefs.getInt("target_language_id", 0));
            prefsEditor.putLong("last_date_vedio_watch_target_language_id", System.currentTimeMillis());
            LanguageDatabase.getInstance(SingleLanguageBePro.this);
            LanguageDatabase.changeTargetLanguage(prefs.getInt("target_language_id", 0), SingleLanguageBePro.this);
            prefsEditor.putBoolean("from_switch_lingo_alert", true);
            prefsEditor.putBoolean("calling_for_target_language", true);
            prefsEditor.putBoolean("calling for base language", true);
            prefsEditor.putBoolean("job_schedule_change_target_lang", true);
            prefsEditor.commit();
            ActionBarHomeActivity.homeScreenLoaded = false;
            if(isTargetLanguageChanged){
                isTargetLanguageChanged = false;
            }

            // 2 × 86,400,000 ms per day = 172,800,000 ms.
            rewardDurationMillis = 172800000;//2 day

            // The job is created with the two-day duration and the context; no reference to it is
            // kept here.
            new LanguageChangeJob(rewardDurationMillis,context);

            try {
                Intent intent = new Intent().setClass(SingleLanguageBePro.this,SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                System.out.print(e);
            }
        }else {
            watchVideoButton.setEnabled(true);
        }
    }

    /**
     * Backing out counts as cancelling: userCancelled silences later purchase-error toasts and the
     * tentative target language is reverted before the screen closes.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = prefs.edit();
        userCancelled=true;
        restorePreviousLanguage(editor);
        finish();
    }

    /**
     * Sets up the screen in a fixed order: preferences and labels first, because the views, price,
     * product id and dialogs below all read them; then the billing client, and only after that the
     * delayed product query that needs billingClient.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // When stopDayOffset is 0 the app is sent back through the splash screen; the return stops
        // the rest of setup, none of which has run yet, including the layout.
        if(AppHelper.stopDayOffset==0){
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_single_language_purchase);
        prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        prefsEditor = prefs.edit();
        labels = loadStringMap();
        closeButton = (ImageView) findViewById(R.id.btnclose);
        beProImage = (ImageView) findViewById(R.id.img_bepro);
        watchVideoImage = (ImageView) findViewById(R.id.img_watch_vedio);
        watchVideoButton= (Button) findViewById(R.id.btn_watch_vedio);
        buyButton = (Button) findViewById(R.id.btn_bepro);
        beProText = (TextView) findViewById(R.id.tv_bepro);
        priceText = (TextView) findViewById(R.id.tv_price);
        watchVideoText = (TextView) findViewById(R.id.tv_watch_vedio);
        beProLayout = (LinearLayout) findViewById(R.id.ll_bepro);
        watchVideoLayout = (LinearLayout) findViewById(R.id.ll_watch_vedio);




        // The loading dialog stays up until the forwarded SKU callback dismisses it; cancelling it
        // dismisses it and goes through onBackPressed, which reverts the language and closes the
        // screen.
        dialogHelper = new LoadingDialog(SingleLanguageBePro.this);
        dialogHelper.show();
        loadingDialog = dialogHelper.dialog;
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogHelper.dismiss();
                onBackPressed();
            }
        });


        // The "@" placeholder is stripped from the watch label and "!" from the buy label, because
        // these buttons show the text without substitution.
        watchVideoButton.setText(labels.get("lblWatchNow").replaceAll("@", ""));
        buyButton.setText(labels.get("lblBePro").replaceAll("!", ""));
        activity = new ActionBarHomeActivity();
        fromPage = getIntent().getStringExtra("fromPage");

        if (fromPage == null) {
            fromPage = "";
        }
        // A missing or non-positive stored price falls back to 1 with "$". The shown price is that
        // base times 1.49, formatted with at most two decimals and no trailing zeros: the fallback
        // gives "$ 1.49", and a stored 80 with symbol "€" gives "€ 119.2".
        currencyPrice = prefs.getFloat("currencyPrice",0);
        currencySymbol = prefs.getString("currencySymbol","");
        if (currencyPrice <= 0) {
            currencyPrice = 1;
            currencySymbol ="$";
        }
        DecimalFormat df = new DecimalFormat("###.##");
        convertedPrice = (float) (currencyPrice*1.49);
        formattedPrice = currencySymbol+" "+df.format(convertedPrice);
        priceText.setText(formattedPrice);
        watchVideoText.setText(labels.get("lblWatchVideo"));
        beProText.setText(labels.get("lblSingleTargetInappMsg"));
        watchVideoText.setMovementMethod(new ScrollingMovementMethod());
        beProText.setMovementMethod(new ScrollingMovementMethod());
        upgradeCallFor = getIntent().getIntExtra("upgradeCallFor", 0);

        lastVideoSeenTime = System.currentTimeMillis();

        // 86,400,000 ms is 24 hours; for example, if the video was last counted at time T,
        // reopening at T plus 10 hours hides the video option.
        if(lastVideoSeenTime<prefs.getLong("lat_day_video_seen",0)+86400000){
            //one day at a time
            watchVideoLayout.setVisibility(View.GONE);
        }
        if(prefs.getInt("no_of_times_video_ad_played",0)==1){
            // the video can be watched only once
            watchVideoLayout.setVisibility(View.GONE);
        }

        LanguageDatabase.getInstance(SingleLanguageBePro.this);
        // The product id is built from the lower-cased target language name with spaces turned
        // into underscores, so a name such as "Old Norse" gives
        // com.seltavik.ld.lang.convert_target_language_old_norse. It must match the product
        // defined in the store for the query below to return it.
        String languageName2 = LanguageDatabase.getLanguageNameById(prefs.getInt("target_language_id", 0)).toLowerCase();
        if (languageName2.contains(" ")) {
            languageName2 = languageName2.replaceAll(" ", "_");
        }
        productId = "com.seltavik.ld.lang.convert_target_language_"+languageName2;

        // Only for target_language_id 15, a price message is shown first; OK just closes the
        // dialog, while Cancel also finishes this screen without reverting the language.
        if(prefs.getInt("target_language_id", 0)==15){
            AlertDialog.Builder resetTxtAlert;
            resetTxtAlert = new AlertDialog.Builder(SingleLanguageBePro.this);
            resetTxtAlert
                    .setMessage(labels.get("lblReducePriceMsg"))
                    .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();

                        }
                    })
            ;
            AlertDialog alertDialog = resetTxtAlert.show();
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);

            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // With to_check_ttf_for_base set, language ids 45 and 37 get their font from the asset
            // named by a string resource; any other id leaves ourDevaFont null, so the default
            // typeface is applied.
            boolean check = prefs.getBoolean("to_check_ttf_for_base",false);
            if(check == true) {
                AssetManager am = getAssets();
                Typeface ourDevaFont = null;

                if(AppHelper.languageId == 45) {
                    ourDevaFont = Typeface.createFromAsset(am, getString(R.string.TTF_Punjabi));

                }
                else if(AppHelper.languageId == 37) {
                    ourDevaFont = Typeface.createFromAsset(am, getString(R.string.TTF_Oriya));
                }
                messageText.setTypeface(ourDevaFont);
                positiveButton.setTypeface(ourDevaFont);
                negativeButton.setTypeface(ourDevaFont);

            } else {
                messageText.setTypeface(null, Typeface.NORMAL);
                positiveButton.setTypeface(null, Typeface.NORMAL);
                negativeButton.setTypeface(null, Typeface.NORMAL);
            }

            alertDialog.show();
        }

        // Must run before the delayed query below, which calls billingClient on this client.
        setupBillingClient();

        // Runs one second after the connection has been started and queries the one product id
        // built above.
        new Handler().postDelayed(new Runnable () {
            @Override
            public void run() {
                Log.d("Handler", "Running Handler");
                // Keeps only the first returned SkuDetails in pendingPurchase, which the buy
                // button needs to launch the billing flow, and dismisses the loading dialog.
                inventoryListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        dialogHelper.dismiss();
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            pendingPurchase = skuDetailsList.get(0);
                        }
                    }


                };
                try {
                    Analytics.getInstance(SingleLanguageBePro.this);
                    Analytics.logEvent("Switch Lingo UnLock all clicked");
                    System.out.println("pkg Id = " + productId);
                    Log.d(logTag, "Quering Inventory");

                    List<String> productIdList = new ArrayList<>();
                    productIdList.add(productId);
                    final SkuDetailsResponseListener callback = inventoryListener;

                    SkuDetailsParams.Builder inappBuilder = SkuDetailsParams.newBuilder();
                    inappBuilder.setSkusList(productIdList).setType("inapp");
                    // The wrapper forwards only results with response 0 and a non-empty list, so
                    // on any other result pendingPurchase stays null and the loading dialog is not
                    // dismissed here.
                    billingClient.querySkuDetailsAsync(inappBuilder.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                                callback.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        }
                    });

                }catch (Exception exception){
                    AppHelper.showTypefaceToastWithDuration(SingleLanguageBePro.this,labels.get("msgInAppProblem"), Toast.LENGTH_LONG);
                }

            }
        }, 1000);




        // Shows the success toast for every acknowledgement response, whatever its response code.
        purchaseListener = new AcknowledgePurchaseResponseListener(){
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Toast toast = Toast.makeText(context, labels.get("KAlertPurchaseSuccessful"),Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                toast.show();
            }
        };

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without a network connection only the internet error toast is shown. Otherwise, ad
        // status 1 shows the rewarded ad at once; status 2 shows a progress dialog and checks
        // again after 2.5 seconds; status 0 shows a try-again toast and asks for failed ads to be
        // reloaded. Any other status does nothing.
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppHelper.isNetworkConnected(SingleLanguageBePro.this)){
                    Analytics.getInstance(SingleLanguageBePro.this);
                    Analytics.logEvent("SwitchLingo PlayVideo Clicked");
                    int adStatus = GlobalApplication.appUtils.getStatus();
                    switch (adStatus) {
                        case 1: // loaded
                            // The isFinishing checks keep the ad and toasts from being shown on a
                            // screen that is already closing.
                            if (!SingleLanguageBePro.this.isFinishing()) {
                                GlobalApplication.appUtils.showRewardedAd(SingleLanguageBePro.this, SingleLanguageBePro.this);
                                return;
                            }
                            return;
                        case 2: // still loading
                            final ProgressDialog progressDialog = new ProgressDialog(SingleLanguageBePro.this, AlertDialog.THEME_HOLO_LIGHT);
                            progressDialog.setMessage(loadStringMap().get("msgVideoLoading"));
                            progressDialog.show();
                            new Handler().postDelayed(new Runnable () {
                                @Override
                                public void run() {
                                    Log.d("Handler", "Running Handler");
                                    // The progress dialog is dismissed before the status is
                                    // re-read, so each outcome below starts with it closed; a
                                    // status still at 2 after the wait only shows the try-again
                                    // toast.
                                    if(progressDialog!=null && progressDialog.isShowing() && !SingleLanguageBePro.this.isFinishing()){
                                        progressDialog.dismiss();
                                    }
                                    int adStatus = GlobalApplication.appUtils.getStatus();
                                    switch (adStatus) {
                                        case 1: // loaded
                                            if (!SingleLanguageBePro.this.isFinishing()) {
                                                GlobalApplication.appUtils.showRewardedAd(SingleLanguageBePro.this, SingleLanguageBePro.this);
                                                return;
                                            }
                                            return;
                                        case 0: // not loaded
                                            System.out.println("RewardedAdsManager not loaded");
                                            if(!SingleLanguageBePro.this.isFinishing()) {
                                                AppHelper.showTypefaceToastWithDuration(SingleLanguageBePro.this, loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), 1);
                                            }
                                            GlobalApplication.appUtils.reloadFailedAds(SingleLanguageBePro.this);
                                            return;
                                        case 2: // still loading
                                            if(!SingleLanguageBePro.this.isFinishing()) {
                                                AppHelper.showTypefaceToastWithDuration(SingleLanguageBePro.this, loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), 1);
                                            }
                                            return;
                                    }

                                }
                            }, 2500);
                            System.out.println("RewardedAdsManager ads processing ");
                            return;
                        case 0: // not loaded
                            System.out.println("RewardedAdsManager not loaded");
                            if(!SingleLanguageBePro.this.isFinishing()) {
                                AppHelper.showTypefaceToastWithDuration(SingleLanguageBePro.this, loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), 1);
                            }
                            GlobalApplication.appUtils.reloadFailedAds(SingleLanguageBePro.this);
                            return;
                    }

                    return;
                }
                activity.showFontToast(SingleLanguageBePro.this,labels.get("msgInternetErrorAlert"));
            }
        });
        // Without a network connection it only shows an alert. Otherwise it first checks the
        // client's locally known in-app purchases: if one already contains this product id, a
        // restore alert is shown and no new flow starts. With no such purchase, it launches the
        // billing flow from pendingPurchase, or shows the error toast when the product query has
        // not supplied one. Any exception shows the in-app problem toast.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if(AppHelper.isNetworkConnected(SingleLanguageBePro.this)) {
                        String sku = productId;

                        // queryPurchases returns the client's known in-app purchases
                        // synchronously, so the check happens before any billing flow is launched.
                        Purchase.PurchasesResult activeSubscription = billingClient.queryPurchases("inapp");

                        if (activeSubscription != null) {

                            if (activeSubscription.getPurchasesList() != null && activeSubscription.getPurchasesList().size() > 0) {
                                List<Purchase> activeSubscriptionData = activeSubscription.getPurchasesList();
                                for (Purchase purchase : activeSubscriptionData) {

                                    // restoreFound is a field flag set for each matching purchase;
                                    // it is reset before the early return so the next tap checks
                                    // again from false.
                                    if (purchase.getSkus().contains(sku)) {
                                        restoreFound = true;
                                        AlertDialog.Builder restoreAlert;

                                        restoreAlert = new AlertDialog.Builder(SingleLanguageBePro.this);


                                        restoreAlert
                                                .setMessage(labels.get("msgInAppRestoreAlert"))
                                                .setCancelable(false)
                                                .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton(labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, int id) {

                                                        dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alertDialog = restoreAlert.show();

                                        TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                                        messageText.setGravity(Gravity.CENTER);

                                        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                        boolean check = prefs.getBoolean("to_check_ttf_for_base",false);

                                        if(check == true) {
                                            AssetManager am = getAssets();
                                            Typeface ourDevaFont = null;

                                            if(AppHelper.languageId == 45) {
                                                ourDevaFont = Typeface.createFromAsset(am, getString(R.string.TTF_Punjabi));

                                            }
                                            else if(AppHelper.languageId == 37) {
                                                ourDevaFont = Typeface.createFromAsset(am, getString(R.string.TTF_Oriya));
                                            }
                                            messageText.setTypeface(ourDevaFont);
                                            positiveButton.setTypeface(ourDevaFont);
                                            negativeButton.setTypeface(ourDevaFont);

                                        }
                                    }
                                }

                                if(restoreFound) {
                                    restoreFound = false;
                                    return;
                                }

                            }


                        }
                        // pendingPurchase is filled only by the delayed SKU query, so a tap before
                        // that query succeeds ends in the error toast.
                        if (pendingPurchase!=null) {
                            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                            builder.setSkuDetails(pendingPurchase);
                            BillingFlowParams flowParams = builder.build();
                            billingClient.launchBillingFlow(SingleLanguageBePro.this,flowParams);
                        } else {
                            showPurchaseError();

                        }
                    }else{
                        new AlertDialog.Builder(SingleLanguageBePro.this).setMessage(labels.get("msgInternetErrorAlert"))
                                .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false)
                                .show();
                    }

                } catch (Exception e) {
                    AppHelper.showTypefaceToastWithDuration(SingleLanguageBePro.this, labels.get("msgInAppProblem"), Toast.LENGTH_LONG);

                }
            }
        });
        // Tapping either whole section behaves exactly like tapping its button.
        beProLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyButton.performClick();
            }
        });
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchVideoButton.performClick();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("InApp", "Destroying helper.");

    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {

        super.onResume();
    }
    /**
     * Logs the premium-page event with the fromPage extra, which onCreate replaced with "" when it
     * was absent; analytics failures are printed and do not stop onStart.
     */
    @Override
    public void onStart() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(SingleLanguageBePro.this);
            Analytics.logEvent("SwitchLingo Premium Page",fromPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }
    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(SingleLanguageBePro.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
        prefs.edit();

    }
}
