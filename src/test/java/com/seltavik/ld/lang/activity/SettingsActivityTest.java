/*
 * Drives the settings screen end to end under Robolectric. It opens the screen from the home
 * drawer, uses each row, then reopens the screen to check that the choices were saved. The static
 * settings helper is called twice from the same home activity, so that activity must stay alive
 * between the two visits. Alarms are read through the shadow AlarmManager and dialogs through
 * ShadowDialog. Started screens and services are read through the activity shadow, whose queue of
 * started intents is consumed one intent at a time, in order.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Drawer -> Settings. */
    static Activity settings(Activity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.setting, 0);
        // The drawer action starts the screen by intent and AppRun.next returns the activity that
        // intent opened; the class check fails early if the drawer row leads to another screen.
        Activity settings = AppRun.next(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    @Test
    public void eachRowDoesItsJobAndIsKeptOnReturn() throws Exception {
        // With German chosen, the screen opens with sound and the reminder switched on and with
        // exactly one alarm scheduled.
        Activity home = AppRun.homeIn("German");
        Activity settings = settings(home);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        CompoundButton sound = settings.findViewById(R.id.switch_btn_sound);
        CompoundButton notification = settings.findViewById(R.id.switch_btn_notification);
        assertTrue(sound.isChecked());
        assertTrue(notification.isChecked());
        // The alarm count is tied to the reminder switch: it drops to zero when the reminder is
        // turned off and goes back to one when it is turned on.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The test clicks the row labels, not the switches, so it proves that each label toggles
        // its switch; the sound switch's new state is only checked after reopening.
        settings.findViewById(R.id.tv_game_sound).performClick();
        settings.findViewById(R.id.tv_prefrence_setting).performClick();
        assertFalse(notification.isChecked());
        // Turning the reminder off hides the time row and cancels the alarm; turning it on again
        // through the switch reschedules it.
        assertEquals(View.GONE, settings.findViewById(R.id.llselected_category_time).getVisibility());
        assertEquals(0, alarms.getScheduledAlarms().size());
        notification.performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());

        settings.findViewById(R.id.time_edit).performClick();
        // The time picker is the latest dialog shown; confirming 21:30 with its positive button
        // must reschedule the alarm at that hour and minute, repeating daily.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar at = Calendar.getInstance();
        // The trigger is in epoch milliseconds, so it is read back through a Calendar in the
        // default time zone to compare the hour and minute.
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);

        settings.findViewById(R.id.tv_EEA_Consent).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Declining consent closes the dialog and, as checked after reopening, stores
        // is_ad_non_personalized as true.
        consent.findViewById(R.id.btn_consent_no).performClick();
        assertFalse(consent.isShowing());
        // Finishing this instance makes the second visit build a fresh screen, which can show only
        // what was saved.
        settings.finish();

        Activity again = settings(home);
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_btn_sound)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_btn_notification)).isChecked());
        // 21:30 in 24-hour time is shown in 12-hour form as 09:30 PM.
        assertEquals("09:30 PM", ((TextView) again.findViewById(R.id.selected_time)).getText().toString());
        SharedPreferences prefs = again.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // The default passed here, true, is the opposite of the expected value, so the assertion
        // fails if the key was never written.
        assertFalse(prefs.getBoolean("sp_set_game_sound", true));
        assertTrue(prefs.getBoolean("is_ad_non_personalized", false));

        // The remaining rows are driven from the reopened screen, because the first one is
        // finished.
        settings = again;

        settings.findViewById(R.id.tv_disclaimer).performClick();
        Activity help = AppRun.next(settings);
        assertEquals(HelpActivity.class, help.getClass());
        assertTrue(AppRun.texts(help.getWindow().getDecorView()).contains("Disclaimer"));
        // The help page is a local HTML file: stripping the file scheme from the loaded URL must
        // leave a path to an existing file, and faq.html must sit in the same folder.
        String page = shadowOf((WebView) help.findViewById(R.id.webview_help)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/disclaimer.html"));
        File disclaimer = new File(page.substring("file://".length()));
        assertTrue(disclaimer.isFile());
        assertTrue(new File(disclaimer.getParentFile(), "faq.html").isFile()); // the FAQ row is hidden; its page is copied too

        settings.findViewById(R.id.tv_privacy).performClick();
        // Each link row starts a view intent with the page as its data; every intent is read and
        // removed before the next click.
        assertEquals("http://www.langapp.example/privacy.php", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.tv_terms).performClick();
        assertEquals("http://www.langapp.example/terms.php", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.tv_remove_ads).performClick();
        Intent upgrade = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The fromPage extra tells the upgrade screen it was opened from Settings.
        assertEquals("Settings", upgrade.getStringExtra("fromPage"));
        settings.findViewById(R.id.tv_base_language).performClick();
        Intent language = shadowOf(settings).getNextStartedActivity();
        assertEquals(BaseLanguageActivity.class.getName(), language.getComponent().getClassName());

        settings.findViewById(R.id.images_download).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the download dialog starts the package download service for images; idling
        // first lets posted work run before the started service is read.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent download = shadowOf(settings).getNextStartedService();
        assertEquals(DownloadPackageService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("isImage", false));
    }
}
