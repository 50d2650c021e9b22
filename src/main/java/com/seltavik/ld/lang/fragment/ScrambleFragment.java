/*
 * Runs a timed word-unscramble game inside a fragment: a background task loads up to 25 words,
 * then a one-second timer counts down while each word is shown as shuffled letter tiles that the
 * player drags onto hidden answer slots. Touch starts a drag, the drag listener checks each drop,
 * and completing a word, skipping or running out of time moves currentIndex forward and calls
 * nextQuestion. Score changes go through one ScoreTracker2, and every question adds a
 * "question|answer|result" entry to details. Once currentIndex reaches totalQuestions,
 * nextQuestion hands these values to the score card and finishes the activity. Timer ticks are
 * posted to the UI thread, so every shared field is read and written on that thread only.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question3;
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

public final class ScrambleFragment extends androidx.fragment.app.Fragment

{
    /**
     * Kept so the loading dialog's cancel listener can cancel the running load, and so onResume
     * can check whether loading has finished.
     */
    private ScrambleFragment.LoadDataTask loadTask;
    private ProgressDialog loadingDialog;
    /**
     * One entry per question shown, in the form question|answer|true or question|answer|false; the
     * entry is written as true when the question appears and set to false on skip or timeout.
     */
    ArrayList<String> details;
    private float density;
    /**
     * Filled by LoadDataTask on a background thread and read by nextQuestion only after
     * onPostExecute has run.
     */
    private ArrayList<Question3> questions;
    private ActionBarHomeActivity homeActivity;
    /**
     * Read from the launching intent; 1 and 2 choose the easy and hard limits and tile sizes, and
     * any other value falls back to easy limits except the no-level value.
     */
    private int level;
    private int lowerLimit;
    private int upperLimit;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Button skipButton;
    private Button shuffleButton;
    private Button pauseButton;
    private Button resumeButton;
    private Button soundButton;
    private HashMap<String, String> labels;
    private ImageView transparentImage;
    private TextView pausedText;
    LinearLayout parentLayout;
    Activity activity;
    /**
     * Number of slots filled for the current word; it is reset to zero per question and the word
     * is complete when it equals word.length().
     */
    private int correctCount;
    /**
     * Hidden drop slots, one per letter: the text holds the right letter in transparent colour,
     * and the tag flips from "false" to "true" when filled.
     */
    private TextView[] answerTiles;
    private ImageView hintImage;
    /**
     * Draggable letter tiles in the order of scrambledLetters, so index k of this array shows
     * scrambledLetters.get(k).
     */
    private TextView[] questionTiles;
    private LinearLayout questionRowTop;
    private LinearLayout answerRowTop;
    private LinearLayout questionRowBottom;
    private LinearLayout answerRowBottom;
    /**
     * Tile width in pixels, computed once from display density so that tiles are the same physical
     * size on any screen.
     */
    private int tileWidth;
    /**
     * Letters of the current word in shuffled order; the shuffle button reshuffles this list and
     * rewrites the tile texts from it.
     */
    private ArrayList<String> scrambledLetters;
    private Question3 currentQuestion;
    /**
     * Set the first time the score-card branch runs, so a second call to nextQuestion, for example
     * from a late timer tick, cannot start the score card twice.
     */
    private boolean scoreCardShown;
    /**
     * Requested number of questions, kept so nextQuestion can tell whether the database returned
     * fewer words than asked for.
     */
    private int initialQuestions;
    SoundPlayer soundPlayer;
    boolean soundOn;
    int totalQuestions;
    TextView timeText;
    TextView scoreText;
    private TextView questionNumberText;
    private TextView wrongAttemptsText;
    private TextView questionText2;
    private TextView scrambleHintText;
    private TextView timeLabel;
    private TextView scoreLabel;
    private TextView wordLabel;
    private TextView wrongAttemptLabel;
    private TextView scaledCharText;
    /**
     * Seconds remaining; starts at 100 and is passed to the scorer when a word is finished.
     */
    int timeLeft;
    private Timer timer;
    private ArrayList<String> categories;
    /**
     * Active categories joined for the word query, each quoted and upper-cased, for example food
     * and travel give 'FOOD','TRAVEL'.
     */
    private StringBuffer selectedCategories;
    /**
     * True only when the countdown ended before all questions were done; it suppresses the
     * too-few-questions alert in that case.
     */
    boolean timedOut;
    ScoreTracker2 scorer;
    /**
     * Index of the question on screen and also the count of questions finished; reaching
     * totalQuestions ends the game.
     */
    int currentIndex;
    private int wrongAttempts;
    /**
     * While true, timer ticks are dropped, so the countdown stops during the pause overlay and
     * while the fragment is paused.
     */
    boolean paused;
    /**
     * Lets onResume skip the first call, which follows creation rather than a return from the
     * background.
     */
    private boolean firstResume;
    /**
     * Current word in lower case; word and questionText together form the details entry for the
     * question.
     */
    String word;
    String questionText;
    
    public ScrambleFragment()
    {
        super();
        this.level = 0;
        this.lowerLimit = 0;
        this.upperLimit = 0;
        this.currentIndex = 0;
        this.correctCount = 0;
        this.wrongAttempts = 0;
        this.paused = false;
        this.firstResume = true;
        this.soundOn = false;
        this.word = "";
        this.questionText = "";
        this.loadTask = null;
        this.scoreCardShown = false;
        this.initialQuestions = 0;
        this.timedOut = false;
    }

    // Called once per timer tick: counts down, and ends the game when the time is up
    private void onTimerTick()
    {
        try
        {
            // The display shows the value before decrementing, so from 100 the first tick shows
            // 100 and leaves 99; the clock sound plays on ticks that leave fewer than 10 seconds.
            if (timeLeft > 0)
            {
                timeText.setText("" + timeLeft);
                timeLeft--;
                if (soundOn && timeLeft < 10)
                {
                    soundPlayer.play(R.raw.clock_sound);
                }
            }
            else
            {
                // Timeout marks the question on screen as not answered before the game is forced
                // to end.
                details.set(currentIndex, questionText + "|" + word + "|false");
                AppHelper.disableViewTree(parentLayout);
                timeText.setText("");
                // Only counts as a timeout if questions were still open, so the end-of-game alert
                // logic can tell it apart from a normal finish.
                if (currentIndex < totalQuestions)
                {
                    timedOut = true;
                }
                // Jumping the index to the end makes nextQuestion take the score-card branch
                // instead of showing another word.
                currentIndex = totalQuestions;
                scoreText.setText("" + Math.round(scorer.applyPenalty()));
                nextQuestion();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Either ends the game, when currentIndex has reached totalQuestions, or rebuilds both tile
     * rows for the word at currentIndex. Callers must advance or set currentIndex before calling,
     * and the questions list must already be loaded.
     */
    private void nextQuestion()
    {
        if (currentIndex >= totalQuestions)
        {
            // All questions done: open the score card
            if (activity != null)
            {
                AppHelper.disableViewTree(parentLayout);
                timer.cancel();
                final Intent intent = new Intent(activity, ScoreCardActivity.class);
                intent.putExtra("totalQuestions", totalQuestions);
                intent.putExtra("level", level);
                // Fixed at 100, which matches the starting value of timeLeft set in
                // onActivityCreated.
                intent.putExtra("totalTime", 100);
                intent.putExtra("score", scorer.score);
                intent.putExtra("wrongAttempts", wrongAttempts);
                intent.putExtra("details", details);
                intent.putExtra("praticular_game_sound_set", soundOn);
                intent.putExtra("selCategory", 1);
                intent.putExtra("selGame", 4);
                // With fewer words loaded than requested and no timeout, the player first sees an
                // alert and the score card opens only from its OK button; otherwise the score card
                // opens at once and the activity finishes.
                if (!scoreCardShown)
                {
                    scoreCardShown = true;
                    // For example if the database returned 18 words, totalQuestions became 18
                    // while initialQuestions stays 25, so this branch runs.
                    if (totalQuestions < initialQuestions)
                    {
                        if (!timedOut)
                        {
                            new AlertDialog.Builder(activity)
                                    .setMessage(labels.get("msgInsufficientQuestionInGame"))
                                    .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                            startActivityForResult(intent, 709);
                                            activity.finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        startActivityForResult(intent, 709);
                        activity.finish();
                        return;
                    }
                    startActivityForResult(intent, 709);
                    activity.finish();
                }
                return;
            }
        }
        else
        {
            // Reset UI
            shuffleButton.setVisibility(0);
            hintImage.setVisibility(4);
            scaledCharText.setVisibility(4);
            questionRowTop.removeAllViews();
            answerRowTop.removeAllViews();
            questionRowBottom.removeAllViews();
            answerRowBottom.removeAllViews();
            AppHelper.enableViewTree(parentLayout);

            // Height -1 is MATCH_PARENT; the 5-pixel right margin spaces the tiles within a row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, -1);
            params.setMargins(0, 0, 5, 0);

            correctCount = 0;
            currentQuestion = questions.get(currentIndex);
            word = currentQuestion.word.toLowerCase();
            int length = word.length();

            String question = labels.get("lblGuessTheWordQuestion");
            // When the label lacks the placeholder, questionText is not rebuilt and keeps its
            // previous value.
            if (question.contains(getString(R.string.translation_identifier)))
            {
                questionText = question.replace(getString(R.string.translation_identifier), "'" + currentQuestion.translation) + "'.";
            }

            // Entry format: question|answer|answered correctly
            details.add(currentIndex, questionText + "|" + word + "|true");

            // Both arrays are sized to the word length, so one question tile and one answer slot
            // exist per letter, duplicates included.
            questionTiles = new TextView[length];
            answerTiles = new TextView[length];

            questionText2.setText(questionText);
            questionNumberText.setText("" + (currentIndex + 1));
            scoreText.setText("" + Math.round(scorer.score));

            // Split word into characters
            scrambledLetters = new ArrayList<>();
            for (int i = 0; i < length; i++)
            {
                scrambledLetters.add("" + word.charAt(i));
            }

            // Only the display order is shuffled; the answer slots below are filled from word in
            // its original order.
            Collections.shuffle(scrambledLetters);

            // Build tiles; the first ten go to the top rows
            for (int i = 0; i < length; i++)
            {
                // Draggable tile
                questionTiles[i] = new TextView(activity);
                questionTiles[i].setLayoutParams(params);
                questionTiles[i].setBackgroundResource(R.drawable.key);
                ActionBarHomeActivity.setTextWithExtraFont(activity, questionTiles[i], scrambledLetters.get(i));
                // A stored screen width of 600 or more selects larger text, matching the larger
                // tile width chosen in onActivityCreated.
                if (preferences.getInt("screenWidth", 0) >= 600)
                {
                    questionTiles[i].setTextSize(20.0f);
                }
                questionTiles[i].setTextColor(activity.getResources().getColor(R.color.white));
                questionTiles[i].setGravity(17);
                questionTiles[i].setOnTouchListener(new TouchListener());

                // Rows hold ten tiles; for a 12-letter word, tiles 0 to 9 go in the top row and
                // tiles 10 and 11 in the bottom row, and the answer slots follow the same split.
                if (i < 10)
                {
                    questionRowTop.addView(questionTiles[i]);
                }
                else
                {
                    questionRowBottom.addView(questionTiles[i]);
                }

                // Drop target (answer area), holding the hidden right letter
                answerTiles[i] = new TextView(activity);
                // Visibility value 0 is VISIBLE and 4 is INVISIBLE, and gravity 17 centres the
                // text; these constants are used the same way throughout.
                answerTiles[i].setLayoutParams(params);
                answerTiles[i].setBackgroundResource(R.drawable.key_fill);
                // The correct letter is stored as slot text but drawn transparent, so the drop
                // check can compare texts without revealing the answer.
                answerTiles[i].setTextColor(activity.getResources().getColor(android.R.color.transparent));
                answerTiles[i].setText("" + word.charAt(i));
                if (preferences.getInt("screenWidth", 0) >= 600)
                {
                    answerTiles[i].setTextSize(20.0f);
                }
                answerTiles[i].setGravity(17);
                // The tag "false" marks an empty slot; the drag listener accepts a matching letter
                // only while the tag is still "false".
                answerTiles[i].setTag("false");
                answerTiles[i].setOnDragListener(new DragListener());

                if (i < 10)
                {
                    answerRowTop.addView(answerTiles[i]);
                }
                else
                {
                    answerRowBottom.addView(answerTiles[i]);
                }
            }
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState)
    {
        return inf.inflate(R.layout.fragment_scramble, container, false);
    }
    
    @Override
    public final void onActivityResult(int arg1, int arg2, Intent arg3)
    {
        super.onActivityResult(arg1, arg2, arg3);
    }
    
    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // The context is kept as an Activity because views, intents, sounds and finish() are all
        // called on it later.
        this.activity = (Activity)context;
    }
    
    @Override
    public final void onDestroyView()
    {
        // Views may have been left disabled by a pause, skip or game end; re-enabling them here
        // restores the layout before it is torn down.
        AppHelper.enableViewTree(this.parentLayout);
        super.onDestroyView();
    }
    
    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // All user-facing text comes from this label map, and every label used below must be
        // present in it.
        this.labels = ActionBarHomeActivity.loadStringMap();
        this.homeActivity = new ActionBarHomeActivity();
        getView().findViewById(R.id.tv_slash).setVisibility(4);
        this.wrongAttemptsText = getView().findViewById(R.id.tv_wrong_attempts);
        StringBuilder _wrongAttempts = new StringBuilder();
        _wrongAttempts.append(this.wrongAttempts);
        this.wrongAttemptsText.setText(_wrongAttempts.toString());
        this.questionNumberText = getView().findViewById(R.id.tv_ques_no);
        this.timeText = getView().findViewById(R.id.tv_time);
        this.scoreText = getView().findViewById(R.id.tv_score);
        this.questionText2 = getView().findViewById(R.id.tv_question);
        this.questionText2.setMovementMethod(new ScrollingMovementMethod());
        this.skipButton = getView().findViewById(R.id.btn_skip);
        this.scrambleHintText = getView().findViewById(R.id.tv_msg_scramble);
        this.timeLabel = getView().findViewById(R.id.tv_time_txt);
        this.scoreLabel = getView().findViewById(R.id.tv_score_text);
        this.wordLabel = getView().findViewById(R.id.tv_word_txt);
        this.wrongAttemptLabel = getView().findViewById(R.id.tv_wrongatempt_txt);
        this.shuffleButton = getView().findViewById(R.id.btn_shuffle);
        this.pauseButton = getView().findViewById(R.id.btn_pause);
        this.questionRowTop = getView().findViewById(R.id.ll_question);
        this.answerRowTop = getView().findViewById(R.id.ll_answer);
        this.questionRowBottom = getView().findViewById(R.id.ll_question1);
        this.answerRowBottom = getView().findViewById(R.id.ll_answer1);
        this.parentLayout = getView().findViewById(R.id.ll_parent);
        this.pausedText = getView().findViewById(R.id.tv_paused);
        this.resumeButton = getView().findViewById(R.id.btn_resume);
        this.transparentImage = getView().findViewById(R.id.iv_transparent);
        this.soundButton = getView().findViewById(R.id.btn_sound);
        this.hintImage = getView().findViewById(R.id.iv_hint);
        this.scaledCharText = getView().findViewById(R.id.tv_scaled_char);
        this.timeLabel.setText(this.labels.get("lblGameTime") + ": ");
        this.wrongAttemptLabel.setText(this.labels.get("lblGameWrongAtempt") + ": ");
        this.scoreLabel.setText(this.labels.get("lblGameScore") + ": ");
        this.wordLabel.setText(this.labels.get("lblWord") + ": ");
        this.scrambleHintText.setText(this.labels.get("lblGameScrambleHint"));
        this.pausedText.setText(this.labels.get("lblGamePaused"));
        this.resumeButton.setText(this.labels.get("lblResume"));
        this.skipButton.setText(this.labels.get("lblGameSkip"));
        // Falls back to the default level resource when the intent carries no level.
        this.level = this.activity.getIntent().getIntExtra("level", this.activity.getResources().getInteger(R.integer.default_level));
        this.details = new ArrayList<>();
        this.preferences = this.activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.preferencesEditor = this.preferences.edit();
        this.timeLeft = 100;
        // The 25-question request limit; LoadDataTask later replaces totalQuestions with the
        // number of words actually returned.
        this.totalQuestions = 25;
        this.initialQuestions = this.totalQuestions;
        this.categories = new ArrayList<>();
        LanguageDatabase.getInstance(this.activity);
        this.categories = LanguageDatabase.getActiveGameCategories();
        this.selectedCategories = new StringBuffer();
        // Every category except the last is followed by a comma, so the joined text has no
        // trailing separator.
        for (int i = 0; i < this.categories.size(); i++)
        {
            if (i != this.categories.size() - 1)
            {
                StringBuffer stringBuffer = this.selectedCategories;
                StringBuilder stringBuilder = new StringBuilder("'");
                stringBuilder.append(this.categories.get(i).toUpperCase(Locale.ENGLISH));
                stringBuilder.append("',");
                stringBuffer.append(stringBuilder.toString());
            }
            else
            {
                StringBuffer stringBuffer = this.selectedCategories;
                StringBuilder stringBuilder = new StringBuilder("'");
                stringBuilder.append(this.categories.get(i).toUpperCase(Locale.ENGLISH));
                stringBuilder.append("'");
                stringBuffer.append(stringBuilder.toString());
            }
        }
        StringBuilder sb = new StringBuilder("selected categories : = ");
        sb.append(this.selectedCategories);
        System.out.println(sb.toString());
        // Level 1 and any unrecognised level use the easy limits, level 2 uses the hard limits,
        // and the no-level value sets both limits to zero.
        if (this.level == 1)
        {
            this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
            this.upperLimit = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
        }
        else
        {
            if (this.level == 2)
            {
                this.lowerLimit = this.activity.getResources().getInteger(R.integer.hard_lower_limit);
                this.upperLimit = this.activity.getResources().getInteger(R.integer.hard_upper_limit);
            }
            else if (this.level == this.activity.getResources().getInteger(R.integer.no_level_selected))
            {
                this.lowerLimit = 0;
                this.upperLimit = 0;
            }
            else
            {
                this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
                this.upperLimit = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
            }
        }

        // Tile sizes below are in dp; density turns them into pixels.
        this.density = this.activity.getResources().getDisplayMetrics().density;
        float scaledPixels;

        if (this.preferences.getInt("screenWidth", 0) >= 600)
        {
            if (this.level == 2)
            {
                scaledPixels = 40.0f;
            }
            else
            {
                scaledPixels = 50f;
            }

        } else
            {

                if (this.level == 2)
                {
                    scaledPixels = 25f;
                }
                else
                {
                    scaledPixels = 30f;
                }
            }

        // Adding 0.5 before the int cast rounds to the nearest pixel; for example density 2.0 and
        // 30 dp give 60.5, stored as 60.
        this.tileWidth = (int) (this.density * scaledPixels + 0.5f);
        this.questions = new ArrayList<>();
        this.scorer = new ScoreTracker2();
        this.soundPlayer = new SoundPlayer(this.activity);
        // The task loads the words off the UI thread and then starts the timer and shows the first
        // question from onPostExecute.
        this.loadTask = new ScrambleFragment.LoadDataTask();
        this.loadTask.execute();
        // loadingDialog is already set here, because execute calls onPreExecute on this thread
        // before it returns; cancelling the dialog stops the load and closes the game.
        this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                loadTask.cancel(true);
                activity.finish();
            }
        });

        // Pause button
        this.pauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pause all user interaction
                AppHelper.disableViewTree(parentLayout);
                // Setting paused makes the timer task drop its ticks, so no time passes until
                // Resume clears it.
                paused = true;
                transparentImage.setVisibility(0);
                resumeButton.setVisibility(0);
            }
        });


        // Shuffle button
        this.shuffleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppHelper.disableViewTree(parentLayout);
                // Only the tile texts change; the answer slots and their hidden letters stay as
                // they were. The button is hidden after the first correct drop, so this runs only
                // while no slot is filled yet.
                Collections.shuffle(scrambledLetters);

                for (int k = 0; k < scrambledLetters.size(); k++)
                {
                    ActionBarHomeActivity.setTextWithExtraFont(
                            activity,
                            questionTiles[k],
                            scrambledLetters.get(k));
                }

                Toast.makeText(
                        activity,
                        labels.get("msgOnShuffle"),
                        0)
                        .show();

                AppHelper.enableViewTree(parentLayout);

                // Each shuffle costs a penalty, and the returned score is shown rounded.
                scoreText.setText(
                        "" + Math.round(scorer.applyPenalty())
                );
            }
        });


        // Resume button
        this.resumeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                transparentImage.setVisibility(4);
                pausedText.setVisibility(4);
                resumeButton.setVisibility(4);
                paused = false;

                AppHelper.enableViewTree(parentLayout);
            }
        });


        // Sound button

        if (this.preferences.getBoolean("sp_set_game_sound", true)) {

            // The stored game-sound preference, default on, sets the starting sound state.
            this.soundOn = true;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            this.soundPlayer.play(R.raw.gamestart);
        } else {
            this.soundOn = false;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When restarted from the score card, use the sound setting passed back from it

        if (this.preferences.getBoolean("activity_call_by_scorecard", false)) {

            // The flag is cleared at once, so the sound value from the score card applies only to
            // this one restart.
            this.preferencesEditor.putBoolean("activity_call_by_scorecard", false).apply();

            if (this.activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {

                this.soundOn = true;
                this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                this.soundPlayer.play(R.raw.gamestart);
            } else {
                this.soundOn = false;
                this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        this.soundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toggle changes only soundOn and the button image; the stored preference is
                // not written here.
                if (soundOn)
                {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                }
                else
                {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });


        // Skip button

        this.skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppHelper.disableViewTree(parentLayout);

                // A skipped question is recorded as wrong before the index advances, since set
                // needs the current index.
                details.set(
                        currentIndex,
                        questionText + "|" + word + "|false"
                );

                // Advancing before nextQuestion is what moves the game to the next word, or to the
                // score card after the last one.
                currentIndex++;

                scoreText.setText(
                        "" + Math.round(scorer.applyPenalty())
                );

                nextQuestion();
            }
        });
    }

    /**
     * Listens on every answer slot for drag events. Action 1 (drag started) shows an enlarged copy
     * of the dragged letter, 3 (drop) checks the letter against the slot, and 4 (drag ended) hides
     * the enlarged copy. Returning true for every event keeps the slot registered for the rest of
     * the drag.
     */
    final class DragListener implements View.OnDragListener {
        private DragListener() {
        }

        @Override
        public final boolean onDrag(View v, DragEvent event) {
            // The local state is the letter tile passed to startDrag by TouchListener.
            TextView t = (TextView) event.getLocalState();
            int action = event.getAction();
            // Drag-started goes to the else branch below; all other actions are handled by this
            // switch.
            if (action != 1) {
                switch (action) {
                    case 3:
                        try {
                            TextView target = (TextView) v;
                            StringBuilder stringBuilder;
                            // The letter fits only if it equals the slot's hidden letter and the
                            // slot is still empty. With duplicate letters, either matching tile
                            // fits either matching slot, and a drop on a filled slot counts as
                            // wrong.
                            if (target.getText().equals(t.getText())) {
                                if (target.getTag() != null) {
                                    if (target.getTag().toString().equals("false")) {
                                        target.setText(t.getText());
                                        target.setBackgroundResource(R.drawable.key);
                                        target.setTextColor(activity.getResources().getColor(R.color.white));
                                        if (soundOn) {
                                            soundPlayer.play(R.raw.right);
                                        }
                                        target.setTypeface(Typeface.DEFAULT_BOLD);
                                        t.setVisibility(4);
                                        target.setTag("true");
                                        // The first correct drop hides the shuffle button, because
                                        // reshuffling would change tile texts after some tiles are
                                        // already placed.
                                        correctCount++;
                                        if (correctCount > 0) {
                                            shuffleButton.setVisibility(4);
                                        }
                                        // When every slot is filled the index is advanced and the
                                        // score added at once, using the time left at that moment;
                                        // the views stay disabled during the one-second delay
                                        // before the next word.
                                        if (correctCount == word.length()) {
                                            AppHelper.disableViewTree(parentLayout);
                                            currentIndex++;
                                            scorer.addScore(timeLeft, word.length());
                                            // The one-second delay leaves the finished word on
                                            // screen before nextQuestion clears the rows.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nextQuestion();
                                                }
                                            }, 1000);
                                        }
                                        break;
                                    }
                                }
                            }
                            // Reached by any drop that did not fill a slot; it counts a wrong
                            // attempt, flashes the hint image and applies a score penalty.
                            wrongAttempts++;
                            wrongAttemptsText.setText("" + wrongAttempts);
                            hintImage.setVisibility(0);
                            if (soundOn) {
                                soundPlayer.play(R.raw.wrong);
                            }
                            AppHelper.fadeOutView(hintImage);
                            stringBuilder = new StringBuilder();
                            stringBuilder.append("");
                            stringBuilder.append(Math.round(scorer.applyPenalty()));
                            scoreText.setText(stringBuilder.toString());
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    // Drag-ended hides the enlarged letter whether or not the drop landed on a
                    // slot.
                    case 4:
                        scaledCharText.setVisibility(4);
                        break;
                    default:
                        break;
                }
            } else {
                // On drag start the dragged tile's letter is copied into the enlarged text view; a
                // missing local state shows an empty string.
                TextView textView = scaledCharText;
                Activity activity = ScrambleFragment.this.activity;
                String str = "";
                if (t != null) {
                    str = t.getText().toString();
                }
                ActionBarHomeActivity.setTextWithExtraFont(activity, textView, str);
                scaledCharText.setVisibility(0);
            }
            // Returning true for every action, including drag-started, keeps the slot receiving
            // drop and drag-ended events for this drag.
            return true;
        }
    }

    /**
     * Starts a drag from a letter tile when a finger touches down on it.
     */
    final class TouchListener implements View.OnTouchListener
    {
        private TouchListener()
        {
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {

            // Action 0 is ACTION_DOWN; every other touch action is left unhandled, so the drag
            // starts on first contact.
            if (motionEvent.getAction() != 0) {
                return false;
            }

            ClipData data = ClipData.newPlainText("", "");

            try
            {
                // The tile itself is the local state, which is how DragListener knows which letter
                // and view are being dropped; the clip data is empty because nothing is read from
                // it.
                view.startDrag(data, new View.DragShadowBuilder(view), view, 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }
    }


    /**
     * Loads the word list off the UI thread: a modal progress dialog shows first, the query runs
     * in the background, and on completion the game starts.
     */
    final class LoadDataTask extends AsyncTask<Void, Void, Void>
    {
        public LoadDataTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog can be cancelled with back but not by touching outside it; cancelling
            // triggers the listener set in onActivityCreated.
            loadingDialog = ProgressDialog.show(
                    activity,
                    null,
                    labels.get("msgDataLoading"),
                    true
            );

            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);

            // The transparent overlay covers the board while loading, so no tiles or buttons
            // respond.
            transparentImage.setVisibility(0);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args)
        {
            LanguageDatabase.getInstance(activity);

            // Asks for at most totalQuestions words from the selected categories, limited by
            // upperLimit.
            questions = LanguageDatabase.getMasterWords(
                    activity,
                    upperLimit,
                    totalQuestions, // max questions allowed
                    selectedCategories
            );

            // The game length becomes the number of words returned, which may be below the 25
            // requested.
            totalQuestions = questions.size();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Everything below touches views, which is allowed here because onPostExecute runs on
            // the UI thread.
            loadingDialog.dismiss();


            paused = false;
            transparentImage.setVisibility(4);
            pausedText.setVisibility(4);
            resumeButton.setVisibility(4);

            // The timer is started before the first word is shown, and both happen only after
            // loading has finished.
            startTimer();

            nextQuestion();
        }
    }

    /**
     * Creates a new Timer each time; it must be called again after onStop because a cancelled
     * java.util.Timer cannot be rescheduled.
     */
    private void startTimer()
    {
        timer = new Timer();
        // The first tick comes after 500 ms and later ticks every 1000 ms.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // Timer tasks run on a background thread, so each tick is posted to the UI thread
                // before it touches views or game state.
                if (!paused)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onTimerTick();
                        }
                    });
                }
            }
        }, 500L, 1000L);
    }

    @Override
    public final void onResume()
    {

        // The first resume follows creation; later resumes show the pause overlay so the player
        // must press Resume to continue.
        if (firstResume)
        {
            firstResume = false;
        }
        else
        {
            // paused is still true from onPause here, so ticks stay ignored until the Resume
            // button clears it.
            transparentImage.setVisibility(0);
            pausedText.setVisibility(0);
            resumeButton.setVisibility(0);
            AppHelper.disableViewTree(parentLayout);
            // The timer is recreated only if onStop cleared it, loading has finished, and the game
            // has not ended; otherwise the load will start it or the game is over.
            if (timer == null && loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED && !scoreCardShown)
            {
                startTimer();
            }
        }

        super.onResume();
    }


    @Override
    public final void onPause()
    {
        super.onPause();
        // Setting paused stops the countdown while the fragment is not in front.
        paused = true;
    }
    
    @Override
    public final void onStop()
    {
        super.onStop();

        // The timer thread is stopped and the field cleared, which is the null that onResume
        // checks before starting a new timer.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
