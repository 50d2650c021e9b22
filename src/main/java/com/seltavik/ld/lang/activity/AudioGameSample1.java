/*
 * Runs a timed listening quiz: each question plays a stored audio clip, and the player picks the
 * matching word from four shuffled buttons. onCreate reads the question count, level and game type
 * from the intent, maps the level to word-range limits, builds a quoted category list and starts
 * QuestionLoaderTask. That task's onPreExecute shows a cancelable loading dialog, and its
 * onPostExecute trims totalQuestions and calls showNextQuestion. showNextQuestion renders the
 * question at questionIndex, plays its audio and starts a one-second Timer; AnswerClickListener,
 * the skip button and that timer each advance questionIndex and call showNextQuestion again. Once
 * questionIndex reaches totalQuestions, showNextQuestion passes the score, time, wrong attempts
 * and per-question answer strings to AudioQuizScoreCardActivity, guarded by quizFinished.
 * isPaused, set by the pause button and by onPause, stops timer ticks from counting until the
 * resume button clears it.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AudioGameSample1 extends ActionBarHomeActivity {

    /**
     * Root of the game board; it is disabled while paused, between questions and at the end, and
     * enabled again when a question is shown or the game resumes.
     */
    private LinearLayout rootLayout;

    private TextView wrongAttemptsText;

    private Button skipButton;

    /**
     * Four answer buttons filled from one shuffled list per question; the fill loop in
     * showNextQuestion reads exactly four options, so each question needs its word plus at least
     * three wrong options.
     */
    private Button[] optionButtons;

    private TextView timeText;

    private TextView scoreText;

    private TextView questionText;

    private Button soundButton;

    private Button soundOnButton;

    private Button pauseButton;

    private ImageView transparentOverlay;

    private TextView pausedText;

    private Button resumeButton;

    /**
     * True from the moment a clip is requested until it completes or fails; both the automatic
     * play in showNextQuestion and the sound button check it, so a second clip is not started over
     * a playing one.
     */
    public boolean isSoundPlaying = false;

    private int totalQuestions = 0;

    private int level = 0;

    /**
     * Word-range bounds chosen from level in onCreate and passed to both database queries in the
     * loader; both are 0 when the no-level value is selected.
     */
    private int lowerLimit = 0;

    private int upperLimit = 0;

    /**
     * Seconds shown for the current question; reset to 1 per question, raised by each unpaused
     * timer tick, and added to totalTime when the question is answered, failed or skipped.
     */
    private int questionSeconds = 1;

    /**
     * Position of the current question in questions; it is also the insertion index into
     * answerDetails, and reaching totalQuestions ends the quiz.
     */
    private int questionIndex = 0;

    /**
     * Correct taps on the current question; reset to 0 before each question, so a value of 1 marks
     * the first correct tap.
     */
    private int correctClicks = -1;

    /**
     * Wrong taps on the current question; reset per question, and a value of 3 moves the quiz on.
     * Being static, it is shared by all instances of this activity.
     */
    private static int wrongStreak;

    /**
     * Wrong taps over the whole quiz, shown on screen and sent to the score card.
     */
    private int wrongAttempts = 0;

    /**
     * Total time spent on answered or skipped questions.
     */
    private int totalTime = 0;

    /**
     * Game type from the intent extra "selGame"; questions are loaded, and skips are recorded,
     * only when it equals 5.
     */
    private int gameType = 0;

    /**
     * Every tap on the current question, right or wrong; its value at the first correct tap is
     * passed to the score tracker.
     */
    private int clickCount = 0;

    /**
     * Read by each timer tick; while it is true, the displayed seconds do not advance.
     */
    private boolean isPaused = false;

    /**
     * Lets onResume tell the resume at launch apart from a return after onPause.
     */
    private boolean firstResume = true;

    /**
     * Controls only the right and wrong effect sounds; it starts from the saved preference, and
     * the toggle button changes it for this session without saving it.
     */
    private boolean soundOn = true;

    /**
     * reference for the question object being rendered.
     */
    private Question currentQuestion;

    /**
     * Timer for the current question; a new one is created per question and canceled when the
     * question ends, when the quiz ends and in onDestroy.
     */
    private Timer questionTimer;

    private String unusedTextA = "";

    private String unusedTextB = "";

    private String unusedTextC = "";

    private SharedPreferences prefs;

    /**
     * Used only to clear the "activity_call_by_scorecard" flag after it has been read.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Localized UI strings by key, loaded in onCreate before any label, dialog or toast reads
     * them.
     */
    private HashMap<String, String> strings;

    /**
     * progress dialog object used to show data loading progress.
     */
    private ProgressDialog loadingDialog;

    private QuestionLoaderTask loadTask = null;

    /**
     * quizFinished flag, to make sure that the score card is started just once.
     */
    private boolean quizFinished = false;

    /**
     * storing original total questions. (before any modifications due to
     * limited number of questions)
     */
    private int originalTotalQuestions = 0;

    /**
     * Arraylist containing questions which are played.
     */
    private ArrayList<Question> questions;

    /**
     * Score tracking object.
     */
    private ScoreTracker scoreTracker;

    /**
     * Arraylist containing user answers.
     */
    private ArrayList<String> answerDetails;

    /**
     * Plays the short right and wrong effect sounds, apart from mediaPlayer, which plays the
     * question clip.
     */
    private SoundPlayer soundPlayer;

    private ArrayList<String> categories;

    /**
     * Player for the current question's clip; any earlier instance is released before a new one is
     * created.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Category names from the database, joined as quoted, comma-separated, upper-case values and
     * passed to the question query.
     */
    private StringBuffer selectedCategories;

    /**
     * (Audio Quiz) Shows next question.
     */
    private void showNextQuestion() {
        // End of the quiz, reached after the last question is advanced past, or from a timer tick
        // that finds questionIndex already at the end.
        if (questionIndex >= totalQuestions) {

            AppHelper.disableViewTree(rootLayout);

            // questionTimer is still null when the quiz ends before any question was shown, as
            // when zero questions were loaded.
            if (questionTimer != null) {
                questionTimer.cancel();
            }

            wrongAttemptsText.setText("" + wrongAttempts);

            final Intent intent = new Intent(this, AudioQuizScoreCardActivity.class);
            // The requested count is sent, not the trimmed totalQuestions.
            intent.putExtra("totalQuestions", originalTotalQuestions);
            intent.putExtra("level", level);
            intent.putExtra("totalTime", totalTime);
            intent.putExtra("score", scoreTracker.getScore());
            intent.putExtra("praticular_game_sound_set", soundOn);
            intent.putExtra("wrongAttempts", wrongAttempts);
            intent.putExtra("details", answerDetails);
            // The category selection is passed through from the incoming intent unchanged, with 0
            // if it is absent.
            intent.putExtra("selCategory", getIntent().getIntExtra("selCategory", 0));
            intent.putExtra("selGame", gameType);

            // Answer paths and late timer ticks can both reach this branch, so the flag lets the
            // score card be started, and the activity finished, only once.
            if (!quizFinished) {
                quizFinished = true;
                // When fewer questions were available than requested, the player must confirm a
                // message before the score card opens; the dialog is not cancelable, so its OK
                // button is the only way on.
                if (totalQuestions < originalTotalQuestions) {
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setMessage(strings.get("msgInsufficientQuestionInGame")).setPositiveButton(strings.get("lblOkAlert"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false);
                    alertBuilder.show();
                } else {
                    startActivity(intent);
                    finish();
                }
            }

        } else {

            // A new question re-enables the board that was disabled after the previous answer.
            AppHelper.enableViewTree(rootLayout);

            // Initialize counters before question load.
            correctClicks = 0;

            wrongStreak = 0;

            clickCount = 0;

            // Reset button background image to neutral.
            resetOptionBackgrounds();

            // questions holds at least totalQuestions entries here, because onPostExecute trimmed
            // totalQuestions to the list size and to the first null.
            currentQuestion = questions.get(questionIndex);

            // The clip plays automatically unless an earlier one is still marked as playing.
            if (!isSoundPlaying) {
                String reference = currentQuestion.audioFile;
                try {
                    isSoundPlaying = true;
                    // The clip path is the stored "extractionPath" value, then "voice/", then the
                    // question's audio file name.
                    String path = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE)
                            .getString("extractionPath", "") + "voice/" + reference;
                    File file = new File(path);
                    // When the file is absent, the download prompt for the stored target language
                    // name is shown instead, and the playing flag is cleared.
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        // The button shows its disabled image while the clip plays and returns to
                        // the enabled image on completion.
                        soundButton.setBackgroundResource(R.drawable.audio_quiz_disabl);

                        mediaPlayer = MediaPlayer.create(AudioGameSample1.this, uri);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(final MediaPlayer mediaplayer) {
                                mediaPlayer.release();
                                isSoundPlaying = false;
                                soundButton.setBackgroundResource(R.drawable.audio_quiz_enabled);

                            }
                        });
                        mediaPlayer.start();
                    } else {
                        AppHelper.promptLanguageDownload(this, getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE)
                                .getString("target_language_name", ""));
                        isSoundPlaying = false;
                    }

                } catch (IllegalArgumentException iae) {
                    // Each failure path clears isSoundPlaying so the sound button can try again;
                    // only the general Exception path shows the audio-not-found toast.
                    isSoundPlaying = false;
                    iae.printStackTrace();
                } catch (SecurityException se) {
                    isSoundPlaying = false;
                    se.printStackTrace();
                } catch (IllegalStateException ise) {
                    isSoundPlaying = false;
                    ise.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.showTypefaceToast(AudioGameSample1.this, strings.get("msgAudioNotFound"));
                    isSoundPlaying = false;
                }

            }

            // The heading is the question number and the localized prompt: index 0 gives "1. " +
            // prompt + ".".
            String question = strings.get("lblSoundChampQuestionText");
            question = (questionIndex + 1) + ". " + question + ".";

            // loading question word into corresponding TextView.
            questionText.setText(question);
            scoreText.setText("" + Math.round(scoreTracker.getScore()));

            // The correct word and the wrong options are mixed together, so the answer's button
            // position varies per question.
            final ArrayList<String> options = new ArrayList<String>();

            options.add(currentQuestion.word);
            options.addAll(currentQuestion.wrongOptions);
            Collections.shuffle(options);

            /*
             * Fill option buttons with shuffled options.
             */

            System.out.println("size of OlOptions " + options.size());

            // Options are upper-cased with the English locale before capitalizeFirstLetter; the
            // answer check uses equalsIgnoreCase, so this casing does not affect matching. A fresh
            // listener is set on each button for every question.
            for (int i = 0; i < 4; i++) {
                optionButtons[i].setText(AppHelper.capitalizeFirstLetter(options.get(i).toUpperCase(Locale.ENGLISH)));
                optionButtons[i].setOnClickListener(new AnswerClickListener());
            }

            // Initializing timer for current question.
            questionSeconds = 1;
            // Ticks every 1000 ms after a 500 ms delay on the timer's own thread; each tick posts
            // its work to the UI thread, because views may only be changed there.
            questionTimer = new Timer();
            questionTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (!isPaused) {
                        if (AudioGameSample1.this != null) {
                            AudioGameSample1.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // A normal tick shows the current second and then advances
                                        // it; a tick that arrives after the last question was
                                        // passed moves the index on and calls showNextQuestion,
                                        // which ends the quiz.
                                        if (questionIndex < totalQuestions) {
                                            timeText.setText("" + questionSeconds);
                                            questionSeconds++;
                                        } else {
                                            questionIndex++;
                                            showNextQuestion();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }, 500, 1000);
        }
    }

    /**
     * Resets background of all option buttons to default.
     */
    private void resetOptionBackgrounds() {
        /* Reset all buttons to normal background. */
        for (int i = 0; i < optionButtons.length; i++) {
            // Clears the right and wrong images left on the buttons by the previous question.
            optionButtons[i].setBackgroundResource(R.drawable.game_button_blue);
        }
    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation; "Yes" finishes without opening the score card, and "No" only
        // closes the dialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(strings.get("msgExit")).setPositiveButton(strings.get("lblYesAlert"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                }).setNegativeButton(strings.get("lblNoAlert"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setCancelable(false);
        alertBuilder.show();
    }

    /**
     * OnCreate method, initialize UI, retrieve data from intent, core game
     * logic to be implemented here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.installCrashLogger();

        // When stopDayOffset is 0, the user is sent to the splash screen, and the method returns
        // before any view or field is set up.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

        optionButtons = new Button[4];

        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        this.setContentView(R.layout.activity_audiogame_sample1);

        // Must run before the toolbar title and the pause labels below read from strings.
        strings = loadStringMap();
        setupBannerAd();

        Toolbar toolbar = findViewById(R.id.custom_toolbar);

        setupToolbar(strings.get("lblAudioGameSoundChamp"), toolbar);

        questionText = findViewById(R.id.tv_question);
        wrongAttemptsText = findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText("" + wrongAttempts);
        timeText = findViewById(R.id.tv_time);
        scoreText = findViewById(R.id.tv_score);
        skipButton = findViewById(R.id.btn_skip);
        soundButton = findViewById(R.id.btn_sound);
        soundOnButton = findViewById(R.id.btn_sound_on);
        pauseButton = findViewById(R.id.btn_pause);
        transparentOverlay = findViewById(R.id.iv_transparent);
        pausedText = findViewById(R.id.tv_paused);
        resumeButton = findViewById(R.id.btn_resume);
        rootLayout = findViewById(R.id.ll_parent);
        // The third and fourth slots use the ids btn_option3 and btn_option4.
        optionButtons[0] = findViewById(R.id.btn_option0);
        optionButtons[1] = findViewById(R.id.btn_option1);
        optionButtons[2] = findViewById(R.id.btn_option3);
        optionButtons[3] = findViewById(R.id.btn_option4);

        setTextWithFont(this, resumeButton, strings.get("lblResume"));
        setTextWithFont(this, pausedText, strings.get("lblGamePaused"));

        /*
         * Selected category list from the database.
         */
        categories = new ArrayList<String>();
        // The instance call comes before the static category query; its return value is not used.
        LanguageDatabase.getInstance(this);
        categories = LanguageDatabase.getActiveGameCategories();

        /*
         * Initialize string buffer and set list of selected categories (tiles)
         * in the string buffer.
         */
        selectedCategories = new StringBuffer();

        // For categories "a" and "b" the buffer becomes 'A','B'; only the last item gets no
        // trailing comma, and an empty list leaves the buffer empty.
        for (int i = 0; i < categories.size(); i++) {
            if (i != categories.size() - 1)
                selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            else
                selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
        }

        System.out.println("selected categories: =" + selectedCategories);
        /* Initialization over */

        // Getting data from intent.

        totalQuestions = getIntent().getIntExtra("totalQuestions",
                getResources().getInteger(R.integer.default_questions));

        // Copied before any trimming, so that the end-of-quiz check and the score card can compare
        // against the requested count.
        originalTotalQuestions = totalQuestions;

        level = getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));

        gameType = getIntent().getIntExtra("selGame", 0);

        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

        /*
         * Deciding upper and lower limits for the selected level.
         */
        if (level == 1) {
            lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
        } else {
            // Levels other than 1 and 2 fall back to the easy limits, except the no-level value,
            // which sets both limits to 0.
            if (level == getResources().getInteger(R.integer.no_level_selected)) {
                lowerLimit = 0;
                upperLimit = 0;
            } else {
                lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
                upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
            }
        }

        // initialization of variables used in between the session.
        questions = new ArrayList<Question>();
        scoreTracker = new ScoreTracker();
        answerDetails = new ArrayList<String>();
        soundPlayer = new SoundPlayer(this);
        // execute runs onPreExecute on this thread before it returns, so loadingDialog already
        // exists when its cancel listener is set below.
        loadTask = new QuestionLoaderTask();
        loadTask.execute();

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Canceling the loading dialog cancels the loader with interruption and closes the
                // activity.
                loadTask.cancel(true);
                finish();
            }
        });

        // The effect sound state starts from the saved "sp_set_game_sound" preference, which is
        // true by default.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When the "activity_call_by_scorecard" flag is set, it is cleared at once, and the
        // intent's "praticular_game_sound_set" extra (the same name this activity sends to the
        // score card) overrides the saved preference for this run.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        soundOnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (soundOn) {
                    soundOn = false;
                    soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        // Pause disables the board and sets isPaused, so timer ticks stop counting; it shows the
        // overlay and the resume button but not pausedText.
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause the game and disable all game elements.

                AppHelper.disableViewTree(rootLayout);

                isPaused = true;

                transparentOverlay.setVisibility(View.VISIBLE);

                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        // Resume hides all three pause views and clears isPaused; after loading, this is the only
        // place the flag goes back to false.
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transparentOverlay.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);

                isPaused = false;

                AppHelper.enableViewTree(rootLayout);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collecting user response for the current question and adding
                // answer details to the list.
                if (gameType == 5) {
                    answerDetails.add(questionIndex,
                            currentQuestion.word + "|" + currentQuestion.audioFile + "|false");
                }
                // Disable all elements on the board.
                AppHelper.disableViewTree(rootLayout);

                totalTime += questionSeconds;
                // The current timer is canceled before the next question creates its own, so only
                // one question timer ticks.
                questionTimer.cancel();
                timeText.setText("");
                // A skip advances at once, without the one-second delay used after an answer.
                questionIndex++;

                // Loading next question.
                showNextQuestion();
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View clickedView) {
                // Play audio file associated with target language word being
                // displayed.

                if (!isSoundPlaying) {
                    // Manual replay uses the same path rule and player replacement as the
                    // automatic play in showNextQuestion.
                    String reference = currentQuestion.audioFile;
                    try {
                        isSoundPlaying = true;
                        // The disabled image is set before the file check, ahead of both the play
                        // and the missing-file outcome.
                        soundButton.setBackgroundResource(R.drawable.audio_quiz_disabl);
                        String path = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE)
                                .getString("extractionPath", "") + "voice/" + reference;
                        File file = new File(path);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);

                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(AudioGameSample1.this, uri);

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(final MediaPlayer mediaplayer) {
                                    mediaPlayer.release();
                                    soundButton.setBackgroundResource(R.drawable.audio_quiz_enabled);
                                    isSoundPlaying = false;

                                }
                            });

                            mediaPlayer.start();
                        } else {
                            AppHelper.promptLanguageDownload(AudioGameSample1.this,
                                    getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE)
                                            .getString("target_language_name", ""));
                            isSoundPlaying = false;
                        }

                    } catch (IllegalArgumentException iae) {
                        // On any failure the flag is cleared, so another tap can retry, and the
                        // tapped button shows the ic_audio_disable image.
                        isSoundPlaying = false;
                        clickedView.setBackgroundResource(R.drawable.ic_audio_disable);
                        iae.printStackTrace();
                    } catch (SecurityException se) {
                        isSoundPlaying = false;
                        clickedView.setBackgroundResource(R.drawable.ic_audio_disable);
                        se.printStackTrace();
                    } catch (IllegalStateException ise) {
                        isSoundPlaying = false;
                        clickedView.setBackgroundResource(R.drawable.ic_audio_disable);
                        ise.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showTypefaceToast(AudioGameSample1.this, strings.get("msgAudioNotFound"));
                        isSoundPlaying = false;
                        clickedView.setBackgroundResource(R.drawable.ic_audio_disable);
                    }

                }

            }

        });

    }

    /**
     * Cancels execution of timers when activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (questionTimer != null) {
            questionTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops timer ticks from counting while the activity is hidden; the flag stays true until
        // the resume button is tapped.
        isPaused = true;
    }

    @Override
    public void onResume() {
        // The first onResume is the initial launch. Every later resume comes after onPause has set
        // isPaused, so the paused overlay is shown and the board is disabled.
        if (firstResume) {
            firstResume = false;
        } else {
            transparentOverlay.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(rootLayout);
        }
        // The overlay set above stays up after the resume, so the player has to tap resume to
        // continue.
        super.onResume();

    }

    /**
     * Reports the screen to analytics.
     */
    @Override
    public void onStart() {
        // The board is enabled here; on a return from the background, onResume runs after onStart
        // and disables it again behind the pause overlay.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            // The analytics instance is fetched twice without using the result, and then the
            // screen's event name is logged.
            Analytics.logEvent("Audio Quiz Sound Champ");
            AppHelper.enableViewTree(rootLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Notifies analytics.
     */
    @Override
    public void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Listener for MCQ options.
     * 
     */
    final class AnswerClickListener implements View.OnClickListener {

        /**
         * (Audio Quiz)
         * 
         * Listener for options.
         */
        @Override
        public final void onClick(final View view) {
            // Wrong taps count too, so the value at the first correct tap is the number of tries:
            // two wrong taps and then the right one give 3.
            clickCount++;
            System.out.println("Button count = " + clickCount);

            final Button clicked = (Button) view;
            // The match ignores case, because the button text was upper-cased and capitalized when
            // the options were filled.
            if (clicked.getText().toString().equalsIgnoreCase(currentQuestion.word)) {

                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }

                correctClicks++;

                // The correct button is disabled, so a second tap cannot raise correctClicks
                // again.
                clicked.setBackgroundResource(R.drawable.right_answer_box);
                clicked.setEnabled(false);

                /*
                 * When the word is clicked correct once, it is taken as a right
                 * answer and next question will be loaded.
                 */
                if (correctClicks == 1) {
                    // The record is inserted at questionIndex, before the index is raised, as
                    // "word|audioFile|true".
                    answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|true");

                    AppHelper.disableViewTree(rootLayout);

                    // The index is advanced and the timer stopped at once, while the next question
                    // appears only after 1000 ms, so the player sees the right-answer box.
                    questionIndex++;
                    totalTime += questionSeconds;
                    questionTimer.cancel();

                    // The score tracker receives the try count for this question.
                    scoreTracker.addScore(clickCount);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextQuestion();
                        }
                    }, 1000);

                }
            } else {
                // A tap counts as a wrong attempt only while the button is still enabled; the
                // tapped button is then disabled.
                if (clicked.isEnabled()) {
                    wrongAttempts++;
                    wrongStreak++;
                }

                clicked.setBackgroundResource(R.drawable.wrong_answer_box);
                clicked.setEnabled(false);

                wrongAttemptsText.setText("" + wrongAttempts);
                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                /*
                 * 3 wrong attempts on same question, question moves forward,
                 * adding the current question to wrong list.
                 */
                if (wrongStreak == 3) {

                    // After three wrong buttons only the correct one is left, so the question is
                    // recorded as failed, no score is added, and the next question loads after
                    // 1000 ms, as after a right answer.
                    answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|false");

                    // Disable all elements on the board.
                    AppHelper.disableViewTree(rootLayout);

                    questionIndex++;

                    totalTime += questionSeconds;
                    questionTimer.cancel();
                    // Load next question.

                    /*
                     * A little pause in question load to let user view
                     * questions.
                     */
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextQuestion();
                        }
                    }, 1000);
                }
            }

        }
    }

    /**
     * (Audio Quiz)
     * 
     * Class to manage progress dialog being shown when questions are loaded.
     * 
     */
    final class QuestionLoaderTask extends AsyncTask<Void, Void, Void> {

        /**
         * Counts missing questions encountered while loading.
         */
        int missingQuestions = 0;

        /**
         * Default constructor
         */
        public QuestionLoaderTask() {

        }

        /**
         * loads questions.
         * 
         * @return always null
         */
        private Void loadQuestions() {
            // Only game type 5 loads questions; any other type leaves questions empty, so
            // onPostExecute sets totalQuestions to 0, and the quiz ends with the
            // insufficient-questions message.
            try {
                if (gameType == 5) {
                    int i = 0;

                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);

                    LanguageDatabase.getInstance(AudioGameSample1.this);
                    // Asks for totalQuestions words within the level limits and selected
                    // categories; the returned list replaces the empty one created in onCreate.
                    questions = LanguageDatabase.getAudioGameWords(lowerLimit, upperLimit, AudioGameSample1.this, totalQuestions, selectedCategories);
                    // A missing question is retried at the same index until the limit is reached.
                    while (i < totalQuestions) {
                        // On a null entry i does not advance and the list is not queried again, so
                        // the same entry is counted on each pass until missingQuestions reaches 20
                        // and loading returns; later questions get no wrong options.
                        if (questions.get(i) != null) {
                            LanguageDatabase.getInstance(AudioGameSample1.this);
                            // Wrong options come from the same word range, with the question's id
                            // passed in.
                            ArrayList<String> olOptions = LanguageDatabase.getRandomBaseWords(lowerLimit, upperLimit, questions.get(i).id);
                            questions.get(i).setWrongOptions(olOptions);

                            System.out.println("Size of questions arraylist" + questions.size());
                            i++;
                        } else {
                            missingQuestions++;
                            if (missingQuestions == 20) {
                                return null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including an index past the end of a shorter returned list, is
                // printed here, and the questions filled so far are kept.
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Runs on a background thread. (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
         */
        @Override
        protected final Void doInBackground(final Void... params) {
            return loadQuestions();
        }

        @Override
        protected final void onPostExecute(final Void result) {
            // Runs on the UI thread after loading; it also clears any pause that onPause set while
            // the dialog was up.
            loadingDialog.dismiss();

            isPaused = false;

            // Trims the count to the list size: asking for 10 and getting 7 sets totalQuestions to
            // 7.
            if (totalQuestions > questions.size()) {
                totalQuestions = questions.size();
            }

            // When any question was missing, an alert is shown and the game is limited to the
            // questions loaded before the first missing one.
            if (missingQuestions > 0) {
                // Plays only the questions before the first null: a null at index 4 gives
                // totalQuestions 4, so questions 0 to 3 are played after the alert.
                totalQuestions = questions.indexOf(null);
                AppHelper.showAlert(strings.get("msgQuizLessQuestionAlert"), AudioGameSample1.this);
            }
            transparentOverlay.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            // Shows the first question and starts its timer.
            showNextQuestion();

        }

        @Override
        protected final void onPreExecute() {
            // An indeterminate dialog; back cancels it, which fires the cancel listener set in
            // onCreate, while a touch outside does not.
            loadingDialog = ProgressDialog.show(AudioGameSample1.this, null, strings.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            // The overlay covers the board during loading and is hidden in onPostExecute.
            transparentOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
