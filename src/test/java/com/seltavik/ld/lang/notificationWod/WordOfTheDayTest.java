/*
 * Starts the app in German and checks that it schedules exactly one repeating alarm with a one-day
 * interval. The test then fires that alarm and reads the notification it posts, pulling the base
 * word and the target word out of its text with a regular expression. Tapping the notification is
 * followed through SplashActivity to a WordDialog, which must show the same two words. The
 * matcher's groups are what link the notification check to the dialog check.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.activity.WordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {

    @Test
    public void dailyAlarmPostsAWordAndTappingItOpensTheWord() throws Exception {
        AppRun.homeIn("German");
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm list is read twice; the size check guarantees that get(0) is the only alarm
        // and not just the first of several.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        alarms.fireAlarm(alarm); // the system's part: the daily alarm goes off
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is polled for rather than checked right after fireAlarm, so the test
        // does not rely on the alarm's handler posting synchronously.
        AppRun.waitFor("word of the day notification", () -> notifications.size() == 1);
        // The word-of-the-day notification is looked up by its id, 100.
        Notification notification = notifications.getNotification(100);
        assertEquals("Word of the day", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // German base word, Turkish target word, the target language named in German
        Matcher text = Pattern.compile("'(.+)' is called '(.+)' in Türkisch!")
                .matcher(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // matches() must cover the whole text, and groups 1 and 2 are only readable after it
        // succeeds; the assertion also guards the group reads below.
        assertTrue(text.matches());

        // Sending the content intent records the activity start on the shadow application instead
        // of launching anything.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        // The tapped intent is opened, then advanced twice with AppRun.next, which lands on the
        // word dialog.
        Activity word = AppRun.next(AppRun.next(AppRun.open(tapped)));
        assertEquals(WordDialog.class, word.getClass());
        List<String> shown = AppRun.texts(word.getWindow().getDecorView());
        // The base word only needs to be contained in the first shown text, while the target word
        // must equal one whole shown text.
        assertTrue(shown.toString(), shown.get(0).contains(text.group(1)));
        assertTrue(shown.toString(), shown.contains(text.group(2)));
    }
}
