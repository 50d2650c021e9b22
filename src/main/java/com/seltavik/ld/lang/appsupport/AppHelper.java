/*
 * Static helpers shared by the app's screens: localized dialogs and toasts whose labels come from
 * DatabaseUtils.getKeyTextMap, recursive enabling and dimming of view trees, network and download
 * checks, package downloads through DownloadManager, and Firestore syncing of promoted app details
 * and favourites. State is shared through public static fields such as languageId, stopDayOffset,
 * selectedLanguage, isDownloadPending and syncedCount, and through one SharedPreferences file.
 * Many methods read HomeActivity.appContext or ActionBarHomeActivity.context, so those must be set
 * before the helpers run. startDownloadWithDetails and startPackageDownload record a "downloadId"
 * that isDownloadInProgress later queries. Together with the "isExtracting" flag, that check keeps
 * a second download from starting.
 */
package com.seltavik.ld.lang.appsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.CustomTypefaceSpan;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.callback.SyncCallback;
import com.seltavik.ld.lang.model.AppDetail;
import com.seltavik.ld.lang.model.AppListEntry;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.model.CategoryStatus;
import com.seltavik.ld.lang.model.FavouriteEntry;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.PackageDescriptor;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static members, used through the class name; its public static fields act as app-wide
 * state read and written by the methods below and by other classes.
 */
public final class AppHelper {
	
