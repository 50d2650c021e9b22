package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.ld.lang.turkish.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the app as a phone would (launcher activity, main looper, background tasks). */
public final class AppRun {

    private AppRun() {
    }

    /** Launches the manifest's launcher activity on a phone with its storage mounted. */
    public static Activity launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the system creates the app's content providers at start; Picasso learns its context from its own
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.seltavik.ld.lang.turkish.com.squareup.picasso");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch);
    }

    /** The controller of each opened activity, for a test that sends it to the background and back. */
    public static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** Builds, creates, starts and resumes the activity the intent names. */
    public static Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Runs the main looper, giving background tasks time, until the condition holds (30 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + what);
    }

    /** Lets the clock run until the condition holds: Picasso hands its pictures over in timed batches. */
    public static void loaded(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until `from` starts an activity (answering the consent dialog if it asks) and opens it. */
    public static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(from.getClass().getSimpleName() + "'s next screen", () -> {
            Dialog consent = ShadowDialog.getLatestDialog();
            if (consent != null && consent.isShowing() && consent.findViewById(R.id.btn_consent_yes) != null) {
                consent.findViewById(R.id.btn_consent_yes).performClick();
            }
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return open(next[0]);
    }

    /** The app from its launcher to the first screen the splash opens. */
    public static Activity home() throws Exception {
        return next(launch());
    }

    /** The app from its launcher to the home screen, with the first-run native language chosen in its dialog. */
    public static Activity homeIn(String language) throws Exception {
        Activity home = home();
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        idle();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(language)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return next(next(home));
            }
        }
        throw new AssertionError(language + " not offered");
    }

    /**
     * What a new process starts with: the tests of one JVM share the app's static state, so a test that
     * starts from a fresh install first drops what an earlier test left (open databases, labels, the
     * languages and once-per-process flags, the ads manager made for an earlier application, the signed-in user).
     */
    public static void newProcess() {
        controllers.clear();
        com.seltavik.ld.lang.utils.LanguageDatabase.close();
        com.seltavik.ld.lang.utils.DatabaseUtils.database = null;
        com.seltavik.ld.lang.activity.ActionBarHomeActivity.stringMap = null;
        com.seltavik.ld.lang.appsupport.AppHelper.selectedLanguage = null;
        com.seltavik.ld.lang.appsupport.AppHelper.pendingLanguage = null;
        org.robolectric.util.ReflectionHelpers.setStaticField(com.seltavik.ld.lang.activity.HomePhoneActivity.class, "languageAlertDismissed", false);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.seltavik.ld.lang.activity.SingleTabActivity.class, "languageSelected", false);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.seltavik.ld.lang.utils.RewardedAdsManager.class, "instance", null);
        com.seltavik.ld.lang.application.GlobalApplication.appUtils =
                com.seltavik.ld.lang.utils.RewardedAdsManager.getInstance(RuntimeEnvironment.getApplication());
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
