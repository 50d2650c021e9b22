/*
 * Runs as a queued background job after a new messaging token arrives. It reads the current token,
 * stores it together with the app version code in the shared preference file, builds a device
 * registration URL, and, with the status treated as success, subscribes the device to two topics
 * derived from the stored subscribed topic. On failure paths the stored id is blanked and the
 * version is set to Integer.MIN_VALUE.
 */
package com.seltavik.ld.notificationFcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.seltavik.ld.lang.utils.ApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;

public class FcmRegistrationIntentService extends JobIntentService {


	/**
	 * Preference keys for the stored registration id and for the version code it was saved under.
	 */
	private final String regIdKey = "REG_ID";
	private final String appVersionKey = "appVersionForReg";
	/**
	 * Prefix prepended to the second topic subscription.
	 */
	public static String topicPrefix = "and";
	private String deviceType = "NA";
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private String regToken;
	private int appVersion;

	private ApiClient apiClient;
	
	/**
	 * NameNotFoundException is wrapped in a RuntimeException; the call in onHandleWork sits before
	 * its try, so that exception leaves the method.
	 */
	private static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	public final void onHandleWork(Intent intent) {
		FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		appVersion = getAppVersionCode(this);
		try {
			regToken = instanceID.getToken();
			Log.d("RegIntentService", "fcmtoken: " + regToken);
			// A null or empty token stores nothing and subscribes to nothing.
			if (regToken != null && !regToken.equalsIgnoreCase("")) {

				prefsEditor.putBoolean("fcm_token_generated_new", true);
				prefsEditor.putString("fcm_token", regToken);
				// apply updates the in-memory preferences at once, so the reads of
				// subscribed_topic below see 1.0.
				prefsEditor.putString("subscribed_topic", "1.0");
				prefsEditor.apply();

					String regId = regToken;
					Log.i("RegIntentService", "Saving regId on app version " + appVersion);
					prefsEditor.putString(regIdKey, regId).putInt(appVersionKey, appVersion).apply();

					try {
							String status;
							// the registration URL is built, but no request is made; the status is fixed
							apiClient = new ApiClient();
							TimeZone tz = Calendar.getInstance().getTimeZone();
							// Short display name of the zone without daylight time, sent as
							// devicezone.
							String timezone = tz.getDisplayName(false,
									TimeZone.SHORT);

							String url = "";

							String method = "deviceRegistration";
								url = "http://registration.example/"
										+ method + "?appid=" + Integer.toString(127) + "&appname="
										+ "Speak Turkish".replaceAll(" ", "%20")
										+ "&platform=" + "android" + "&devicetoken=" + regId + "&devicetype="
										+ deviceType
										+ "&server=" + "prod" + "&certiname=" + "YOUR_FCM_SERVER_KEY"
										+ "&devicezone=" + timezone + "&topic=" + Integer.toString(127) + "." + prefs.getString("subscribed_topic", "1.0");

							status = "success";
							if(status != null){
								status = status.toString().trim();
								if (!status.equalsIgnoreCase("success")) {
									// A blank id together with Integer.MIN_VALUE marks the
									// registration as not done.
									prefsEditor.putString(regIdKey, "").putInt(appVersionKey, Integer.MIN_VALUE).apply();
								} else {
                                    try {
                                        // With subscribed_topic 1.0, this subscribes to 127.1.0
                                        // and, with the default prefix, to and.127.1.0.
                                        String topic = "127." + prefs.getString("subscribed_topic", "1.0");
                                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                        FirebaseMessaging.getInstance().subscribeToTopic(topicPrefix + "." + topic);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

								}
							}else {
								prefsEditor.putString(regIdKey, "");
								prefsEditor.putInt(appVersionKey, Integer.MIN_VALUE);
								prefsEditor.apply();
							}

					} catch (RuntimeException e) {
						prefsEditor.putString(regIdKey, "");
						prefsEditor.putInt(appVersionKey, Integer.MIN_VALUE);
						prefsEditor.apply();
						e.printStackTrace();
					} catch (Exception e) {
						prefsEditor.putString(regIdKey, "").putInt(appVersionKey, Integer.MIN_VALUE).apply();
						e.printStackTrace();
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
