/*
 * Runs a timed listening quiz. A background task loads words, each with its correct audio file and
 * distractor files. Each question then shows a prompt with the word and four play buttons, and
 * tapping a play button also reveals its select label. A tap on a select label scores the answer:
 * a correct pick, or three distinct wrong picks, records a pipe-separated result, adds the seconds
 * counted by a per-question Timer to the total, and moves on after one second. Shared fields such
 * as questionIndex, scoreStreak, paused and audioPlaying tie the click handlers, the timer and the
 * lifecycle methods together, and once questionIndex passes the playable count the results go to
 * the score card activity.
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

/**
 * onCreate wires the views and launches QuestionLoadTask, whose onPostExecute calls
 * startNextQuestion for the first question; each answer or skip calls it again with questionIndex
 * one higher until it hands off to the score card.
 */
public class AudioGameSample2 extends ActionBarHomeActivity {
    /**
     * Editor on the same preferences file as prefs; in this class it only clears the scorecard
     * flag in onCreate.
     */
    private SharedPreferences.Editor prefsEditor;
    SoundPlayer soundPlayer;
    TextView wrongAttemptsView;
    private TextView questionView, pausedView, timeView, scoreView;
    private Button skipButton, pauseButton, resumeButton, soundToggleButton, soundOnButton;
    private ImageView transparentOverlay;
    /**
     * questionCount starts as the requested number and is lowered in onPostExecute to the number
     * actually loaded; lowerLimit and upperLimit bound the word range passed to the database and
     * depend on level.
     */
    private int questionCount = 0, level = 0, lowerLimit = 0, upperLimit = 0;
    Timer quizTimer;
    /**
     * elapsedSeconds counts timer ticks for the current question and is reset to 1 per question;
     * questionIndex is the zero-based position in questions and also the insert position in
     * answerDetails; correctCount is set to 0 per question so only its first rise to 1 advances;
     * wrongCount and totalTime accumulate over the whole game.
     */
    int elapsedSeconds = 1, questionIndex = 0, correctCount = -1, wrongCount = 0, totalTime = 0;
    /**
     * One entry per finished question, formatted word|audioFile|true or word|audioFile|false, sent
     * to the score card as the details extra.
     */
    ArrayList<String> answerDetails;
    LinearLayout parentLayout;
    /**
     * Accumulates the score through addScore(scoreStreak) on each correct answer; its value is
     * shown rounded and sent to the score card.
     */
    ScoreTracker scoreCalculator;
    private QuestionLoadTask loadTask;
    // UI elements to handle different visual states
    Button optionButtons[];
    /**
     * Select labels paired by index with optionButtons; resetOptionButtons hides each one, its
     * play button reveals it, and a tap on it is the actual answer.
     */
    TextView optionLabels[];
    private ProgressDialog loadingDialog;
    // Index of the active game
    private int gameId = 0;
    /**
     * Count of distinct wrong labels tapped on the current question; reaching 3 ends the question
     * as wrong.
     */
    int attemptsOnQuestion = 0;

    /**
     * Filled by loadQuestions on the background thread and read on the UI thread from
     * onPostExecute onwards, which AsyncTask runs after doInBackground has returned.
     */
    private ArrayList<Question> questions;
    private ArrayList<String> categories;
    /**
     * Quoted, comma-joined category names built in onCreate and handed to getAudioGameWords.
     */
    private StringBuffer selectedCategories;
    private SharedPreferences prefs;
    private String extraText = "";
    private String extraText2 = "";

    // indicates if user is playing or paused current play session
    private boolean paused = false;

    // In case this activity is resume, we need to check if overlay is required
    // or not..this boolean just takes care for it
    private boolean skipResumeCheck = true;
    /**
     * Gates the right and wrong click sounds; set from preferences or the scorecard extra in
     * onCreate, flipped by the sound button, and passed on to the score card.
     */
    boolean soundEnabled = true;
    /**
     * Localized strings by key, loaded in onCreate before any view text is set; every prompt,
     * button text and alert reads from it.
     */
    HashMap<String, String> labels;
    /**
     * True from a play tap until the clip completes or fails; while it is true, any play button
     * shows a toast instead of starting another clip.
     */
    public boolean audioPlaying = false;

    // Makes sure the score card is opened only once
    private boolean scoreCardShown = false;
    /**
     * Question on screen; set in startNextQuestion and read by the skip, play and select handlers.
     */
    Question currentQuestion;
    /**
     * Static, so it is shared by every instance of the activity. It is reset to 0 per question and
     * rises by one for the correct tap and for each first wrong tap on a label, then goes to
     * addScore; two wrong labels followed by the right one give 3.
     */
    static int scoreStreak;
    /**
     * Requested count kept unchanged so startNextQuestion can tell that fewer questions were
     * played; also sent to the score card as totalQuestions.
     */
    private int initialQuestionCount = 0;
    /**
     * One player reused by all four play buttons; any previous one is released before a new clip
     * is created.
     */
    MediaPlayer mediaPlayer;

