/*
 * Runs a timed quiz round in which each question has three correct answers hidden among nine
 * shuffled option buttons. onActivityCreated binds the views, reads the level and game mode from
 * the launching intent, builds a quoted category list and starts a background loader. When loading
 * finishes, a one-second countdown drives updateTimer and showQuestion steps through questionList.
 * Correct taps build a streak of three that scores the question and moves on. Wrong taps, skips
 * and the timeout apply a penalty through the score tracker. When questionIndex reaches
 * totalQuestions, the score, counts and answerLog go to ScoreCardActivity and the host activity
 * finishes; paused, questionIndex and currentQuestion are shared by listeners, timer callbacks and
 * the loader.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.QuestionSet;
import com.seltavik.ld.lang.model.QuizItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker2;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays the Army Game.
 */
public final class ArmyGameFragment extends androidx.fragment.app.Fragment {

    /**
     * Difficulty from the "level" intent extra. The switch in onActivityCreated turns it into the
     * query bounds below.
     */
    private int level = 0;

    /**
     * Bounds passed to every LanguageDatabase question query. Both stay 0 when the no-level
     * resource value is received.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;

    /**
     * Host captured in onAttach and used for resources, intent extras, preferences and posting
     * timer ticks to the UI thread.
     */
    Activity activity;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Created in onPreExecute. Because execute() runs onPreExecute on the calling thread before
     * returning, the cancel listener attached right after execute() finds this already set.
     */
    private ProgressDialog loadingDialog;

    /**
     * Holds the running score: addScore when a question is completed, applyPenalty on a wrong tap,
     * a skip or the timeout.
     */
    ScoreTracker2 scoreTracker;
    SoundPlayer soundPlayer;

    /**
     * showQuestion fills all nine buttons for every question, so each loaded question must supply
     * at least nine answers and wrong answers together.
     */
    private Button[] answerButtons;
    private Button skipButton, pauseButton, resumeButton, soundButton;

    private TextView questionView;
    TextView timerView;
    TextView scoreView;
    private TextView wrongAttemptsView,
            questionNumberView, pausedView, wordLabelView,
            timeLabelView, scoreLabelView, wrongAttemptsLabelView;

    LinearLayout layoutParent;

    /**
     * Shown over the board while loading and while paused.
     */
    private ImageView overlayView, promptView;

    private ActionBarHomeActivity homeActivity;
    private HashMap<String, String> lablesMap;

    /**
     * Stays null until the first startCountdown after loading. onStart uses a non-null value to
     * know the round is under way.
     */
    private Timer countdownTimer;

    /**
     * Index into both questionList and answerLog. Setting it to totalQuestions is how the round is
     * ended.
     */
    int questionIndex = 0;
    /**
     * Correct taps on the current question. showQuestion resets it to 0, and the third correct tap
     * completes the question.
     */
    private int correctStreak = -1;
    private int wrongAttempts = 0;
    /**
     * Seconds left for the whole round, not per question. It starts at 100 and is also the time
     * factor passed to addScore.
     */
    int timeRemaining;
    /**
     * Requested number of questions. onPostExecute lowers it to the number actually loaded.
     */
    int totalQuestions;
    /**
     * Read from the "selGame" extra. 0 asks about three group names, 1 asks for words of one group
     * from a titled category, and any other value asks what a title is called in three groups.
     */
    int gameMode = 0;

    /**
     * indicates if game is paused
     */
    boolean paused = false;

    /**
     * True until the first onResume, so the paused screen is shown only when the fragment comes
     * back later.
     */
    private boolean resumedOnce = true;

    private ArrayList<QuestionSet> questionList;
    QuestionSet currentQuestion;

    /**
     * One entry per question, in the form "prompt|answer1, answer2, answer3|true". A skip or
     * timeout overwrites the same index with the "|false" form. Wrong taps leave the flag
     * unchanged.
     */
    ArrayList<String> answerLog;
    boolean soundEnabled = false;
    /**
     * Prompt part of mode 0 log entries. It keeps its previous value when the translated template
     * lacks the identifier.
     */
    String answerPrefix = "";
    /**
     * Group names of the current question. Mode 0 and the last mode set it, and skip and timeout
     * reuse it for their log entries.
     */
    String categoryName = "";

    private ArrayList<String> categories;

    /**
     * Comma-separated, single-quoted, upper-case category names. For example, food and animals
     * become 'FOOD','ANIMALS'. Used by the mode 0 query.
     */
    private StringBuffer selectedCategories;

