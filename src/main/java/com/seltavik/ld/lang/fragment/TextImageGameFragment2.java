/*
 * A word-to-picture quiz screen: it loads a set of questions in the background, then shows each
 * question's word with four shuffled images (the correct one plus wrong options), counts seconds
 * per question and records every outcome for a score card. onActivityCreated reads the intent
 * extras and preferences, builds the category filter and difficulty range, and starts
 * QuestionLoadTask, whose onPostExecute calls showNextQuestion. showNextQuestion loads the option
 * images with Picasso; the image callbacks reveal the options, and the option listener or the skip
 * button advances questionIndex and calls showNextQuestion again. The timer thread, the image
 * callbacks and the click handlers all share questionIndex, paused, optionsReady and timer, and
 * the timer touches views only through runOnUiThread.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.utils.ApiClient;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class TextImageGameFragment2 extends androidx.fragment.app.Fragment {

    /**
     * Set in onAttach and used as the context for dialogs, the database, intent extras and
     * runOnUiThread.
     */
    Activity activity;
    private ArrayList<Question> questions;
    private Question currentQuestion;
    private ArrayList<String> currentOptions;
    private ArrayList<String> categories;
    private StringBuffer categoriesText;
    private ProgressDialog loadingDialog;
    public boolean isReady = false;
    /**
     * Set to 0 while a question's images load and to 1 by the first image callback that succeeds.
     * It decides whether resume unpauses and whether the 2-second check raises the connection
     * alert.
     */
    int optionsReady = 1;
    /**
     * Set to 1 for each new question and to 0 once a skip is taken, so one question can be skipped
     * at most once.
     */
    private int skipAllowed = 1;
    private int questionCount = 0;
    private int level = 0;
    /**
     * lowerLimit and upperLimit form the range passed to both database queries, and they are
     * chosen from the level.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * This is the next number the timer will display. It is reset to 1 for each question and added
     * to totalTime when the question ends. For example, after the display shows 3 it holds 4, so
     * totalTime gains 4.
     */
    private int secondsTick = 1;
    /**
     * This is the shared position in questions and answerLog. When it reaches questionCount,
     * showNextQuestion opens the score card instead of a question.
     */
    private int questionIndex = 0;
    /**
     * Reset to 0 for each question, so the first correct tap raises it to 1 and ends the question.
     */
    private int consecutiveCorrect = -1;
    /**
     * This is the game-wide count of wrong taps, shown in wrongText and sent to the score card.
     */
    private int wrongAttempts = 0;
    private int totalTime = 0;
    /**
     * Taken from the "selGame" extra. Only the value 13 loads questions and logs skipped ones.
     */
    private int gameId = 0;
    /**
     * Counts the taps on options for the current question. Its final value is what
     * scoreTracker.addScore receives.
     */
    private int tapCount = 0;
    Timer timer;

    private TextView questionText;
    private TextView wrongText;
    private TextView timeText;
    private TextView scoreText;
    /**
     * UI strings looked up by label key, such as "lblResume" or "msgDataLoading".
     */
    HashMap<String, String> labels;

    private Button btnSkip;
    private Button btnSound;

    private Button btnPause;
    LinearLayout parentLayout;

    private ImageView transparentView;
    private TextView pausedText;
    private Button btnResume;
    /**
     * Holds the four option images. Position i matches currentOptions.get(i).
     */
    private ImageView[] optionViews;

    private ActionBarHomeActivity homeActivity;

    /**
     * While true, timer ticks are ignored. hideOptions, the pause button, onPause and the error
     * alert set it; showOptions, resume and onPostExecute clear it.
     */
    boolean paused = false;
    /**
     * The first onResume follows creation directly. Later ones show the paused overlay instead.
     */
    private boolean firstResume = true;
    private boolean soundOn = true;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * The directory where an option image is looked for on disk before it is fetched over the
     * network.
     */
    private String voicePath;

    private QuestionLoadTask loadTask = null;

    boolean skipEnabled = true;
    /**
     * Makes the score-card launch happen once, even though both the timer and the answer paths can
     * reach the end branch.
     */
    private boolean scoreCardOpened = false;
    /**
     * Keeps a second error alert from stacking on one that is already up.
     */
    boolean errorShown = false;

    private SoundPlayer soundPlayer;
    private ScoreTracker scoreTracker;
    /**
     * Holds one entry per finished question in the form word|audio|image|result|translation, sent
     * as "details" to the score card.
     */
    private ArrayList<String> answerLog;
    /**
     * Counts wrong taps on the current question. Because it is static, its value is shared by
     * every instance of this class.
     */
    private static int wrongStreak = 0;

    /**
     * The question count asked for before it is trimmed to what loaded. A smaller questionCount at
     * the end triggers the insufficient-questions alert.
     */
    private int requestedQuestions = 0;
    boolean retryRequested = false;


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity, and any other Context would throw
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(com.seltavik.ld.lang.turkish.R.layout.text_images_game_fragment, container, false);

    }

    @Override
    public final void onDestroyView() {
        // Re-enables the view tree, which pausing or answering may have left disabled.
        AppHelper.enableViewTree(parentLayout);
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        optionViews = new ImageView[4];
        labels = ActionBarHomeActivity.loadStringMap();
        homeActivity = new ActionBarHomeActivity();

        questionText = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.tv_question);
        wrongText = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.tv_wrong_attempts);
        wrongText.setText("" + wrongAttempts);
        timeText = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.tv_time);
        scoreText = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.tv_score);
        btnSkip = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_skip);
        btnSound = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_sound);
        btnPause = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_pause);
        transparentView = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.iv_transparent);
        pausedText = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.tv_paused);
        btnResume = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_resume);
        parentLayout = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.ll_parent);

        // The views with ids option0, option1, option3 and option4 fill slots 0 to 3. This order
        // fixes which currentOptions entry a tap selects.
        optionViews[0] = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_option0);
        optionViews[1] = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_option1);
        optionViews[2] = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_option3);
        optionViews[3] = getView().findViewById(com.seltavik.ld.lang.turkish.R.id.btn_option4);

        btnResume.setText(labels.get("lblResume"));
        pausedText.setText(labels.get("lblGamePaused"));


        gameId = activity.getIntent().getIntExtra("selGame", 0);
        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        questionCount = activity.getIntent().getIntExtra("totalQuestions",
                activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.default_questions));

        requestedQuestions = questionCount;
        level = activity.getIntent().getIntExtra("level",
                activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.default_level));
        // With no stored "extractionPath", the directory becomes the relative path "voice/".
        voicePath = prefs.getString("extractionPath", "") + "voice/";

        categories = new ArrayList<String>();
        LanguageDatabase.getInstance(activity);
        categories = LanguageDatabase.getActiveGameCategories();
        // Builds a quoted, comma-separated, upper-case list for the question query. For example,
        // categories food and animals give 'FOOD','ANIMALS', and an empty list leaves the buffer
        // empty.
        categoriesText = new StringBuffer();
        for (int i = 0; i < categories.size(); i++) {
            if (i != categories.size() - 1) {
                categoriesText.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                categoriesText.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }
        System.out.println("selected categories : = " + categoriesText);

        // Level 1 uses the easy range and level 2 the hard range. The no_level_selected value
        // gives 0 to 0, and any other level falls back to the easy range.
        if (level == 1) {
            lowerLimit = activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.hard_lower_limit);
            upperLimit = activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.hard_upper_limit);
        } else if (level == activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.no_level_selected)) {
            lowerLimit = 0;
            upperLimit = 0;
        } else {
            lowerLimit = activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(com.seltavik.ld.lang.turkish.R.integer.easy_upper_limit);
        }
        questions = new ArrayList<>();
        scoreTracker = new ScoreTracker();
        answerLog = new ArrayList<String>();

        soundPlayer = new SoundPlayer(activity);

        // AsyncTask.execute runs onPreExecute on this thread before returning, so loadingDialog
        // already exists when the cancel listener is attached below.
        loadTask = new QuestionLoadTask();
        loadTask.execute();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // Backing out of the loading dialog stops the load and closes the screen.
                loadTask.cancel(true);
                activity.finish();
            }
        });

        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            btnSound.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            btnSound.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.btn_sound_off);
        }

        // When the score card restarted this game, the intent's sound flag replaces the preference
        // for this one start only, and the flag is cleared so later starts read the preference
        // again.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            boolean actvitySound = activity.getIntent().getBooleanExtra("praticular_game_sound_set", true);
            if (actvitySound) {
                soundOn = true;
                btnSound.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                btnSound.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.btn_sound_off);
            }
        }

        // The toggle changes only soundOn and is not written to preferences. Its value does travel
        // to the score card in the end-of-game intent.
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (soundOn) {
                    soundOn = false;
                    btnSound.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    btnSound.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.btn_sound_on);
                }
            }
        });
        // Pausing disables every view under parentLayout and covers the screen, so only the resume
        // button stays usable.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppHelper.disableViewTree(parentLayout);
                paused = true;
                transparentView.setVisibility(View.VISIBLE);
                btnResume.setVisibility(View.VISIBLE);
            }
        });
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                transparentView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                btnResume.setVisibility(View.INVISIBLE);
                // If the images are still loading, the screen stays paused and disabled. The image
                // callback's showOptions then clears paused.
                if (optionsReady == 1) {
                    paused = false;
                    AppHelper.enableViewTree(parentLayout);
                }
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // skipEnabled is set back to true by showNextQuestion for each new question.
                if (skipEnabled) {
                    skipEnabled = false;
                    // hideOptions also sets paused, so the timer stops counting at once.
                    hideOptions();
                    if (skipAllowed == 1) {
                        if (gameId == 13) {
                            // The entry is inserted at questionIndex, which requires that index to
                            // be no larger than answerLog's size. The format is
                            // word|audio|image|result|translation.
                            answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + currentQuestion.imageName
                                    + "|false|" + currentQuestion.translation);
                        }
                        hideOptions();
                        // Time spent on a skipped question still counts, and the timer is
                        // cancelled before showNextQuestion starts a new one.
                        totalTime += secondsTick;
                        timer.cancel();
                        timeText.setText("");
                        skipAllowed = 0;
                        ++questionIndex;
                        showNextQuestion();
                    }
                }
            }
        });
    }

    @Override
    public final void onResume() {
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            // Returning from the background shows the paused overlay and disables input until the
            // user presses resume.
            this.transparentView.setVisibility(View.VISIBLE);
            this.pausedText.setVisibility(View.VISIBLE);
            this.btnResume.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(this.parentLayout);
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the timer from counting while the screen is not in front.
        paused = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A question still in play gets its timer back after onStop cancelled it.
        if (timer != null && currentOptions != null && questionIndex < questionCount) {
            // A cancelled java.util.Timer cannot schedule again, so startTimer creates a new one.
            // secondsTick is not reset, so the count carries on from where it stopped.
            startTimer();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (timer != null) {
            // Cancels the timer so no task runs while the screen is stopped. onStart starts a
            // fresh one.
            timer.cancel();
        }
    }

    /**
     * Shows one non-cancellable alert. OK closes the screen. Retry cancels the timer and calls
     * showNextQuestion at the same questionIndex, which reshuffles and reloads that question's
     * images.
     */
    private void showInternetErrorAlert() {
        if (!errorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView titleView = new TextView(activity);
            titleView.setText("HEY !");
            titleView.setBackgroundColor(activity.getResources().getColor(com.seltavik.ld.lang.turkish.R.color.bg_action_bar));
            titleView.setPadding(10, 10, 10, 10);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(20.0f);
            builder.setCustomTitle(titleView);
            builder.setMessage(labels.get("msgInternetErrorAlert"));
            builder.setCancelable(false);
            builder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            builder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    errorShown = false;
                    retryRequested = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    showNextQuestion();
                }
            });
            AlertDialog dialog = null;
            // Shows the dialog only while the activity is not finishing.
            if (!activity.isFinishing()) {
                dialog = builder.show();
            }
            // errorShown is set even when no dialog was shown, so later failures for this question
            // raise no alert until Retry clears it.
            errorShown = true;
            // Stops the timer count while the alert is up.
            paused = true;
            if (dialog != null) {
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    final void showNextQuestion() {
        // Once every question is done, input is disabled, the timer stops and the results go into
        // the score-card intent. requestedQuestions, not the trimmed count, is sent as
        // totalQuestions.
        if (questionIndex >= questionCount) {
            if (activity != null) {
                AppHelper.disableViewTree(parentLayout);
                if (timer != null) {
                    timer.cancel();
                }

                wrongText.setText("" + wrongAttempts);
                final Intent scoreActivity = new Intent(activity, ImageScoreCardActivity.class);
                scoreActivity.putExtra("totalQuestions", requestedQuestions);
                scoreActivity.putExtra("level", level);
                scoreActivity.putExtra("totalTime", totalTime);
                scoreActivity.putExtra("score", scoreTracker.getScore());
                scoreActivity.putExtra("wrongAttempts", wrongAttempts);
                scoreActivity.putExtra("details", answerLog);
                scoreActivity.putExtra("praticular_game_sound_set", soundOn);
                scoreActivity.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
                scoreActivity.putExtra("selGame", gameId);

                if (!scoreCardOpened) {
                    scoreCardOpened = true;
                    // If fewer questions loaded than were requested, an alert explains this, and
                    // the score card opens only after OK is pressed.
                    if (questionCount < requestedQuestions) {
                        new AlertDialog.Builder(activity)
                                .setMessage(labels.get("msgInsufficientQuestionInGame"))
                                .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                        startActivity(scoreActivity);
                                        activity.finish();
                                    }
                                }).setCancelable(
                                false).show();
                    } else {
                        startActivity(scoreActivity);
                        activity.finish();
                    }
                }
            }
            return;
        }
        // The views the last question disabled take taps again once the options show.
        AppHelper.enableViewTree(parentLayout);
        hideOptions();
        // Per-question counters start over. wrongStreak must be 0 so that three wrong taps end
        // this question.
        consecutiveCorrect = 0;
        wrongStreak = 0;
        tapCount = 0;
        String strQuestion = "";
        resetOptionBorders();
        currentQuestion = null;
        // currentQuestion stays null only when no questions were loaded.
        if (questions.size() != 0) {
            currentQuestion = questions.get(questionIndex);
        }
        String textImageGameQuestion = labels.get("lblTextImageGameQuestionText");
        System.out.println("lblTextImageGameQuestionText : " + textImageGameQuestion);
        // The question text is built only when the label holds the translation_identifier
        // placeholder. For example, at questionIndex 0 with word W, it becomes "1. " plus the
        // label with 'W' in place of the placeholder, plus a final period. Otherwise the text is
        // empty.
        if (textImageGameQuestion.contains(getString(com.seltavik.ld.lang.turkish.R.string.translation_identifier))) {
            strQuestion = (questionIndex + 1) + ". " + textImageGameQuestion.replace(getString(com.seltavik.ld.lang.turkish.R.string.translation_identifier),
                    "'" + currentQuestion.word + "'") + ".";
        }
        questionText.setText(strQuestion);

        this.scoreText.setText("" + Math.round(this.scoreTracker.getScore()));

        // The loop below reads exactly four entries, so wrongOptions must hold at least three
        // names.
        final ArrayList<String> olOptions = new ArrayList<>();
        olOptions.add(currentQuestion.imageName);
        olOptions.addAll(currentQuestion.wrongOptions);
        Collections.shuffle(olOptions);
        System.out.println("size of OlOptions " + olOptions.size());
        skipAllowed = 1;
        skipEnabled = true;

        // Records the shuffled names in view order, so a tap on optionViews[i] maps to
        // currentOptions.get(i).
        currentOptions = new ArrayList<>();
        for (int i = 0; i < 4; i++) {

            ImageView opt = optionViews[i];
            final String optionText = olOptions.get(i);

            hideOptions();
            // Every option starts as not ready. The first successful image load sets the flag back
            // to 1.
            optionsReady = 0;
            currentOptions.add(optionText);

            // The image is looked for under voicePath by its name. If it is absent, it is fetched
            // over the network with spaces encoded as %20.
            File savedImage = new File(voicePath + optionText);
            RequestCreator requestCreator;

            if (savedImage.exists()) {
                requestCreator = Picasso.get().load(savedImage)
                        .tag("TextImageGametag");
                requestCreator.into(opt, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The first image to load reveals all four views, even if the others are
                        // still loading.
                        optionsReady = 1;
                        showOptions();
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed image load ends in the connection alert. errorShown makes sure
                        // only one alert appears.
                        showInternetErrorAlert();
                    }
                });
            } else {
                requestCreator = Picasso.get().load(ApiClient.route("https://storage.googleapis.com/example_media/" + optionText.replaceAll(" ", "%20")))
                        .tag("TextImageGametag");
                requestCreator.into(opt, new Callback() {
                    @Override
                    public void onSuccess() {
                        optionsReady = 1;
                        showOptions();
                    }

                    @Override
                    public void onError(Exception e) {
                        showInternetErrorAlert();
                    }
                });
            }

            // A delayed check runs for each option after 2000 ms. If no image has loaded by then,
            // the connection alert is shown.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Options still not loaded after the delay are treated as a connection problem
                    if (optionsReady == 0) {
                        showInternetErrorAlert();
                    }
                }

            }, 2000);

            // A fresh listener is set on each view for each question. Earlier right or wrong taps
            // leave views disabled until enableViewTree runs again.
            optionViews[i].setOnClickListener(new OptionClickListener());

        }

        // The display count starts again at 1 for each question.
        secondsTick = 1;
        startTimer();
    }

    private void startTimer() {
        // The first tick comes 500 ms after the start and then one every 1000 ms, all on the
        // Timer's own thread. View work is posted to the UI thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                if (!paused && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // If the timer outlives the last question, it advances and calls
                                // showNextQuestion, which takes the end branch, and
                                // scoreCardOpened blocks a second launch. Exceptions are caught so
                                // that one bad tick does not crash the UI thread.
                                if (questionIndex < questionCount) {
                                    timeText.setText("" + secondsTick);
                                    ++secondsTick;
                                } else {
                                    ++questionIndex;
                                    showNextQuestion();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, 500, 1000);
    }

    /**
     * Replaces the right or wrong box from the previous question with the neutral border.
     */
    private void resetOptionBorders() {
        for (int j = 0; j < optionViews.length; j++) {
            optionViews[j].setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.custom_border);
        }
    }

    /**
     * Hides and disables skip and the options and disables pause. It also sets paused, so the
     * timer stops counting while nothing can be answered.
     */
    public final void hideOptions() {
        btnSkip.setClickable(false);
        btnSkip.setEnabled(false);
        btnSkip.setVisibility(View.INVISIBLE);

        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setVisibility(View.INVISIBLE);
        }
        paused = true;
        btnPause.setEnabled(false);
    }

    /**
     * Reverses hideOptions and lets the timer count again.
     */
    public final void showOptions() {
        btnSkip.setClickable(true);

        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setVisibility(View.VISIBLE);
        }
        paused = false;
        btnPause.setEnabled(true);
        btnSkip.setEnabled(true);
        btnSkip.setVisibility(btnSkip.VISIBLE);
    }

    /**
     * Finds the tapped view's slot by its id and compares that slot's name with the question's
     * imageName. A correct tap ends the question. A wrong tap marks the view, and the third wrong
     * one ends the question. For example, two wrong taps and then the correct one give tapCount 3,
     * which addScore receives.
     */
    final class OptionClickListener implements View.OnClickListener {
        private OptionClickListener() {
        }

        @Override
        public final void onClick(View v) {
            // currentOptions is set to null once a question ends, so taps made during the 1-second
            // delay are ignored.
            if (currentOptions != null) {
                String strSelOption = null;
                ++tapCount;
                System.out.println("Button count = " + tapCount);
                ImageView opt = (ImageView) v;
                for (int i = 0; i < optionViews.length; i++) {
                    if (opt.getId() == optionViews[i].getId()) {
                        strSelOption = currentOptions.get(i);
                        break;
                    }
                }
                currentQuestion = questions.get(questionIndex);
                if (strSelOption.equals(currentQuestion.imageName)) {
                    if (soundOn) {
                        soundPlayer.play(com.seltavik.ld.lang.turkish.R.raw.right);
                    }

                    ++consecutiveCorrect;
                    opt.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.right_answer_box);
                    opt.setEnabled(false);

                    if (consecutiveCorrect == 1) {
                        // The success entry is written at questionIndex before the index moves on,
                        // so answerLog keeps question order.
                        answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + currentQuestion.imageName
                                + "|true|" + currentQuestion.translation);
                        AppHelper.disableViewTree(parentLayout);
                        ++questionIndex;

                        currentOptions = null;
                        totalTime += secondsTick;
                        timer.cancel();
                        scoreTracker.addScore(tapCount);
                        // The 1-second delay keeps the green box visible before the next question
                        // replaces it.
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                showNextQuestion();
                            }
                        }, 1000);
                    }
                } else {
                    // A view already marked wrong is disabled, so a second tap on it does not
                    // count again.
                    if (opt.isEnabled()) {
                        ++wrongAttempts;
                        ++wrongStreak;
                    }
                    opt.setBackgroundResource(com.seltavik.ld.lang.turkish.R.drawable.wrong_answer_box);
                    opt.setEnabled(false);
                    wrongText.setText("" + wrongAttempts);
                    if (soundOn) {
                        soundPlayer.play(com.seltavik.ld.lang.turkish.R.raw.wrong);
                    }
                    // The third wrong answer ends the question
                    if (wrongStreak == 3) {

                        // Three wrong taps out of four leave only the correct image, so the
                        // question is logged as failed and the game moves on after 1 second.
                        answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + currentQuestion.imageName
                                + "|false|" + currentQuestion.translation);
                        AppHelper.disableViewTree(parentLayout);
                        currentOptions = null;
                        ++questionIndex;

                        totalTime += secondsTick;
                        timer.cancel();
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                showNextQuestion();
                            }
                        }, 1000);
                    }
                }
            }
        }
    }

    /**
     * Loads the questions and their wrong options in doInBackground. The progress dialog and the
     * start of the game run on the UI thread around it.
     */
    final class QuestionLoadTask extends AsyncTask {
        /**
         * Counts null question entries. Any count above zero makes onPostExecute show an alert and
         * close the screen.
         */
        int missingCount = 0;

        public QuestionLoadTask() {
        }

        @SuppressWarnings("unchecked")
        private Void loadQuestions() {
            try {
                if (gameId == 13) {
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    LanguageDatabase.getInstance(activity);
                    // This list replaces the empty one made in onActivityCreated. Each non-null
                    // entry then gets its wrong image options from getRandomImages.
                    questions = LanguageDatabase.getPictureWords(lowerLimit, upperLimit, questionCount, categoriesText);
                    int i = 0;
                    // i advances only past non-null entries, so a null entry is checked again on
                    // each pass until missingCount reaches 20 and loading returns. If the list is
                    // shorter than questionCount, get throws and the catch below ends loading.
                    while (i < questionCount) {
                        if (questions.get(i) != null) {
                            LanguageDatabase.getInstance(activity);
                            ArrayList<String> ansList = LanguageDatabase.getRandomImages(lowerLimit, upperLimit, questions.get(i).id, activity);
                            questions.get(i).wrongOptions = ansList;
                            System.out.println("Size of questions arraylist1  " + questions.size());
                            ++i;
                            continue;
                        } else {
                            // Gives up after 20 missing questions
                            ++missingCount;
                            if (missingCount == 20) {
                                return null;
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Any failure ends loading with whatever the list already holds. onPostExecute
                // then trims questionCount to that size.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadQuestions();
        }

        @Override
        protected final void onPostExecute(Object o) {
            // Runs on the UI thread. For example, with 10 requested and 7 loaded, questionCount
            // becomes 7 while requestedQuestions stays 10, so the end of the game shows the
            // insufficient-questions alert.
            loadingDialog.dismiss();
            paused = false;
            if (questionCount > questions.size()) questionCount = questions.size();
            if (missingCount > 0) {
                AppHelper.showAlertAndFinish(labels.get("msgQuizLessQuestionAlert"), activity);
            } else {
                transparentView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                btnResume.setVisibility(View.INVISIBLE);
                System.out.println("Size of questions arraylist" + questions.size());
                showNextQuestion();
            }
        }

        @Override
        protected final void onPreExecute() {
            // The dialog can be cancelled with back but not by touching outside it. The overlay
            // blocks the game area until loading finishes.
            loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            transparentView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
