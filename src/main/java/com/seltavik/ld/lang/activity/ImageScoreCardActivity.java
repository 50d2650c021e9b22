/*
 * Shows the result of a finished game from the extras it was started with. It stores the score,
 * fills the score panel with score, total and average time, wrong attempts and the answer list,
 * and titles the toolbar from the category and game codes. Three buttons act on state built in
 * onCreate. High score swaps to a top-three panel, share captures the screen into sharingDir and
 * sends it, and retry restarts the matching game. The retry lock and screenshot cleanup are reset
 * on each onResume.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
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

import com.seltavik.ld.lang.adapter.AudioScoreAdapter2;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the score card, high scores and answer list of a finished game.
 */
public class ImageScoreCardActivity extends ActionBarHomeActivity {

    /**
     * Kept as a float but read from an int extra, so it prints with a decimal part: 50 appears as
     * 50.0 on screen and in the share text.
     */
    private float score = 0;
    /**
     * totalTime divided by totalQuestions, worked out in onCreate.
     */
    private float averageTime = 0;
    private int totalTime = 0;
    private int totalQuestions = 0;
    private int wrongAttempts = 0;
    /**
     * Per-answer lines from the details extra, passed unchanged to AudioScoreAdapter2 for the
     * answers list.
     */
    private ArrayList<String> details;
    private ListView answersList;
    private TextView scoreValueText, totalTimeValueText, avgTimeValueText,
            wrongAttemptsValueText, answersTitleText, scoreDetailText,
            scoreLabelText, totalTimeLabelText, wrongAttemptLabelText,
            avgTimeLabelText, highScoreLabelText, firstScoreText,
            secondScoreText, thirdScoreText, goldTrophyText, bronzeTrophyText,
            silverTrophyText;
    /**
     * Category and game codes from the extras. Together they choose the high-score bucket, the
     * toolbar title and the retry target, and they are sent on again when retrying.
     */
    private int selCategory = 0, selGame = 0;
    private ImageView retryButton;
    private RelativeLayout scoreLayout, highScoreLayout;
    private ImageView highScoreButton, shareButton;
    private RelativeLayout highScoreRelativeLayout, goldTrophyLayout,
            silverTrophyLayout, bronzeTrophyLayout;
    private LayoutInflater inflater;
    private Button backButton;
    private RelativeLayout rootLayout;
    /**
     * High scores for this category and game, reloaded after saving; indexes 0, 1 and 2 fill the
     * gold, silver and bronze rows.
     */
    private ArrayList<Float> highScores;
    private MediaPlayer highScoreSound;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HashMap<String, String> strings;
    /**
     * The prefix and extension both name new screenshots and select the files deleteOldScreenshots
     * removes, so changing one without the other leaves old files behind.
     */
    private String screenshotPrefix = "score_screenShot_", screenshotExtension = ".jpg";
    /**
     * Assigned near the end of onCreate; shareScore and deleteOldScreenshots both use it.
     */
    private File sharingDir = null;
    private File screenshotFile = null;
    private String gameTitle;
    /**
     * Set by the first retry tap so a second tap cannot start another game before this screen
     * closes; cleared in onResume.
     */
    private boolean clickLocked;