	/**
	 * Uppercases the first character with the default locale and lowercases the rest with
	 * Locale.US, so "hELLO wORLD" becomes "Hello world". A null input returns null.
	 */
	public static String formatCapitalized(String string){
		if(string!=null){
			try{
				return string.substring(0, 1).toUpperCase()
						+ string.substring(1).toLowerCase(Locale.US);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when substring threw, which happens for an empty string, so "" comes
			// back unchanged.
			return string;
		}
		return null;
	}

	/**
	 * The font depends on the static languageId: 45 and 37 each load the asset named by their
	 * string resource, and any other value keeps Typeface.DEFAULT. The asset font is loaded again
	 * on every call.
	 */
	public static void showTypefaceToast(Context context, String msg){
		Typeface tf = Typeface.DEFAULT;
		if(AppHelper.languageId == 45){
			tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
		}else if(AppHelper.languageId == 37){
			tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
		}
		// The span runs from 0 to msg.length(), so every character of the message is drawn in the
		// chosen typeface.
		Spannable tfShowMsg = new SpannableString(msg);
		tfShowMsg.setSpan (new CustomTypefaceSpan("", tf), 0, msg.length(),
			    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
			    );
		Toast.makeText(context, tfShowMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same font selection as showTypefaceToast, but a null or empty message shows nothing, and the
	 * caller supplies the Toast duration constant.
	 */
	public static void showTypefaceToastWithDuration(Context context, String msg, int duration){
		if(msg!=null&&!msg.equalsIgnoreCase("")){
			Typeface tf = Typeface.DEFAULT;
			if(AppHelper.languageId == 45){
				tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
			}else if(AppHelper.languageId == 37){
				tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
			}
			Spannable tfShowMsg = new SpannableString(msg);
			tfShowMsg.setSpan (new CustomTypefaceSpan("", tf), 0, msg.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE
					);
			Toast toast = Toast.makeText(context, tfShowMsg, duration);
			// Only the vertical position is centred; the horizontal offset stays at 0 from the
			// default.
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			System.out.println("toast show");
		}
	}
	
	/**
	 * Replaces the default handler for every thread in the process. The handler only prints the
	 * stack trace, so the previously installed handler is not called afterwards.
	 */
	public static void installCrashLogger(){
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
	        @Override
	        public void uncaughtException(Thread thread, Throwable e) {
	            System.out.println("uncaught exception handler");
	            e.printStackTrace();
	        }
	    });
	}
	
	/**
	 * Keeps the stored word-of-the-day categories in line with the category list of the language
	 * saved under "base_language_name". On an empty table it only seeds it. Otherwise it
	 * reconciles the two lists and rewrites each category's flag.
	 */
	public static void updateWordCategories(SharedPreferences sp) {
		if(DatabaseUtils.isWodCategoryTableEmpty()){
			System.out.println(" base lang  : " + sp.getString("base_language_name", ""));
			// First run: the table is filled straight from the base-language list, and no
			// reconciliation is needed.
			ArrayList<LanguageItem2> list = LanguageDatabase.getInstance(HomeActivity.appContext).getCategoryList(sp.getString("base_language_name", ""));
	        DatabaseUtils.init(HomeActivity.appContext).insertWodCategories(list);
			System.out.println("list size category " + list.size());
		} else {
			ArrayList<CategoryStatus> list = DatabaseUtils.init(HomeActivity.appContext).getWodCategories();
			ArrayList<LanguageItem2> baseList = LanguageDatabase.getInstance(HomeActivity.appContext).getCategoryList(sp.getString("base_language_name", ""));
			System.out.println("update list of Wod categories : " + list.size() + " " + baseList.size());
			// Reconciliation runs before the list is read again, so any statuses reset by
			// syncWordCategories appear in updatedList.
			syncWordCategories(list, baseList);
			ArrayList<LanguageItem2> updatedList = LanguageDatabase.getInstance(HomeActivity.appContext).getCategoryList(sp.getString("base_language_name", ""));
			// The last argument collapses status to 0 or 1: status 0 writes 0, and any other
			// value, such as 1 or 3, writes 1.
			for (int j = 0; j < updatedList.size(); j++) {
				if (updatedList.get(j).status == 0){
					System.out.println(
							"update list of Wod categories : "
									+ updatedList.get(j).name
									+ "0");
					DatabaseUtils.init(HomeActivity.appContext)
							.updateWodCategory(updatedList.get(j).id,
									updatedList.get(j).name,
									updatedList.get(j).code,
							updatedList.get(j).status, 0);
				}else {
					System.out.println(
							"update list of Wod categories : "
									+ updatedList.get(j).name
									+ "1");
					DatabaseUtils.init(HomeActivity.appContext)
							.updateWodCategory(updatedList.get(j).id,
									updatedList.get(j).name,
									updatedList.get(j).code,
							updatedList.get(j).status, 1);
				}

			}

		}
	}
	
	/**
	 * Compares stored categories (name plus selected flag) with the base-language codes and resets
	 * word-of-the-day status where they diverge. Example: stored A selected, B unselected, C
	 * selected; base A, B, D. B matches while unselected, so it is reset and isOutDated becomes
	 * true. The overlap is {A, B}, and A is selected, so wasActive is true. C is gone, so a saved
	 * word-of-the-day category "C" is cleared. D is new, so it is reset. refreshWodCategories runs
	 * last in every case.
	 */
	private static void syncWordCategories(ArrayList<CategoryStatus> customCategoryList, ArrayList<LanguageItem2> baseLanguageCategoryListTemp) {
		boolean isOutDated = false;
		boolean wasActive = false;
		SharedPreferences sp = HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		SharedPreferences.Editor spEditor = sp.edit();
		// A stored category that still exists in the base list (case-insensitive) but is not
		// selected marks the data outdated. Each such match calls resetWodStatus.
		for(int i=0; i<customCategoryList.size();i++){
			for(int j=0; j<baseLanguageCategoryListTemp.size();j++){
				if(customCategoryList.get(i).categoryName.equalsIgnoreCase(baseLanguageCategoryListTemp.get(j).code) && !customCategoryList.get(i).selected){
					isOutDated = true;
					LanguageDatabase.getInstance(ActionBarHomeActivity.context).resetWodStatus(customCategoryList.get(i).categoryName);
				}
			}
		}
		ArrayList<String> custCategoryList = new ArrayList<String>();
		ArrayList<String> baseCateGoryList = new ArrayList<String>();
		ArrayList<String> baseCateGoryList2 = new ArrayList<String>();
		ArrayList<String> updatedCategoryList = new ArrayList<String>();
		
		// Everything below runs only when the first pass found a match; otherwise only the final
		// refresh happens.
		if(isOutDated){
			for(int i=0; i<customCategoryList.size();i++){
				custCategoryList.add(customCategoryList.get(i).categoryName);
				updatedCategoryList.add(customCategoryList.get(i).categoryName);
			}
			for(int j=0; j<baseLanguageCategoryListTemp.size();j++){
				baseCateGoryList.add(baseLanguageCategoryListTemp.get(j).code);
				baseCateGoryList2.add(baseLanguageCategoryListTemp.get(j).code);
			}
			// retainAll uses case-sensitive equals, unlike the equalsIgnoreCase loops, so names
			// must match exactly to stay in the overlap.
			updatedCategoryList.retainAll(baseCateGoryList);
			// wasActive becomes true if any category in the overlap is selected in the stored
			// list.
			for(int m=0; m<updatedCategoryList.size(); m++){
				for(int n=0; n<customCategoryList.size(); n++){
					if(updatedCategoryList.get(m).equalsIgnoreCase(customCategoryList.get(n).categoryName) && customCategoryList.get(n).selected){
						wasActive = true;
					}
				}
			}
			// What remains is the stored categories that no longer exist in the base list.
			custCategoryList.removeAll(updatedCategoryList);
			System.out.println(
					"wod list " + custCategoryList.size());
			for(int k=0; k<custCategoryList.size(); k++){
				String categoryName_wod = sp.getString("wordOfTheDayCategoryName", "");
				System.out.println(
						"wod list " + custCategoryList.get(k) + " " +categoryName_wod);
				// The saved word-of-the-day category is blanked when it names one of the removed
				// categories; the comparison ignores case.
				if(categoryName_wod!=null&&!categoryName_wod.equalsIgnoreCase("")&&categoryName_wod.equalsIgnoreCase(custCategoryList.get(k))){
					spEditor.putString("wordOfTheDayCategoryName", "");
					spEditor.apply();
				}
			}
			// What remains is the base categories that were not stored before, i.e. newly added
			// ones.
			baseCateGoryList2.removeAll(updatedCategoryList);
			// New categories are reset only when at least one surviving category was selected.
			if(wasActive){
				if(baseCateGoryList2.size()>0){
					for(int k=0; k<baseCateGoryList2.size(); k++){
						for(int l = 0; l<baseLanguageCategoryListTemp.size(); l++){
							if(baseCateGoryList2.get(k).equalsIgnoreCase(baseLanguageCategoryListTemp.get(l).code)){
								LanguageDatabase.getInstance(ActionBarHomeActivity.context).resetWodStatus(baseCateGoryList2.get(k));
							}
						}
					}
				}
			}
		}
		// Reads ActionBarHomeActivity.context, while the caller uses HomeActivity.appContext; both
		// must be set.
		DatabaseUtils.init(ActionBarHomeActivity.context).refreshWodCategories();
	}

	/**
	 * The OK label is looked up under "lblOkAlert" in the localized text table. The dialog can be
	 * dismissed by back or an outside touch, and OK only dismisses it.
	 */
	public static void showAlert(final String msg, final Context context){
		ArrayList<String>txttoDisplayList = new ArrayList<String>();
		txttoDisplayList.add("lblOkAlert");
		final HashMap<String, String> keyTextMap = DatabaseUtils.init(context).getKeyTextMap(txttoDisplayList);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setMessage(msg);

		builder.setPositiveButton(keyTextMap.get("lblOkAlert"),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();	
	}
	
	/**
	 * The pattern matches runs of ASCII letters only. Each run is rebuilt with its first letter
	 * uppercased and the rest lowercased, and every other character is copied through by
	 * appendReplacement and appendTail. Example: "o'NEIL 2x" gives "O'Neil 2X".
	 */
	public static String toTitleCase(String str) {
		StringBuffer s = new StringBuffer();

		Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
		while (m.find()) {
		  m.appendReplacement(s, m.group(1).toUpperCase() + m.group(2).toLowerCase());
		}

		return m.appendTail(s).toString();
	}
	
	/**
	 * Same dialog as showAlert, but the message is a string resource id resolved by
	 * setMessage(int).
	 */
	public static void showMessageDialog(int msg, Context context){
		ArrayList<String>txttoDisplayList = new ArrayList<String>();
		txttoDisplayList.add("lblOkAlert");
		final HashMap<String, String> keyTextMap = DatabaseUtils.init(context).getKeyTextMap(txttoDisplayList);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setMessage(msg);

		builder.setPositiveButton(keyTextMap.get("lblOkAlert"),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Disables the group and recurses into child groups, so every view in the tree ends up
	 * disabled. Alpha is left unchanged, unlike disableViewTreeExcept.
	 */
	public static void disableViewTree(ViewGroup layout) {
	    layout.setEnabled(false);
	    for (int i = 0; i < layout.getChildCount(); i++) {
	        View child = layout.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            disableViewTree((ViewGroup)child);
	        } else {
	            child.setEnabled(false);
	        }
	    }
	}
	
	/**
	 * Enables every view in the tree. Alpha is not restored, so views dimmed by
	 * disableViewTreeExcept stay at 0.5.
	 */
	public static void enableViewTree(ViewGroup layout) {
	    layout.setEnabled(true);
	    for (int i = 0; i < layout.getChildCount(); i++) {
	        View child = layout.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            enableViewTree((ViewGroup)child);
	        } else {
	            child.setEnabled(true);
	        }
	    }
	}
	
	/**
	 * Undoes disableViewTreeExcept. Leaf views other than exceptView are enabled and set back to
	 * alpha 1, nested groups are enabled without alpha changes, and exceptView is left as it is.
	 */
	public static void enableViewTreeExcept(ViewGroup layout, View exceptView) {
	    layout.setEnabled(true);
	    for (int i = 0; i < layout.getChildCount(); i++) {
	        View child = layout.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            enableViewTreeExcept((ViewGroup)child, exceptView);
	        } else {
	        	if(child!=exceptView){
	        		child.setEnabled(true);
	        		// View.setAlpha exists only from API 11 (HONEYCOMB), hence the version guard.
	        		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
	        			child.setAlpha(1.0f);
	        		}
	        	}
	        }
	    }
	}
	
