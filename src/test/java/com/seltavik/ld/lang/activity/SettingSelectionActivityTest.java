/*
 * Drives two checkbox lists opened from settings. On the seven-row category list it checks several
 * steps: all rows and select-all start ticked; unticking one row clears select-all; saving through
 * the confirmation dialog keeps the change; cancel discards one; and select-all ticks every row
 * again. On the word-of-the-day list, which starts with Berufe unticked, select-all is used twice
 * to clear every row, then Natur alone is ticked and saved. The result is handed back to settings
 * by hand. The first scheduled alarm is then fired, and the test waits for notification 100, whose
 * intent carries Nature. The helpers build each row through the adapter, so rows are read whether
 * or not they are laid out.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingSelectionActivityTest {

    /** The rows the user sees unticked. */
    private static List<String> unticked(Activity selection) {
        ListView list = selection.findViewById(R.id.lv_list);
        List<String> unticked = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row's first text is taken as its name, in adapter order, which is why the lists
            // compared below are in row order.
            if (!((CheckBox) row.findViewById(R.id.checkbox1)).isChecked()) unticked.add(AppRun.texts(row).get(0));
        }
        return unticked;
    }

    private static void tap(Activity selection, String name) {
        ListView list = selection.findViewById(R.id.lv_list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row's own click handler toggles the tick; the loop does not stop at the first
            // match, so every row with the name is clicked.
            if (AppRun.texts(row).contains(name)) row.performClick();
        }
    }

    private static void save(Activity selection) {
        selection.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save finish before the test checks that the screen is finishing.
        AppRun.idle();
        assertTrue(selection.isFinishing());
    }

    @Test
    public void listSelectAllSaveAndCancel() throws Exception {
        Activity settings = SettingsActivityTest.settings(AppRun.homeIn("German"));
        settings.findViewById(R.id.tv_category_settings).performClick();
        Activity categories = AppRun.next(settings);
        assertEquals(7, ((ListView) categories.findViewById(R.id.lv_list)).getCount());
        assertTrue(unticked(categories).isEmpty());
        assertTrue(((CheckBox) categories.findViewById(R.id.select_all)).isChecked());
        tap(categories, "Tiere");
        assertFalse(((CheckBox) categories.findViewById(R.id.select_all)).isChecked());
        save(categories);

        settings.findViewById(R.id.tv_category_settings).performClick();
        categories = AppRun.next(settings);
        assertEquals(List.of("Tiere"), unticked(categories));
        tap(categories, "Essen");
        // Cancel drops the Essen change, so after reopening only Tiere is unticked.
        categories.findViewById(R.id.btn_cancel).performClick();
        assertTrue(categories.isFinishing());

        settings.findViewById(R.id.tv_category_settings).performClick();
        categories = AppRun.next(settings);
        assertEquals(List.of("Tiere"), unticked(categories));
        categories.findViewById(R.id.select_all).performClick();
        assertTrue(unticked(categories).isEmpty());
        save(categories);
        settings.findViewById(R.id.tv_category_settings).performClick();
        assertTrue(unticked(AppRun.next(settings)).isEmpty());

        // Word-of-the-day categories: one chosen is the one the daily notification takes its word from.
        settings.findViewById(R.id.selected_category).performClick();
        Activity wod = AppRun.next(settings);
        assertEquals(List.of("Berufe"), unticked(wod)); // Professions: not taken for the word of the day
        CheckBox all = wod.findViewById(R.id.select_all);
        all.performClick(); // all ticked
        all.performClick(); // none
        tap(wod, "Natur");
        // All seven rows were cleared and then Natur was ticked, which leaves six unticked.
        assertEquals(6, unticked(wod).size());
        save(wod);
        // Robolectric does not pass results back by itself, so wod's result code and intent are
        // delivered to settings under the request it started, and settings then shows the chosen
        // category.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(wod).getResultCode(), shadowOf(wod).getResultIntent());
        assertEquals("Natur", ((TextView) settings.findViewById(R.id.selected_category)).getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        // Firing the first scheduled alarm directly skips waiting for its time.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE));
        // The test polls until exactly one notification has been posted before reading it.
        AppRun.waitFor("word of the day notification", () -> notifications.size() == 1);
        Notification notification = notifications.getNotification(100);
        // Settings shows the listed name Natur, while the notification intent's wordCategoryName
        // holds Nature.
        assertEquals("Nature", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("wordCategoryName"));
    }
}
