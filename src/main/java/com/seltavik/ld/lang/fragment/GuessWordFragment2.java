/*
 * Runs a timed spelling game: a background task loads a random word list, then each question shows
 * a sentence built from the word's translation and a row of hidden tiles, one per letter, which
 * the player fills by dragging letter buttons onto them. A correct drop reveals a tile. When every
 * tile is revealed, the word is scored and the next question follows after one second. A wrong
 * drop counts an attempt and applies a score penalty. A per-question Timer updates the clock on
 * the UI thread, and the paused flag it checks is shared with the pause and resume buttons and the
 * lifecycle callbacks. After the last question the results go to the score card screen and the
 * host activity finishes, with an alert first if fewer words loaded than were requested.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker2;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class GuessWordFragment2 extends Fragment {

    private TextView timeText;

    private TextView totalQuestionsText, questionNumberText, wrongAttemptsText;

    private TextView scoreText;

    /**
     * Twenty-six draggable letter buttons, indexed 0 to 25 in the order of their layout ids; each
     * one starts a drag on touch.
     */
    private TextView[] letterOptions;

    private TextView questionText;

    /**
     * One tile per character of the current word, rebuilt by nextQuestion; each holds its expected
     * character in transparent text and the tag "false" until a matching letter is dropped on it.
     */
    private TextView[] answerTiles;

    private Button skipButton, pauseButton, resumeButton, soundButton;

    private LinearLayout answerRow1, answerRow2, answerRow3, parentLayout;

    /**
     * Questions for this game, replaced by DataLoadTask and read by questionIndex.
     */
    private ArrayList<Question3> words;

    /**
     * Passed to the word query to restrict which words are picked.
     */
    private StringBuffer allowedLetters;

    private Activity activity;

    private TextView pausedText;

    private Timer questionTimer;

    private SoundPlayer soundPlayer;

    private SharedPreferences.Editor prefsEditor;

    private SharedPreferences prefs;

    private ImageView transparentOverlay, hintImage;

    private ScoreTracker2 scoreTracker;

    private TextView scaledCharText;

    private TextView timeLabel, scoreLabel, wordLabel, wrongAttemptLabel, scrambleHintText;

    private ProgressDialog loadingDialog;

    private ArrayList<String> alphabet;

    private int totalQuestions = 0;
    private int level = 0;
    /**
     * Chosen from the level; only upperLimit is passed to the word query.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Clock value for the current question, reset to 1 per question, so a word solved before the
     * first tick still counts one second.
     */
    private int elapsedSeconds = 1;
    /**
     * Index into words and answerLog, advanced on skip or completion before nextQuestion runs.
     */
    private int questionIndex = 0;
    /**
     * Revealed tiles in the current question; the question is complete when this equals the word
     * length.
     */
    private int lettersFilled = 0;
    private int wrongAttempts = 0;
    /**
     * Sum of elapsedSeconds over finished and skipped questions, sent to the score card.
     */
    private int totalTime = 0;
    /**
     * Set by onPause and the pause button and cleared by the resume button and onPostExecute;
     * while true, timer ticks change nothing.
     */
    private boolean paused = false;
    /**
     * Distinguishes the onResume that follows creation from later returns to the screen.
     */
    private boolean firstResume = true;
    private boolean soundOn = false;
    private float density;
    /**
     * Answer tile width in pixels, derived from level, screen width and density.
     */
    private int tileWidth;
    private String currentWordUpper = "";
    /**
     * Keeps the previous question's text if the format has no translation identifier.
     */
    private String questionSentence = "";

    private DataLoadTask dataTask = null;
    private boolean scoreCardLaunched = false;

    /**
     * Requested count saved before loading can shrink totalQuestions, so the end of the game can
     * detect a shortfall.
     */
    private int initialTotalQuestions = 0;
    private Question3 currentWord;

    private HashMap<String, String> labels;


    /**
     * One entry per question, "sentence|word|true or false|translation", sent to the score card as
     * "details".
     */
    private ArrayList<String> answerLog;
    //=All Overridden Methods==================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guess_word, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity or this cast fails.
        activity = (Activity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Labels must exist before initializeVariables and the loading task read them.
        labels = ActionBarHomeActivity.loadStringMap();

        initializeViews();

        initializeVariables();

        initializeManagers();

        // execute runs onPreExecute synchronously on this thread, so loadingDialog already exists
        // when setDataToViews attaches its cancel listener.
        loadData();

        setDataToViews();

    }


    @Override
    public void onResume() {

        // The first resume follows creation, where the game is started by the loading task; later
        // resumes show the paused overlay and block input until resume is tapped.
        if (firstResume) {
            firstResume = false;
        } else {

            transparentOverlay.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);

            AppHelper.disableViewTree(parentLayout);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // paused is not cleared on resume; only the resume button or the loading task clear it.
        paused = true;

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onDestroyView() {

        // Restores the enabled state that pausing or question transitions may have left disabled.
        AppHelper.enableViewTree(parentLayout);

        // The running question timer is stopped when the view is destroyed. While the fragment is
        // hidden, its ticks are ignored because paused stays true.
        if (questionTimer != null)
            questionTimer.cancel();

        super.onDestroyView();

    }

    //=== Private Methods for this Fragment===================================================================

    private void initializeViews() {
        // wrongAttempts is still 0 here, so the counter starts at "0".
        wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText("" + wrongAttempts);
        questionNumberText = (TextView) getView().findViewById(R.id.tv_ques_no);
        totalQuestionsText = (TextView) getView().findViewById(R.id.tv_total_ques);
        timeText = (TextView) getView().findViewById(R.id.tv_time);
        timeLabel = (TextView) getView().findViewById(R.id.tv_time_txt);
        scoreLabel = (TextView) getView().findViewById(R.id.tv_score_text);
        wordLabel = (TextView) getView().findViewById(R.id.tv_word_txt);
        wrongAttemptLabel = (TextView) getView().findViewById(R.id.tv_wrongatempt_txt);
        scrambleHintText = (TextView) getView().findViewById(R.id.tv_msg_scramble);
        scoreText = (TextView) getView().findViewById(R.id.tv_score);
        questionText = (TextView) getView().findViewById(R.id.tv_question);
        // Lets long question sentences scroll inside the view.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        skipButton = (Button) getView().findViewById(R.id.btn_skip);
        pauseButton = (Button) getView().findViewById(R.id.btn_pause);
        answerRow1 = (LinearLayout) getView().findViewById(R.id.ll_answer);
        answerRow2 = (LinearLayout) getView().findViewById(R.id.ll_answer1);
        answerRow3 = (LinearLayout) getView().findViewById(R.id.ll_answer2);
        parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
        pausedText = (TextView) getView().findViewById(R.id.tv_paused);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        transparentOverlay = (ImageView) getView().findViewById(R.id.iv_transparent);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        hintImage = (ImageView) getView().findViewById(R.id.iv_hint);
        scaledCharText = (TextView) getView().findViewById(R.id.tv_scaled_char);
    }

    private void initializeVariables() {

        timeLabel.setText(labels.get("lblGameTime") + ": ");
        wrongAttemptLabel.setText(labels.get("lblGameWrongAtempt") + ": ");
        scoreLabel.setText(labels.get("lblGameScore") + ": ");
        wordLabel.setText(labels.get("lblWord") + ": ");
        scrambleHintText.setText(labels.get("lblGameScrambleHint"));

        pausedText.setText(labels.get("lblGamePaused"));
        resumeButton.setText(labels.get("lblResume"));

        skipButton.setText(labels.get("lblGameSkip"));
        letterOptions = new TextView[26];

        letterOptions[0] = (TextView) getView().findViewById(R.id.tv_option_a);
        letterOptions[1] = (TextView) getView().findViewById(R.id.tv_option_b);
        letterOptions[2] = (TextView) getView().findViewById(R.id.tv_option_c);
        letterOptions[3] = (TextView) getView().findViewById(R.id.tv_option_d);
        letterOptions[4] = (TextView) getView().findViewById(R.id.tv_option_e);
        letterOptions[5] = (TextView) getView().findViewById(R.id.tv_option_f);
        letterOptions[6] = (TextView) getView().findViewById(R.id.tv_option_g);
        letterOptions[7] = (TextView) getView().findViewById(R.id.tv_option_h);
        letterOptions[8] = (TextView) getView().findViewById(R.id.tv_option_i);
        letterOptions[9] = (TextView) getView().findViewById(R.id.tv_option_j);
        letterOptions[10] = (TextView) getView().findViewById(R.id.tv_option_k);
        letterOptions[11] = (TextView) getView().findViewById(R.id.tv_option_l);
        letterOptions[12] = (TextView) getView().findViewById(R.id.tv_option_m);
        letterOptions[13] = (TextView) getView().findViewById(R.id.tv_option_n);
        letterOptions[14] = (TextView) getView().findViewById(R.id.tv_option_o);
        letterOptions[15] = (TextView) getView().findViewById(R.id.tv_option_p);
        letterOptions[16] = (TextView) getView().findViewById(R.id.tv_option_q);
        letterOptions[17] = (TextView) getView().findViewById(R.id.tv_option_r);
        letterOptions[18] = (TextView) getView().findViewById(R.id.tv_option_s);
        letterOptions[19] = (TextView) getView().findViewById(R.id.tv_option_t);
        letterOptions[20] = (TextView) getView().findViewById(R.id.tv_option_u);
        letterOptions[21] = (TextView) getView().findViewById(R.id.tv_option_v);
        letterOptions[22] = (TextView) getView().findViewById(R.id.tv_option_w);
        letterOptions[23] = (TextView) getView().findViewById(R.id.tv_option_x);
        letterOptions[24] = (TextView) getView().findViewById(R.id.tv_option_y);
        letterOptions[25] = (TextView) getView().findViewById(R.id.tv_option_z);

        // Falls back to the resource default when the intent has no count.
        totalQuestions = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
        // Saved before DataLoadTask can lower totalQuestions to the number of words found.
        initialTotalQuestions = totalQuestions;
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
        totalQuestionsText.setText("" + totalQuestions);
        answerLog = new ArrayList<String>();

        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        alphabet = new ArrayList<String>();

        LanguageDatabase.getInstance(activity);
        alphabet = LanguageDatabase.getActiveGameCategories();

        // Builds a quoted, comma-separated list of the letters
        allowedLetters = new StringBuffer();
        // For example, categories a, b and c give 'A','B','C', with no comma after the last entry.
        for (int i = 0; i < alphabet.size(); i++) {
            if (i != (alphabet.size() - 1)) {
                allowedLetters.append("'"
                        + alphabet.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                allowedLetters.append("'"
                        + alphabet.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }


        for (int i = 0; i < letterOptions.length; i++) {
            letterOptions[i].setOnTouchListener(new DragStartListener());
        }

        // Level 1 is easy, 2 is hard, the no-level value gives zero limits, and any other value
        // falls back to easy.
        if (level == 1) {
            lowerLimit = activity.getResources().getInteger(
                    R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(
                    R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = activity.getResources().getInteger(
                    R.integer.hard_lower_limit);
            upperLimit = activity.getResources().getInteger(
                    R.integer.hard_upper_limit);
        } else if (level == activity.getResources().getInteger(
                R.integer.no_level_selected)) {
            lowerLimit = 0;
            upperLimit = 0;
        } else {
            lowerLimit = activity.getResources().getInteger(
                    R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(
                    R.integer.easy_upper_limit);
        }

        density = activity.getResources().getDisplayMetrics().density;
        int widthDp;

        // A missing screenWidth preference reads as 0 and takes the narrow-screen widths.
        if (prefs.getInt("screenWidth", 0) >= 600) {

            if (level == 2)
                widthDp = 40;
            else
                widthDp = 50;

        } else {

            if (level == 2)
                widthDp = 25;
            else
                widthDp = 30;
        }

        // Converts dp to pixels with rounding, e.g. 30 dp at density 1.5 gives 45 + 0.5 = 45.5,
        // truncated to 45.
        tileWidth = (int) (widthDp * density + 0.5f);
    }

    private void initializeManagers() {

        // Placeholder list; DataLoadTask replaces it with the loaded words.
        words = new ArrayList<Question3>();
        scoreTracker = new ScoreTracker2();
        soundPlayer = new SoundPlayer(activity);

    }

    private void loadData() {

        dataTask = new DataLoadTask();
        dataTask.execute();

    }

    private void setDataToViews() {

        // Cancelling the loading dialog stops the task and closes the whole screen.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dataTask.cancel(true);
                activity.finish();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the tree blocks drags and buttons, and setting paused stops the clock
                // from advancing.
                AppHelper.disableViewTree(parentLayout);
                paused = true;
                transparentOverlay.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transparentOverlay.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                // The next timer tick counts again once paused is false.
                paused = false;

                AppHelper.enableViewTree(parentLayout);

            }
        });

        // Game sound defaults to on when the preference was never set.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            (soundPlayer).play(R.raw.gamestart);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When the game is restarted from the score card, the one-shot flag is cleared right away
        // and the intent's sound choice overrides the preference.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {

            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();

            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {

                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                (soundPlayer).play(R.raw.gamestart);

            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only flips the flag and icon; playback checks soundOn at each event.
                if (soundOn) {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A skip records the word as failed, adds the time spent, stops the clock, applies
                // the penalty and moves on.
                AppHelper.disableViewTree(parentLayout);

                // Overwrites the entry nextQuestion added with "true".
                answerLog.set(questionIndex, questionSentence + "|" + currentWordUpper + "|false|" + currentWord.translation);
                totalTime += elapsedSeconds;
                questionTimer.cancel();
                timeText.setText("");

                questionIndex += 1;
                // applyPenalty returns the updated score, which is shown rounded.
                scoreText.setText("" + Math.round(scoreTracker.applyPenalty()));
                nextQuestion();

            }
        });
    }


    /**
     * Builds the question at questionIndex or, once it reaches totalQuestions, ends the game; it
     * is called after loading, after a skip, one second after a word is completed, and from a
     * timer tick that finds no questions left.
     */
    private void nextQuestion() {

        if (questionIndex < totalQuestions) {

            hintImage.setVisibility(View.INVISIBLE);
            scaledCharText.setVisibility(View.INVISIBLE);
            answerRow1.removeAllViews();
            answerRow2.removeAllViews();
            answerRow3.removeAllViews();

            AppHelper.enableViewTree(parentLayout);

            LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(tileWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Adds a 5-pixel gap to the right of each tile.
            letterParams.setMargins(0, 0, 5, 0);

            lettersFilled = 0;

            currentWord = words.get(questionIndex);
            // A fixed locale keeps the upper-cased letters independent of the device locale.
            currentWordUpper = currentWord.word.toUpperCase(Locale.US);

            int remainingCharacters = currentWordUpper.length();

            String questionFormat = labels.get("lblGuessTheWordQuestion");
            String word = currentWord.translation;
            String translationLanguageIdentifier = getString(R.string.translation_identifier);

            // For example, a format "Spell <id>" with translation "cat" becomes "Spell 'cat'."
            // once the closing quote and period are appended.
            if (questionFormat.contains(translationLanguageIdentifier)) {
                questionSentence = questionFormat.replace(translationLanguageIdentifier, ("\'" + word));
                questionSentence = questionSentence + "'" + ".";
            }

            // Every question is logged as answered until a skip overwrites it.
            answerLog.add(questionIndex, questionSentence + "|" + currentWordUpper + "|true|" + currentWord.translation);

            answerTiles = new TextView[remainingCharacters];
            questionText.setText(questionSentence);
            questionNumberText.setText("" + (questionIndex + 1));
            scoreText.setText("" + Math.round(scoreTracker.score));

            for (int i = 0; i < remainingCharacters; i++) {

                answerTiles[i] = new TextView(activity);
                answerTiles[i].setLayoutParams(letterParams);
                answerTiles[i]
                        .setBackgroundResource(R.drawable.key_fill);
                // Transparent text hides the letter but keeps it on the tile for the drop
                // comparison.
                answerTiles[i].setTextColor(activity.getResources().getColor(
                        android.R.color.transparent));
                answerTiles[i].setText(""
                        + currentWordUpper.charAt(i));

                if (prefs.getInt("screenWidth", 0) >= 600) {
                    answerTiles[i].setTextSize(20);
                }
                answerTiles[i].setGravity(Gravity.CENTER);
                // The tag marks the tile as unfilled; a drop only counts if it still reads
                // "false".
                answerTiles[i].setTag("false");
                answerTiles[i].setOnDragListener(new DragListener());

                // Rows hold ten tiles each: indices 0 to 9 go to the first row, 10 to 19 to the
                // second, and 20 and above to the third.
                if (i < 10) {
                    answerRow1.addView(answerTiles[i]);
                } else if (i < 20) {
                    answerRow2.addView(answerTiles[i]);
                } else if (i > 20 || i < 30) {
                    answerRow3.addView(answerTiles[i]);
                }

            }

            // Reset before scheduling, so the first tick shows 1.
            elapsedSeconds = 1;
            questionTimer = new Timer();
            // Fires first after 500 ms and then every 1000 ms on a background thread, so every
            // view change is posted to the UI thread.
            questionTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    // Ticks while paused are dropped entirely, so the clock does not advance
                    // during a pause.
                    if (!paused && activity != null) {

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    // With no questions left, the tick ends the game through
                                    // nextQuestion instead of updating the clock.
                                    if (questionIndex < totalQuestions) {
                                        timeText.setText("" + elapsedSeconds);
                                        elapsedSeconds += 1;
                                    } else {

                                        nextQuestion();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                }
            }, 500, 1000);

        } else {

            // End of game: input is blocked, the clock is stopped and the results are packed into
            // the score card intent.
            if (activity != null) {

                AppHelper.disableViewTree(parentLayout);

                if (questionTimer != null)
                    questionTimer.cancel();

                final Intent intent = new Intent(activity,
                        ScoreCardActivity.class);
                // The requested count goes out, not the loaded count, so the score card sees the
                // original target.
                intent.putExtra("totalQuestions", initialTotalQuestions);
                intent.putExtra("level", level);
                intent.putExtra("totalTime", totalTime);
                intent.putExtra("score", scoreTracker.score);
                intent.putExtra("wrongAttempts", wrongAttempts);
                intent.putExtra("details", answerLog);
                intent.putExtra("praticular_game_sound_set", soundOn);
                intent.putExtra("selCategory", 3);
                intent.putExtra("selGame", 3);

                // Guarantees the score card starts at most once, even if this branch is reached
                // again by a late tick or delayed call.
                if (!scoreCardLaunched) {
                    scoreCardLaunched = true;

                    // Fewer loaded words than requested means the word source ran short; the
                    // player must acknowledge the non-cancelable alert before the score card
                    // opens.
                    if (totalQuestions < initialTotalQuestions) {
                        // alert for insufficient data

                        new AlertDialog.Builder(activity)
                                .setMessage(
                                        labels.get("msgInsufficientQuestionInGame"))
                                .setPositiveButton(
                                        labels.get("lblOkAlert"),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.cancel();

                                                // Starts the score card with request code 709 and
                                                // closes this screen behind it.
                                                startActivityForResult(intent, 709);
                                                activity.finish();

                                            }
                                        })
                                .setCancelable(false).show();

                    } else {

                        // directly to score Panel
                        startActivityForResult(intent, 709);
                        activity.finish();

                    }
                }

            }
        }

    }

    /**
     * Starts a system drag from a letter button on touch-down, passing the button itself as local
     * state so drop targets can read its letter.
     */
    private final class DragStartListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {

                // The clip carries nothing; drop handling reads the letter from the local state
                // view.
                ClipData data = ClipData.newPlainText("", "");
                try {
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                            view);
                    view.startDrag(data, shadowBuilder, view, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Returning true consumes the touch-down; other touch actions are left to the
                // view.
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Attached to every answer tile; it shows an enlarged copy of the dragged letter during a drag
     * and judges drops against the tile's hidden letter.
     */
    private final class DragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {

            // The letter button passed to startDrag in DragStartListener.
            TextView dragView = (TextView) event.getLocalState();
            switch (event.getAction()) {

                // Each tile receives this event, so the enlarged letter is set once per tile with
                // the same text.
                case DragEvent.ACTION_DRAG_STARTED:

                    String textData;

                    if (dragView != null) {
                        textData = dragView.getText().toString();
                    } else {
                        textData = "";
                    }

                    scaledCharText.setText(textData);
                    scaledCharText.setVisibility(View.VISIBLE);

                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    scaledCharText.setVisibility(View.INVISIBLE);
                    break;

                case DragEvent.ACTION_DROP:

                    try {
                        TextView dropTarget = (TextView) view;

                        // A drop is correct only when the tile's hidden letter equals the dragged
                        // letter and the tile is still unfilled; dropping on an already filled
                        // tile counts as a wrong attempt.
                        if (dropTarget.getText().equals(dragView.getText())
                                && dropTarget.getTag() != null
                                && (dropTarget.getTag().toString())
                                .equals("false")) {

                            dropTarget.setText(dragView.getText());
                            dropTarget
                                    .setBackgroundResource(R.drawable.key);
                            dropTarget.setTextColor(activity.getResources()
                                    .getColor(R.color.white));
                            if (soundOn)
                                (soundPlayer).play(R.raw.right);
                            dropTarget.setTypeface(Typeface.DEFAULT_BOLD);
                            // Marking the tile "true" stops the same tile from counting twice.
                            dropTarget.setTag("true");
                            lettersFilled++;

                            // For example, a four-letter word needs exactly four correct drops
                            // before this branch runs.
                            if (lettersFilled == currentWordUpper.length()) {

                                AppHelper.disableViewTree(parentLayout);

                                // The index is advanced and the clock stopped before the delay, so
                                // the next call builds the following question.
                                questionIndex += 1;
                                totalTime += elapsedSeconds;
                                questionTimer.cancel();

                                (scoreTracker).addWordScore(elapsedSeconds,
                                        currentWordUpper.length());

                                // Resume question cycle after 1 second
                                // delay
                                Handler handler = new Handler();
                                // The handler posts to the thread delivering drag events, which is
                                // the UI thread, so nextQuestion runs there after one second.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        nextQuestion();

                                    }
                                }, 1000);

                            }

                        } else {
                            // Counts the miss, flashes the hint image and shows the penalised
                            // score.
                            wrongAttempts++;
                            wrongAttemptsText.setText(""
                                    + wrongAttempts);
                            hintImage.setVisibility(View.VISIBLE);
                            if (soundOn)
                                (soundPlayer).play(R.raw.wrong);

                            AppHelper.fadeOutView(hintImage);
                            scoreText
                                    .setText(""
                                            + Math.round((scoreTracker)
                                            .applyPenalty()));

                        }
                    } catch (Exception e) {

                    }
                    break;

                default:
                    break;
            }
            // Returning true for every event, including drag start, keeps this tile receiving the
            // rest of the drag's events.
            return true;
        }
    }

    /**
     * Shows a loading dialog, fetches the word list off the UI thread, then starts the first
     * question.
     */
    private final class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // Indeterminate dialog; back can cancel it, a touch outside cannot.
            loadingDialog = ProgressDialog.show(activity, null,
                    labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            // The overlay covers the game until loading finishes.
            transparentOverlay.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            LanguageDatabase.getInstance(activity);

            // Runs on a background thread; words and totalQuestions are read on the UI thread only
            // after onPostExecute.
            words
                    = LanguageDatabase.getRandomWordList(activity, upperLimit,
                    totalQuestions, allowedLetters);

            // The game shrinks to the words found, e.g. 10 requested and 7 found gives 7 questions
            // and the shortfall alert at the end.
            totalQuestions = words.size();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            loadingDialog.dismiss();

            // Clears paused so the first question's clock runs, and hides the pause overlay in
            // case a resume showed it during loading.
            paused = false;
            transparentOverlay.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);

            nextQuestion();

        }
    }

}
