package com.seltavik.ld.lang.notificationWod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Schedules the daily word-of-the-day notification: an alarm every day at the time chosen in the
 * settings ("wod_set_time_in_hours" / "wod_set_time_in_min", 7:00 until one is chosen) that
 * fires {@link WodAlarmReceiver}. With the notification switched off
 * ("sp_show_wod_notification") the alarm is cancelled.
 */
public class WodNotificationScheduler {

    private final Context context;

    public WodNotificationScheduler(Context context) {
        this.context = context;
    }

    /**
     * Can be called again at any time; each call replaces the alarm set before.
     */
    public void scheduleNotification() {
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same target make this match the PendingIntent of an earlier call.
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WodAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancel first so a changed time or a switched-off setting never leaves the old alarm
        // running.
        alarmManager.cancel(alarmIntent);
        if (prefs.getBoolean("sp_show_wod_notification", true)) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, prefs.getInt("wod_set_time_in_hours", 7));
            time.set(Calendar.MINUTE, prefs.getInt("wod_set_time_in_min", 0));
            // Seconds and milliseconds are cleared so 7:00 fires at 7:00:00, not at the current
            // second.
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            // A time already past today starts tomorrow.
            if (time.getTimeInMillis() <= System.currentTimeMillis()) {
                time.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Repeats every INTERVAL_DAY from the first time. For example, called at 9:30 with
            // 7:00 set, it first fires at 7:00 tomorrow.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }
        // The schedule is made; SplashActivity makes it again only after an install or update.
        prefs.edit().putBoolean("wod_call_for_first_time", false).apply();
    }
}