    /**
     * Must run after onAttach, since activity is read throughout. It labels the views from
     * lablesMap, picks limits, starts the loader and installs every listener except the option
     * buttons.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lablesMap = ActionBarHomeActivity.loadStringMap();
        homeActivity = new ActionBarHomeActivity();
        gameMode = activity.getIntent().getIntExtra("selGame", 0);

        getView().findViewById(R.id.tv_slash).setVisibility(View.INVISIBLE);
        wrongAttemptsView = (TextView) getView().findViewById(R.id.tv_wrong_attempts);

        wrongAttemptsView.setText("" + wrongAttempts);

        timeLabelView = (TextView) getView().findViewById(R.id.tv_time_txt);
        questionNumberView = (TextView) getView().findViewById(R.id.tv_ques_no);

        timerView = (TextView) getView().findViewById(R.id.tv_time);
        scoreView = (TextView) getView().findViewById(R.id.tv_score);
        wordLabelView = (TextView) getView().findViewById(R.id.tv_word_txt);
        scoreLabelView = (TextView) getView().findViewById(R.id.tv_score_text);
        wrongAttemptsLabelView = (TextView) getView().findViewById(R.id.tv_wrongatempt_txt);

        questionView = (TextView) getView().findViewById(R.id.tv_question);
        // Lets long prompts scroll inside the question view instead of being clipped.
        questionView.setMovementMethod(new ScrollingMovementMethod());

        skipButton = (Button) getView().findViewById(R.id.btn_skip);
        pauseButton = (Button) getView().findViewById(R.id.btn_pause);

        layoutParent = (LinearLayout) getView().findViewById(R.id.ll_parent);

        pausedView = (TextView) getView().findViewById(R.id.tv_paused);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);

        overlayView = (ImageView) getView().findViewById(R.id.iv_transparent);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        promptView = (ImageView) getView().findViewById(R.id.iv_hint);

        timeLabelView.setText(lablesMap.get("lblGameTime") + ": ");
        wrongAttemptsLabelView.setText(lablesMap.get("lblGameWrongAtempt") + ": ");
        scoreLabelView.setText(lablesMap.get("lblGameScore") + ": ");
        wordLabelView.setText(lablesMap.get("lblWord") + ": ");

        pausedView.setText(lablesMap.get("lblGamePaused"));
        resumeButton.setText(lablesMap.get("lblResume"));

        skipButton.setText(lablesMap.get("lblGameSkip"));

        answerButtons = new Button[9];

        answerButtons[0] = (Button) getView().findViewById(R.id.btn_option0);
        answerButtons[1] = (Button) getView().findViewById(R.id.btn_option1);
        answerButtons[2] = (Button) getView().findViewById(R.id.btn_option2);
        answerButtons[3] = (Button) getView().findViewById(R.id.btn_option3);
        answerButtons[4] = (Button) getView().findViewById(R.id.btn_option4);
        answerButtons[5] = (Button) getView().findViewById(R.id.btn_option5);
        answerButtons[6] = (Button) getView().findViewById(R.id.btn_option6);
        answerButtons[7] = (Button) getView().findViewById(R.id.btn_option7);
        answerButtons[8] = (Button) getView().findViewById(R.id.btn_option8);

        // Falls back to the default_level resource when the launching intent has no "level" extra.
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));

        answerLog = new ArrayList<>();

        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        editor = prefs.edit();

        // Round settings. initialTotal keeps the requested count so showQuestion can tell later
        // that the loader came up short.
        timeRemaining = 100;
        totalQuestions = 25;
        initialTotal = totalQuestions;

        // Level 1 picks the easy bounds and level 2 the hard bounds. Any other level gets 0..0 if
        // it equals the no_level_selected resource, and the easy bounds otherwise.
        switch (level) {
            case 1:
                lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
                break;
            case 2:
                lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
                break;
            default:
                if (level == activity.getResources().getInteger(R.integer.no_level_selected)) {
                    lowerLimit = 0;
                    upperLimit = 0;
                } else {
                    lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                    upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
                }
                break;
        }

        categories = new ArrayList<>();
        // Every static LanguageDatabase call in this class is preceded by getInstance(activity).
        LanguageDatabase.getInstance(activity);
        categories = LanguageDatabase.getActiveGameCategories();

        selectedCategories = new StringBuffer();
        // Only the last name is written without a trailing comma. An empty category list leaves
        // the buffer empty.
        for (int i = 0; i < categories.size(); i++) {
            if (i != categories.size() - 1) {
                selectedCategories.append("'").append(categories.get(i).toUpperCase(Locale.ENGLISH)).append("',");
            } else {
                selectedCategories.append("'").append(categories.get(i).toUpperCase(Locale.ENGLISH)).append("'");
            }
        }
        System.out.println("selected categories ; = " + selectedCategories);

        questionList = new ArrayList<>();
        scoreTracker = new ScoreTracker2();

        soundPlayer = new SoundPlayer(activity);

        // Loading runs off the UI thread. The dialog can be cancelled (not by outside touches),
        // and cancelling it cancels the task and finishes the host.
        loadTask = new QuestionLoadTask();
        loadTask.execute();
        loadingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        loadTask.cancel(true);
                        activity.finish();
                    }
                });

        // Disables the board and sets paused so queued timer ticks are ignored. Only the overlay
        // and the resume button appear here; pausedView is shown by onResume.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppHelper.disableViewTree(layoutParent);

                paused = true;

                overlayView.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        // Hides every pause element shown by either pause path and lets timer ticks through again.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayView.setVisibility(View.INVISIBLE);
                pausedView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);

                paused = false;
                AppHelper.enableViewTree(layoutParent);
            }
        });

        // The stored game-sound preference defaults to on, and the start sound plays right away
        // when it is on.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundEnabled = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            soundPlayer.play(R.raw.gamestart);
        } else {
            soundEnabled = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // While this stored flag is set, the "praticular_game_sound_set" extra overrides the
        // preference. That is the same extra showQuestion puts on the score card intent. The flag
        // is cleared first so the override applies once.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {

            editor.putBoolean("activity_call_by_scorecard", false).apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundEnabled = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                soundPlayer.play(R.raw.gamestart);
            } else {
                soundEnabled = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        // Toggles sound for this round only; nothing is written back to the preferences.
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (soundEnabled) {
                    soundEnabled = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundEnabled = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });

        // A skip logs the question as failed, applies a penalty and moves on. showQuestion
        // re-enables the board if another question follows.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (gameMode == 0) {
                    answerLog.set(questionIndex, answerPrefix + currentQuestion.answers.get(0).text
                            + ", " + currentQuestion.answers.get(1).text + ", " + currentQuestion.answers.get(2).text + "|false");
                } else if (gameMode == 1) {
                    answerLog.set(questionIndex, currentQuestion.groups.get(0).text + " words from '" + currentQuestion.title
                            + "' category -|" + currentQuestion.answers.get(0).text + ", " + currentQuestion.answers.get(1).text + ", "
                            + currentQuestion.answers.get(2).text + "|false");
                } else {
                    answerLog.set(questionIndex, "'" + currentQuestion.title + "' in " + categoryName + " called |" + currentQuestion.answers.get(0).text
                            + ", " + currentQuestion.answers.get(1).text + ", " + currentQuestion.answers.get(2).text + "|false");
                }

                AppHelper.disableViewTree(layoutParent);
                questionIndex++;
                scoreView.setText(Math.round(scoreTracker.applyPenalty()) + "");
                showQuestion();
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_army, container, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public final void onResume() {
        // Later resumes show the full paused screen and lock the board. paused is already true
        // from onPause, so the timer stays stopped until Resume is pressed.
        if (resumedOnce) {
            resumedOnce = false;
        } else {
            overlayView.setVisibility(View.VISIBLE);
            pausedView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(layoutParent);
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the countdown from acting while the fragment is hidden, without cancelling the
        // Timer.
        paused = true;
    }

    @Override
    public final void onDestroyView() {
        // Leaves the view tree enabled when the view is torn down, whatever pause state it was in.
        AppHelper.enableViewTree(layoutParent);
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Recreates the countdown cancelled in onStop; it stays null until loading has finished.
        if (countdownTimer != null && !scoreCardLaunched) {
            startCountdown();
        }
    }

    /**
     * A new Timer is built on every call because onStop cancels the old one. The first tick comes
     * after 500 ms and the rest every 1000 ms. paused is checked on the timer thread, and the
     * update is posted to the UI thread.
     */
    private void startCountdown() {
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if (!paused) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateTimer();
                        }
                    });
                }
            }
        }, 500, 1000);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels the timer while the fragment is stopped. onStart builds a new one unless the
        // score card has been launched.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Restores the outline background and black text that correct or wrong taps replaced.
     */
    private void resetOptionButtons() {
        for (int i = 0; i < answerButtons.length; i++) {
            answerButtons[i].setBackgroundResource(R.drawable.game_option_outline);
            answerButtons[i].setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * Called every second by the countdown timer; once the time is up the
     * current question is logged as unanswered and the round ends.
     */
    void updateTimer() {
        try {
            // Shows the value and then decrements it, so the display runs 100 down to 1 and the
            // tick after showing 1 ends the round. The clock sound plays on the ticks showing 10
            // through 1, because 10 is decremented to 9 before the check.
            if (timeRemaining > 0) {
                timerView.setText("" + timeRemaining);
                timeRemaining--;
                if (soundEnabled && timeRemaining < 10) {
                    soundPlayer.play(R.raw.clock_sound);
                }
            } else {
                if (gameMode == 0) {
                    answerLog.set(questionIndex, answerPrefix + currentQuestion.answers.get(0).text
                            + ", " + currentQuestion.answers.get(1).text + ", " + currentQuestion.answers.get(2).text + "|false");
                } else if (gameMode == 1) {
                    answerLog.set(questionIndex, currentQuestion.groups.get(0).text + " words from '" + currentQuestion.title
                            + "' category -|" + currentQuestion.answers.get(0).text + ", " + currentQuestion.answers.get(1).text + ", "
                            + currentQuestion.answers.get(2).text + "|false");
                } else {
                    answerLog.set(questionIndex, "'" + currentQuestion.title + "' in " + categoryName + " called |" + currentQuestion.answers.get(0).text
                            + ", " + currentQuestion.answers.get(1).text + ", " + currentQuestion.answers.get(2).text + "|false");
                }
                AppHelper.disableViewTree(layoutParent);
                timerView.setText("");
                // Marks a round cut short by time, so showQuestion skips the
                // insufficient-questions alert.
                if (questionIndex < totalQuestions) {
                    endedEarly = true;
                }
                // Jumping to the end makes the following showQuestion call finish the round.
                questionIndex = totalQuestions;
                scoreView.setText("" + Math.round(scoreTracker.applyPenalty()));
                showQuestion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either ends the round and opens the score card, or shows the question at questionIndex with
     * nine shuffled options.
     */
    private void showQuestion() {
        if (questionIndex >= totalQuestions) {
            if (activity != null) {
                AppHelper.disableViewTree(layoutParent);
                // The timer is non-null here because showQuestion is first called right after
                // startCountdown in onPostExecute.
                countdownTimer.cancel();
                final Intent intent = new Intent(activity, ScoreCardActivity.class);
                intent.putExtra("totalQuestions", totalQuestions);
                intent.putExtra("level", level);
                // Fixed at the same 100 seconds that timeRemaining starts from.
                intent.putExtra("totalTime", 100);
                intent.putExtra("score", scoreTracker.score);
                intent.putExtra("wrongAttempts", wrongAttempts);
                intent.putExtra("details", answerLog);

                intent.putExtra("praticular_game_sound_set", soundEnabled);
                intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 1));
                intent.putExtra("selGame", gameMode);
                // The timer, skip and option paths can each reach this point. The flag launches
                // the score card once and also stops onStart from restarting the countdown.
                if (!scoreCardLaunched) {
                    scoreCardLaunched = true;
                    // If fewer questions were loaded than requested and time did not run out, a
                    // non-cancelable alert comes first. Pressing OK is then the only way on to the
                    // score card.
                    if (totalQuestions < initialTotal) {
                        if (!endedEarly) {
                            new AlertDialog.Builder(activity)
                                    .setMessage(lablesMap.get("msgInsufficientQuestionInGame"))
                                    .setPositiveButton(lablesMap.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            startActivityForResult(intent, 709);
                                            activity.finish();
                                        }
                                    }).setCancelable(false).show();
                        } else {
                            startActivityForResult(intent, 709);
                            activity.finish();
                        }
                    } else {
                        startActivityForResult(intent, 709);
                        activity.finish();
                    }
                }
            }
        } else {
            promptView.setVisibility(View.INVISIBLE);
            AppHelper.enableViewTree(layoutParent);
            resetOptionButtons();
            // Resets the streak so each question needs three fresh correct taps.
            correctStreak = 0;

            currentQuestion = questionList.get(questionIndex);
            String questionString;
            if (gameMode == 0) {
                // For example, groups fruit, colours and animals give 'Fruit', 'Colours' and
                // 'Animals', with the localized "and".
                categoryName = "'" + AppHelper.capitalizeFirstLetter(currentQuestion.groups.get(0).text) + "', '" + AppHelper.capitalizeFirstLetter(currentQuestion.groups.get(1).text)
                        + "' " + lablesMap.get("lblAnd") + " '" + AppHelper.capitalizeFirstLetter(currentQuestion.groups.get(2).text) + "'";
                questionString = lablesMap.get("lblArmyOfCategoriesQuestion") + " - " + Html.fromHtml("<b>" + categoryName);
                String answer = lablesMap.get("lblArmyOfCategoriesScoreCardAns");
                // The translated template has its identifier replaced by the group names to form
                // the log prompt.
                if (answer.contains(getString(R.string.translation_identifier))) {
                    answer = answer.replace(getString(R.string.translation_identifier), categoryName);
                    answerPrefix = answer + "|";
                }
                // Questions are shown in order, so adding at questionIndex appends. Skip and
                // timeout later replace this same index.
                answerLog.add(questionIndex, answerPrefix + currentQuestion.answers.get(0).text
                        + ", " + currentQuestion.answers.get(1).text + ", " + currentQuestion.answers.get(2).text + "|true");

            } else if (gameMode == 1) {
                questionString = "Identify " + currentQuestion.groups.get(0).text + " words from '" + currentQuestion.title + "' category.";
                answerLog.add(questionIndex, currentQuestion.groups.get(0).text + " words from '" + currentQuestion.title
                        + "' category -|" + currentQuestion.answers.get(0).text + ", " + currentQuestion.answers.get(1).text + ", "
                        + currentQuestion.answers.get(2).text + "|true");
            } else {
                categoryName = currentQuestion.groups.get(0).text + ", " + currentQuestion.groups.get(1).text + " and " + currentQuestion.groups.get(2).text;
                questionString = "What is " + currentQuestion.title + " called in " + categoryName + "?";
                answerLog.add(questionIndex, "'" + currentQuestion.title + "' in " + categoryName + " called |" + currentQuestion.answers.get(0).text
                        + ", " + currentQuestion.answers.get(1).text + ", " + currentQuestion.answers.get(2).text + "|true");
            }

            questionView.setText(questionString);
            questionNumberView.setText((questionIndex + 1) + "");

            scoreView.setText(Math.round(scoreTracker.score) + "");

            // Correct answers and wrong answers are pooled and shuffled. The first nine fill the
            // buttons, and fewer than nine throws IndexOutOfBoundsException.
            ArrayList<QuizItem> options = new ArrayList<>();
            options.addAll(currentQuestion.answers);
            options.addAll(currentQuestion.wrongAnswers);

            Collections.shuffle(options);

            for (int i = 0; i < 9; i++) {
                // Text is uppercased in the English locale before capitalizeFirstLetter. The click
                // check ignores case, so matching still works.
                ActionBarHomeActivity.setTextWithExtraFont(activity, answerButtons[i], AppHelper.capitalizeFirstLetter(options.get(i).text.toUpperCase(Locale.ENGLISH)));
                answerButtons[i].setOnClickListener(new OptionClickListener());
            }
        }
    }

    /**
     * Judges a tap by comparing the button text, ignoring case, with the three correct answers of
     * currentQuestion.
     */
    final class OptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            TextView selected = (TextView) v;

            if (selected.getText().toString().equalsIgnoreCase(currentQuestion.answers.get(0).text)
                    || selected.getText().toString().equalsIgnoreCase(currentQuestion.answers.get(1).text) || selected.getText().toString().equalsIgnoreCase(currentQuestion.answers.get(2).text)) {

                if (soundEnabled) {
                    soundPlayer.play(R.raw.right);
                }
                // Each tapped button is disabled, so the same correct button cannot add to the
                // streak twice; three distinct correct buttons reach 3.
                correctStreak++;
                selected.setBackgroundResource(R.drawable.correct_option);
                selected.setTextColor(activity.getResources().getColor(R.color.white));
                selected.setEnabled(false);

                // Locks the board and advances the index at once, then scores using the seconds
                // left and the title length. The next question appears after one second so the
                // green marks stay visible.
                if (correctStreak == 3) {
                    AppHelper.disableViewTree(layoutParent);
                    questionIndex++;
                    scoreTracker.addScore(timeRemaining, currentQuestion.title.length());
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showQuestion();
                        }
                    }, 1000);
                }
            } else {
                // A tap is counted as a wrong attempt only while the button is still enabled.
                if (selected.isEnabled()) {
                    wrongAttempts++;
                }

                selected.setBackgroundResource(R.drawable.incorrect_option);
                selected.setTextColor(activity.getResources().getColor(R.color.white));
                selected.setEnabled(false);
                wrongAttemptsView.setText(wrongAttempts + "");

                promptView.setVisibility(View.VISIBLE);
                if (soundEnabled) {
                    soundPlayer.play(R.raw.wrong);
                }
                AppHelper.fadeOutView(promptView);
                // Every wrong tap applies a penalty and shows the updated score.
                scoreView.setText(Math.round(scoreTracker.applyPenalty()) + "");
            }
        }
    }

    /**
     * Set by updateTimer when time runs out before the last question, and read by showQuestion.
     */
    boolean endedEarly = false;
    private QuestionLoadTask loadTask = null;
    private boolean scoreCardLaunched = false;
    /**
     * Requested question count, kept after totalQuestions is lowered to the number loaded.
     */
    private int initialTotal = 0;

    /**
     * Fills questionList according to gameMode, then starts the round on the UI thread.
     */
    final class QuestionLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Number of random queries that returned null. At 20 the loop stops early, and at 10 or
         * more onPostExecute does not start the round.
         */
        int missingCount = 0;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside execute(). The overlay blocks the board until loading
            // ends.
            loadingDialog = ProgressDialog.show(activity, null,
                    (String) lablesMap.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            overlayView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (gameMode == 0) {
                LanguageDatabase.getInstance(activity);
                // Mode 0 fetches all question sets in one query, replacing questionList.
                questionList = LanguageDatabase.getQuestionSets(activity, lowerLimit, upperLimit, totalQuestions, selectedCategories, categories);
            } else if (gameMode == 1) {
                for (int i = 0; i < totalQuestions; i++) {
                    LanguageDatabase.getInstance(activity);
                    // One query per requested question. Wrong answers come from getRandomKeys
                    // using the first group's id and the question id.
                    currentQuestion = LanguageDatabase.getRandomCategoryQuestion(lowerLimit, upperLimit);
                    if (currentQuestion != null) {
                        LanguageDatabase.getInstance(activity);
                        ArrayList<QuizItem> wrongAnswerSet = LanguageDatabase.getRandomKeys(currentQuestion.groups.get(0).id, currentQuestion.id);
                        currentQuestion.wrongAnswers = wrongAnswerSet;
                        questionList.add(currentQuestion);
                    } else {
                        missingCount++;
                        if (missingCount == 20) {
                            return null;
                        }
                    }
                }
            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    LanguageDatabase.getInstance(activity);
                    currentQuestion = LanguageDatabase.getRandomKeyQuestion(lowerLimit, upperLimit);
                    if (currentQuestion != null) {
                        // The ids of the three correct answers are joined as, for example,
                        // "12,40,7" and passed to getRandomKeys.
                        String names = currentQuestion.answers.get(0).id + "," + currentQuestion.answers.get(1).id + "," + currentQuestion.answers.get(2).id;
                        LanguageDatabase.getInstance(activity);
                        ArrayList<QuizItem> wrongAnswerSet = LanguageDatabase.getRandomKeys(names);
                        currentQuestion.wrongAnswers = wrongAnswerSet;
                        questionList.add(currentQuestion);
                    } else {
                        missingCount++;
                        if (missingCount == 20) {
                            return null;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears paused so the countdown can tick once it is started below.
            loadingDialog.dismiss();

            paused = false;

            // For example, 25 requested and 18 loaded gives 18, and showQuestion later shows the
            // alert because 18 is below initialTotal.
            if (totalQuestions > questionList.size()) {
                totalQuestions = questionList.size();
            }

            // With 10 or more misses only an alert is shown. The overlay stays up, the countdown
            // stays null and no question is displayed.
            if (missingCount >= 10) {
                AppHelper.showAlert((String) lablesMap.get("msgQuizLessQuestionAlert"), activity);
            } else {
                overlayView.setVisibility(View.INVISIBLE);
                pausedView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);

                // The countdown starts before the first question so showQuestion can cancel it at
                // the end of the round.
                startCountdown();

                showQuestion();
            }
        }
    }
}
