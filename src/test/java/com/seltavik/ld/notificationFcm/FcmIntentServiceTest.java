/*
 * Drives the FCM messaging service the way FCM would: deliver starts the service the manifest
 * declares for MESSAGING_EVENT and waits until it stops itself. Work queued to the
 * JobIntentServices is captured by the KeptWork shadow, and runWork hands it to the job service's
 * onHandleWork on the test thread. The @Before method resets the process, clears the captured work
 * and unsubscribes every topic, so tests do not see each other's queue or subscriptions. The tests
 * cover token registration and topic subscription, the notification for a new-entity message,
 * plain text messages, and data queries that patch the word database, including malformed and
 * empty fields.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.activity.WordDialog;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import androidx.core.app.JobIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as FCM delivers them (a MESSAGING_EVENT to the declared service), and the jobs they queue. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FcmIntentServiceTest.KeptWork.class)
public class FcmIntentServiceTest {

    /** The system's job queue, keeping the work each enqueue hands it (Robolectric's own drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Copying the intent keeps setComponent from changing the work item's own intent.
            work.add(new Intent(item.getIntent()).setComponent(job.getService()));
            // The call still goes through to Robolectric's scheduler, and its result code is
            // returned unchanged.
            return super.enqueue(job, item);
        }
    }

    /**
     * JUnit creates a new instance for each test, so these fields are looked up again every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final SharedPreferences prefs = app.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

    @Before
    public void newProcess() {
        AppRun.newProcess();
        KeptWork.work.clear();
        // Topic subscriptions outlive a test, and later tests compare the whole subscribed set, so
        // every topic is removed first.
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    @Test
    public void aNewTokenIsKeptAndSubscribesTheAppsTopics() throws Exception {
        AppRun.home(); // a connected start with no token made yet queues the registration
        runWork(FcmRegistrationIntentService.class);
        // The same token must be stored under both preference keys.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("fcm_token", ""));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("REG_ID", ""));
        assertTrue(prefs.getBoolean("fcm_token_generated_new", false));
        // LinkedHashSet equality ignores order, so only the exact set of the two topics counts.
        assertEquals(new LinkedHashSet<>(Arrays.asList("127.1.0", "and.127.1.0")),
                FirebaseMessaging.getInstance().getSubscribedTopics());

        AppRun.launch(); // the token is made: the next start queues nothing
        // Nothing may be queued here, otherwise the first runWork would not have drained it.
        assertEquals(0, queued(FcmRegistrationIntentService.class));
        // A NEW_TOKEN event must queue registration again; if it does not, runWork's opening
        // assertion fails.
        deliver(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "refreshed"));
        runWork(FcmRegistrationIntentService.class);
    }

    @Test
    public void aNewEntityMessageOpensThatWordFromTheHomeScreen() throws Exception {
        AppRun.homeIn("German");
        Bundle message = new Bundle();
        // 103 is the entity id of horse, which is why the dialog must show "at" and "aht".
        message.putString("newentity", "103");
        message.putString("gcm.notification.body", "A new word for you");
        deliver(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtras(message));

        // This notification uses id 0, while the gcmdata messages below post with id 127.
        Notification notification = notifications.getNotification(0);
        assertEquals("Speak Turkish", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new word for you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        Activity word = AppRun.next(AppRun.next(AppRun.open(tapped)));
        assertEquals(WordDialog.class, word.getClass());
        List<String> shown = AppRun.texts(word.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("at")); // horse (103) in Turkish, with its pronunciation
        assertTrue(shown.toString(), shown.contains("aht"));
    }

    @Test
    public void aTextMessagePostsItsNotificationThatOpensTheApp() throws Exception {
        // No home start is needed here, because the message carries no dataquery and queues no
        // database work.
        deliver(gcmData("{\"message\":\"Learn ten new words today\",\"image\":\"\"}"));

        Notification notification = notifications.getNotification(127);
        assertEquals("Learn ten new words today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        // The tap carries fromGcm=true into SplashActivity.
        assertTrue(tapped.getBooleanExtra("fromGcm", false));
        assertEquals(0, queued(FcmUpdateDbIntentService.class));
    }

    @Test
    public void aDataQueryPatchesThePackageDatabaseAndMovesTheTopic() throws Exception {
        AppRun.homeIn("German");
        runWork(FcmRegistrationIntentService.class);
        // Marking cow (104) as a favourite lets the test check that deleting it also drops the
        // favourite.
        DatabaseUtils.addToEduBank(1, 104, "pkg_iLP_ldprodlangpkg", 0); // cow is a favourite
        // The picture goes under the stored extractionPath, in its voice folder, which is where
        // the imagechange record must delete it.
        File birdPicture = new File(prefs.getString("extractionPath", "") + "voice/bird.png"); // downloaded picture
        birdPicture.getParentFile().mkdirs();
        assertTrue(birdPicture.createNewFile());

        // Records are separated by "^^", fields by "#@#", and each key from its value by "#$#".
        // The first record updates the turkish column of 103 with a "|"-separated value, the
        // second deletes 104, and the third is an imagechange for 105.
        String records = "entity_id#$#103#@#entity_table_name#$#masterword#@#column_name#$#turkish"
                + "#@#value#$#meaning=beygir|phonetic=bey-gir|example=tr_horse.mp3#@#action#$#update"
                + "^^entity_id#$#104#@#entity_table_name#$#masterword#@#action#$#delete"
                + "^^entity_id#$#105#@#entity_table_name#$#masterword#@#action#$#imagechange";
        // topic_ready "1.1" moves the subscriptions from 127.1.0 and and.127.1.0 to 127.1.1 and
        // and.127.1.1, and it is saved as subscribed_topic.
        deliver(gcmData("{\"message\":\"New words arrived\",\"dataquery\":\"" + records + "\",\"topic_ready\":\"1.1\"}"));
        runWork(FcmUpdateDbIntentService.class);

        // The update record's meaning part becomes horse's target word.
        assertEquals("beygir", LanguageDatabase.getWordsInLanguages(103, app).get(0).targetWord);
        assertTrue(LanguageDatabase.getWordsInLanguages(104, app).isEmpty());
        assertFalse(DatabaseUtils.isFavourite(104));
        // The imagechange record for 105 must remove the bird picture created above.
        assertFalse(birdPicture.exists());
        assertEquals("New words arrived", notifications.getNotification(127).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(new LinkedHashSet<>(Arrays.asList("127.1.1", "and.127.1.1")),
                FirebaseMessaging.getInstance().getSubscribedTopics());
        assertEquals("1.1", prefs.getString("subscribed_topic", ""));

        // a field without its key/value mark ends the job before any record of the patch is applied
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The second record, "entity_id 107", has no "#$#" mark, so the parser cannot read a value
        // for it.
        deliver(gcmData("{\"message\":\"More words\",\"dataquery\":\"entity_id#$#106#@#entity_table_name#$#masterword"
                + "#@#action#$#delete^^entity_id 107\",\"topic_ready\":\"1.2\"}"));
        // runWork calls onHandleWork directly, so the exception reaches the test instead of being
        // swallowed by a job thread.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> runWork(FcmUpdateDbIntentService.class));
        // The valid delete of 106 in the same patch is not applied, no notification is posted, and
        // the topic stays at 1.1.
        assertFalse(LanguageDatabase.getWordsInLanguages(106, app).isEmpty());
        assertEquals(0, notifications.size());
        assertEquals("1.1", prefs.getString("subscribed_topic", ""));
    }

    @Test
    public void aMessageWithoutDataAndAFieldWithAnEmptyValueAreHandled() throws Exception {
        AppRun.homeIn("German");
        runWork(FcmRegistrationIntentService.class);
        // A message with only a notification body and no gcmdata posts nothing.
        deliver(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("gcm.notification.body", "Hello")); // notification only
        assertEquals(0, notifications.size());

        // column_name is followed directly by the next field separator, so its value is empty; the
        // delete of 104 must still go through.
        deliver(gcmData("{\"message\":\"A word left\",\"dataquery\":\"entity_id#$#104#@#entity_table_name#$#masterword"
                + "#@#column_name#$##@#action#$#delete\",\"topic_ready\":\"1.1\"}"));
        runWork(FcmUpdateDbIntentService.class);
        assertTrue(LanguageDatabase.getWordsInLanguages(104, app).isEmpty());
        assertEquals("1.1", prefs.getString("subscribed_topic", ""));
    }

    private static Intent gcmData(String json) {
        // Builds a MESSAGING_EVENT as if it came from topic 127.1.0, carrying the JSON payload in
        // the gcmdata extra.
        return new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("from", "/topics/127.1.0").putExtra("gcmdata", json);
    }

    /** FCM's part: starts the service the manifest declares for messaging events and waits until it has handled the intent. */
    private void deliver(Intent event) throws Exception {
        // Resolving the action within the app's own package confirms the manifest routes messaging
        // events to FcmIntentService.
        ResolveInfo declared = app.getPackageManager().resolveService(
                new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        assertEquals(FcmIntentService.class.getName(), declared.serviceInfo.name);
        // The service is created and started with flags 0 and start id 1, as the system would
        // start it.
        ServiceController<FcmIntentService> service = Robolectric.buildService(FcmIntentService.class, event).create().startCommand(0, 1);
        // The service is done only when it stops itself; the wait covers handling that finishes
        // off the test thread.
        AppRun.waitFor("the message handled", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** The system's part: the job service the app queued work for is started and handed each piece of that work. */
    private static void runWork(Class<? extends JobIntentService> job) throws Exception {
        // Fails at once if nothing is queued for this job, which makes each runWork call an
        // assertion that work was queued.
        assertTrue(queued(job) > 0);
        // A single service instance handles every queued piece in turn.
        JobIntentService service = Robolectric.buildService(job).create().get();
        // The count is re-read on every pass, so work queued for the same job while handling is
        // also run.
        while (queued(job) > 0) {
            // Entries are taken in the order they were enqueued.
            Intent work = KeptWork.work.stream().filter(w -> w.getComponent().getClassName().equals(job.getName())).findFirst().get();
            // The entry is removed before it is handled, so a piece that throws is not retried by
            // a later call.
            KeptWork.work.remove(work);
            if (service instanceof FcmRegistrationIntentService) ((FcmRegistrationIntentService) service).onHandleWork(work);
            else ((FcmUpdateDbIntentService) service).onHandleWork(work);
        }
    }

    /**
     * Counts the captured entries whose component class name equals the job's class name.
     */
    private static long queued(Class<? extends JobIntentService> job) {
        return KeptWork.work.stream().filter(w -> w.getComponent().getClassName().equals(job.getName())).count();
    }
}