	/**
	 * Restores full alpha on the top group only; its descendants are enabled through
	 * enableViewTree, which does not touch alpha.
	 */
	public static void enableViewGroup(ViewGroup layout) {
	    layout.setEnabled(true);
	    
	    if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
			layout.setAlpha(1.0f);
		}
	    
	    for (int i = 0; i < layout.getChildCount(); i++) {
	        View child = layout.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            enableViewTree((ViewGroup)child);
	        } else {
	            child.setEnabled(true);
	        }
	    }
	}

	/**
	 * Re-enables a single audio button at full alpha, undoing disableViewTreeExcept for it.
	 */
	public static void resetAudioButton(Context context, View view) {
	    view.setEnabled(true);
	    if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
			view.setAlpha(1.0f);
		}
	}

	/**
	 * Disables every group and leaf and dims leaves to alpha 0.5; groups themselves are disabled
	 * but not dimmed. exceptView is compared by reference and spared only when it is a leaf; a
	 * ViewGroup passed as exceptView is still entered and disabled.
	 */
	public static void disableViewTreeExcept(ViewGroup viewGroup, View exceptView) {
	    viewGroup.setEnabled(false);
	    for (int i = 0; i < viewGroup.getChildCount(); i++) {
	        View child = viewGroup.getChildAt(i);
	        if (child instanceof ViewGroup) {
	            disableViewTreeExcept((ViewGroup)child, exceptView);
	        } else {
	        	if(child!=exceptView){
	        		child.setEnabled(false);
	        		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
	        			child.setAlpha(0.5f);
	        		}
	        	}
	        }
	    }
	}
	

	/**
	 * Returns true only when an active network reports connected. Otherwise, if showAlert is set
	 * and the localized string map loaded, it shows the internet-error toast. Any exception ends
	 * as false.
	 */
	public static Boolean checkInternet(Context mContext, Boolean showAlert){
		HashMap<String,String> keyTextMap = ActionBarHomeActivity.loadStringMap();
	    try
	    {    
	        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        if(activeNetworkInfo != null && activeNetworkInfo.isConnected())
	        {    return true;
	        }
	        
	        else{
        		if(showAlert&&keyTextMap!=null){
        			final Toast toast = Toast
        					.makeText(mContext, keyTextMap.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);

        			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        			toast.show();
        			// The toast is cancelled after 1000 ms, so it stays up about one second
        			// despite LENGTH_LONG. new Handler() binds to the calling thread's Looper, so
        			// the caller must run on a thread that has one, such as the main thread.
        			Handler handler = new Handler(); 
        			handler.postDelayed(new Runnable() { 
        				public void run() {
        					toast.cancel(); 
        				}
        			}, 1000);
        		}
	        }
	    } 
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return false;
	}
	
	/**
	 * From API 21 (LOLLIPOP) the small icon is R.drawable.android_l_logo; older releases use the
	 * launcher mipmap.
	 */
	public static int getNotificationIcon() {
		int whiteIcon = R.drawable.android_l_logo;

		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ){
			return whiteIcon;
		}
		return R.mipmap.ic_launcher;
	}
	
	/**
	 * Posts the daily word notification with a fixed id of 1, so each call replaces the one
	 * already shown.
	 */
	public static void showDailyNotification(Context mContext, String content){

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, 
            notificationIntent, 0);
        String channelId ="Language local notification";
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The same channelId string is passed to the builder
        // below and must match the channel created here; creating an existing channel again only
        // updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Speak Turkish Daily Notification";
            String description = "Word of the day to make you indulge in the language!";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(androidx.core.content.ContextCompat.getColor(mContext,R.color.bg_action_bar));
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);

        }
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(mContext, channelId);
        builder.setSmallIcon(getNotificationIcon());
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(contentIntent);
        builder.setContentTitle("Speak Turkish");
        builder.setContentText(content);
        Notification notification = builder.build();

        notificationManager.notify(1, notification);
	}

	/**
	 * Finds a language code by name among the active languages, translated for the static
	 * selectedLanguage. Returns null when nothing matches.
	 */
	public static String findLanguageCode(String languageName){
		ArrayList<LanguageItem> totalLanguageList = new ArrayList<LanguageItem>();
		totalLanguageList = LanguageDatabase.getInstance(HomeActivity.appContext).getActiveLanguagesWithTranslation(HomeActivity.appContext, selectedLanguage);
		String languageCode = null;
		for(int i=0; i<totalLanguageList.size(); i++){
			System.out.println("extracting lang name : "+languageName+" "+totalLanguageList.get(i).name+" "+totalLanguageList.get(i).code);
			// Names are compared lowercased with spaces removed, so "British English" matches
			// "britishenglish". The loop does not stop early, so the last match wins.
			if(totalLanguageList.get(i).name.toLowerCase().replace(" ", "").equalsIgnoreCase(languageName.toLowerCase().replace(" ", ""))){
				languageCode = totalLanguageList.get(i).code;
			}
		}
		return languageCode;
	}
	
	/**
     * Relaunches the app from <code>SplashActivity</code> when stopDayOffset is 0.
     */
	public static void redirectToSplash(Activity activity){
		if(stopDayOffset==0){			
			final Intent intent = new Intent().setClass(activity, SplashActivity.class);
			// CLEAR_TOP closes any activities above an existing SplashActivity in the task.
			// NEW_TASK lets the launch proceed from the given activity's context; the caller
			// itself is not finished here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}


	/**
     * Stores as stop time the start of the date the specified number of days from now.
     * 
     * @param noOfDays - No. of days from now.
     */
	public static void setStopDaysFromNow(int noOfDays){
		SharedPreferences sp = HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		SharedPreferences.Editor spEditor = sp.edit();

		Calendar calendar = Calendar.getInstance();
		String todaysDate = "";

		Calendar cal2 = Calendar.getInstance();
		cal2.add(Calendar.DATE, noOfDays);

		// Formatting to "dd/MM/yyyy" and parsing back drops the time of day. Example: called at
		// 15:30 with noOfDays 15, it stores local midnight fifteen days later, in epoch
		// milliseconds, under "day_to_stop_time". If parsing fails, the preference stays
		// unchanged.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy");
		todaysDate = sdf.format(calendar.getTime());
		String futureDate = sdf.format(cal2.getTime());

		try{

			Date startDate = sdf.parse(futureDate);
			long startTime = sdf.parse(todaysDate).getTime();
			long endtTime = startDate.getTime();

			spEditor.putLong("day_to_stop_time", endtTime);
			spEditor.apply();

			System.out.print(startTime + "" + endtTime);

		} catch(Exception e){
			System.out.println(e);
		}
	}
	
	/**
	 * Returns local midnight of today in epoch milliseconds. Both calendars hold the current time,
	 * and the format-then-parse round trip strips the hours. Returns 0 if parsing fails.
	 */
	public static long getTodayMillis() {
		Calendar calendar = Calendar.getInstance();
		String todaysDate = "";
		Calendar cal2 = Calendar.getInstance();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyy");
		todaysDate = sdf.format(calendar.getTime());
		String futureDate = sdf.format(cal2.getTime());
		long startTime = 0;
		try{
			Date startDate = sdf.parse(futureDate);
			startTime = sdf.parse(todaysDate).getTime();
			long endtTime = startDate.getTime();
			return startTime;
		} catch(Exception e){
			System.out.print(e);
		}
		return 0;
	}
	
	/**
	 * Builds the rating dialog from localized strings. Nothing appears when the string map is null
	 * or when the "show_appriater" preference is false. type selects the message: 1 in-app, 2
	 * general, 3 contribute; any other value leaves it empty.
	 */
	public static void showRateDialog(final Activity activity, final int type/*1=InApp, 2=General, 3=Contribute*/) {
		HashMap<String,String> keyTextMap = ActionBarHomeActivity.loadStringMap();
	if(keyTextMap!=null){
		System.out.println(":-App rate called");
		long currentMillis = System.currentTimeMillis();
		SharedPreferences sp = HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		final SharedPreferences.Editor spEditor = sp.edit();
		
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_app_rate);
		
		TextView showMsg = (TextView) dialog.findViewById(R.id.rateMsg);
		TextView rateTitle = (TextView) dialog.findViewById(R.id.rateTitle);
		rateTitle.setText(keyTextMap.get("lblRateTitle"));
		
		String message = "";
		Button btnLater = (Button) dialog.findViewById(R.id.btnLater);
		
		boolean show_rateDialogNew = sp.getBoolean("show_appriater", false);
		if(show_rateDialogNew) {
				if(type == 1/*InApp*/){
					message = keyTextMap.get("msgAppiraterInApp");
				} else if (type == 2/*General*/){
					message = keyTextMap.get("msgAppiRaterGeneral");
				} else if (type == 3/*Contribute*/){
					message = keyTextMap.get("msgAppiraterContribute");
				}
			
			showMsg.setText(message);
			
			// Any "@" markers are removed from the app name, and " SMART " is replaced by a single
			// space, before it is appended to the rate button label.
			String appName = keyTextMap.get("lblAppName64");
			if(appName!=null){
				if(appName.contains("@")){
					appName = appName.replace("@", "");
				} else {
					appName = keyTextMap.get("lblAppName64");
				}
				appName = appName.replace(" SMART ", " ");
			}

			Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
			btnRate.setAllCaps(false);
			String ratingTitle = keyTextMap.get("lblRateTitle")+" "+appName;
			btnRate.setText(ratingTitle);

			// Rating pushes the stop date 15 days ahead, records "after_rated", and opens the
			// store page. The shared editor is applied before the dialog closes.
			btnRate.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					AppHelper.setStopDaysFromNow(15);

					spEditor.putBoolean("after_rated", true);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish"));
					HomeActivity.appContext.startActivity(intent);

					spEditor.apply();
					dialog.dismiss();
				}
			});
			
			btnLater.setAllCaps(false);
			// After a rating, the second button becomes "already rated" and sets "dontShowAgain".
			// Otherwise it is a reminder that moves the stop date one day ahead.
			if(sp.getBoolean("after_rated", false)) {
				btnLater.setText(keyTextMap.get("lblSettingAlreadyRate"));
				btnLater.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spEditor.putBoolean("dontShowAgain",true);
						spEditor.apply();
						dialog.dismiss();
					}
				});
			} else {
				btnLater.setText(keyTextMap.get("lblAppRateReminder"));
				btnLater.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						
						AppHelper.setStopDaysFromNow(1);
						
						spEditor.commit();
						dialog.dismiss();
					}
				});
			}
			
			Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
			btnCancel.setAllCaps(false);
			btnCancel.setText(keyTextMap.get("lblCancelAlert"));
			btnCancel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The dialog cannot be cancelled with back or an outside touch, so one of the three
			// buttons must close it.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
		
	}

