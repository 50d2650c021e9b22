/*
 * Base activity for the app's screens. It keeps process-wide static state: the current activity
 * and context, preferences, a string table loaded from the database and many UI flags. Its static
 * helpers set text on TextViews with a language font chosen by a switch on AppHelper ids, and it
 * manages AdMob banner and interstitial ads. onCreate must run before the helpers that read
 * activity or prefs, since it stores this screen in the statics and then fills the string table. A
 * subclass screen calls setupToolbar and setupBannerAd once its layout is set, and setupBannerAd
 * builds the ad request that onStart later loads.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class ActionBarHomeActivity extends AppCompatActivity {

	/**
	 * Static, so it points at whichever screen of this hierarchy ran onCreate last; loadStringMap
	 * uses it to open the database.
	 */
	public static Activity activity;
	public static Context context;
	public static boolean isFullscreenAd = false;
	public static boolean isBannerVisible = false;
	/**
	 * Cached string table keyed by label names such as lblSearch; loadStringMap fills it and every
	 * screen shares it.
	 */
	public static HashMap<String, String> stringMap;
	/**
	 * Private preference file that ActionBarPopupActivity also opens under the same name; it holds
	 * the ad flags is_ad_non_personalized, isPremium and to_check_remove_ads_inapp read below.
	 */
	public static SharedPreferences prefs;

	private static boolean isFirstRun = true;
	public static boolean adsLoaded;
	public static boolean interstitialShown;
	/** Set when an upgrade screen is opened; the upgrade screen clears it on back. */
	public static boolean isUpgradePageOpened;
	/** Set when a new target language is picked and cleared once it is committed or reverted. */
	public static boolean isTargetLanguageChanged;
	public static boolean isBaseLanguageDialogOpen, returnedFromSelection, showZoomAnimation,
			isWatchVideoClicked, sessionActive, homeScreenLoaded, userSignedIn;
	/**
	 * Created lazily by getInterstitialAd together with interstitialRequestBuilder; both are
	 * rebuilt if either one is null.
	 */
	private InterstitialAd interstitialAd;
	private static SharedPreferences.Editor prefsEditor;
	private LinearLayout adContainer;
	private AdView adView;
	private AdRequest.Builder interstitialRequestBuilder;
	/**
	 * Banner request built in setupBannerAd and loaded in onStart, so the banner loads only on a
	 * start that follows setup.
	 */
	private AdRequest adRequest;
	private ActionBar mActionBar;

	/**
	 * Wraps the whole message in one typeface span so the toast shows in a language font.
	 * languageId 45 picks the TTF_Punjabi asset, 37 picks the TTF_Oriya asset, and any other id
	 * keeps Typeface.DEFAULT. An empty message gives a 0..0 span.
	 */
	public static void showFontToast(Context context, String msg) {
		Typeface typeFace = Typeface.DEFAULT;
		SpannableString spannableString = new SpannableString(msg);			
		switch (AppHelper.languageId) {
		case 45:
			typeFace = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
			break;
		case 37:
			typeFace = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
			break;
		}

		spannableString.setSpan(new CustomTypefaceSpan("", typeFace), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		Toast.makeText(context, spannableString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Changes the typeface only while AppHelper.isSyncing is true, using the same id-to-font
	 * switch as showFontToast; otherwise the view keeps its current typeface and only the text
	 * changes.
	 */
	public static void setTextWithFont(Context context, TextView textView,
			String text) {
		if(AppHelper.isSyncing){			
			Typeface sansFont = Typeface.DEFAULT;			
			switch (AppHelper.languageId) {
				case 45:
					sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
					break;
					case 37:
						sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
						break;
			}
			textView.setTypeface(sansFont);
		}
		textView.setText(text);

	}

	/**
	 * Unlike most helpers here, this one picks the font by AppHelper.pageIndex, not languageId,
	 * and applies it only to the highlighted part instead of the whole view.
	 */
	public static void setHighlightedText(Context context, TextView textView,
			String text,String highlightedText) {

		Typeface sansFont = Typeface.DEFAULT;
		int startPos = 0, endPos = 0;
		
		switch (AppHelper.pageIndex) {
		case 45:
			sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
			break;
		case 37:
			sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
			break;
		}


        // The span starts at the first occurrence of highlightedText. For "hello world" with
        // highlight "world", the span is 6..11. When highlightedText is not found, the text is
        // shown without a span.
        startPos = text.indexOf(highlightedText);
        if (startPos < 0) {
            textView.setText(text);
            return;
        }
        endPos = startPos + highlightedText.length();

        SpannableStringBuilder str = new SpannableStringBuilder(text);
        str.setSpan(new CustomTypefaceSpan("", sansFont), startPos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(str);
				
	}

	/**
	 * Same font rule as setTextWithFont, gated on AppHelper.isSyncing, but the text first goes
	 * through AppHelper.capitalizeFirstLetter.
	 */
	public static void setTranslatedText(Context context, TextView textView,
			String text) {
		if(AppHelper.isSyncing){		
			Typeface sansFont = Typeface.DEFAULT;
			switch (AppHelper.languageId) {
				case 45:
					sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
					break;
					case 37:
						sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
						break;
			}
			textView.setTypeface(sansFont);
		}				
		text = AppHelper.capitalizeFirstLetter(text);
		textView.setText(text);
	}

	/**
	 * Uses two fonts: the pageIndex font for the first occurrence of highlightedText and the
	 * languageId font for everything after it, skipping one character. For "hello world" with
	 * highlight "hello", the first span is 0..5 and the second 6..11, so the space at 5 keeps the
	 * view's own font.
	 */
	public static void setHighlightedTranslatedText(Context context,
			TextView textView, String text, String highlightedText) {
		Typeface sansFont = Typeface.DEFAULT;
		int startPos = 0, endPos = 0;
		
		switch (AppHelper.pageIndex) {
		case 45:
			sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
			break;
		case 37:
			sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
			break;
		}
		
		
		Typeface extraSansFont = Typeface.DEFAULT;
		switch (AppHelper.languageId) {
	    case 45:
		     extraSansFont = Typeface.createFromAsset(context.getAssets(),
							context.getString(R.string.TTF_Punjabi));
			break;
		case 37:
			extraSansFont = Typeface.createFromAsset(context.getAssets(),
							context.getString(R.string.TTF_Oriya));
			break;		
		}
		
		

        // When highlightedText is not in text, both fonts are ignored and the plain text is shown.
        startPos = text.indexOf(highlightedText);
        if (startPos < 0) {
            textView.setText(text);
            return;
        }
        endPos = startPos + highlightedText.length();
        int endPos1 = text.length();
        
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        str.setSpan(new CustomTypefaceSpan("", sansFont), startPos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The span start endPos+1 must not exceed text.length() for setSpan, so the highlight has
        // to end at least one character before the end of text.
        str.setSpan(new CustomTypefaceSpan("", extraSansFont), endPos+1, endPos1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(str);
		
		
	}

	/**
	 * Gated on AppHelper.isRatingShown and keyed on AppHelper.pageIndex; when the flag is false
	 * the view keeps its typeface and only the text is replaced.
	 */
	public static void setTextWithExtraFont(Context context, TextView textView,
			String text) {
		if (AppHelper.isRatingShown) {		
			Typeface sansFont = Typeface.DEFAULT;			
			switch (AppHelper.pageIndex) {
			case 45:
				sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
				break;
			case 37:
				sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
				break;
		}
		textView.setTypeface(sansFont);
		}
		textView.setText(text);
	}

	/**
	 * Styles everything after a prefix as long as highlightedText plus one character;
	 * highlightedText is only measured, never searched. For text "abc def" and highlightedText
	 * "abc", the languageId font covers 4..7.
	 */
	public static void setPartialHighlight(Context context, TextView textView,
			String text,String highlightedText) {
		Typeface sansFont = Typeface.DEFAULT;
		int startPos = 0, endPos = 0;
	
		
		switch (AppHelper.languageId) {
		case 45:
			sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
			break;
		case 37:
			sansFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
			break;
		}
		

        // text must be at least highlightedText.length()+1 characters long, or the span start
        // passes the end and setSpan throws.
        startPos = highlightedText.length()+1;
        endPos=text.length();

        SpannableStringBuilder str = new SpannableStringBuilder(text);
        str.setSpan(new CustomTypefaceSpan("", sansFont), startPos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(str);
	}

	/**
	 * Applies the TTF_Punjabi asset font with no language check, loading it from assets on each
	 * call; setTextOriya below does the same with TTF_Oriya.
	 */
	public static void setTextPunjabi(Context context, TextView textView,
			String text) {
		Typeface myFont = Typeface.createFromAsset(context.getAssets(),
				context.getString(R.string.TTF_Punjabi));
		textView.setTypeface(myFont);
		textView.setText(text);
	}

	public static void setTextOriya(Context context, TextView textView,
			String text) {
		Typeface myFont = Typeface.createFromAsset(context.getAssets(),
				context.getString(R.string.TTF_Oriya));
		textView.setTypeface(myFont);
		textView.setText(text);
	}

	/**
	 * Loads the table only when it is null or empty, so an empty result from the database is
	 * retried on the next call. It needs the static activity set first, which onCreate does before
	 * calling it.
	 */
	public static HashMap<String, String> loadStringMap() {
		if (stringMap == null || stringMap.size() <= 0) {
			stringMap = new HashMap<String, String>();

			// Load string from database to HashMap
			DatabaseUtils.init(activity);
			stringMap = DatabaseUtils.getKeyTextMap((ArrayList) null);
		}
		return stringMap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity and context must be assigned before loadStringMap, which opens the database
		// through activity.
		activity = this;
		context = this;
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				MODE_PRIVATE);
		prefsEditor = prefs.edit();
		stringMap = loadStringMap();
	}

	/**
	 * When toolbar is null nothing is installed here, so an action bar must already exist from the
	 * theme or an earlier call, because mActionBar is used without a null check. The title is
	 * shown with its first letter capitalized.
	 */
	public final void setupToolbar(String title, Toolbar toolbar) {
		
		
		if(toolbar!=null)
		{
		System.out.println("tool bar not null"+title);
		setSupportActionBar(toolbar);
		}
		
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);		
		mActionBar.setTitle(AppHelper.capitalizeFirstLetter(title));
		
		System.out.println("tool bar not null"+title);

	}

	/**
	 * Returns the shared interstitial. On the first call made while online it creates the ad and
	 * its request builder, and it loads a new ad only when the user is not premium and none is
	 * loaded yet. Offline calls skip both steps, so before any online call the result is null.
	 */
	public final InterstitialAd getInterstitialAd() {
		if (AppHelper.isNetworkConnected(activity)) {
			if (interstitialAd == null || interstitialRequestBuilder == null) {
				interstitialAd = new InterstitialAd(ActionBarHomeActivity.this);
				interstitialRequestBuilder = new AdRequest.Builder();
				// The builder is kept after creation, so the npa=1 extra added here stays on every
				// later request built from it.
				if (prefs.getBoolean("is_ad_non_personalized", false)) {
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					interstitialRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

				}
				interstitialAd.setAdUnitId(getResources().getString(R.string.adMobInterstitialId));
			}

			if (!prefs.getBoolean("isPremium", false)) {
				if (!interstitialAd.isLoaded())
					interstitialAd.loadAd(interstitialRequestBuilder.build());
			}
		}

		return interstitialAd;		
	}	

	/**
	 * Needs a layout with adViewLayout and adView. The XML AdView is hidden and replaced by a new
	 * SMART_BANNER AdView inside the container, and a request is built but not loaded, because
	 * onStart loads it. When to_check_remove_ads_inapp is set, the container is collapsed to zero
	 * height and no listener is attached.
	 */
	public final void setupBannerAd() {		
		adContainer = (LinearLayout) findViewById(R.id.adViewLayout);
		adView = (AdView) findViewById(R.id.adView);
		/* Admob for Banner */
		adView.setVisibility(View.GONE);		
		if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
			try {
				// The size is reset to wrap content because onAdFailedToLoad and the ads-removed
				// branch set the height to 0; this lets a banner set up again after such a
				// collapse take space again.
				adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				adContainer.removeAllViews();
				adView = new AdView(this);				
				adView.setId(R.id.adView); // found again when the screen sets its banner up a second time
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(getString(R.string.adUnitBannerId));
				adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				adContainer.addView(adView);
				adView.setVisibility(View.VISIBLE);
				if (adView != null) {
					final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
					if (prefs.getBoolean("is_ad_non_personalized", false)) {
						Bundle extras = new Bundle();
						extras.putString("npa", "1");
						adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

					}
					adRequest = adRequestBuilder.build();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			adContainer.getLayoutParams().height = 0;
			return;
		}

		// Admob end

		// ad listner
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed load collapses the container to zero height so no empty ad strip
				// remains.
				adContainer.getLayoutParams().height = 0;
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});

		// end ad listner
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts as back, and the event still passes to the superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		// Loads the banner prepared by setupBannerAd each time the screen starts, unless ads were
		// removed, in which case the container is collapsed. Screens without a banner have a null
		// adView or adRequest and skip the load. super.onStart runs after this work.
		try {
			if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
				if (adContainer != null) {
					adContainer.getLayoutParams().height = 0;
				}
			} else {
				try {
					if (adView != null && adRequest != null) {
						adView.loadAd(adRequest);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		prefs.getBoolean("to_check_remove_ads_inapp", false);
	}

}