    /**
     * Maps the category and game codes to the game activity to restart and sends the round
     * settings along. Every branch, including each default, assigns intent, so one is always
     * started. For example, selCategory 1 with selGame 10 opens ImageGame, which then shows its
     * challenge fragment; selCategory 3 with selGame 7 falls to ScrambleActivity.
     */
    private void retryGame(View view) {
        if (!clickLocked) {
            clickLocked = true;
            Analytics.getInstance(ImageScoreCardActivity.this);
            Analytics.logEvent("Game Retry button clicked. ");
            Intent intent;

            switch (selCategory) {
                case 0:
                    // In category 0 only games 10 and 13 have their own screens; every other game
                    // code goes to WarOfWordsActivity.
                    switch (selGame) {
                        case 0:// Army Of Categories
                            intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity
                                    .class);
                            break;
                        case 1:// Word Battle
                            intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity
                                    .class);

                            break;
                        case 2:// War Of Words
                            intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity
                                    .class);
                            break;

                        case 10:
                            intent = new Intent(ImageScoreCardActivity.this, ImageGame
                                    .class);
                            break;

                        case 13:
                            intent = new Intent(ImageScoreCardActivity.this, TextImagesGameActivity.class);
                            break;

                        default:
                            intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity
                                    .class);

                    }
                    break;
                case 1:
                    // Category 1 adds Guess The Word and Scramble; unknown codes here go to
                    // ScrambleActivity rather than WarOfWordsActivity.
                    switch (selGame) {
                        case 0:// Army Of Categories
                            intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity
                                    .class);
                            break;
                        case 1:// Word Battle
                            intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity
                                    .class);
                            break;
                        case 2:// War Of Words
                            intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity
                                    .class);
                            break;
                        case 3:// Guess The Word
                            intent = new Intent(ImageScoreCardActivity.this,
                                    GuessTheWordActivity.class);
                            break;
                        case 4:// Scramble
                            intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                            break;

                        case 10:
                            intent = new Intent(ImageScoreCardActivity.this, ImageGame.class);
                            break;

                        case 13:
                            intent = new Intent(ImageScoreCardActivity.this, TextImagesGameActivity.class);
                            break;
                        default:
                            intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                    }
                    break;
                case 3:
                    // Category 3 knows only Guess The Word; codes other than 3 open
                    // ScrambleActivity, as do categories other than 0, 1 and 3.
                    switch (selGame) {
                        case 3:// Guess The Word
                            intent = new Intent(ImageScoreCardActivity.this,
                                    GuessTheWordActivity.class);
                            break;
                        case 4:// Scramble
                            intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                            break;
                        default:
                            intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                    }
                    break;
                default:
                    intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
            }
            // Records in shared preferences that the next activity is being opened from the score
            // card; apply writes in the background.
            prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
            intent.putExtra("selCategory", selCategory);
            intent.putExtra("selGame", selGame);
            // Level falls back to 1 when this screen was started without one; totalQuestions is
            // the value this screen received.
            intent.putExtra("level", getIntent().getIntExtra("level", 1));
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("praticular_game_sound_set", getIntent()
                    .getBooleanExtra("praticular_game_sound_set", false));
            startActivity(intent);
            // Closing the score card means going back from the restarted game does not land here.
            finish();
        }
    }

    /**
     * Works only online and otherwise shows the internet error alert. Online, it clears earlier
     * screenshots and names a new one with the current time in milliseconds. It captures the
     * screen into that file and shares it with a text made of the msgFBPostScore label, the score
     * and the store link.
     */
    private void shareScore(View view) {
        if (AppHelper.isNetworkConnected(this)) {
            deleteOldScreenshots();
            try {
                screenshotFile = new File(sharingDir.getAbsolutePath(), screenshotPrefix + System.currentTimeMillis() + screenshotExtension);
                FileUtils.saveBitmap(FileUtils.captureScreen(ImageScoreCardActivity.this), screenshotFile.toString());
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

            Uri uri = null;
            // From API 24 on, the file is exposed through the app's FileProvider authority; older
            // versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.turkish.provider", screenshotFile);

            } else {
                uri = Uri.fromFile(screenshotFile);
            }
            System.out.println("uri :- " + uri);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT,"Speak Turkish");
            // replaceAll treats the at sign as a pattern that matches only that character, so each
            // one in the label becomes a space; the score follows as a float such as 50.0.
            share.putExtra(Intent.EXTRA_TEXT, strings.get("msgFBPostScore")
                    .replaceAll("@", " ")
                    + " "
                    + score
                    + " "
                    + "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish");
            // setFlags replaces any earlier flags with read permission, then addFlags adds write
            // permission, so the receiving app can open the content URI.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the player pick the target app, titled with the lblSharingTitle
            // label.
            startActivity(Intent.createChooser(share,
                    strings.get("lblSharingTitle")));

        } else {

            AppHelper.showAlert(strings.get("msgInternetErrorAlert"),
                    ImageScoreCardActivity.this);

        }
    }

    /**
     * Back button: hides the high-score panel and shows the score panel; INVISIBLE keeps the
     * hidden panel's space in the layout.
     */
    private void showScoreView(View view) {
        highScoreLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.VISIBLE);
    }

    private void showHighScore(View view) {
        Analytics.getInstance(ImageScoreCardActivity.this);
        Analytics.logEvent("High Score clicked.");
        scoreLayout.setVisibility(View.INVISIBLE);
        highScoreLayout.setVisibility(View.VISIBLE);
        // Shows up to three stored scores rounded with Math.round, so 87.6 shows as 88. With one
        // score the silver and bronze rows are removed, with two only bronze is removed, and
        // scores past the third are not shown.
        switch (highScores.size()) {
            // Only clears the texts; the high-score button is hidden in onCreate when the list is
            // empty, so a tap does not reach this case.
            case 0:
                firstScoreText.setText("");
                secondScoreText.setText("");
                thirdScoreText.setText("");
                break;
            case 1:
                firstScoreText.setText("" + Math.round(highScores.get(0)));
                // These rows are never made visible again; highScores is fixed after onCreate, so
                // repeated taps give the same view.
                silverTrophyLayout.setVisibility(View.GONE);
                bronzeTrophyLayout.setVisibility(View.GONE);
                break;
            case 2:
                firstScoreText.setText("" + Math.round(highScores.get(0)));
                secondScoreText.setText("" + Math.round(highScores.get(1)));
                bronzeTrophyLayout.setVisibility(View.GONE);
                break;
            default:
                firstScoreText.setText("" + Math.round(highScores.get(0)));
                secondScoreText.setText("" + Math.round(highScores.get(1)));
                thirdScoreText.setText("" + Math.round(highScores.get(2)));
                break;
        }

    }

    /**
     * Removes only files whose names carry the screenshot prefix and extension; other files in the
     * folder stay. Any exception, such as a null sharingDir before onCreate sets it, is printed
     * and ignored.
     */
    private void deleteOldScreenshots() {
        try {
            if (sharingDir.isDirectory()) {
                // listFiles returns null on an I/O error or when the path is not a directory, so
                // it is checked before the loop.
                if (sharingDir.listFiles() != null) {
                    for (File file : sharingDir.listFiles()) {
                        if (file.getName().startsWith(screenshotPrefix) && file.getName().endsWith(screenshotExtension)) {
                            System.out.println("File deteted:" + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        // A zero stopDayOffset sends the player to the splash screen and skips every setup step
        // below, leaving the fields unset.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();

        } else {
            // Mode 0 is MODE_PRIVATE; prefsEditor is shared by retryGame and the score-card
            // counter below.
            prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                    0);
            prefsEditor = prefs.edit();

            setContentView(R.layout.activity_image_score_card);
            rootLayout = (RelativeLayout) findViewById(R.id.rl_image_score_card);

            strings = loadStringMap();

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            answersList = (ListView) findViewById(R.id.lv_answers);
            answersTitleText = (TextView) findViewById(R.id.tv_Answers);
            scoreDetailText = (TextView) findViewById(R.id.tvScoredetail);

            scoreValueText = (TextView) findViewById(R.id.tv_score);
            totalTimeValueText = (TextView) findViewById(R.id.tv_total_time);
            totalTimeLabelText = (TextView) findViewById(R.id.tv_totaltime_text);
            totalTimeLabelText.setMovementMethod(new ScrollingMovementMethod());
            wrongAttemptLabelText = (TextView) findViewById(R.id.tv_wrongatempt_text);
            wrongAttemptLabelText.setMovementMethod(new ScrollingMovementMethod());
            avgTimeLabelText = (TextView) findViewById(R.id.tv_avgtime_text);
            avgTimeLabelText.setMovementMethod(new ScrollingMovementMethod());
            scoreLabelText = (TextView) findViewById(R.id.tv_score_text);
            scoreLabelText.setMovementMethod(new ScrollingMovementMethod());
            avgTimeValueText = (TextView) findViewById(R.id.tv_average_time);
            avgTimeValueText.setMovementMethod(new ScrollingMovementMethod());
            wrongAttemptsValueText = (TextView) findViewById(R.id.tv_wrong_attempts);
            scoreLabelText.setMovementMethod(new ScrollingMovementMethod());
            retryButton = (ImageView) findViewById(R.id.btn_retry);
            retryButton.setVerticalScrollBarEnabled(true);
            highScoreLayout = (RelativeLayout) findViewById(R.id.rl3);
            scoreLayout = (RelativeLayout) findViewById(R.id.rl2);
            highScoreRelativeLayout = (RelativeLayout) findViewById(R.id.rlhigh_Score);
            goldTrophyLayout = (RelativeLayout) findViewById(R.id.rl_goldTrophy);


            silverTrophyLayout = (RelativeLayout) findViewById(R.id.rl_silverTrophy);
            bronzeTrophyLayout = (RelativeLayout) findViewById(R.id.rl_BronzeTrophy);
            firstScoreText = (TextView) findViewById(R.id.tv_firstscore);

            secondScoreText = (TextView) findViewById(R.id.tv_secondscore);

            thirdScoreText = (TextView) findViewById(R.id.tv_thirdscore);
            highScoreButton = (ImageView) findViewById(R.id.btn_highscore);
            highScoreButton.setVerticalScrollBarEnabled(true);
            highScoreLabelText = (TextView) findViewById(R.id.tvHighscore);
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
            answersTitleText.setText(strings.get("lblGameScoreCardTitle"));
            scoreDetailText.setText(this.strings.get("lblScoreCard"));
            scoreLabelText.setText(strings.get("lblGameScore"));
            totalTimeLabelText.setText(strings
                    .get("lblGameScoreCardTotalTime"));
            wrongAttemptLabelText.setText(strings.get("lblGameWrongAtempt"));

            avgTimeLabelText.setText(strings.get("lblGameScoreCardAvgTime"));
            highScoreLabelText.setText(strings
                    .get("lblGameScoreCardHighScore"));
            backButton.setText(strings.get("lblGameScoreCardBack"));
            // Any earlier player is released before a new one is created, so this activity holds
            // only one MediaPlayer.
            if (highScoreSound != null) {
                highScoreSound.release();
                highScoreSound = null;
            }
            highScoreSound = MediaPlayer.create(ImageScoreCardActivity.this,
                    R.raw.highscore);
            highScoreSound.setLooping(false);
            highScoreSound.setVolume(100.0f, 200.0f);

            // Missing extras default to 0, and details is null when absent.
            score = getIntent().getIntExtra("score", 0);
            totalTime = getIntent().getIntExtra("totalTime", 0);
            totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
            wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
            selCategory = getIntent().getIntExtra("selCategory", 0);
            selGame = getIntent().getIntExtra("selGame", 0);
            details = getIntent().getStringArrayListExtra("details");
            DatabaseUtils.init(this);
            // Read before saving, so the sound check compares the new score with the earlier list.
            // For example, stored 90, 80, 70 and a new 75 play the sound since 70 < 75. With one
            // or two stored scores, any new non-zero score that differs from each of them plays
            // it, and with none it never plays.
            highScores = DatabaseUtils
                    .getHighScores(selCategory, selGame);
            // play the high score sound when the new score ranks among the stored ones
            if ((highScores.size() == 1 && highScores.get(0) != score && score != 0)
                    || (highScores.size() == 2 && highScores.get(0) != score
                    && highScores.get(1) != score && score != 0)
                    || (highScores.size() > 2 && highScores.get(2) < score)) {
                highScoreSound.start();
            }

            // A zero score is never stored, so after the reload an empty list means no non-zero
            // score exists for this pair. In that case the high-score button and panel are
            // removed.
            if (score != 0) {
                DatabaseUtils.init(this);
                DatabaseUtils.saveHighScore(
                        score, selCategory, selGame);
            }
            DatabaseUtils.init(this);
            highScores = DatabaseUtils
                    .getHighScores(selCategory, selGame);
            if (highScores.size() == 0) {
                highScoreButton.setVisibility(View.GONE);
                highScoreRelativeLayout.setVisibility(View.GONE);
            }

            scoreValueText.setText(score + "");
            totalTimeValueText.setText(totalTime + " s");
            // Float division: 45 s over 10 questions gives 4.5, shown as 4.50 s. With
            // totalQuestions 0 the division does not throw; it yields Infinity, or NaN when
            // totalTime is also 0, and that text is shown.
            averageTime = ((float) totalTime / totalQuestions);
            avgTimeValueText
                    .setText(String.format("%.02f", averageTime) + " s");
            wrongAttemptsValueText.setText(wrongAttempts + "");
            Toolbar toolbar = findViewById(R.id.custom_toolbar);
            answersList.setAdapter(new AudioScoreAdapter2(
                    ImageScoreCardActivity.this, details, strings));
            // Picks the toolbar title from the category and game codes, with challenge labels in
            // category 1. Games 10 and 13 in categories 0 and 1 also add 1 to
            // counter_for_score_card each time onCreate runs. Any pair not listed leaves gameTitle
            // null.
            switch (selCategory) {
                case 0:
                    switch (selGame) {
                        case 0:// Army Of Categories

                            gameTitle = strings
                                    .get("lblGameArmyOfCategories");
                            break;
                        case 1:// Word Battle

                            gameTitle = strings
                                    .get("lblGameWordBattle");
                            break;
                        case 2:// War Of Words

                            gameTitle = strings
                                    .get("lblGameWarOfWords");
                            break;
                        case 10:

                            gameTitle = strings
                                    .get("lblVisualRoundQuiz");
                            prefsEditor.putInt("counter_for_score_card",
                                    prefs.getInt(
                                            "counter_for_score_card", 0) + 1);
                            prefsEditor.apply();
                            break;

                        case 13:

                            gameTitle = strings
                                    .get("lblGuessVisualForWord");
                            prefsEditor.putInt("counter_for_score_card",
                                    prefs.getInt(
                                            "counter_for_score_card", 0) + 1);
                            prefsEditor.apply();
                            break;

                    }
                    break;
                case 1:
                    switch (selGame) {
                        case 0:// Army Of Categories

                            gameTitle = strings
                                    .get("lblChallengeArmyOfCategories");
                            break;
                        case 1:// Word Battle

                            gameTitle = strings
                                    .get("lblChallengeWordBattle");
                            break;
                        case 2:// War Of Words

                            gameTitle = strings
                                    .get("lblChallengeWarOfWords");
                            break;
                        case 3:// Guess The Word

                            gameTitle = strings
                                    .get("lblChallengeGuessTheWord");
                            break;
                        case 4:// Scramble

                            gameTitle = strings.get("lblChallengeScramble");
                            break;

                        case 13:

                            gameTitle = strings.get("lblGuessVisualForWord")+" "+ strings.get("lblGameCategoryChallenge");
                            prefsEditor.putInt("counter_for_score_card",
                                    prefs.getInt(
                                            "counter_for_score_card", 0) + 1);
                            prefsEditor.apply();
                            break;

                        case 10:

                            gameTitle = strings.get("lblVisualRoundQuiz")+" "+ strings.get("lblGameCategoryChallenge");
                            prefsEditor.putInt("counter_for_score_card",
                                    prefs.getInt(
                                            "counter_for_score_card", 0) + 1);
                            prefsEditor.apply();
                            break;
                    }

                    break;

                case 3:
                    switch (selGame) {
                        case 3:// Guess The Word

                            gameTitle = strings
                                    .get("lblGameGuessTheWord");

                            break;
                        case 4:// Scramble

                            gameTitle = strings
                                    .get("lblGameScramble");

                            break;

                    }
                    break;
            }
            setupToolbar(gameTitle,toolbar);

            // Clicks are handled only after onCreate returns, so the share handler sees sharingDir
            // even though it is assigned a few lines below.
            highScoreButton.setOnClickListener(view-> showHighScore(view));

            backButton.setOnClickListener(view-> showScoreView(view));

            shareButton.setOnClickListener(view-> shareScore(view));
            // Screenshots go in a subfolder of the app's own external files directory, under the
            // podcasts type folder; mkdirs creates any missing part of the path.
            sharingDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "score_screenshot_sharing_files/");
            if (!sharingDir.exists()) {
                sharingDir.mkdirs();
            }
            retryButton.setOnClickListener(view-> retryGame(view));

        }

    }

    @Override
    public void onResume() {

        // Clears the retry lock and deletes screenshots from earlier shares each time the screen
        // comes back, for example after the share chooser closes.
        clickLocked = false;
        deleteOldScreenshots();
        super.onResume();
    }

    @Override
    public void onStart() {
        // Analytics errors are printed and ignored so starting never fails; a Score Card event is
        // logged on each start.
        try {
            Analytics.getInstance(this);

            Analytics.getInstance(this);

            Analytics.logEvent("Score Card");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        // Only fetches the Analytics instance; no event is logged on stop.
        try {
            Analytics.getInstance(this);

            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
}
