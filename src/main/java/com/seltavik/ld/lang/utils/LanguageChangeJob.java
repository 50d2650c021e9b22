package com.seltavik.ld.lang.utils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.seltavik.ld.lang.appsupport.LanguageDataListener;

/**
 * Ends the 48-hour trial of a target language unlocked by watching a video
 * ("vedio_watch_target_language_id"): constructing it schedules {@link TrialEndService} to run
 * after delayMillis (a later schedule replaces an earlier one).
 */
public class LanguageChangeJob {

    /**
     * A fixed id makes each new schedule replace the pending job instead of adding a second one.
     */
    private static final int JOB_ID = 4801;

    public LanguageChangeJob(long delayMillis, Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, TrialEndService.class))
                .setMinimumLatency(delayMillis)
                .build());
    }

    /**
     * When the trial is over: the trial language is locked again (taken out of the unlocked
     * target languages), the trial is marked over, and if it is still the target language the
     * target goes back to the language chosen before the trial ("previous_selected_target_language_id",
     * saved by the language lists when the trial language was picked).
     */
    public static class TrialEndService extends JobService {

        @Override
        public boolean onStartJob(JobParameters params) {
            SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            int trialLanguageId = prefs.getInt("vedio_watch_target_language_id", 0);
            // Called before the static lookups below, which read the language names.
            LanguageDatabase.getInstance(this);
            // 0 means no trial language was recorded; nothing is locked or switched back then, but
            // the trial is still marked over.
            if (trialLanguageId != 0) {
                LanguageDataListener unlockedLanguages = new LanguageDataListener(this);
                unlockedLanguages.open(this);
                unlockedLanguages.removeLanguage(LanguageDatabase.getLanguageName(trialLanguageId));
                unlockedLanguages.save(this);
            }
            editor.putBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", true);
            editor.putBoolean("job_schedule_change_target_lang", false);
            int defaultLanguageId = prefs.getInt("previous_selected_target_language_id", 0);
            // The target is switched back only if the trial language is still the target and a
            // previous target was saved.
            if (trialLanguageId != 0 && prefs.getInt("target_language_id", 0) == trialLanguageId && defaultLanguageId != 0) {
                editor.putInt("target_language_id", defaultLanguageId);
                editor.putString("target_language_name", LanguageDatabase.getLanguageNameById(defaultLanguageId));
                LanguageDatabase.changeTargetLanguage(defaultLanguageId, this);
            }
            editor.commit();
            // false: all work is done synchronously here, so the job is finished when this
            // returns.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // false: a job stopped by the system is not rescheduled.
            return false;
        }
    }
}
