/*
 * Shows the result of a finished word or match game: it reads the game's counters from the
 * launching intent, turns the score into a star rating and trophy, and shows the time and attempt
 * figures. It titles the toolbar from the category and game pair, and for match games it counts
 * score-card views in shared preferences. The same category and game pair also chooses which game
 * the retry button restarts. The share button saves a screenshot of the screen and offers it with
 * a text message through the system chooser. Old screenshots are cleared before each new capture
 * and on every resume.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

public class MatchScoreCardActivity extends ActionBarHomeActivity {
    private LayoutInflater layoutInflater;
    private TextView scoreLabel, avgTimeLabel, totalTimeLabel, wrongAttemptLabel, totalAttemptsLabel;
    private TextView scoreValue, avgTimeValue, totalTimeValue, wrongAttemptsValue, totalAttemptsValue;
    private TextView scoreDetailText;
    private LinearLayout shareLayout, retryLayout;
    private TextView shareLabel, retryLabel;
    private ImageView star1, star2, star3, awardImage, shareImage, retryImage;
    private HashMap<String, String> strings;
    private String cardTitle;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private float avgTime = 0;
    private int totalTime = 0, totalQuestions = 0, wrongAttempts = 0, totalAttempts = 0;
    private int selCategory = 0, selGame = 0, score = 0;
    /**
     * maxScore is the score treated as 100 percent, so a score of 250 fills all three stars; it is
     * a float so the percentage is computed with float division.
     */
    private float scorePercent, maxScore = 250;
    /**
     * Set on the first retry tap and cleared in onResume, so repeated taps start only one game.
     */
    private boolean retryPending;
    private RelativeLayout rootLayout;
    /**
     * Remaining seconds, read from the intent only when a challenge flag is set; otherwise it
     * stays 0.
     */
    private int leftTime = 0;

    //share work
    private File shareDir, screenshotFile;
    /**
     * Both the capture and the cleanup use this prefix and extension, so cleanup removes only the
     * screenshots this screen wrote.
     */
    private String screenshotPrefix = "score_screenShot_", screenshotExtension = ".jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stopDayOffset check follows, and a zero value ends this screen before any layout or
        // intent data is touched.
        AppHelper.installCrashLogger();
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        // Read here and also written later in this method: challenge flags are cleared and the
        // match-game counter is incremented.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.activity_match_score_card);
        setupBannerAd();
        // Every label below comes from this map by key; a missing key leaves that TextView with
        // null text.
        strings =loadStringMap();
        rootLayout = (RelativeLayout) findViewById(R.id.rl_match_score_card);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        awardImage = (ImageView) findViewById(R.id.im_awarded);
        scoreDetailText = (TextView) findViewById(R.id.tvScoredetail);
        scoreValue = (TextView) findViewById(R.id.tv_score);
        totalTimeValue = (TextView) findViewById(R.id.tv_total_time);
        totalTimeLabel = (TextView) findViewById(R.id.tv_totaltime_text);
        totalTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptLabel = (TextView) findViewById(R.id.tv_wrongatempt_text);
        wrongAttemptLabel.setMovementMethod(new ScrollingMovementMethod());
        totalAttemptsLabel = (TextView) findViewById(R.id.tv_totalattempt_text);
        totalAttemptsLabel.setMovementMethod(new ScrollingMovementMethod());
        avgTimeLabel = (TextView) findViewById(R.id.tv_avgtime_text);
        avgTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        scoreLabel = (TextView) findViewById(R.id.tv_score_text);
        scoreLabel.setMovementMethod(new ScrollingMovementMethod());
        avgTimeValue = (TextView) findViewById(R.id.tv_average_time);
        avgTimeValue.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptsValue = (TextView) findViewById(R.id.tv_wrong_attempts);
        totalAttemptsValue = (TextView) findViewById(R.id.tv_total_attempt);
        scoreLabel.setMovementMethod(new ScrollingMovementMethod());
        retryLayout = (LinearLayout) findViewById(R.id.ll_retry);
        retryImage = (ImageView) findViewById(R.id.im_retry);
        retryLabel = (TextView) findViewById(R.id.tv_retry);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        shareImage = (ImageView) findViewById(R.id.im_share);
        shareLabel = (TextView) findViewById(R.id.tv_share);
        scoreDetailText.setText(strings.get("lblScoreCard"));
        scoreLabel.setText(strings.get("lblGameScore"));
        totalTimeLabel.setText(strings.get("lblGameScoreCardTotalTime"));
        wrongAttemptLabel.setText(strings.get("lblGameWrongAtempt"));
        totalAttemptsLabel.setText(strings.get("lblGameTotalAtempt"));
        avgTimeLabel.setText(strings.get("lblGameScoreCardAvgTime"));
        shareLabel.setText(strings.get("lblScoreCardShare"));
        retryLabel.setText(strings.get("lblGameScoreCardRetry"));
        // Every counter defaults to 0 when the launching game did not send it.
        score = getIntent().getIntExtra("score", 0);
        totalTime = getIntent().getIntExtra("totalTime", 0);
        totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
        wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
        totalAttempts = getIntent().getIntExtra("totalAttempts", 0);
        selCategory = getIntent().getIntExtra("selCategory", 0);
        selGame = getIntent().getIntExtra("selGame", 0);
        // The same flags are cleared further down, so leftTime must be read before that happens.
        if (prefs.getBoolean("FROM_IMAGE_MATCH_CHALLENGE", false) || prefs.getBoolean("FROM_TEXT_MATCH_CHALLENGE", false)) {
            leftTime = getIntent().getIntExtra("leftTime", 0);
        }
        // For example, a score of 100 gives 100 / 250 * 100 = 40 percent, which lands in the
        // one-star, rank-3 trophy band; 75 gives exactly 30 and falls in the first band, with no
        // stars and the trophy hidden.
        scorePercent = (score / maxScore) * 100;
        if (0 <= scorePercent && scorePercent <= 30) {
            star1.setImageResource(R.drawable.star_deactive);
            star2.setImageResource(R.drawable.star_deactive);
            star3.setImageResource(R.drawable.star_deactive);
            awardImage.setVisibility(View.GONE);
        } else if (30 < scorePercent && scorePercent <= 50) {
            star1.setImageResource(R.drawable.star_active);
            star2.setImageResource(R.drawable.star_deactive);
            star3.setImageResource(R.drawable.star_deactive);
            awardImage.setImageResource(R.drawable.rank3_trophy);
        } else if (50 < scorePercent && scorePercent <= 80) {
            star1.setImageResource(R.drawable.star_active);
            star2.setImageResource(R.drawable.star_active);
            star3.setImageResource(R.drawable.star_deactive);
            awardImage.setImageResource(R.drawable.rank2_trophy);
        } else if (80 < scorePercent && scorePercent <= 100) {
            star1.setImageResource(R.drawable.star_active);
            star2.setImageResource(R.drawable.star_active);
            star3.setImageResource(R.drawable.star_active);
            awardImage.setImageResource(R.drawable.rank1_trophy);
        }

        // In challenge mode the time shown in the average is the time actually spent, not the full
        // allowance.
        int time = 0;
        if (prefs.getBoolean("FROM_IMAGE_MATCH_CHALLENGE", false) || prefs.getBoolean("FROM_TEXT_MATCH_CHALLENGE", false)) {
            // These puts are only staged on the editor. They are written when this same editor is
            // applied later, either in the match-game title branches below or by the retry
            // handler.
            prefsEditor.putBoolean("FROM_TEXT_MATCH_CHALLENGE", false);
            prefsEditor.putBoolean("FROM_IMAGE_MATCH_CHALLENGE", false);
            // For example, totalTime 60 and leftTime 15 give time 45; with 9 questions the average
            // shows "5.00 s".
            time = totalTime - leftTime;
        } else {
            time = totalTime;
        }
        // Float division, so a totalQuestions of 0 gives Infinity or NaN instead of throwing.
        avgTime = time / (float) totalQuestions;
        scoreValue.setText(score + "");
        // The total-time field always shows the full totalTime, even in challenge mode where the
        // average uses the reduced time.
        totalTimeValue.setText(totalTime + " s");
        avgTimeValue.setText(String.format("%.02f", avgTime) + " s");
        wrongAttemptsValue.setText(wrongAttempts + "");
        totalAttemptsValue.setText(totalAttempts + "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        // selCategory 0 is the normal game list and 1 is the challenge list; any pair not listed
        // leaves cardTitle null.
        switch (selCategory) {
            case 0:
                switch (selGame) {
                    case 0:
                        cardTitle = strings.get("lblGameArmyOfCategories");
                        break;

                    case 1:
                        cardTitle = strings.get("lblGameWordBattle");
                        break;
                    case 2:
                        cardTitle = strings.get("lblGameWarOfWords");
                        break;
                    case 10:
                        cardTitle = strings.get("lblImageBasedQuiz");
                        break;
                    case 11:
                        cardTitle = strings.get("lblIMageMatch");
                        // Only the match games (11 and 12) bump this shared counter, and apply()
                        // also flushes any flags staged above.
                        prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                        break;
                    case 12:
                        cardTitle = strings.get("lblWordMatch");
                        prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                        break;
                }

                break;
            case 1:
                switch (selGame) {
                    case 0:
                        cardTitle = strings.get("lblChallengeArmyOfCategories");
                        break;
                    case 1:
                        cardTitle = strings.get("lblChallengeWordBattle");
                        break;
                    case 2:
                        cardTitle = strings.get("lblChallengeWarOfWords");
                        break;
                    case 4:
                        cardTitle = strings.get("lblChallengeScramble");
                        break;
                    case 3:
                        cardTitle = strings.get("lblChallengeGuessTheWord");
                        break;
                    case 10:
                        cardTitle = strings.get("lblChallengeImageBasedQuiz");
                        break;
                    case 11:
                        // In challenge mode the match-game titles add the category-challenge label
                        // after the game name.
                        cardTitle = strings.get("lblIMageMatch") + " " + strings.get("lblGameCategoryChallenge");
                        prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                        break;
                    case 12:
                        cardTitle = strings.get("lblWordMatch") + " " + strings.get("lblGameCategoryChallenge");
                        prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                        break;
                }
                break;


        }
        setupToolbar(cardTitle, toolbar);
        //share
        shareDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "score_screenshot_sharing_files/");
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }

        shareLayout.setOnClickListener(view -> onShareClicked(view));

        retryLayout.setOnClickListener(view -> onRetryClicked(view));
    }

    private void onRetryClicked(View view) {
        // Ignores further taps until onResume clears the flag, so a fast double tap cannot launch
        // the game twice.
        if (!retryPending) {
            retryPending = true;

            // The first call prepares the analytics singleton with this context before the event
            // is logged.
            Analytics.getInstance(this);
            Analytics.logEvent("Game Retry button clicked. ");
            Intent intent = null;

            // Maps the same category and game pair used for the title to a game screen. Unknown
            // games fall back to WarOfWordsActivity in category 0 and ScrambleActivity elsewhere,
            // so intent is never null afterwards. Category 3 appears only here.
            switch (selCategory) {
                case 0:
                    switch (selGame) {
                        case 0:
                            intent = new Intent(this, WarOfWordsActivity.class);
                            break;
                        case 1:
                            intent = new Intent(this, WarOfWordsActivity.class);
                            break;
                        case 2:
                            intent = new Intent(this, WarOfWordsActivity.class);
                            break;
                        case 10:
                            intent = new Intent(this, ImageGame.class);
                            break;
                        case 11:
                            intent = new Intent(this, ImageMatchGame.class);
                            break;
                        case 12:
                            intent = new Intent(this, TextMatchGame.class);
                            break;
                        default:
                            intent = new Intent(this, WarOfWordsActivity.class);
                    }
                    break;
                case 1:
                    switch (selGame) {
                        case 0:
                            intent = new Intent(this, WarOfWordsActivity.class);
                            break;
                        case 1:
                            intent = new Intent(this, WarOfWordsActivity.class);
                            break;
                        case 2:
                            intent = new Intent(this, WarOfWordsActivity.class);
                            break;
                        case 3:
                            intent = new Intent(this, GuessTheWordActivity.class);
                            break;
                        case 4:
                            intent = new Intent(this, ScrambleActivity.class);
                            break;
                        case 10:
                            intent = new Intent(this, ImageGame.class);
                            break;
                        case 11:
                            intent = new Intent(this, ImageMatchGame.class);
                            break;
                        case 12:
                            intent = new Intent(this, TextMatchGame.class);
                            break;
                        default:
                            intent = new Intent(this, ScrambleActivity.class);
                    }
                    break;
                case 3:
                    switch (selGame) {
                        case 3:
                            intent = new Intent(this, GuessTheWordActivity.class);
                            break;
                        case 4:
                            intent = new Intent(this, ScrambleActivity.class);
                            break;
                        default:
                            intent = new Intent(this, ScrambleActivity.class);
                    }
                    break;
                default:
                    intent = new Intent(this, ScrambleActivity.class);
            }
            // Marks that the next game was launched from the score card; apply() also writes any
            // challenge flags still staged on this editor.
            prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
            intent.putExtra("selCategory", selCategory);
            intent.putExtra("selGame", selGame);
            // The game settings are passed straight through from the intent that opened this
            // screen, with the level defaulting to 1.
            intent.putExtra("level", getIntent().getIntExtra("level", 1));
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set", false));
            startActivity(intent);
            // The score card finishes, so the back button from the restarted game does not return
            // to this old result.
            finish();
        }
    }

    private void onShareClicked(View v) {
        // Without a network connection, only an alert is shown and no screenshot is taken.
        if (AppHelper.isNetworkConnected(this)) {
            // Clearing first keeps at most one screenshot file in the share folder.
            deleteOldScreenshots();
            try {
                // The millisecond timestamp gives each capture a distinct name.
                screenshotFile = new File(shareDir.getAbsolutePath(), screenshotPrefix + System.currentTimeMillis() + screenshotExtension);
                Bitmap screenShot = FileUtils.captureScreen(MatchScoreCardActivity.this);
                FileUtils.saveBitmap(screenShot, screenshotFile.toString());
            } catch (NullPointerException e) {
                // A failed capture is only printed; screenshotFile still holds the new path, and
                // sharing goes ahead with it.
                e.printStackTrace();
            }

            File imageFile = screenshotFile;
            Uri uri = null;
            // From API 24 onward the file is exposed through the FileProvider authority. Older
            // versions send a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.turkish.provider", imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }
            System.out.println("uri :- " + uri);

            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("image/*");
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, "Speak Turkish");
            // The localized message has each "@" replaced by a space, then the score and the store
            // link are added after it.
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, strings.get("msgFBPostScore").replaceAll("@", " ") + " " + score + " " + "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish");
            // The read grant lets the app chosen in the chooser open the content URI returned by
            // the FileProvider.
            whatsappIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsappIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // A chooser is used so the user picks the target app; the title comes from the
            // localized strings.
            startActivity(Intent.createChooser(whatsappIntent, strings.get("lblSharingTitle")));
        } else
            AppHelper.showAlert(strings
                    .get("msgInternetErrorAlert"), this);
    }
    /**
     * Removes only files whose name has the screenshot prefix and extension; other files in the
     * folder are left alone.
     */
    private void deleteOldScreenshots() {
        try {
            // listFiles can return null on an I/O error, so it is checked before the loop; any
            // exception is printed and ignored.
            if (shareDir.isDirectory() && shareDir.listFiles() != null) {
                for (File file : shareDir.listFiles()) {
                    if (file.getName().startsWith(screenshotPrefix) && file.getName().endsWith(screenshotExtension)) {
                        System.out.println("File deteted:" + file.getAbsolutePath());
                        file.delete();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        // The retry guard is reset every time the screen comes to the front, and screenshots left
        // from an earlier share are removed.
        retryPending = false;
        deleteOldScreenshots();
        super.onResume();
    }
    /**
     * track activity start/stop
     */
    @Override
    public void onStart() {
        // Analytics errors are caught so they never stop the lifecycle call below.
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
        // Only the analytics instance is fetched here; no stop event is logged.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

}