    /**
     * Builds the game in a fixed order: labels are loaded before any view text is set, the load
     * task is executed before its dialog gets a cancel listener, and the timer and question views
     * are left to startNextQuestion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Install Crash Handler
        AppHelper.installCrashLogger();

        // Check if resource data is initialized properly.
        // If not, re-initialize from splash screen
        if (AppHelper.stopDayOffset == 0) {
            // When the shared resource data is not ready, the activity hands off to the splash
            // screen and stops here. Calling finish inside onCreate leads straight to onDestroy,
            // and its null check on quizTimer covers this path because no field below is set.
            AppHelper.redirectToSplash(AudioGameSample2.this);
            finish();
            return;
        }
        // This private preferences file is read throughout the activity; each play handler fetches
        // it again for extractionPath and target_language_name.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Set appropriate layout
        setContentView(R.layout.activity_audiogame_sample2);

        // Bind labels
        labels = loadStringMap();
        setupBannerAd();

        // Get reference to the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(labels.get("lblAudioGameSoundDIce"), toolbar);

        // multiple choice option buttons
        optionButtons = new Button[4];
        // Four slots match the four layout buttons and the four list positions the play and select
        // handlers read.
        optionLabels = new TextView[4];

        wrongAttemptsView = (TextView) findViewById(R.id.tv_wrong_attempts);
        questionView = (TextView) findViewById(R.id.tv_question);
        // Shows the starting wrong count of 0; the select handlers update it after each first
        // wrong tap on a label.
        wrongAttemptsView.setText("" + wrongCount);

        timeView = (TextView) findViewById(R.id.tv_time);
        scoreView = (TextView) findViewById(R.id.tv_score);

        skipButton = (Button) findViewById(R.id.btn_skip);
        soundToggleButton = (Button) findViewById(R.id.btn_sound);

        pauseButton = (Button) findViewById(R.id.btn_pause);
        transparentOverlay = (ImageView) findViewById(R.id.iv_transparent);

        pausedView = (TextView) findViewById(R.id.tv_paused);
        resumeButton = (Button) findViewById(R.id.btn_resume);
        soundOnButton = (Button) findViewById(R.id.btn_sound_on);

        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);

        // Bind option buttons
        optionButtons[0] = (Button) findViewById(R.id.btn_option0);
        optionButtons[1] = (Button) findViewById(R.id.btn_option1);
        optionButtons[2] = (Button) findViewById(R.id.btn_option3);
        optionButtons[3] = (Button) findViewById(R.id.btn_option4);

        optionLabels[0] = (TextView) findViewById(R.id.tv_1);
        optionLabels[1] = (TextView) findViewById(R.id.tv_2);
        optionLabels[2] = (TextView) findViewById(R.id.tv_3);
        optionLabels[3] = (TextView) findViewById(R.id.tv_4);

        optionLabels[0].setTag(labels.get("lblAudioGameSelectButton"));
        optionLabels[1].setTag(labels.get("lblAudioGameSelectButton"));
        optionLabels[2].setTag(labels.get("lblAudioGameSelectButton"));
        optionLabels[3].setTag(labels.get("lblAudioGameSelectButton"));

        // Set labels for reusable items
        setTextWithFont(this, resumeButton, labels.get("lblResume"));
        setTextWithFont(this, pausedView, labels.get("lblGamePaused"));

        // Initialize the default values for the choices
        this.questionCount = getIntent().getIntExtra("totalQuestions", getResources().getInteger(R.integer.default_questions));

        // Copy taken before onPostExecute may lower questionCount, so the shortfall can still be
        // detected at the end of the game.
        initialQuestionCount = questionCount;



        this.level = getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));
        // A missing extra gives 0, and loadQuestions then loads nothing.
        gameId = getIntent().getIntExtra("selGame", 0);
        this.categories = new ArrayList<String>();
        LanguageDatabase.getInstance(this);
        // The list created just above is replaced by the database result; getInstance is called
        // before the static query, as with every database use in this class.
        this.categories = LanguageDatabase.getActiveGameCategories();

        this.selectedCategories = new StringBuffer();
        // Builds a quoted list: the categories food and travel become 'FOOD','TRAVEL'. The last
        // item gets no trailing comma, an empty category list leaves the buffer empty, and
        // Locale.ENGLISH keeps the uppercasing the same whatever the device locale, for example
        // for the Turkish dotted i.
        for (int i = 0; i < categories.size(); i++) {
            if (i != categories.size() - 1) {
                this.selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                this.selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }
        System.out.println("selected categories : = " + selectedCategories);

        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

        // Assign a range limit for words to be loaded depending on the level
        if (this.level == 1) {
            // Level 1 and any unmatched level use the easy range, level 2 uses the hard range, and
            // the no-level resource value gives 0 to 0. The tests run in order, so 1 or 2 still
            // wins if the no-level value equals one of them.
            this.lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
            this.upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
        } else if (this.level == 2) {
            this.lowerLimit = getResources().getInteger(R.integer.hard_lower_limit);
            this.upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
        } else if (this.level == getResources().getInteger(R.integer.no_level_selected)) {
            this.lowerLimit = 0;
            this.upperLimit = 0;
        } else {
            this.lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
            this.upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
        }

        // This is the list that will hold the questions loaded for this game.
        questions = new ArrayList<Question>();

        scoreCalculator = new ScoreTracker();
        // Every finished question inserts its entry here at position questionIndex.
        answerDetails = new ArrayList<String>();
        soundPlayer = new SoundPlayer(this);

        // Initiate the data loading service. On load complete, it will notify
        // and hence call the
        // question loader
        loadTask = new QuestionLoadTask();
        // execute runs onPreExecute on this thread before it returns, so loadingDialog is already
        // assigned when the next statement attaches the cancel listener; attaching it before this
        // call would hit a null dialog.
        loadTask.execute();

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the loading dialog cancels the task with interruption and closes
                // the activity, so AsyncTask skips onPostExecute and no question starts.
                loadTask.cancel(true);
                finish();
            }
        });

        /************sound on/off********************/
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            // Sound is enabled
            soundEnabled = true;
            // The stored preference gives the default sound state, which the scorecard branch
            // below may override.
            soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            // sound is muted
            soundEnabled = false;
            soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When activity_call_by_scorecard is true, the sound choice carried in the intent's
        // praticular_game_sound_set extra overrides the stored preference. The flag is cleared at
        // once, so a later ordinary start uses the preference again.
        if (prefs.getBoolean("activity_call_by_scorecard", false) == true) {

            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                // Sound is enabled
                soundEnabled = true;
                soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                // sound is muted
                soundEnabled = false;
                soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
            }

        }
        soundOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle changes only this session's soundEnabled and the button image. No
                // preference is written here; the value reaches the score card through the
                // praticular_game_sound_set extra.
                if (soundEnabled) {

                    // Button is currently enabled
                    // Disable sound

                    soundEnabled = false;
                    soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    // Button is currently disabled
                    // Enable sound

                    soundEnabled = true;
                    soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });

        // Attach a listener to pause button, which pauses the clock
        pauseButton.setOnClickListener(new View.OnClickListener() {
            // Pausing disables the whole layout and shows the overlay and the resume button. The
            // timer keeps firing but skips counting while paused is true; the paused text is left
            // unchanged here and is shown only by onResume.
            @Override
            public void onClick(View v) {
                // Disable the entire screen
                AppHelper.disableViewTree(parentLayout);

                // Show the transparent ImageView and other images
                // required
                paused = true;
                transparentOverlay.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        // Undoes both this button's pause and the lifecycle pause set up in onResume, clearing
        // paused so the next tick counts again.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide the transparent overlay and paused button images
                transparentOverlay.setVisibility(View.INVISIBLE);
                pausedView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);

                // Removes the paused text
                paused = false;
                // Enable the disabled views
                AppHelper.enableViewTree(parentLayout);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only game id 6 records a skipped question, as a false entry inserted at
                // questionIndex before the index is raised.
                if (gameId == 6) {
                    answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|false");
                }
                AppHelper.disableViewTree(parentLayout);


                // increase the time by current getting time
                totalTime += elapsedSeconds;

                // Time is added before this question's timer is stopped; startNextQuestion creates
                // a fresh timer when another question follows.
                quizTimer.cancel();
                // clear the time
                timeView.setText("");
                // Move to next question
                questionIndex++;
                // On the last question the raised index equals questionCount, so startNextQuestion
                // takes the end-of-game path.
                startNextQuestion();
            }
        });

    }


    // Method to set the view for next question
    final void startNextQuestion() {
        // Either ends the game, once questionIndex has reached questionCount, or resets the
        // per-question state and rebinds all eight handlers and a new timer for
        // questions.get(questionIndex). It is reached from onPostExecute, the skip button, the
        // one-second delay after each answer, and the timer tick.
        if (questionIndex >= questionCount) {
            // Disable the entire screen
            AppHelper.disableViewTree(parentLayout);

            if (quizTimer != null) {
                // The timer can still be null when the very first call ends the game, as when no
                // questions loaded and questionCount was lowered to 0.
                quizTimer.cancel();
            }

            // The extras carry the results; selCategory is passed on unchanged from the intent
            // that started this activity.
            final Intent intent = new Intent(AudioGameSample2.this, AudioQuizScoreCardActivity.class);


            // Add appropriate data to intent regardless of its type
            intent.putExtra("totalQuestions", initialQuestionCount);
            intent.putExtra("level", level);
            intent.putExtra("totalTime", totalTime);
            intent.putExtra("score", scoreCalculator.getScore());
            intent.putExtra("wrongAttempts", wrongCount);
            intent.putExtra("details", answerDetails);
            intent.putExtra("praticular_game_sound_set", soundEnabled);
            intent.putExtra("selCategory", getIntent().getIntExtra("selCategory", 0));
            intent.putExtra("selGame", gameId);
            System.out.println("selected game id : " + gameId);
            // Several paths can reach the end, such as a timer tick arriving after the index
            // passed the end, so this flag lets only the first one open the score card.
            if (scoreCardShown == false) {
                scoreCardShown = true;
                // Show the insufficient questions alert when fewer
                // questions were played than requested
                if (questionCount < initialQuestionCount) {
                    // With 10 questions requested and 7 loaded, questionCount is 7 and this alert
                    // appears. The dialog can't be cancelled, and the score card opens only after
                    // OK.
                    new AlertDialog.Builder(AudioGameSample2.this).setMessage(labels.get("msgInsufficientQuestionInGame"))
                            .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false).show();
                } else {
                    startActivity(intent);
                    finish();
                }
            }
            return;
        }

        // Enable the entire screen
        AppHelper.enableViewTree(parentLayout);


        // The per-question counters restart here; wrongCount and totalTime are not reset because
        // they cover the whole game.
        correctCount = 0;
        attemptsOnQuestion = 0;
        System.out.println("buttonClick quiz :- " + attemptsOnQuestion);
        scoreStreak = 0;
        // Hides every select label, so an answer is only possible after tapping the matching play
        // button.
        resetOptionButtons();
        // questionIndex is below questionCount here, and after onPostExecute questionCount never
        // exceeds questions.size(), so get stays in range.
        currentQuestion = questions.get(questionIndex);
        // Set the question text for the current question
        String questionText = "";
        String tempText = labels.get("lblSoundDiceQuestionText");
        if (tempText.contains(getString(R.string.translation_identifier))) {
            // Java evaluates left to right, so questionIndex + 1 is summed as numbers before the
            // string join: index 4 gives "5. " followed by the prompt, with the word in single
            // quotes and a final period. If the prompt lacks the translation identifier, the
            // question text stays empty.
            questionText = questionIndex + 1 + ". " + tempText.replace(getString(R.string.translation_identifier), "'" + currentQuestion.word + "'") + ".";
        }
        questionView.setText(questionText);
        // The score is shown rounded to the nearest whole number.
        scoreView.setText("" + Math.round(scoreCalculator.getScore()));

        // The correct file is put first and then shuffled with the distractors. The four button
        // handlers read list positions 0 to 3, so wrongOptions must hold at least three entries or
        // a tap throws IndexOutOfBoundsException.
        final ArrayList<String> list = new ArrayList<String>();
        list.add(currentQuestion.audioFile);

        list.addAll(currentQuestion.wrongOptions);

        // Shuffle the options to fill answers in random order
        Collections.shuffle(list);
        // The handlers below capture this list, so the handlers set for the next question replace
        // both them and this list.
        System.out.println("size of OlOptions " + list.size());


        // Play handler for list position 0; the other three differ only in position and button.
        optionButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on any play button while a clip is playing only shows a toast.
                if (audioPlaying == false) {
                    final String fileName = list.get(0);
                    System.out.println("btn0 audio " + fileName);
                    File file = null;
                    try {
                        // The flag is set first, so every path below must clear it again: the
                        // missing-file path and each catch do so at once, and the completion
                        // listener does so after playback.
                        audioPlaying = true;
                        optionButtons[0].setBackgroundResource(R.drawable.audio_option_enable);
                        // Revealing the select label here is what makes this option answerable.
                        optionLabels[0].setVisibility(View.VISIBLE);
                        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
                        // The path is extractionPath from preferences followed by voice/ and the
                        // file name, joined as plain strings, so extractionPath must end with a
                        // separator.
                        file = new File(prefs.getString("extractionPath", "") + "voice/" + fileName);
                        if (file.exists()) {
                            Uri fileUri = Uri.fromFile(file);

                            // Releasing the previous player before creating the next keeps one
                            // native player alive at a time.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            // MediaPlayer.create returns null when the file cannot be prepared;
                            // the next call then throws NullPointerException, which the general
                            // catch turns into the audio-not-found toast.
                            mediaPlayer = MediaPlayer.create(AudioGameSample2.this, fileUri);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Completion frees the player, allows play taps again and
                                    // restores the idle background; the field keeps pointing at
                                    // the released player until the next tap replaces it.
                                    mediaPlayer.release();
                                    audioPlaying = false;
                                    optionButtons[0].setBackgroundResource(R.drawable.audio_options_disable);
                                }
                            });
                            // Start playing the audio file
                            mediaPlayer.start();
                        } else {
                            // Prompt user to download audio language
                            String missingAudioLanguage = prefs.getString("target_language_name", "");
                            // A missing file asks the user to download audio for the target
                            // language and clears the flag; the button stays highlighted and the
                            // select label stays visible.
                            AppHelper.promptLanguageDownload(AudioGameSample2.this, missingAudioLanguage);
                            audioPlaying = false;
                        }
                    } catch (IllegalArgumentException e) {
                        // The three specific catches clear the flag and mark the tapped button as
                        // audio-disabled without a toast; only the general catch shows one.
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgAudioNotFound"));
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                    }
                } else {
                    AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgStopAudioOfTurboPlay"));
                }

            }
        });

        // Same flow as option 0 for list position 1; this handler also marks its label selected.
        optionButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlaying == false) {
                    final String fileName = list.get(1);
                    System.out.println("btn1 audio " + fileName);
                    File file = null;
                    try {
                        audioPlaying = true;
                        optionButtons[1].setBackgroundResource(R.drawable.audio_option_enable);
                        optionLabels[1].setVisibility(View.VISIBLE);
                        optionLabels[1].setSelected(true);
                        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
                        file = new File(prefs.getString("extractionPath", "") + "voice/" + fileName);
                        if (file.exists()) {
                            Uri fileUri = Uri.fromFile(file);

                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(AudioGameSample2.this, fileUri);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mediaPlayer.release();
                                    audioPlaying = false;
                                    optionButtons[1].setBackgroundResource(R.drawable.audio_options_disable);
                                }
                            });
                            // Start playing the audio file
                            mediaPlayer.start();
                        } else {
                            // Prompt user to download audio language
                            String missingAudioLanguage = prefs.getString("target_language_name", "");
                            AppHelper.promptLanguageDownload(AudioGameSample2.this, missingAudioLanguage);
                            audioPlaying = false;
                        }
                    } catch (IllegalArgumentException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgAudioNotFound"));
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                    }
                } else {
                    AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgStopAudioOfTurboPlay"));
                }
            }
        });

        // Same flow for list position 2.
        optionButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlaying == false) {
                    final String filePath = list.get(2);
                    System.out.println("btn2 audio " + filePath);
                    File file = null;
                    try {
                        audioPlaying = true;
                        optionButtons[2].setBackgroundResource(R.drawable.audio_option_enable);
                        optionLabels[2].setVisibility(View.VISIBLE);
                        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
                        file = new File(prefs.getString("extractionPath", "") + "voice/" + filePath);
                        if (file.exists()) {
                            Uri fileUri = Uri.fromFile(file);

                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(AudioGameSample2.this, fileUri);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mediaPlayer.release();
                                    audioPlaying = false;
                                    optionButtons[2].setBackgroundResource(R.drawable.audio_options_disable);
                                }
                            });
                            // Start playing the audio file
                            mediaPlayer.start();
                        } else {
                            // Prompt user to download audio language
                            String missingAudioLanguage = prefs.getString("target_language_name", "");
                            AppHelper.promptLanguageDownload(AudioGameSample2.this, missingAudioLanguage);
                            audioPlaying = false;
                        }
                    } catch (IllegalArgumentException e) {
                        audioPlaying = false;
                        e.printStackTrace();
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                    } catch (SecurityException e) {
                        audioPlaying = false;
                        e.printStackTrace();
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                    } catch (IllegalStateException e) {
                        audioPlaying = false;
                        e.printStackTrace();
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgAudioNotFound"));
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                    }
                } else {
                    AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgStopAudioOfTurboPlay"));
                }
            }
        });

        // Same flow for list position 3.
        optionButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlaying == false) {
                    final String filePath = list.get(3);
                    System.out.println("btn3 audio " + filePath);
                    File file = null;
                    try {
                        audioPlaying = true;
                        optionButtons[3].setBackgroundResource(R.drawable.audio_option_enable);
                        optionLabels[3].setVisibility(View.VISIBLE);
                        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
                        file = new File(prefs.getString("extractionPath", "") + "voice/" + filePath);
                        if (file.exists()) {
                            Uri fileUri = Uri.fromFile(file);

                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(AudioGameSample2.this, fileUri);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mediaPlayer.release();
                                    audioPlaying = false;
                                    optionButtons[3].setBackgroundResource(R.drawable.audio_options_disable);
                                }
                            });
                            // Start playing the audio file
                            mediaPlayer.start();
                        } else {
                            // Prompt user to download audio language
                            String missingAudioLanguage = prefs.getString("target_language_name", "");
                            AppHelper.promptLanguageDownload(AudioGameSample2.this, missingAudioLanguage);
                            audioPlaying = false;
                        }
                    } catch (IllegalArgumentException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgAudioNotFound"));
                        audioPlaying = false;
                        v.setBackgroundResource(R.drawable.ic_audio_disable);
                    }
                } else {
                    AppHelper.showTypefaceToast(AudioGameSample2.this, labels.get("msgStopAudioOfTurboPlay"));
                }
            }
        });

        // Select label 0 scores the answer for list position 0; labels 1 to 3 repeat this logic
        // for their own positions.
        optionLabels[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares with == rather than equals, so a match needs the very same String
                // instance. That holds for the correct answer because list received the
                // currentQuestion.audioFile reference itself; an equal string among wrongOptions
                // would be treated as wrong.
                if (list.get(0) == currentQuestion.audioFile) {
                    optionLabels[0].setBackgroundResource(R.drawable.right_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[0], labels.get("lblAudioGameRightAnswer"));
                    if (soundEnabled) {
                        // Right answer click sound
                        soundPlayer.play(R.raw.right);
                    }
                    // correctCount climbs on every correct tap, but only the tap that makes it 1
                    // records, scores and advances, so repeat taps during the one-second delay add
                    // nothing else.
                    correctCount++;
                    scoreStreak++;
                    System.out.println("buttonClick matchfound :- " + attemptsOnQuestion);
                    if (correctCount == 1) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);
                        questionIndex++;
                        // increase the time by current getting time
                        totalTime += elapsedSeconds;
                        quizTimer.cancel();

                        // One wrong label before this one gives scoreStreak 2, so addScore
                        // receives 2; a first-try correct answer passes 1. The one-second delay
                        // that follows keeps the right-answer box on screen before
                        // startNextQuestion resets the labels.
                        scoreCalculator.addScore(scoreStreak);
                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();
                            }


                        }, 1000);

                    }


                } else {
                    // A label counts as a new wrong attempt only while it is still enabled; it is
                    // disabled just below, so repeat taps on the same wrong label leave the
                    // counters unchanged.
                    boolean firstTime = false;
                    if (optionLabels[0].isEnabled()) {
                        firstTime = true;
                    }
                    optionLabels[0].setBackgroundResource(R.drawable.wrong_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[0], labels.get("lblAudioGameWrongButton"));
                    optionLabels[0].setEnabled(false);
                    if (firstTime == true) {
                        attemptsOnQuestion++;
                        wrongCount++;
                        scoreStreak++;
                    }
                    wrongAttemptsView.setText(wrongCount + "");
                    if (soundEnabled) {
                        // Wrong answer click sound
                        soundPlayer.play(R.raw.wrong);
                    }
                    System.out.println("buttonClick matchnotfound :- " + attemptsOnQuestion);
                    // Three distinct wrong labels end the question with a false entry and no
                    // score; with three distractors on the four labels, every wrong option has
                    // then been tried.
                    if (attemptsOnQuestion == 3) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                        scoreStreak = 0;
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);
                        questionIndex++;

                        // increase the time by current getting time
                        totalTime += elapsedSeconds;
                        quizTimer.cancel();
                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();

                            }
                        }, 1000);

                    }
                }
            }
        });

        // Select label 1 uses the same logic for list position 1.
        optionLabels[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reference comparison as label 0.
                if (list.get(1) == currentQuestion.audioFile) {
                    optionLabels[1].setBackgroundResource(R.drawable.right_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[1], labels.get("lblAudioGameRightAnswer"));
                    if (soundEnabled) {
                        // Right answer click sound
                        soundPlayer.play(R.raw.right);
                    }
                    correctCount++;
                    scoreStreak++;
                    System.out.println("buttonClick matchfound :- " + attemptsOnQuestion);
                    if (correctCount == 1) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);
                        questionIndex++;

                        // increase the time by current getting time
                        totalTime += elapsedSeconds;

                        quizTimer.cancel();

                        scoreCalculator.addScore(scoreStreak);

                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();
                            }
                        }, 1000);

                    }
                } else {
                    boolean firstTime = false;
                    if (optionLabels[1].isEnabled()) {
                        firstTime = true;
                    }
                    optionLabels[1].setBackgroundResource(R.drawable.wrong_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[1], labels.get("lblAudioGameWrongButton"));
                    optionLabels[1].setEnabled(false);
                    if (firstTime == true) {
                        attemptsOnQuestion++;
                        wrongCount++;
                        scoreStreak++;
                    }

                    wrongAttemptsView.setText(wrongCount + "");

                    if (soundEnabled) {
                        //WRONG ANSWER CLICK SOUND INITIALISE
                        soundPlayer.play(R.raw.wrong);
                    }
                    System.out.println("buttonClick matchnotfound :- " + attemptsOnQuestion);
                    if (attemptsOnQuestion == 3) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                        scoreStreak = 0;
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);

                        questionIndex++;

                        // increase the time by current getting time
                        totalTime += elapsedSeconds;
                        quizTimer.cancel();
                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();


                            }
                        }, 1000);

                    }
                }

            }
        });

        // Select label 2 uses the same logic for list position 2.
        optionLabels[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(2) == currentQuestion.audioFile) {
                    optionLabels[2].setBackgroundResource(R.drawable.right_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[2], labels.get("lblAudioGameRightAnswer"));
                    if (soundEnabled) {
                        // Right answer click sound
                        soundPlayer.play(R.raw.right);
                    }
                    correctCount++;
                    scoreStreak++;
                    System.out.println("buttonClick matchfound :- " + attemptsOnQuestion);
                    if (correctCount == 1) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);

                        questionIndex++;

                        // increase the time by current getting time
                        totalTime += elapsedSeconds;
                        quizTimer.cancel();

                        scoreCalculator.addScore(scoreStreak);

                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();
                            }
                        }, 1000);

                    }
                } else {
                    boolean firstTime = false;
                    if (optionLabels[2].isEnabled()) {
                        firstTime = true;
                    }
                    optionLabels[2].setBackgroundResource(R.drawable.wrong_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[2], labels.get("lblAudioGameWrongButton"));
                    optionLabels[2].setEnabled(false);


                    if (firstTime == true) {
                        attemptsOnQuestion++;
                        wrongCount++;
                        scoreStreak++;
                    }
                    wrongAttemptsView.setText(wrongCount + "");
                    if (soundEnabled) {
                        //WRONG ANSWER CLICK SOUND INITIALISE
                        soundPlayer.play(R.raw.wrong);
                    }
                    System.out.println("buttonClick matchnotfound :- " + attemptsOnQuestion);
                    if (attemptsOnQuestion == 3) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                        scoreStreak = 0;
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);

                        questionIndex++;

                        // increase the time by current getting time
                        totalTime += elapsedSeconds;
                        quizTimer.cancel();
                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();

                            }
                        }, 1000);

                    }
                }

            }
        });

        // Select label 3 uses the same logic for list position 3.
        optionLabels[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (list.get(3) == currentQuestion.audioFile) {
                    optionLabels[3].setBackgroundResource(R.drawable.right_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[3], labels.get("lblAudioGameRightAnswer"));
                    if (soundEnabled) {
                        // Right answer click sound
                        soundPlayer.play(R.raw.right);
                    }
                    correctCount++;
                    scoreStreak++;
                    System.out.println("buttonClick matchfound :- " + attemptsOnQuestion);
                    if (correctCount == 1) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);

                        questionIndex++;

                        // increase the time by current getting time
                        totalTime += elapsedSeconds;

                        quizTimer.cancel();

                        scoreCalculator.addScore(scoreStreak);

                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();
                            }
                        }, 1000);

                    }
                } else {
                    boolean firstTime = false;
                    if (optionLabels[3].isEnabled()) {
                        firstTime = true;
                    }
                    optionLabels[3].setBackgroundResource(R.drawable.wrong_answer_box);
                    setTextWithFont(AudioGameSample2.this, optionLabels[3], labels.get("lblAudioGameWrongButton"));
                    optionLabels[3].setEnabled(false);
                    if (firstTime == true) {
                        attemptsOnQuestion++;
                        wrongCount++;
                        scoreStreak++;
                    }
                    wrongAttemptsView.setText(wrongCount + "");
                    if (soundEnabled) {
                        //WRONG ANSWER CLICK SOUND INITIALISE
                        soundPlayer.play(R.raw.wrong);
                    }
                    System.out.println("buttonClick matchnotfound :- " + attemptsOnQuestion);
                    if (attemptsOnQuestion == 3) {
                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                        scoreStreak = 0;
                        // Disable the entire screen until next question
                        AppHelper.disableViewTree(parentLayout);

                        questionIndex++;

                        // increase the time by current getting time
                        totalTime += elapsedSeconds;
                        quizTimer.cancel();
                        // Move to next question after 1 second
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextQuestion();

                            }
                        }, 1000);

                    }
                }
            }
        });
        // start game
        elapsedSeconds = 1;

        // start timer
        quizTimer = new Timer();
        // Ticks start after 500 ms and repeat every 1000 ms on the Timer's own thread, so the view
        // updates go through runOnUiThread.
        quizTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // While paused, ticks are dropped, so elapsedSeconds stops for the paused time.
                if (!paused) {
                    if (AudioGameSample2.this != null) {
                        AudioGameSample2.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // The value is shown before it is raised: the first tick shows
                                    // 1 and leaves 2, so an answer given while 3 is displayed adds
                                    // 4 to totalTime.
                                    if (questionIndex < questionCount) {
                                        timeView.setText(elapsedSeconds + "");
                                        elapsedSeconds++;
                                    } else {
                                        // Move to next question
                                        questionIndex++;
                                        // If the index has already reached the end, the tick
                                        // raises it once more and calls startNextQuestion, whose
                                        // end path opens the score card at most once because of
                                        // scoreCardShown.
                                        startNextQuestion();
                                    }

                                } catch (Exception e) {
                                    // Exceptions in a tick are printed and swallowed, so the timer
                                    // keeps running.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }, 500, 1000);

    }

    // This will hide any selections done by user in previous question
    private void resetOptionButtons() {
        // Restores all four play buttons and select labels to their idle look and text for a new
        // question.
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setBackgroundResource(R.drawable.audio_options_disable);
            optionLabels[i].setVisibility(View.GONE);
            optionLabels[i].setBackgroundResource(R.drawable.unfilled_button);
            setTextWithFont(this, optionLabels[i], labels.get("lblAudioGameSelectButton"));
        }
    }

    // Ask for confirmation before leaving the game
    @Override
    public void onBackPressed() {
        // The dialog can't be dismissed without a choice: Yes closes the activity, and No only
        // closes the dialog and the game continues.
        new AlertDialog.Builder(this).setMessage(labels.get("msgExit")).setPositiveButton(labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }).setNegativeButton(labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false).show();
    }

    @Override
    public void onPause() {
        // Setting paused stops time counting while the activity is in the background; it stays
        // true until the resume button is tapped or a load finishes.
        paused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            // Any exception from the analytics instance is printed, and the stop continues.
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        try {

            Analytics.getInstance(this);
            Analytics.getInstance(this);
            // Each start logs the quiz event; a failure only prints the stack trace.
            Analytics.logEvent("Audio Quiz Sound Dice ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onResume() {

        // Show appropriate UI when user comes back to the activity
        if (skipResumeCheck) {
            // The first onResume after onCreate is skipped, so a fresh start shows no pause
            // screen. Every later resume shows the pause overlay and leaves paused true from
            // onPause until the player taps resume.
            skipResumeCheck = false;
        } else {
            // Show the transparent ImageView and other images required
            transparentOverlay.setVisibility(View.VISIBLE);
            pausedView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);

            // Disable the entire screen
            AppHelper.disableViewTree(parentLayout);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching views after destruction; quizTimer is null if onCreate
        // returned early or no question started.
        if (quizTimer != null) {
            quizTimer.cancel();
        }
    }

    // Loads the questions of the quiz in the background and then shows the
    // first one
    final class QuestionLoadTask extends AsyncTask<Object, Object, Object> {
        // number of missed questions, which could not be loaded
        int missingCount = 0;

        /**
         * Runs loadQuestions off the UI thread between a progress dialog and onPostExecute, which
         * clamps the count, warns about missing questions and starts the first one; missingCount
         * is written in the background and read back on the UI thread.
         */
        public QuestionLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            // Back cancels the dialog, which fires the cancel listener set in onCreate, while
            // touches outside do not; the overlay covers the layout during loading.
            loadingDialog = ProgressDialog.show(AudioGameSample2.this, null, labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            transparentOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            // The result is always null; only the side effects on questions and missingCount
            // matter.
            return loadQuestions();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismiss data loading ProgressDialog
            loadingDialog.dismiss();
            // Clears paused so the first question's timer counts, including when onPause set it
            // during loading.
            paused = false;
            // Load first question
            if (questionCount > questions.size()) {
                // With 10 requested and 6 loaded, questionCount drops to 6, which
                // startNextQuestion later compares with initialQuestionCount to show the shortfall
                // alert.
                questionCount = questions.size();
            }
            // When any question was missing, the alert is shown and the remaining questions
            // still start.
            if (missingCount > 0) {
                // This alert is separate from the end-of-game shortfall alert, so a run that
                // removed null entries and also played fewer than requested can show both.
                AppHelper.showAlert(labels.get("msgQuizLessQuestionAlert"), AudioGameSample2.this);
            }
            System.out.println("Size of questions arraylist" + questions.size());
            transparentOverlay.setVisibility(View.INVISIBLE);
            pausedView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            startNextQuestion();
        }

        private Object loadQuestions() {
            try {
                // Any other game id leaves questions empty, so questionCount becomes 0 and the
                // first startNextQuestion call goes straight to the score card.
                if (gameId == 6) {
                    int i = 0;
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    LanguageDatabase.getInstance(AudioGameSample2.this);
                    // The query gets the level range, the requested count and the category list,
                    // and replaces the empty list created in onCreate.
                    questions = LanguageDatabase.getAudioGameWords(lowerLimit, upperLimit, AudioGameSample2.this, questionCount, selectedCategories);
                    // Bounded by both questionCount and the list size, so entries beyond the
                    // requested count get no distractors.
                    while (i < questionCount && i < questions.size()) {
                        // A null entry is removed, so the next entry moves into the same slot.
                        // missingCount climbs by one per removal and the loop ends after the
                        // 20th removal.
                        if (questions.get(i) != null) {
                            LanguageDatabase.getInstance(AudioGameSample2.this);
                            // Each kept question gets its distractor audio files from
                            // getRandomExamples, stored as wrongOptions for startNextQuestion to
                            // shuffle with the correct file.
                            ArrayList<String> words = LanguageDatabase.getRandomExamples(questions.get(i).id, AudioGameSample2.this);
                            questions.get(i).setWrongOptions(words);
                            System.out.println("Size of questions arraylist" + questions.size());
                            i++;
                        } else {
                            questions.remove(i);
                            // Increase the number of questions not loaded
                            missingCount++;
                            // Give up after 20 failed attempts

                            if (missingCount == 20) {
                                // Returning early still reaches onPostExecute, where missingCount
                                // above zero shows the shortage alert before the first question
                                // starts.
                                return null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failing query is printed and the task still completes, keeping whatever
                // question list was already assigned.
                e.printStackTrace();
            }
            // Reaching this line means every null entry within range was removed before the
            // 20-removal cap.
            return null;
        }
    }
}
