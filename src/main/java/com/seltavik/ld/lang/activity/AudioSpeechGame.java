/*
 * Runs a timed pronunciation quiz: a background task loads words from the language database for
 * the chosen categories and difficulty range, and for each question the player says the word
 * aloud. The platform speech recognizer's first result is compared case-insensitively with the
 * word. nextQuestion shows a question and starts a one-second clock; each answer or skip records a
 * "word|audio|result" entry in details, advances currentIndex and calls nextQuestion again. Once
 * currentIndex reaches totalQuestions, nextQuestion opens the score card with the totals. The
 * fields paused, listening and speechStarting are shared between the click handlers, the
 * recognizer callbacks, the lifecycle methods and the timer thread. paused stops the per-question
 * clock, listening tracks whether the microphone image has started recognition, and speechStarting
 * tells the lifecycle methods that a pause comes from starting speech rather than from the user
 * leaving.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the speech recognizer's listener in onCreate, so the speech callbacks below arrive
 * for each listening session started by tapping the microphone image.
 */
public class AudioSpeechGame extends ActionBarHomeActivity implements RecognitionListener {

    public boolean ready = false;
    /**
     * Localized UI strings keyed by label name, loaded in onCreate before anything reads them; the
     * messages, hints and button texts below are looked up here.
     */
    private static HashMap<String, String> labels;
    private TextView timeText;
    private Button skipButton;
    private ArrayList<String> selectedCategories;
    private Intent recognizerIntent = null;
    private TextView questionText, wrongAttemptsText, scoreText;
    /**
     * totalQuestions starts as the requested count and is lowered to the number of loaded words.
     * lowerLimit and upperLimit are the difficulty range passed to the word query.
     * secondsPerQuestion is the running clock of the current question and is added to totalTime
     * when that question ends.
     */
    private int totalQuestions = 0, level = 0, lowerLimit = 0,
            upperLimit = 0, secondsPerQuestion = 1, currentIndex = 0, unusedIndex = -1,
            wrongAttempts = 0, totalTime = 0, selectedGame = 0, unusedCount = 0;
    /**
     * Running number of correct answers, passed to the score counter on each correct result.
     */
    private int correctCount = 0;
    private Animation blinkAnimation = null;
    private Timer countdownTimer;
    /**
     * While true, the timer task skips its tick, so the per-question clock stops. It is set by the
     * pause button, by onPause and onResume, by the network-error handler, and while the
     * microphone permission is pending after loading.
     */
    private boolean paused = false;
    /**
     * Marks the onResume that follows onCreate, so only later resumes show the pause overlay.
     */
    private boolean firstResume = true;
    private ImageView outsideImage, insideImage, wrongAttemptImage, trophyImage;
    private Button soundButton, pauseButton, resumeButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean soundOn = true;
    private SoundPlayer soundPlayer;
    private ArrayList<Question> questions;
    private Question currentQuestion;
    /**
     * One entry per finished question, inserted at that question's index and handed to the score
     * card as the "details" extra.
     */
    private ArrayList<String> details;
    private ScoreCounter scoreTracker;
    private ProgressDialog progressDialog;
    /**
     * Guards the end-of-game branch of nextQuestion so the score card is started only once, even
     * when nextQuestion is reached again after the last question.
     */
    private boolean finishedShown = false;
    private QuestionLoader questionLoader = null;
    /**
     * Quoted, comma-separated category list built in onCreate and passed unchanged to the word
     * query.
     */
    private StringBuffer categoriesText;
    private ImageView pauseOverlay;
    private TextView pausedText;
    SpeechRecognizer speechRecognizer = null;
    TextView answerText;
    private TextView yourAnswerLabel;
    private String voiceMatchTag = null;
    private String voiceMatchMessage = null;
    /**
     * Static, so once granted it stays set for later instances in the same process; it is only set
     * true in onRequestPermissionsResult.
     */
    private static boolean micPermissionGranted = false;
    ScrollView answerScroller;
    /**
     * True while a recognition session started from the microphone image is active. The microphone
     * click toggles on it, and several error cases check it so that the session is stopped only
     * once.
     */
    private static boolean listening = false;
    /**
     * Set just before recognition starts and after the microphone permission is granted. onPause
     * and onResume read it to avoid pausing the game, and the recognizer callbacks clear it.
     */
    private static boolean speechStarting = false;
    /**
     * The count requested through the intent. It is kept so that the score card receives it, and
     * so that nextQuestion can detect that fewer words were loaded.
     */
    private int initialTotalQuestions = 0;

