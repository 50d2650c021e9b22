package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Seed data of the Cloud Firestore stand-in (FirebaseFirestore): the documents the app reads from
 * the server that can't be had, in the shape the app reads them. Edit here to change what the
 * local store holds at start.
 *
 * - app_detail/127/mapping/app_list (AppHelper.fetchAppList): the ids of the apps promoted as fact
 *   file, featured and flyer (127 is this app), and how often each kind is shown.
 * - app_detail/<id>/localized_detail/english: one promoted app. Its images are a placeholder
 *   picture of this app (drawable/promo_app, a bitmap, as the image loader decodes it); play_store_url
 *   is only opened by an intent.
 * - data_version/image (HomeActivity): the version of the image package on the server; 1 is newer
 *   than the version a fresh install holds (0), so a signed-in user is offered the image update.
 * User data (user_detail/..., user_contribution/...) starts empty and is written by the app.
 */
final class FirestoreSeed {

    private static final String IMAGE = "android.resource://com.seltavik.ld.lang.turkish/drawable/promo_app";
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private FirestoreSeed() {
    }

    static void load(FirebaseFirestore db) {
        doc(db, "app_detail/127/mapping/app_list",
                "app_list_factfile", Arrays.asList(128, 129),
                "app_list_featured", Arrays.asList(129, 130),
                "app_list_flyer", Arrays.asList(130),
                "factfile_interval", 4,
                "featured_interval", 3,
                "flyer_interval", 5);

        app(db, 128, "Speak German", "com.example.languages.german");
        app(db, 129, "Speak French", "com.example.languages.french");
        app(db, 130, "Speak Spanish", "com.example.languages.spanish");

        doc(db, "data_version/image",
                "version", 1);
    }

    private static void app(FirebaseFirestore db, int appId, String appName, String packageName) {
        doc(db, "app_detail/" + appId + "/localized_detail/english",
                "app_id", appId,
                "app_name", appName,
                "app_logo_url", IMAGE,
                "factfile", IMAGE,
                "featured", IMAGE,
                "flyer", IMAGE,
                "play_store_url", STORE + packageName);
    }

    /** One document: its path, then field name, value, field name, value, ... */
    private static void doc(FirebaseFirestore db, String path, Object... fields) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        db.write(path, data);
    }
}
