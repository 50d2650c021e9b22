package com.seltavik.ld.lang.notificationWod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired daily by the alarm WodNotificationScheduler sets: posts the word-of-the-day notification.
 */
public class WodAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the application context, because the receiver's own context is valid only while
        // onReceive runs.
        new WordOfTheDayNotifier(context.getApplicationContext()).execute();
    }
}