    /**
     * Speech has begun, so the start-up phase is over and the clock may run.
     */
    @Override
    public void onBeginningOfSpeech() {
        paused = false;
        speechStarting = false;
    }

    @Override
    public void onBufferReceived(byte[] arg0) {
    }

    /**
     * Builds the screen, reads the game settings from the intent and preferences, starts loading
     * questions and wires the buttons. It returns early to the splash screen when
     * AppHelper.stopDayOffset is zero.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.installCrashLogger();
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        prefs = this.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.activity_audio_speech_game);
        // Must run before the toolbar and the views below, which read their texts from labels.
        labels = loadStringMap();
        setupBannerAd();
        final Toolbar toolbar = this.findViewById(R.id.custom_toolbar);
        setupToolbar(labels.get("lblPronounceGameText"), toolbar);
        questionText = (TextView) findViewById(R.id.tv_question);
        wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText("" + wrongAttempts);
        timeText = (TextView) findViewById(R.id.tv_time);
        scoreText = (TextView) findViewById(R.id.tv_score);
        skipButton = (Button) findViewById(R.id.btn_skip);
        soundButton = (Button) findViewById(R.id.btn_sound_on);
        pauseButton = (Button) findViewById(R.id.btn_pause);
        pauseOverlay = (ImageView) findViewById(R.id.iv_transparent);
        pausedText = (TextView) findViewById(R.id.tv_paused);
        resumeButton = (Button) findViewById(R.id.btn_resume);
        yourAnswerLabel = (TextView) findViewById(R.id.txt_answer);
        answerText = (TextView) findViewById(R.id.edit_txt_answer);
        answerScroller = (ScrollView) findViewById(R.id.scroller_speech_answer);
        wrongAttemptImage = (ImageView) findViewById(R.id.img_wrong_atempt);
        trophyImage = (ImageView) findViewById(R.id.img_time);
        trophyImage = (ImageView) findViewById(R.id.img_trophy);
        insideImage = (ImageView) findViewById(R.id.inside_imageview);
        outsideImage = (ImageView) findViewById(R.id.outside_imageview);
        answerText.setHint(labels.get("lblAnswerText"));
        yourAnswerLabel.setText(labels.get("lblYourAnswerText"));
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);
        setTextWithFont(this, resumeButton, labels.get("lblResume"));
        setTextWithFont(this, pausedText, labels.get("lblGamePaused"));
        selectedCategories = new ArrayList<String>();
        LanguageDatabase.getInstance(this);
        selectedCategories = LanguageDatabase.getActiveGameCategories();
        categoriesText = new StringBuffer();
        // Quoted, comma-separated list of upper-cased categories, leaving out "numbers"
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (!selectedCategories.get(i).toLowerCase()
                    .equalsIgnoreCase("numbers")) {
                if (i != selectedCategories.size() - 1) {
                    categoriesText.append("'"
                            + selectedCategories.get(i).toUpperCase(Locale.ENGLISH)
                            + "',");
                } else {
                    categoriesText.append("'"
                            + selectedCategories.get(i).toUpperCase(Locale.ENGLISH)
                            + "'");
                }
            }
        }
        // When the last category is the skipped "numbers", the previous entry has already added a
        // trailing comma. For example, food and numbers yield "'FOOD'," here, which is trimmed to
        // "'FOOD'".
        if (categoriesText.length() > 0
                && categoriesText.charAt(categoriesText.length() - 1) == ',') {
            categoriesText.deleteCharAt(categoriesText.length() - 1);
        }
        System.out.println("selected categories: = " + categoriesText);
        // The question count and level come from the launching intent, with resource defaults when
        // absent.
        totalQuestions = getIntent().getIntExtra(
                "totalQuestions",
                getResources().getInteger(
                        R.integer.default_questions));
        initialTotalQuestions = totalQuestions;
        level = getIntent().getIntExtra("level",
                getResources().getInteger(R.integer.default_level));
        selectedGame = getIntent().getIntExtra("selGame", 0);
        // Level 1 and any unrecognized level use the easy range, level 2 the hard range, and the
        // no-level value a 0 to 0 range. The first matching branch wins, so the no-level value is
        // only reached when it differs from 1 and 2.
        if (level == 1) {
            lowerLimit = getResources().getInteger(
                    R.integer.easy_lower_limit);
            upperLimit = getResources().getInteger(
                    R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = getResources().getInteger(
                    R.integer.hard_lower_limit);
            upperLimit = getResources().getInteger(
                    R.integer.hard_upper_limit);
        } else if (level == getResources().getInteger(
                R.integer.no_level_selected)) {
            lowerLimit = 0;
            upperLimit = 0;
        } else {
            lowerLimit = getResources().getInteger(
                    R.integer.easy_lower_limit);
            upperLimit = getResources().getInteger(
                    R.integer.easy_upper_limit);
        }
        // Builds the Voice Match text shown by the network-error dialog in onError, replacing "@"
        // in the label templates.
        voiceMatchTag = labels.get("lblAccessWithVoiceMatchTag")
                .replace("@", "Voice Match");
        voiceMatchMessage = labels.get("lblAccessWithVoiceMatchMsg")
                .replace("@",
                        "'" + voiceMatchTag + "'");
        System.out.println("errorNetworkMsg : " + voiceMatchMessage);
        questions = new ArrayList<Question>();
        scoreTracker = new ScoreCounter();
        scoreText.setText("0");
        details = new ArrayList<String>();
        soundPlayer = new SoundPlayer(this);
        // execute() runs onPreExecute on this thread before returning, so progressDialog has been
        // created by the time the cancel listener is attached below.
        questionLoader = new QuestionLoader();
        questionLoader.execute();
        // Cancelling the loading dialog stops the loader and closes the game.
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        questionLoader.cancel(true);
                        finish();
                    }
                });
        // Created once per activity and destroyed in onDestroy; this activity receives all of its
        // callbacks.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        // The saved sound preference sets the initial state. When the activity_call_by_scorecard
        // flag is set, the sound setting carried in the intent overrides the preference once, and
        // the flag is cleared so that the next launch reads the preference again.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        if (prefs.getBoolean("activity_call_by_scorecard",
                false)) {
            prefsEditor.putBoolean(
                    "activity_call_by_scorecard", false)
                    .apply();
            if (getIntent().getBooleanExtra(
                    "praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // Toggles sound for this game only; the preference is not written, and the state is passed
        // on to the score card.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        // Stops the clock and any listening session, then covers the screen with the overlay and
        // the Resume button.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = true;
                pauseOverlay.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
                listening = false;
                insideImage.clearAnimation();
                speechRecognizer.cancel();
            }
        });
        // Hides the overlay and restarts the clock; listening is not restarted, so the player must
        // tap the microphone again.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseOverlay.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                paused = false;
                answerText.setText("");
            }
        });
        // Records the current question as unanswered without counting a wrong attempt. It adds the
        // question's elapsed seconds to the total, stops its timer and listening, and then shows
        // the next question.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listening = false;
                // The entry goes in before currentIndex is advanced, so it lands at the index of
                // the question being skipped.
                details.add(currentIndex,
                        currentQuestion.word
                                + "|"
                                + currentQuestion.audioFile
                                + "|"
                                + "false");
                totalTime += secondsPerQuestion;
                countdownTimer.cancel();
                timeText.setText("");
                speechRecognizer.cancel();
                insideImage.clearAnimation();
                currentIndex++;
                answerText.setHint(labels.get("lblAnswerText"));
                answerText.setText("");
                nextQuestion();
            }
        });

        outsideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Requires a network connection and the microphone permission, in that order,
                // before toggling recognition.
                if (AppHelper.isNetworkConnected(AudioSpeechGame.this)) {
                    if (micPermissionGranted) {
                        // Toggles speech recognition on and off
                        if (!listening) {
                            listening = true;
                            LanguageDatabase.getInstance(getApplicationContext());
                            String targetLangIsoCode = LanguageDatabase
                                    .getLanguageIsoCode(prefs.getInt(
                                            "target_language_id", 0));
                            System.out.println("lang code : " + targetLangIsoCode);
                            // The intent is rebuilt on each start, using the ISO code of the
                            // target language stored in preferences; onError reuses it to restart
                            // listening.
                            recognizerIntent = new Intent(
                                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            recognizerIntent.putExtra(
                                    RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
                            recognizerIntent.putExtra(
                                    RecognizerIntent.EXTRA_LANGUAGE, targetLangIsoCode);
                            recognizerIntent.putExtra("calling_package", getPackageName());
                            recognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS",
                                    60000);
                            try {
                                // Set before starting, so that pauses during start-up do not stop
                                // the game. onReadyForSpeech, onBeginningOfSpeech, onResults and
                                // onError clear it.
                                speechStarting = true;
                                Toast toast = Toast.makeText(AudioSpeechGame.this,
                                        labels.get("lblSpeakNowMsg"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 110);
                                toast.show();
                                blinkAnimation = AnimationUtils.loadAnimation(
                                        getApplicationContext(), R.anim.blink);
                                answerText.setHint(labels.get("lblAnswerText"));
                                answerText.setText("");
                                speechRecognizer.startListening(recognizerIntent);
                                insideImage.startAnimation(blinkAnimation);
                            } catch (ActivityNotFoundException e) {
                                System.out.println("exception : " + e);
                            }
                        } else {
                            listening = false;
                            speechRecognizer.cancel();
                            insideImage.clearAnimation();
                            answerText.setHint(labels.get("lblAnswerText"));
                            answerText.setText("");
                        }
                    } else {
                        // Uses request code 503, which onRequestPermissionsResult matches; after a
                        // grant the player taps the microphone again to start.
                        ActivityCompat.requestPermissions( AudioSpeechGame.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                503);

                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), labels
                            .get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Stops the clock and releases the recognizer, so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }

    }

    @Override
    public void onEndOfSpeech() {

    }

    /**
     * Most error codes restart listening with the last intent. Network, speech-timeout and busy
     * errors instead end the session if one is active, and a network error also offers the voice
     * input settings. Every case ends by clearing paused and speechStarting; errorMessage is only
     * logged, except for the no-voice text shown in the answer field.
     */
    @Override
    public void onError(int errorCode) {

        String errorMessage = "";
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = labels.get("msgError");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = labels.get("msgError");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = "Insufficient permissions";
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = labels.get("msgInternetErrorAlert");
                // listening is cleared first, so a repeated network error in the same session does
                // not open a second dialog.
                if (listening) {
                    listening = false;

                    insideImage.clearAnimation();
                    paused = true;
                    new AlertDialog.Builder(AudioSpeechGame.this)
                            .setMessage(
                                    voiceMatchMessage + "\nGoogle > Search,Assistant & Voice > Voice > Voice Match")
                            .setPositiveButton(labels.get("lblOkAlert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            paused = false;
                                            Intent intent = new Intent(
                                                    Settings.ACTION_VOICE_INPUT_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(labels.get("lblCancelAlert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            paused = false;
                                            dialog.cancel();
                                        }
                                    }).setCancelable(false).show();
                }
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = "Network timeout";
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = "error from server";
                speechRecognizer.startListening(recognizerIntent);
                break;
            // The no-voice text is shown in the answer field and the session is cancelled rather
            // than restarted.
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = labels.get("lblNoVoiceInPut");
                if (listening) {
                    listening = false;
                    answerText.setText(errorMessage);
                    insideImage.clearAnimation();
                    speechRecognizer.cancel();
                }

                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = labels.get("lblNoMatchMsg");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = labels.get("lblAlreadyBusy");
                if (listening) {
                    listening = false;
                    insideImage.clearAnimation();
                    speechRecognizer.cancel();
                }
                break;
            default:
                errorMessage = "Didn't understand, please try again.";
                speechRecognizer.startListening(recognizerIntent);
                break;
        }
        paused = false;
        speechStarting = false;
        System.out.println("error msg" + errorMessage);
    }

    @Override
    public void onEvent(int arg0, Bundle arg1) {

    }

    /**
     * A pause while speechStarting is set leaves the game running. Any other pause stops the
     * clock, cancels recognition and stops the microphone animation.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (speechStarting) {
            paused = false;
        } else {
            paused = true;
            speechRecognizer.cancel();
            listening = false;
            insideImage.clearAnimation();
        }
    }

    @Override
    public void onPartialResults(Bundle arg0) {

    }

    /**
     * The recognizer is ready, so the start-up phase has ended.
     */
    @Override
    public void onReadyForSpeech(Bundle arg0) {
        speechStarting = false;
    }

    /**
     * Handles the request made with code 503 from the loader and from the microphone image. A
     * grant shows a hint to tap the microphone the first time, and sets speechStarting so the
     * onResume after the permission dialog does not show the pause overlay. A denial shows a
     * message and ends the game.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 503) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (!micPermissionGranted) {
                    Toast toast = Toast.makeText(AudioSpeechGame.this,
                            labels.get("lblClickMikemsg"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 110);
                    toast.show();
                }
                micPermissionGranted = true;
                speechStarting = true;
            } else {
                Toast toast = Toast.makeText(AudioSpeechGame.this,
                        labels.get("lblRecordPermissionMessage"),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                this.finish();
            }
        }
    }

    /**
     * Compares the top recognition result with the current word, ignoring case. In either case the
     * question is recorded, its seconds are added to totalTime, the timer is stopped and
     * currentIndex is advanced at once. The answer field is then colored for 500 ms before
     * nextQuestion runs.
     */
    @Override
    public void onResults(Bundle results) {

        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        speechStarting = false;
        insideImage.clearAnimation();
        {
            String answer = matches.get(0);
            // Skip stays disabled through the 500 ms feedback delay, so the skip handler cannot
            // record and advance again before nextQuestion re-enables it.
            skipButton.setEnabled(false);
            skipButton.setClickable(false);
            answerText.setText(answer);
            if (answer.equalsIgnoreCase(currentQuestion.word)) {
                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }
                // Each details entry is "word|audio file|result" (as the score card's list reads it)
                // and is stored at the question's own index. For example "kedi|kedi.mp3|true"
                // records a correct answer to question 1 at index 0.
                details.add(currentIndex,
                        currentQuestion.word
                                + "|"
                                + currentQuestion.audioFile
                                + "|"
                                + "true");

                currentIndex++;
                totalTime += secondsPerQuestion;
                countdownTimer.cancel();
                timeText.setText("");
                correctCount++;
                // The score counter receives the running correct count; the shown score is its
                // value rounded to an int.
                scoreTracker.addCorrect(correctCount);
                scoreText.setText("" + Math.round(scoreTracker.score));
                answerScroller
                        .setBackgroundResource(R.drawable.speech_correct_answer);
                answerText.setTextColor(getResources().getColor(R.color.white));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerText.setText("");
                        answerScroller
                                .setBackgroundResource(R.drawable.speech_answer_border);
                        nextQuestion();
                    }
                }, 500);
            } else {
                // Only wrong answers raise wrongAttempts; skips do not.
                wrongAttempts++;
                wrongAttemptsText.setText("" + wrongAttempts);
                details.add(currentIndex,
                        currentQuestion.word
                                + "|"
                                + currentQuestion.audioFile
                                + "|"
                                + "false");
                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                currentIndex++;
                totalTime += secondsPerQuestion;
                countdownTimer.cancel();
                timeText.setText("");
                scoreTracker.addWrong();
                scoreText.setText("" + Math.round(scoreTracker.score));
                answerScroller
                        .setBackgroundResource(R.drawable.speech_wrong_border);
                answerText.setTextColor(getResources().getColor(R.color.white));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerText.setText("");
                        answerScroller
                                .setBackgroundResource(R.drawable.speech_answer_border);
                        nextQuestion();
                    }
                }, 500);
            }
        }
    }

    /**
     * Resumes after the first one stop the clock and show the overlay and Resume button. If
     * speechStarting is set, the resume is treated as part of starting speech or granting
     * permission, and the flag is only cleared.
     */
    @Override
    public void onResume() {

        if (firstResume) {
            firstResume = false;
        } else {
            if (!speechStarting) {
                pauseOverlay.setVisibility(View.VISIBLE);
                pausedText.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
                paused = true;
            } else {
                speechStarting = false;
            }

        }
        super.onResume();
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    /**
     * Logs a start event to analytics; any failure is printed and does not stop the activity.
     */
    @Override
    public void onStart() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent(" Speech Audio Quiz Sound Champ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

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
     * Either ends the game or shows the question at currentIndex and starts its clock. Callers
     * advance currentIndex first, and currentIndex indexes both questions and details.
     */
    final void nextQuestion() {

        // End of game. When fewer words loaded than requested, an alert comes before the score
        // card. For example, 10 requested with 6 loaded gives totalQuestions 6, so the alert
        // appears once index 6 is reached, and the score card still receives 10.
        if (currentIndex >= totalQuestions) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            wrongAttemptsText.setText("" + wrongAttempts);
            int score = Math.round(scoreTracker.score);
            final Intent nextActivityIntent = new Intent(this,
                    AudioQuizScoreCardActivity.class);
            nextActivityIntent.putExtra("totalQuestions",
                    initialTotalQuestions);
            nextActivityIntent.putExtra("level", level);
            nextActivityIntent.putExtra("totalTime",
                    totalTime);
            nextActivityIntent.putExtra("score", score);
            nextActivityIntent.putExtra(
                    "praticular_game_sound_set", soundOn);
            nextActivityIntent.putExtra("wrongAttempts",
                    wrongAttempts);
            // details travels as a serializable list of "word|audio|result" strings.
            nextActivityIntent.putExtra("details", details);
            nextActivityIntent
                    .putExtra("selCategory", getIntent()
                            .getIntExtra("selCategory", 0));
            nextActivityIntent.putExtra(
                    "selGame", selectedGame);
            if (!finishedShown) {
                finishedShown = true;
                if (totalQuestions < initialTotalQuestions) {
                    new AlertDialog.Builder(AudioSpeechGame.this)
                            .setMessage(
                                    labels.get("msgInsufficientQuestionInGame"))
                            .setPositiveButton(labels.get("lblOkAlert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            startActivity(nextActivityIntent);
                                            finish();
                                        }
                                    }).setCancelable(false).show();
                } else {
                    startActivity(nextActivityIntent);
                    finish();
                }
            }
        } else {
            skipButton.setEnabled(true);
            skipButton.setClickable(true);
            // currentIndex is below totalQuestions here, and the loader capped totalQuestions at
            // questions.size(), so the index is in range.
            currentQuestion = questions.get(currentIndex);
            // "@" becomes the quoted, capitalized word and "#" becomes the quoted, title-cased
            // result of findLanguageCode for the stored target language name.
            String msg = labels.get("lblAudioSpeechQuestionMsg");
            if (msg != null) {
                msg = msg.replace("@",
                        "'" + AppHelper.capitalizeFirstLetter(currentQuestion.word) + "'")
                        .replace("#", "'"
                                + AppHelper.toTitleCase(AppHelper.findLanguageCode(prefs.getString("target_language_name", ""))) + "'");
            }
            if (paused) {
                paused = false;
            }
            // Numbering is 1-based, so index 0 is shown as "1. ".
            String question = (currentIndex + 1) + ". " + msg + ".";
            answerText.setHint(labels.get("lblAnswerText"));
            answerText.setTextColor(getResources().getColor(R.color.black));
            questionText.setText(question);
            listening = false;
            // The skip and answer paths cancel the previous timer before calling here, so a fresh
            // Timer is created for each question.
            secondsPerQuestion = 1;
            countdownTimer = new Timer();
            // Counts the seconds spent on the current question while the game is not paused
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!paused) {
                        if (AudioSpeechGame.this != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The tick runs on the UI thread, first after 500 ms and
                                        // then every second. The label shows 1, 2, 3 while the
                                        // counter stays one ahead, so an answer after three ticks
                                        // adds 4 to totalTime, and an answer before the first tick
                                        // adds 1.
                                        if (currentIndex < totalQuestions) {

                                            timeText.setText(""
                                                    + secondsPerQuestion);
                                            secondsPerQuestion = secondsPerQuestion
                                                    + 1;
                                        } else {
                                            currentIndex++;
                                            nextQuestion();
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
     * Back asks for confirmation; only "yes" closes the game.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                AudioSpeechGame.this.finish();
                            }
                        })
                .setNegativeButton(labels.get("lblNoAlert"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * Shows a cancelable loading dialog and the overlay, then queries the words off the UI thread.
     * Back on the UI thread it caps totalQuestions to the loaded count, handles the microphone
     * permission and shows the first question.
     */
    final class QuestionLoader extends AsyncTask<Void, Void, Void> {
        int loadedCount = 0;

        @Override
        protected void onPreExecute() {
            if (getApplicationContext() != null) {
                progressDialog = ProgressDialog.show(AudioSpeechGame.this, null,
                        labels.get("msgDataLoading"), true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            pauseOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * Any exception is printed and leaves questions as it was, which is the empty list created
         * in onCreate.
         */
        private Void loadQuestions() {
            try {
                System.out.println("lower Limit " + lowerLimit);
                System.out.println("Upper Limit " + upperLimit);
                LanguageDatabase.getInstance(AudioSpeechGame.this);
                questions = LanguageDatabase.getMatchGameWords(lowerLimit,
                        upperLimit, totalQuestions, categoriesText);
                System.out.println("question array list size : "
                        + questions.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadQuestions();
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // If no words load, totalQuestions becomes 0 and the following nextQuestion call goes
            // straight to the end-of-game branch.
            if (totalQuestions > questions.size()) {
                totalQuestions = questions.size();
            }
            // Without the permission the clock stays stopped while the request is shown, until a
            // later step clears paused, such as speech beginning.
            if (!micPermissionGranted) {
                paused = true;
                ActivityCompat.requestPermissions(AudioSpeechGame.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        503);
            }

            if (micPermissionGranted) {
                paused = false;
            }

            // Removes the overlay shown by onPreExecute before the first question appears.
            pauseOverlay.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);

            nextQuestion();
        }
    }
}