/**
 * Unlike the other toasts, this one is centred on both axes.
 */
public static void showCenteredToast(Context context, String message){
	Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

/**
 * Fade out selected view 
 * 
 * @param view - view to fade out.
 */
public static void fadeOutView(final View view) {
		
		AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
		animation1.setStartTime(5000);
		animation1.setDuration(400); 
		animation1.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// The animation does not keep its end state, so without this the view would jump back
			// to full opacity. INVISIBLE keeps the view's layout space.
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}
		});

		view.startAnimation(animation1);
}

	/**
	 * Returns a value from 0 to max, both inclusive: max 3 calls nextInt(4) and gives 0–3. A
	 * negative max makes nextInt throw IllegalArgumentException.
	 */
	public static int randomUpTo(int max) {
		int min = 0;
		Random r =  new Random();
		int i =  r.nextInt(max - min + 1) + min;
		return i;
	}
	
/**
 * Fetches the details of the apps to promote from Firestore and stores them locally,
 * notifying the listener once every app detail has been stored.
 */
public static void fetchAppList(final List<AppListEntry> appList, final SyncCallback customListener){
	// onSyncStarted runs synchronously on the caller's thread before any Firestore work begins.
	customListener.onSyncStarted();
	final FirebaseFirestore db= GlobalApplication.getFirestore();
	// The single-thread executor clears the stored app details first. Every detail insert is later
	// queued on this same executor, so no insert can run before the clear.
	final Executor executor = Executors.newSingleThreadExecutor();
	executor.execute(new Runnable() {
		@Override
		public void run() {
			try {
				DatabaseUtils databaseUtils = DatabaseUtils.init(HomeActivity.appContext);
				databaseUtils.clearAppDetails();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
// The mapping document under app id 127 lists the ids of three promotion lists and their display
// intervals. A missing interval field fails parseInt and lands in the outer catch.
db.document("/app_detail/127/mapping/app_list").get(Source.DEFAULT).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>(){
	@Override
	public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
		try {
			DocumentSnapshot document = task.getResult();
			AppDetail appDetailResult2 = new AppDetail();
			appDetailResult2.appId = 127;
			final ArrayList<Object> factFileList = (ArrayList<Object>) document.get("app_list_factfile");
			final ArrayList<Object> featuredList = (ArrayList<Object>) document.get("app_list_featured");
			final ArrayList<Object> flyerList = (ArrayList<Object>) document.get("app_list_flyer");
			int featuredInterval = Integer.parseInt(String.valueOf(document.get("featured_interval")));
			appDetailResult2.featuredInterval = featuredInterval;
			int factFileInterval = Integer.parseInt(String.valueOf(document.get("factfile_interval")));
			appDetailResult2.factFileInterval = factFileInterval;
			int flyerInterval = Integer.parseInt(String.valueOf(document.get("flyer_interval")));
			appDetailResult2.flyerInterval = flyerInterval;
			// Merges the three id lists without repeats across them. Example: fact-file [1,2],
			// featured [2,3], flyer [3,4] give [1,2], then [1,2,3], then [1,2,3,4]. Repeats inside
			// one list are kept.
			ArrayList<Object> finalList = new ArrayList<>();
			finalList.addAll(factFileList);
			finalList.removeAll(featuredList);
			finalList.addAll(featuredList);
			finalList.removeAll(flyerList);
			finalList.addAll(flyerList);
			// With an empty merged list no detail is fetched, and onSyncFinished is not called.
			if (finalList.size() > 0) {
				ArrayList<com.google.android.gms.tasks.Task<DocumentSnapshot>> taskList = new ArrayList<com.google.android.gms.tasks.Task<DocumentSnapshot>>();
				ArrayList<DocumentSnapshot> appDetailsList = new ArrayList<DocumentSnapshot>();
				ArrayList<DocumentSnapshot> appDetailsResultList = new ArrayList<DocumentSnapshot>();
				// The counter is reset before any fetch starts, and size is captured as final so
				// each completion can test whether it was the last.
				syncedCount = 0;
				final int size = finalList.size();
				String path;
				for (int i = 0; i < finalList.size(); i++) {
					// Each app's details are read from its "english" localized document.
					path =  "/app_detail/" + finalList.get(i) + "/localized_detail/" + "english".toLowerCase();
					System.out.println("Sync path:"+path);
					final int finalFlyerInterval = flyerInterval;
					final com.google.android.gms.tasks.Task<DocumentSnapshot> task1 = db.document(path).get(Source.DEFAULT);
					final int finalFactFileInterval = factFileInterval;
					final int finalFeaturedInterval = featuredInterval;
					task1.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
						@Override
						public void onComplete(final com.google.android.gms.tasks.Task<DocumentSnapshot> appTask) {
							try {
								// The details are stored one after another on the clearing thread, after the
								// clear, so the count reaches size once and onSyncFinished is called once.
								final Executor detailExecutor = executor;
								detailExecutor.execute(new Runnable() {
									@Override
									public void run() {
										try {
										DocumentSnapshot appDocument = appTask.getResult();
										AppDetail appDetail = new AppDetail();
										String appId = appDocument.get("app_id").toString();
										appDetail.appId = Integer.parseInt(appId);
										appDetail.appName = appDocument.get("app_name").toString();
										appDetail.iconUrl = appDocument.get("app_logo_url").toString();
										appDetail.factFile = appDocument.get("factfile").toString();
										appDetail.featured = appDocument.get("featured").toString();
										appDetail.flyerUrl = appDocument.get("flyer").toString();
										appDetail.appUrl = appDocument.get("play_store_url").toString();
										appDetail.flyerInterval = finalFlyerInterval;
										appDetail.featuredInterval = finalFeaturedInterval;
										appDetail.factFileInterval = finalFactFileInterval;
										// isFeatured is set when the app id matches an entry of
										// the featured list as text, ignoring case.
										if (featuredList != null) {
											for (int m = 0; m < featuredList.size(); m++) {
												if (String.valueOf(featuredList.get(m)).equalsIgnoreCase(appId)) {
													appDetail.isFeatured = true;
													break;
												}
											}
										}
										// Apps already in the caller's appList keep isFactFile and
										// isFlyer false; only other apps get those flags from the
										// lists.
										boolean isApplistData = false;
										if (appList != null) {
											try {
												for (int m = 0; m < appList.size(); m++) {
													if (appList.get(m).appId == appDetail.appId) {
														isApplistData = true;
														break;
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if(!isApplistData){
											if (factFileList != null) {
												for (int m = 0; m < factFileList.size(); m++) {
													if (String.valueOf(factFileList.get(m)).equalsIgnoreCase(appId)) {
														appDetail.isFactFile = true;
														break;
													}
												}
											}
											if (flyerList != null) {
												for (int m = 0; m < flyerList.size(); m++) {
													if (String.valueOf(flyerList.get(m)).equalsIgnoreCase(appId)) {
														appDetail.isFlyer = true;
														break;
													}
												}
											}
										}
										// The count rises before the insert, and the test comes
										// after it, so onSyncFinished follows the last insert
										// attempt even if that insert threw.
										syncedCount++;
										try {
											DatabaseUtils.init(HomeActivity.appContext).insertAppDetail(appDetail);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (syncedCount == size) {
											customListener.onSyncFinished();
										}
										} catch (Exception e) {
											e.printStackTrace();
											syncedCount++;
											if (syncedCount == size) {
												customListener.onSyncFinished();
											}
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
});
}

/**
 * stopDayOffset gates redirectToSplash, languageId picks the toast typeface, selectedLanguage
 * feeds findLanguageCode, isDownloadPending is cleared by promptLanguageDownload, and syncedCount
 * counts fetchAppList completions.
 */
public static int stopDayOffset, pageIndex, languageId;
public static boolean isSyncing, isRatingShown;
public static String selectedLanguage, pendingLanguage;
public static boolean isDownloadPending;
public static String britishEnglish = "british english";
public static String americanEnglish = "American English";
public static int syncedCount;

	/**
	 * Computes an HMAC-SHA256 tag of msg keyed with the UTF-8 bytes of key and returns it as
	 * Base64 without line breaks. The tag is 32 bytes, so 44 characters, and cannot be decrypted.
	 * Any failure returns null.
	 */
	public static String encryptMsg(String msg, String key)  {
		try {
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
			sha256_HMAC.init(secret_key);

			return Base64.encodeToString(sha256_HMAC.doFinal(msg.getBytes()), Base64.NO_WRAP);
		} catch  (Exception e){
			System.out.println(e.getMessage());
		}
		return null;
	}

/**
 * Base64-decodes the input, decrypts it with the "AES" transformation and CipherKeys.aesKey, and
 * reads the result as UTF-8. Input must come from the same key and transformation. Despite the
 * throws clause, failures are caught and return null.
 */
public static String decryptString(String resultString) throws Exception {
	final SecretKeySpec key = new SecretKeySpec(CipherKeys.aesKey, "AES");
	Cipher decryptCipher;
	byte[] results;
	try {
		decryptCipher = Cipher.getInstance("AES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
		results = decryptCipher.doFinal(Base64.decode(resultString,Base64.DEFAULT));
		return new String(results, "UTF-8");
	} catch ( Exception e ) {
		e.printStackTrace();
	}
	return null;
}
	
/**
 * Check if a download is in progress.
 * 
 * @param mContext - Application Context object
 * @return true if downloading is in progress, or false if not.
 */
	public static boolean isDownloadInProgress(Context mContext){
		boolean downloading = false;
		SharedPreferences sp = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		
		try {
			DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			// With no stored id the query uses 0. Only paused, pending or running count as in
			// progress; a finished or failed download, or no matching row, gives false.
			query.setFilterById(sp.getLong("downloadId", 0));
			Cursor cursor = dm.query(query);
			try{
				if(cursor.moveToFirst()){
					int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_PAUSED == (cursor.getInt(columnIndex))
							|| DownloadManager.STATUS_PENDING == (cursor.getInt(columnIndex))
							|| DownloadManager.STATUS_RUNNING == (cursor.getInt(columnIndex))) {
						downloading =  true;
					}
				}
				if(cursor!=null){
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloading;
	}

/**
 * Same connectivity test as checkInternet, but without a toast or exception handling.
 */
public static boolean isNetworkConnected(Context context){
	ConnectivityManager  connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo  mWifi = connManager.getActiveNetworkInfo();
	return mWifi != null && mWifi.isConnected();
}
	
/**
 * Check if extraction is in progress.
 * 
 * @param mContext - Application Context object
 * @return true if in progress, or false if not.
 */
	public static boolean isExtracting(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		return sp.getBoolean("isExtracting", false);
	}
	
	/**
	 * Only the first character changes, using the default locale: "hELLO" becomes "HELLO", unlike
	 * formatCapitalized. Empty and null come back unchanged.
	 */
	public static String capitalizeFirstLetter(String original){
		if(original ==null){
			return null;
		}
	    if(original.length() == 0)
	        return original;
	    return original.substring(0, 1).toUpperCase() + original.substring(1);
	}
	
	
	public static void showAlertAndFinish(String msg, Activity act){
		
		ArrayList<String>txttoDisplayList = new ArrayList<String>();
		txttoDisplayList.add("lblOkAlert");
		DatabaseUtils databaseUtils = DatabaseUtils.init(act);
		final HashMap<String, String> keyTextMap = databaseUtils.getKeyTextMap(txttoDisplayList);
		final Activity activity = act;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancellable, so the only way out is OK, which dismisses the dialog and then finishes
		// the activity.
		builder.setCancelable(false);
		builder.setMessage(msg);

		builder.setPositiveButton(keyTextMap.get("lblOkAlert"),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		builder.show();	
	}

	/**
	 * Enqueues a language package download unless a tracked download is active or extraction is
	 * running. In that case it returns without any message, unlike startPackageDownload.
	 */
	public static void startDownloadWithDetails(Context mContext, String packUrl, String dbName, String defaultVersion, boolean isUpdate, boolean isSelectedLang, String selLang) {
		ArrayList<String>txttoDisplayList = new ArrayList<String>();
		txttoDisplayList.add("msgStopMultipleDownloading");
		txttoDisplayList.add("lblDownloadingAudioRequestDescription");
		final HashMap<String, String> keyTextMap = DatabaseUtils.init(mContext).getKeyTextMap(txttoDisplayList);

		if(!isDownloadInProgress(mContext)&&!isExtracting(mContext)){
			try{
				System.out.println("packageDownloadUrl : " + packUrl+" "+selLang);
				SharedPreferences sp = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
				DownloadManager.Request request;

				DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				request = new DownloadManager.Request(Uri.parse(packUrl));
				// The "@" in the localized description is replaced by the language name
				// capitalized with formatCapitalized.
				request.setDescription(keyTextMap.get("lblDownloadingAudioRequestDescription").replace("@", formatCapitalized(selLang)));
				request.setTitle("Speak Turkish");
				// The file lands in the app-specific external files directory as "<dbName>.zip".
				request.setDestinationInExternalFilesDir(mContext, null, dbName+".zip");
				long downloadId = downloadManager.enqueue(request);
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putLong("downloadId",downloadId);
				spEditor.putString("downloadingItemDbName", dbName);
				spEditor.putString("downloadingItemId", defaultVersion);
				spEditor.putString("downloadingItemName", selLang);
				// Parameter and key names differ: isUpdate is written to "isPackageOrAudio", and
				// isSelectedLang to "isUpdateOrOriginal". Code reading these keys depends on this
				// mapping.
				spEditor.putBoolean("isPackageOrAudio", isUpdate);
				spEditor.putBoolean("isUpdateOrOriginal", isSelectedLang);
				// commit writes synchronously, so the new downloadId is already stored when
				// isDownloadInProgress is next called.
				spEditor.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			return;
		}
	}
	
	/**
	 * Starts an image package download under the same busy checks. It records the download id and
	 * database name and sets "isImage".
	 */
	public static void startPackageDownload(Context mContext, String packUrl, String dbName) {
		ArrayList<String>txttoDisplayList = new ArrayList<String>();
		txttoDisplayList.add("msgStopMultipleDownloading");
		final HashMap<String, String> keyTextMap = DatabaseUtils.init(mContext).getKeyTextMap(txttoDisplayList);

		if(!isDownloadInProgress(mContext)&&!isExtracting(mContext)){
			try{
				System.out.println("packageDownloadUrl : " + packUrl);
				SharedPreferences sp = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
				DownloadManager.Request request;

				DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				request = new DownloadManager.Request(Uri.parse(packUrl));
				request.setDescription("Downloading Images");
				request.setTitle("Speak Turkish");
				request.setDestinationInExternalFilesDir(mContext, null, dbName+".zip");
				long downloadId = downloadManager.enqueue(request);
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putLong("downloadId",downloadId);
				spEditor.putString("downloadingItemDbName", dbName);
				spEditor.putBoolean("isImage", true);
				spEditor.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// When busy, the user is told to wait for the current download instead of queueing
			// another.
			showTypefaceToastWithDuration(mContext,keyTextMap.get("msgStopMultipleDownloading" ), Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Reads a package descriptor XML file and records it. A new package is inserted unless
	 * isExistingPack is set, and the row for dbID always gets the parsed version. Only
	 * XmlPullParser and IO exceptions are caught.
	 */
	public static void importPackageFromXml(String fPathOffile, Context mContext, String dbID, boolean isExistingPack){
		try{
			final PackageDescriptor packageDescriptor = new PackageDescriptor();
			String fileName = fPathOffile;
			XmlPullParserFactory pullParserFactory =XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			InputStream is = new FileInputStream(fileName);
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new InputStreamReader(is));

			int eventType = parser.getEventType();
			// Tags are matched wherever they appear, so a tag name that occurs twice keeps the
			// later value. nextText moves to the end tag, and parser.next() continues from there.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if (tagname.equals("name")) {
						packageDescriptor.name = parser.nextText();
					} else if (tagname.equals("bundleId")) {
						// productId keeps the full bundle id, while dbName is "pkg_iLP_" followed
						// by the id with a fixed package prefix removed.
						String bundleId = parser.nextText();
						packageDescriptor.productId = bundleId;
						bundleId = bundleId.replace("com.mediaagility.valleyoflanguages.", "");
						packageDescriptor.dbName = "pkg_iLP_" + bundleId;
					} else if (tagname.equals("version")) {
						packageDescriptor.version = parser.nextText();
					} else if (tagname.equals("type")) {
						packageDescriptor.type = parser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			if(!isExistingPack){
				DatabaseUtils.init(mContext).insertPackage(packageDescriptor);
			}
			DatabaseUtils.init(mContext).updatePackageVersion(dbID, packageDescriptor.version);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

public static void showToast(Context c, String msg){
	Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
}

/**
 * Confirms and starts a language audio download. The language falls back from the argument, to the
 * selected language in the database, to the "target_language_name" preference. isDownloadPending
 * is cleared on both paths.
 */
public static void promptLanguageDownload(final Context mContext, String selectedLanguage) {

		ArrayList<String>txttoDisplayList = new ArrayList<String>();
		txttoDisplayList.add("msgStopMultipleDownloading");
		txttoDisplayList.add("msgInternetErrorAlert");
		txttoDisplayList.add("lblOkAlert");
		txttoDisplayList.add("msgAudioMissing");
		txttoDisplayList.add("lblCancelAlert");
		txttoDisplayList.add("lblAudioUpdateMsg");
		final HashMap<String, String> keyTextMap = DatabaseUtils.init(mContext).getKeyTextMap(txttoDisplayList);
		final SharedPreferences sp = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		final Context context = mContext; 

		if(!isDownloadInProgress(context)&&!isExtracting(context)){
			if(selectedLanguage==null||selectedLanguage.equalsIgnoreCase("")){
				selectedLanguage = DatabaseUtils.init(mContext).getSelectedLanguageName();
			}
			if(selectedLanguage==null||selectedLanguage.equalsIgnoreCase("")){
				selectedLanguage = sp.getString("target_language_name", null);
			}
			System.out.println("Missing language to download:"+selectedLanguage);
			isDownloadPending = false;
			final String languageToDownload = selectedLanguage;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);
			// An already downloaded language gets the update message; otherwise the missing-audio
			// message is shown.
			if(DatabaseUtils.init(mContext).isLanguageDownloaded(selectedLanguage)){
				builder.setMessage(keyTextMap.get("lblAudioUpdateMsg"));
			} else {
				builder.setMessage(keyTextMap.get("msgAudioMissing"));
			}

			builder.setPositiveButton(keyTextMap.get("lblOkAlert"),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Network and busy state are checked again on click, because they can change
					// while the dialog is open. If a download started meanwhile, the click does
					// nothing.
					if(isNetworkConnected(context)){
						if(!isDownloadInProgress(context)&&!isExtracting(context)){
							if(languageToDownload!=null&&!languageToDownload.equalsIgnoreCase("")){
								// Setting the stored version to "0.0" under the lowercased name
								// marks the language as needing the fresh package.
								VersionStore versionStore = new VersionStore(context);
								versionStore.open(context);
								versionStore.setVersion(languageToDownload.toLowerCase(), "0.0");
								versionStore.close(context);
							}
							// The download itself is left to DownloadPackageService;
							// isPackageOrAudio false marks it as an audio download.
							Intent intent = new Intent(context, DownloadPackageService.class);	
							intent.putExtra("productId", languageToDownload);
							intent.putExtra("isPackageOrAudio", false);
							context.startService(intent);
						}
					} else {
						showAlert(keyTextMap.get("msgInternetErrorAlert"), context);
					}
				}
			});

			builder.setNegativeButton(keyTextMap.get("lblCancelAlert"),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();	

		}else{
			isDownloadPending = false;
			showTypefaceToastWithDuration(context,keyTextMap.get("msgStopMultipleDownloading"), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Writes the favourite only when a Firebase user is signed in; otherwise nothing happens and
	 * the local sync flag is untouched.
	 */
	public static void addFavouriteToCloud(final int fId, final String langName, final String langCode) {
		String currentUserId = null;
		//checks if a user is logged in
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
		}
		if (currentUserId != null) {
			String documentName = String.valueOf("language_" + fId);
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			Map<String, Object> favEntry = new FavouriteEntry(fId, langName, "language", langCode, "127","Speak Turkish").toMap();

			// The document path is
			// user_contribution/language/user_collection/<uid>/favourite_collection/language_<fId>;
			// set replaces any existing document. Both listeners cast HomeActivity.appContext to
			// Activity, so it must be one, and they are removed when that activity stops.
			db.collection("user_contribution").document("language")
					.collection("user_collection").document(String.valueOf(currentUserId)).collection("favourite_collection").document(documentName)
					.set(favEntry)
					.addOnCompleteListener((Activity) HomeActivity.appContext, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
						@Override
						public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
							if (task.isSuccessful()) {
								Log.d("Firestore", "Added in edubank");
								DatabaseUtils.init(HomeActivity.appContext).markFavouriteSynced(fId);
							}
						}
					}).addOnFailureListener((Activity) HomeActivity.appContext, new com.google.android.gms.tasks.OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// Write failed
					Log.d("Firestore", "Added in edubank" + e);
					DatabaseUtils.init(HomeActivity.appContext).markFavouriteSyncFailed(fId);
				}
			});
		}
	}

	/**
	 * The parameter shadows the static languageId field; it names the favourite document to
	 * delete. A signed-out user causes no call.
	 */
	public static void removeFavouriteFromCloud(int languageId) {
		String currentUserId = null;
		//checks if a user is logged in
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
		}
		if(currentUserId!=null){
			String collectionId = String.valueOf(currentUserId);
			FirebaseFirestore db2 = FirebaseFirestore.getInstance();
			String documentName = String.valueOf("language_" + languageId);
			// Deletes the document at the same path addFavouriteToCloud writes. The result is only
			// logged, and no local database state changes.
			db2.collection("user_contribution").document("language").collection("user_collection").document(collectionId).collection("favourite_collection").document(documentName).delete()
					.addOnSuccessListener((Activity) HomeActivity.appContext, new com.google.android.gms.tasks.OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void result) {
							Log.d("Firestore", "DocumentSnapshot successfully deleted!");
						}
					})
					.addOnFailureListener((Activity) HomeActivity.appContext, new com.google.android.gms.tasks.OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.w("Firestore", "Error deleting document", e);
						}
					});
		}
	}
}
