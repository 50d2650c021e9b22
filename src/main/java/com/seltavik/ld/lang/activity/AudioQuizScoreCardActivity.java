/*
 * Shows the result of an audio game using the score, timing, wrong-attempt count and per-answer
 * details passed in the launching intent. The stored high scores for the category and game are
 * read before saving, so the new score can be compared with earlier records and a sound played.
 * They are then read again after saving, so the high-score panel includes this run. The screen can
 * also share a screenshot of itself through a chooser or relaunch the same game with the same
 * settings. Screenshot files in one app-specific folder are cleared on each resume and before each
 * new capture.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.ld.lang.adapter.AudioScoreAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioQuizScoreCardActivity extends ActionBarHomeActivity {
    private LayoutInflater inflater;
    private HashMap<String, String> labels;
    /**
     * Filled from an int extra, so it always holds a whole number even though it is a float.
     */
    private float score = 0;
    private float averageTime = 0;
    private int totalTime = 0;
    private int totalQuestions = 0;
    private int wrongAttempts = 0;
    private int category = 0;
    private int game = 0;
    private ArrayList<Float> highScores;
    private ArrayList<String> answerDetails;
    private MediaPlayer highScoreSound;
    private RelativeLayout highScoreRow;
    private RelativeLayout scoreLayout, highScoreLayout;
    private String gameTitle;
    private TextView scoreDetail, answersTitle, scoreText, totalTimeLabel, avgTimeLabel, wrongAttemptLabel, highScoreText, firstScoreText, secondScoreText, thirdScoreText;
    private TextView scoreValue, totalTimeText, averageTimeText, wrongAttemptsText;
    private Button backButton;
    private RelativeLayout goldTrophyLayout, bronzeTrophyLayout, silverTrophyLayout, rootLayout;
    private TextView goldTrophyText, bronzeTrophyText, silverTrophyText;
    private Toolbar toolbar;
    private ListView answersList;
    private ImageView retryButton, shareButton, highScoreButton;
    /**
     * Guards retry against repeated taps. It is set on the first tap and reset in onResume.
     */
    private boolean retryPending;
    private String screenshotPrefix = "score_screenShot_";
    private String screenshotSuffix = ".jpg";
    /**
     * Set in onCreate and used both for new screenshots and by the cleanup pass.
     */
    private File shareDir = null;
    private File screenshotFile = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // When stopDayOffset is 0, the screen sends the user to the splash screen and returns
        // before any layout is built. Nothing below runs in that case.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(AudioQuizScoreCardActivity.this);
            finish();
            return;
        }
        setContentView(R.layout.activity_audio_score_card);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_audio_score_card);
        labels = ActionBarHomeActivity.loadStringMap();
        this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        answersList = (ListView) findViewById(R.id.lv_answers);
        answersTitle = (TextView) findViewById(R.id.tv_Answers);
        scoreDetail = (TextView) findViewById(R.id.tvScoredetail);
        scoreValue = (TextView) findViewById(R.id.tv_score);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        totalTimeLabel = (TextView) findViewById(R.id.tv_totaltime_text);
        totalTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptLabel = (TextView) findViewById(R.id.tv_wrongatempt_text);
        wrongAttemptLabel.setMovementMethod(new ScrollingMovementMethod());
        avgTimeLabel = (TextView) findViewById(R.id.tv_avgtime_text);
        avgTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        scoreText = (TextView) findViewById(R.id.tv_score_text);
        scoreText.setMovementMethod(new ScrollingMovementMethod());
        averageTimeText = (TextView) findViewById(R.id.tv_average_time);
        averageTimeText.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
        scoreText.setMovementMethod(new ScrollingMovementMethod());
        retryButton = (ImageView) findViewById(R.id.btn_retry);
        retryButton.setVerticalScrollBarEnabled(true);

        scoreLayout = (RelativeLayout) findViewById(R.id.rl3);
        highScoreLayout = (RelativeLayout) findViewById(R.id.rl2);
        highScoreRow = (RelativeLayout) findViewById(R.id.rlhigh_Score);
        goldTrophyLayout = (RelativeLayout) findViewById(R.id.rl_goldTrophy);
        silverTrophyLayout = (RelativeLayout) findViewById(R.id.rl_silverTrophy);
        bronzeTrophyLayout = (RelativeLayout) findViewById(R.id.rl_BronzeTrophy);
        firstScoreText = (TextView) findViewById(R.id.tv_firstscore);
        secondScoreText = (TextView) findViewById(R.id.tv_secondscore);
        thirdScoreText = (TextView) findViewById(R.id.tv_thirdscore);
        highScoreButton = (ImageView) findViewById(R.id.btn_highscore);
        highScoreButton.setVerticalScrollBarEnabled(true);
        highScoreText = (TextView) findViewById(R.id.tvHighscore);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setScroller(new Scroller(this));
        backButton.setVerticalScrollBarEnabled(true);
        backButton.setMovementMethod(new ScrollingMovementMethod());
        shareButton = (ImageView) findViewById(R.id.btn_share);
        shareButton.setVerticalScrollBarEnabled(true);
        goldTrophyText = (TextView) findViewById(R.id.tv_goldTrophy);
        bronzeTrophyText = (TextView) findViewById(R.id.tv_bronzeTrophy);
        silverTrophyText = (TextView) findViewById(R.id.tv_silverTrophy);
        backButton.setTransformationMethod(null);
        setTextWithFont(this, answersTitle, labels.get("lblGameScoreCardTitle"));
        setTextWithFont(this, scoreDetail, labels.get("lblScoreCard"));
        setTextWithFont(this, scoreText, labels.get("lblGameScore"));
        setTextWithFont(this, totalTimeLabel, labels.get("lblGameScoreCardTotalTime"));
        setTextWithFont(this, wrongAttemptLabel, labels.get("lblGameWrongAtempt"));
        setTextWithFont(this, avgTimeLabel, labels.get("lblGameScoreCardAvgTime"));
        setTextWithFont(this, highScoreText, labels.get("lblGameScoreCardHighScore"));
        setTextWithFont(this, backButton, labels.get("lblGameScoreCardBack"));
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        prefsEditor = prefs.edit();
        // In a new instance the player is still null here. The release branch only matters if
        // onCreate runs again on the same object.
        if (this.highScoreSound != null) {
            this.highScoreSound.release();
            this.highScoreSound = null;
        }
        this.highScoreSound = MediaPlayer.create(this, R.raw.highscore);
        this.highScoreSound.setLooping(false);
        this.highScoreSound.setVolume(100, 200);
        // All numbers default to 0 when an extra is absent. answerDetails stays null if "details"
        // is missing.
        score = getIntent().getIntExtra("score", 0);
        totalTime = getIntent().getIntExtra("totalTime", 0);
        totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
        wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
        category = getIntent().getIntExtra("selCategory", 0);
        game = getIntent().getIntExtra("selGame", 0);
        answerDetails = getIntent().getStringArrayListExtra("details");
        DatabaseUtils.init(this);
        // This first read happens before the current score is saved, so the check below compares
        // against earlier records only.
        highScores = DatabaseUtils.getHighScores(category, game);
        // sound for highscore achieved
        if (((highScores.size() == 1) && (highScores.get(0) != score) && (score != 0))
                || ((highScores.size() == 2) && (highScores.get(0) != score) && (highScores.get(1) != score) && (score != 0))
                || ((highScores.size() > 2) && (highScores.get(2) < score))) {
            this.highScoreSound.start();
        }
        // Zero scores are never saved, so a run with no points leaves the table unchanged.
        if (score != 0) {
            DatabaseUtils.init(this);
            DatabaseUtils.saveHighScore(score, category, game);
        }
        DatabaseUtils.init(this);
        // Read again after saving so the high-score panel and the empty check reflect this run.
        highScores = DatabaseUtils.getHighScores(category, game);
        // hide high score button and row if no high scores available
        if (highScores.size() == 0) {
            highScoreButton.setVisibility(View.GONE);
            highScoreRow.setVisibility(View.GONE);
        }
        scoreValue.setText(score + "");
        totalTimeText.setText(totalTime + " s");
        // Float division: 45 s over 10 questions gives 4.5, shown as "4.50 s". With totalQuestions
        // 0 the result is Infinity, or NaN when totalTime is also 0, and that value is what gets
        // formatted.
        averageTime = (float) totalTime / (float) totalQuestions;
        averageTimeText.setText(String.format("%.02f", averageTime) + " s");
        wrongAttemptsText.setText(wrongAttempts + "");
        answersList.setAdapter(new AudioScoreAdapter(this, answerDetails, labels));
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        System.out.println("selected game id : " + game);
        // Only category 2 with game 5, 6 or 8 sets a title and increments the stored score-card
        // counter. Any other combination leaves gameTitle null when it reaches setupToolbar.
        if (category == 2) {
            switch (game) {
                case 5:
                    gameTitle = labels.get("lblAudioGameSoundChamp");
                    prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0) + 1);
                    prefsEditor.apply();
                    break;

                case 6:
                    gameTitle = labels.get("lblAudioGameSoundDIce");
                    prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0) + 1);
                    prefsEditor.apply();
                    break;

                case 8:
                    gameTitle = labels.get("lblPronounceGameText");
                    prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0) + 1);
                    prefsEditor.apply();
                    break;
            }
        }
        setupToolbar(gameTitle, toolbar);

        highScoreButton.setOnClickListener(view -> onHighScoreClicked(view));
        backButton.setOnClickListener(view -> onBackClicked(view));
        // Screenshots go into a subfolder of the app's external podcasts directory, which is
        // created on first use.
        shareDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "score_screenshot_sharing_files/");
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        shareButton.setOnClickListener(view -> onShareClicked(view));
        retryButton.setOnClickListener(view -> onRetryClicked(view));
    }

    @Override
    public void onResume() {
        // Re-enables retry after the user returns here. It also removes screenshots left by an
        // earlier share, since the chooser has finished with them by now.
        this.retryPending = false;
        deleteOldScreenshots();
        super.onResume();
    }

    private void onRetryClicked(View view) {
        if (!this.retryPending) {
            // Set before anything else so a fast second tap sees the flag and does nothing.
            this.retryPending = true;
            Analytics.getInstance(AudioQuizScoreCardActivity.this);
            Analytics.logEvent("Game Retry button clicked. ");
            Intent intent = null;
            // An intent is only built for category 2. There, any game other than 6 or 8 falls back
            // to AudioGameSample1.
            if (category == 2) {
                switch (game) {
                    case 5:
                        intent = new Intent(this, AudioGameSample1.class);
                        break;
                    case 6:
                        intent = new Intent(this, AudioGameSample2.class);
                        break;
                    case 8:
                        intent = new Intent(this, AudioSpeechGame.class);
                        break;
                    default:
                        intent = new Intent(this, AudioGameSample1.class);
                        break;
                }
            }
            // Marks the next game launch as coming from the score card. It is stored before
            // startActivity so the flag is in place when the game starts.
            prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
            System.out.println("selected category : " + category);
            intent.putExtra("selCategory", category);
            intent.putExtra("selGame", game);
            // The game gets back its level (default 1), question count and sound setting, so the
            // retry repeats the same setup.
            intent.putExtra("level", getIntent().getIntExtra("level", 1));
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set", false));
            startActivity(intent);
            // Finishing keeps this score card off the back stack once the new game starts.
            finish();
        }
    }

    private void onShareClicked(View view) {
        // With no connection the user only sees an alert, and no file is written.
        if (!AppHelper.isNetworkConnected(this)) {
            AppHelper.showAlert(labels.get("msgInternetErrorAlert"), this);
        } else {
            // Earlier screenshots are removed first, so the folder holds at most the one being
            // shared now.
            deleteOldScreenshots();
            try {
                // The file name is the prefix, the current time in milliseconds and ".jpg".
                // Cleanup matches on that prefix and suffix.
                screenshotFile = new File(shareDir.getAbsolutePath(), screenshotPrefix + System.currentTimeMillis() + screenshotSuffix);
                FileUtils.saveBitmap(FileUtils.captureScreen(this), screenshotFile.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Uri uri;
            // From Android N on, a content URI from FileProvider is used. Its authority string
            // must match the provider declared for this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.turkish.provider", this.screenshotFile);
            } else {
                uri = Uri.fromFile(screenshotFile);
            }
            System.out.println("uri :- " + uri);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Speak Turkish");
            // The localized message has each "@" replaced by a space and is followed by the score
            // and the store link.
            intent.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ") + " " + score + " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish");
            // setFlags replaces any earlier flags, then addFlags adds the write grant, so the
            // receiving app gets both read and write access to the URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, labels.get("lblSharingTitle")));
        }
    }

    private void onBackClicked(View view) {
        // This handler and onHighScoreClicked swap the same two panels. The back button hides the
        // layout that the high-score button shows and shows the one it hides.
        scoreLayout.setVisibility(View.INVISIBLE);
        highScoreLayout.setVisibility(View.VISIBLE);
    }

    private void onHighScoreClicked(View view) {
        Analytics.getInstance(AudioQuizScoreCardActivity.this);
        Analytics.logEvent("High Score clicked.");
        highScoreLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.VISIBLE);
        // Entries are rounded for display, so 72.6 shows as "73". With one entry the silver and
        // bronze rows are hidden, with two only bronze is hidden, and three or more fill all three
        // rows.
        switch (highScores.size()) {
            // The button is already hidden when the list is empty, so this case only clears the
            // texts.
            case 0:
                firstScoreText.setText("");
                secondScoreText.setText("");
                thirdScoreText.setText("");
                break;
            case 1:
                firstScoreText.setText(Math.round(highScores.get(0)) + "");
                silverTrophyLayout.setVisibility(View.GONE);
                bronzeTrophyLayout.setVisibility(View.GONE);
                break;
            case 2:
                firstScoreText.setText(Math.round(highScores.get(0)) + "");
                secondScoreText.setText(Math.round(highScores.get(1)) + "");
                bronzeTrophyLayout.setVisibility(View.GONE);
                break;
            default:
                firstScoreText.setText(Math.round(highScores.get(0)) + "");
                secondScoreText.setText(Math.round(highScores.get(1)) + "");
                thirdScoreText.setText(Math.round(highScores.get(2)) + "");
                break;
        }
    }

    @Override
    public void onStart() {
        try {
            // Logs a "Score Card" event each time the screen starts. Analytics errors are printed
            // and never stop the lifecycle call.
            Analytics.getInstance(AudioQuizScoreCardActivity.this);
            Analytics.getInstance(AudioQuizScoreCardActivity.this);
            Analytics.logEvent("Score Card");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(AudioQuizScoreCardActivity.this);
            Analytics.getInstance(AudioQuizScoreCardActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Deletes only files whose names match the screenshot prefix and suffix, so other files in the
     * folder stay. Failed deletions and any exceptions are ignored.
     */
    private void deleteOldScreenshots() {
        try {

            if (shareDir.isDirectory()) {
                File[] files = shareDir.listFiles();
                // listFiles returns null when the folder cannot be read, and this check skips the
                // loop in that case.
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().startsWith(screenshotPrefix) && file.getName().endsWith(screenshotSuffix)) {
                            System.out.println("File deteted:" + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
