/*
 * Runs a timed word-guessing game: a background task requests 25 random words from
 * LanguageDatabase, and each word is then shown as a translation hint plus a row of hidden letter
 * tiles that the player fills by dragging letter keys onto them. LetterTouchListener starts a drag
 * that carries the key view, and LetterDragListener checks each drop against the hidden letter,
 * counting correct letters, or wrong attempts with a ScoreTracker2 penalty. One 100-second
 * countdown spans the whole game and runs on a Timer whose ticks are posted to the UI thread.
 * Skipping, running out of time or completing a word all lead to showNextQuestion, which builds
 * the next word's tiles or starts ScoreCardActivity with the results and finishes the activity.
 * The shared fields currentIndex, questionCount, paused and answerDetails tie these paths
 * together, and play only begins once the load task's onPostExecute has run.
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

public final class GuessWordFragment extends androidx.fragment.app.Fragment {

    Activity activity;
    private Button pauseButton;
    private Button skipButton;
    /**
     * Null until the load task finishes and startGameTimer runs, so onStart uses a non-null value
     * to tell that the game has begun; onStop cancels it and onStart replaces it with a new Timer.
     */
    private Timer gameTimer;
    private TextView questionNumberView;
    TextView timeView;
    TextView scoreView;
    private TextView questionText;
    /**
     * Twenty-six draggable letter keys, filled in view-id order from option a to option z.
     */
    private TextView[] optionViews;
    private LinearLayout answerRowOne;
    private LinearLayout answerRowTwo;
    private LinearLayout answerRowThree;
    /**
     * Seconds left for the whole game, not for each word: it is set to 100 once and is never reset
     * between questions.
     */
    int timeLeft;
    LinearLayout gameLayout;
    private ImageView overlayImage;
    private TextView pausedText;
    private Button resumeButton;
    private Button soundButton;
    private ImageView hintImage;
    /**
     * One tile per letter of the current word; each tile holds its letter in transparent text so a
     * drop can be compared against it before the letter is shown.
     */
    private TextView[] answerTiles;
    /**
     * Enlarged copy of the letter being dragged, visible only while a drag is in progress.
     */
    private TextView scaledChar;
    private TextView wordLabel;
    private TextView scrambleHintText;
    private TextView timeLabel;
    private TextView scoreLabel;
    private TextView wrongAttemptsLabel;
    private TextView wrongAttemptsText;
    private ArrayList<String> selectedCategories;
    private ArrayList<Question3> questions;
    /**
     * Comma-separated list of quoted, upper-cased category names handed to the word query.
     */
    private StringBuffer selectedCategoryQuery;
    private int level = 0;
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Index of the question on screen; showNextQuestion treats any value at or past questionCount
     * as the end of the game.
     */
    int currentIndex = 0;
    private float density;
    /**
     * Tile width in pixels, computed once from a dp size and the screen density.
     */
    private int tileWidth;
    /**
     * Tiles filled correctly for the current word; the word is complete when this equals its
     * length.
     */
    private int correctLetters = 0;
    private int wrongAttempts = 0;
    /**
     * Read by the timer task on its own thread; while true, ticks are skipped and the countdown
     * stops.
     */
    boolean paused = false;
    /**
     * Starts true so that the first onResume after creation does not show the pause overlay.
     */
    private boolean skipPauseOnResume = true;
    ScoreTracker2 scoreTimer;
    boolean soundOn = false;
    SoundPlayer soundPlayer;
    private HashMap<String, String> labels;
    private ProgressDialog loadingDialog;
    /**
     * One entry per question in the form hint|word|result|translation, where the result starts as
     * true and is overwritten with false on a skip or a timeout.
     */
    ArrayList<String> answerDetails;
    String currentWord = "";
    String currentHint = "";
    private LoadWordsTask loadTask = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Guards against starting the score card twice, for instance from a timer tick and from the
     * delayed callback after a completed word, and also stops onStart from restarting the timer.
     */
    private boolean scoreCardLaunched = false;
    /**
     * Number of questions requested, kept so the end screen can tell whether the database returned
     * fewer.
     */
    private int initialQuestionCount = 0;
    /**
     * Set to 25 for the request, then replaced by the number of words actually loaded.
     */
    int questionCount;
     /**
      * Set when time runs out before the last question; it suppresses the insufficient-questions
      * dialog at the end.
      */
     boolean needsExtraQuestions = false;

    // Called once a second; when the time is up the game ends.
    private void onTimerTick() {
        try {
            // Shows the value and then decrements it, so the display runs from 100 down to 1
            // before the else branch fires on the next tick.
            if (timeLeft > 0) {
                timeView.setText("" + timeLeft);
                timeLeft--;
                // The clock sound plays on each of the last ticks once fewer than ten seconds
                // remain, for example when timeLeft drops from 9 to 8.
                if (soundOn && timeLeft < 10) {
                    soundPlayer.play(R.raw.clock_sound);
                    return;
                }
            } else {
                // The word on screen when time expires is recorded as not guessed.
                answerDetails.set(currentIndex, currentHint + "|"
                        + currentWord + "|" + false + "|"
                        + currentQuestion.translation);
                AppHelper.disableViewTree(gameLayout);
                timeView.setText("");
                // Only a timeout before the end of the list sets the flag; after that,
                // currentIndex is moved to questionCount so that showNextQuestion takes its
                // end-of-game branch.
                if (currentIndex < questionCount) {
                    needsExtraQuestions = true;
                }
                currentIndex = questionCount;
                scoreView.setText(""
                        + Math.round(scoreTimer.applyPenalty()));
                showNextQuestion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_guess_word, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onAttach(Context context)

    {
        super.onAttach(context);
        activity=(Activity)context;
    }

    @Override
    public void onDestroyView() {
        // Turns the game layout back on before the view is destroyed, because pause, skip and
        // game-end paths leave it disabled.
        AppHelper.enableViewTree(gameLayout);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binds all views, sets their labels, reads the level and preferences, and starts the word
        // load; the click handlers set here assume the load task has already created the loading
        // dialog.
        super.onActivityCreated(savedInstanceState);

        // All visible text comes from this string map, keyed by label names such as lblGameTime.
        labels = ActionBarHomeActivity.loadStringMap();
        getView().findViewById(R.id.tv_slash)
                .setVisibility(View.INVISIBLE);

        wrongAttemptsText =getView()
                .findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText(""
                + wrongAttempts);
        questionNumberView = (TextView)getView().findViewById(R.id.tv_ques_no);
        timeView =getView().findViewById(R.id.tv_time);
        scoreView = (TextView)getView().findViewById(R.id.tv_score);
        timeLabel = getView().findViewById(R.id.tv_time_txt);
        scoreLabel = getView().findViewById(R.id.tv_score_text);
        wordLabel = (TextView)getView().findViewById(R.id.tv_word_txt);
        scrambleHintText =getView()
                .findViewById(R.id.tv_msg_scramble);
        wrongAttemptsLabel = getView().findViewById(R.id.tv_wrongatempt_txt);
        questionText = (TextView)getView().findViewById(R.id.tv_question);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        skipButton = (Button)getView().findViewById(R.id.btn_skip);
        pauseButton = (Button)getView().findViewById(R.id.btn_pause);
        answerRowOne =getView()
                .findViewById(R.id.ll_answer);
        answerRowTwo = (LinearLayout)getView()
                .findViewById(R.id.ll_answer1);
        answerRowThree =getView()
                .findViewById(R.id.ll_answer2);
        gameLayout =getView()
                .findViewById(R.id.ll_parent);
        pausedText = getView().findViewById(R.id.tv_paused);
        resumeButton = (Button)getView().findViewById(R.id.btn_resume);
        overlayImage = (ImageView)getView()
                .findViewById(R.id.iv_transparent);
        soundButton = (Button)getView().findViewById(R.id.btn_sound);
        hintImage = (ImageView)getView()
                .findViewById(R.id.iv_hint);
        scaledChar = (TextView)getView()
                .findViewById(R.id.tv_scaled_char);

        timeLabel.setText(labels
                .get("lblGameTime") + ": ");
        wrongAttemptsLabel.setText(labels
                .get("lblGameWrongAtempt") + ": ");
        scoreLabel.setText(labels
                .get("lblGameScore") + ": ");
        wordLabel.setText(labels
                .get("lblWord") + ": ");
        scrambleHintText.setText(labels
                .get("lblGameScrambleHint"));
        pausedText.setText(labels
                .get("lblGamePaused"));
        resumeButton
                .setText(labels.get("lblResume"));
        skipButton.setText(labels
                .get("lblGameSkip"));

        // Every key gets the same touch listener below, so any letter can be dragged onto any
        // tile.
        optionViews = new TextView[26];
        optionViews[0] =getView().findViewById(R.id.tv_option_a);
        optionViews[1] = getView()
                .findViewById(R.id.tv_option_b);
        optionViews[2] = getView()
                .findViewById(R.id.tv_option_c);
        optionViews[3] =getView()
                .findViewById(R.id.tv_option_d);
        optionViews[4] = getView()
                .findViewById(R.id.tv_option_e);
        optionViews[5] =getView()
                .findViewById(R.id.tv_option_f);
        optionViews[6] = getView()
                .findViewById(R.id.tv_option_g);
        optionViews[7] =getView()
                .findViewById(R.id.tv_option_h);
        optionViews[8] = getView()
                .findViewById(R.id.tv_option_i);
        optionViews[9] =getView()
                .findViewById(R.id.tv_option_j);
        optionViews[10] = (TextView) getView()
                .findViewById(R.id.tv_option_k);
        optionViews[11] =getView()
                .findViewById(R.id.tv_option_l);
        optionViews[12] = getView()
                .findViewById(R.id.tv_option_m);
        optionViews[13] =getView()
                .findViewById(R.id.tv_option_n);
        optionViews[14] = getView()
                .findViewById(R.id.tv_option_o);
        optionViews[15] =getView()
                .findViewById(R.id.tv_option_p);
        optionViews[16] = getView()
                .findViewById(R.id.tv_option_q);
        optionViews[17] =getView()
                .findViewById(R.id.tv_option_r);
        optionViews[18] = (TextView) getView()
                .findViewById(R.id.tv_option_s);
        optionViews[19] =getView()
                .findViewById(R.id.tv_option_t);
        optionViews[20] = getView()
                .findViewById(R.id.tv_option_u);
        optionViews[21] = getView()
                .findViewById(R.id.tv_option_v);
        optionViews[22] = (TextView) getView()
                .findViewById(R.id.tv_option_w);
        optionViews[23] = (TextView) getView()
                .findViewById(R.id.tv_option_x);
        optionViews[24] = (TextView) getView()
                .findViewById(R.id.tv_option_y);
        optionViews[25] = (TextView) getView()
                .findViewById(R.id.tv_option_z);
        answerDetails = new ArrayList<String>();
        // These preferences also hold screenWidth and the flags read further down in this method.
        prefs =activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        prefsEditor = prefs.edit();
        selectedCategories = new ArrayList<String>();
        LanguageDatabase.getInstance(activity);
        selectedCategories = LanguageDatabase
                .getActiveGameCategories();
        // For categories food and animals this builds 'FOOD','ANIMALS'; the last item has no
        // trailing comma.
        selectedCategoryQuery = new StringBuffer();
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (i != (selectedCategories.size() - 1))
                selectedCategoryQuery.append("'"
                        + selectedCategories.get(i).toUpperCase(
                        Locale.ENGLISH) + "',");
            else
                selectedCategoryQuery.append("'"
                        + selectedCategories.get(i).toUpperCase(
                        Locale.ENGLISH) + "'");
        }
        System.out.println("selected categories : = " + selectedCategoryQuery);

        // The game lasts 100 seconds and asks for 25 words; the load task may lower questionCount
        // to the number actually found.
        timeLeft = 100;
        questionCount = 25;
        initialQuestionCount = questionCount;
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setOnTouchListener(new LetterTouchListener());
        }
        // Level 1 maps to the easy limits and level 2 to the hard limits; the no-level value gives
        // zero limits, and any other value falls back to easy.
        level = activity.getIntent().getIntExtra("level",
                activity.getResources().getInteger(R.integer.default_level));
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
        // This local variable shadows the field: it holds a dp width chosen by screen size and
        // level, and the field still holds the display density.
        float density = 0;
        if (prefs.getInt("screenWidth", 0) >= 600) {
            if (level == 2) {
                density = 40;
            } else {
                density = 50;
            }

        } else {
            if (level == 2) {
                density = 25;
            } else {
                density = 30;
            }

        }

        // Converts dp to pixels with rounding; for example, on a narrow screen at level 1 with
        // density 2.0, 30 times 2.0 plus 0.5 gives 60.5, which truncates to 60 pixels.
        tileWidth = (int) (density * this.density + 0.5f);
        questions = new ArrayList<Question3>();

        scoreTimer = new ScoreTracker2();
        soundPlayer = new SoundPlayer(activity);
        // AsyncTask.execute runs onPreExecute on this thread before it returns, so loadingDialog
        // already exists when the cancel listener is attached below.
        loadTask = new LoadWordsTask();
        loadTask.execute();
        loadingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the loading dialog stops the load and closes the whole
                        // activity, so the game never starts.
                        loadTask.cancel(true);
                        activity.finish();
                    }
                });
        // Pausing shows the overlay and the resume button but not the paused text; onResume after
        // a real pause shows all three.
        pauseButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppHelper.disableViewTree(gameLayout);
                        paused = true;
                        overlayImage
                                .setVisibility(View.VISIBLE);
                        resumeButton.setVisibility(View.VISIBLE);
                    }
                });
        resumeButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        overlayImage
                                .setVisibility(View.INVISIBLE);
                        pausedText.setVisibility(View.INVISIBLE);
                        resumeButton.setVisibility(View.INVISIBLE);
                        paused = false;
                        AppHelper.enableViewTree(gameLayout);
                    }
                });
        // The stored sound setting applies first, and the start sound plays only when sound is on.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            soundPlayer.play(R.raw.gamestart);
        } else {
            soundOn = false;
            soundButton
                    .setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When the score card restarted this game, the one-time flag is cleared and the sound
        // setting carried in the intent, which showNextQuestion writes from soundOn, overrides the
        // stored preference.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false)
                    .apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                soundPlayer.play(R.raw.gamestart);
            } else {
                soundOn = false;
                soundButton
                        .setBackgroundResource(R.drawable.btn_sound_off);
            }

        }
        soundButton
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (soundOn) {
                            soundOn = false;
                            soundButton
                                    .setBackgroundResource(R.drawable.btn_sound_off);
                        } else {
                            soundOn = true;
                            soundButton
                                    .setBackgroundResource(R.drawable.btn_sound_on);
                        }
                    }
                });
        // A skip records the word as not guessed, moves to the next index and applies the same
        // penalty as a wrong drop.
        skipButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppHelper.disableViewTree(gameLayout);
                        answerDetails.set(currentIndex, currentHint + "|"
                                + currentWord + "|" + false + "|"
                                + currentQuestion.translation);
                        currentIndex++;
                        scoreView.setText(""
                                + Math.round(scoreTimer.applyPenalty()));
                        showNextQuestion();
                    }
                });
    }

    @Override
    public void onResume() {
        // After the first resume, every later return to the fragment opens on the pause overlay;
        // onPause has already set paused, so the timer stays stopped until the resume button is
        // pressed.
        if (skipPauseOnResume)
            skipPauseOnResume = false;
        else {
            overlayImage.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(gameLayout);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer cancelled in onStop is recreated here once loading has finished and the game
        // is still running.
        if (gameTimer != null && !scoreCardLaunched)
            startGameTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling a java.util.Timer ends its thread and it cannot be rescheduled, which is why
        // onStart builds a new one.
        if (gameTimer != null)
            gameTimer.cancel();
    }

    /**
     * Attached to every answer tile; each tile receives the events of one drag, so the start and
     * end cases show and hide the enlarged letter.
     */
    final class LetterDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The local state is the key view passed to startDrag in LetterTouchListener.
            TextView tile = (TextView) ((View) event.getLocalState());
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    scaledChar.setText((tile != null)
                            ? tile.getText().toString()
                            : "");
                    scaledChar.setVisibility(View.VISIBLE);
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    scaledChar.setVisibility(View.INVISIBLE);
                    break;

                case DragEvent.ACTION_DROP:
                    try {
                        TextView dropTarget = (TextView) v;
                        TextView tvKey = tile;
                        // A drop counts as correct only when the key's letter equals the tile's
                        // hidden letter and the tile is still marked false; dropping N onto an
                        // already revealed N tile in a word like ANNA counts as a wrong attempt.
                        if (dropTarget.getText().equals(tile.getText())
                                && dropTarget.getTag() != null
                                && dropTarget.getTag().toString().equals(
                                "false")) {

                            // The letter text stays the same, and switching to white text on the
                            // key background makes it visible.
                            dropTarget.setText(tvKey.getText());
                            dropTarget
                                    .setBackgroundResource(R.drawable.key);
                            dropTarget.setTextColor(activity.getResources()
                                    .getColor(R.color.white));
                            if (soundOn)
                                soundPlayer.play(R.raw.right);
                            dropTarget.setTypeface(Typeface.DEFAULT_BOLD);
                            // Marking the tile true keeps it from being counted again.
                            dropTarget.setTag("true");
                            correctLetters++;
                            if (correctLetters == currentWord.length()) {
                                // == CONGRATULATIONS ==
                                AppHelper.disableViewTree(gameLayout);
                                // The index advances right away, but the next word is drawn after
                                // one second so the completed word stays on screen.
                                currentIndex++;
                                // The score credit is based on the time left on the shared
                                // countdown and the word length.
                                scoreTimer.addScore(timeLeft,
                                        currentWord.length());
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        showNextQuestion();
                                    }
                                },
                                        1000);
                            }
                        } else {
                            wrongAttempts++;
                            wrongAttemptsText.setText(""
                                    + wrongAttempts);
                            // The hint image is shown briefly and then faded out on each wrong
                            // drop.
                            hintImage.setVisibility(View.VISIBLE);
                            if (soundOn)
                                soundPlayer.play(R.raw.wrong);
                            AppHelper.fadeOutView(hintImage);
                            scoreView.setText(""
                                    + Math.round(scoreTimer.applyPenalty()));
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                default:
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this tile
            // receiving the later events of the drag, among them the drop.
            return true;
        }
    }

    /**
     * Starts a drag as soon as a key is pressed, passing the key itself as local state so the drop
     * handler can read its letter.
     */
    final class LetterTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ClipData data;
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The clip data is empty because the drop handler reads only the local state.
                    data = ClipData.newPlainText("", "");
                    try {
                        v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Consuming the down event starts the drag; other actions are left unconsumed.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return false;

            }
            return false;
        }
    }

    /**
     * Loads the words off the UI thread and starts the game when the load completes.
     */
    final class LoadWordsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            LanguageDatabase.getInstance(activity);
            questions = LanguageDatabase.getRandomWordList(activity,
                    upperLimit, questionCount, selectedCategoryQuery);
            // Later logic relies on this being the real number of words, so fewer results shorten
            // the game instead of overrunning the list.
            questionCount = questions.size();
            return null;
        }

        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();

            // Clears any pause set during loading, such as by onPause, so the first timer tick
            // counts.
            paused = false;
            overlayImage.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);

            // The timer starts before the first question is drawn; its first tick runs after 500
            // ms.
            startGameTimer();

            showNextQuestion();
        }

        protected void onPreExecute() {
            loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"),
                    true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            // The overlay covers the game while words load and is hidden again in onPostExecute.
            overlayImage.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Fires every 1000 ms after a 500 ms delay on a background thread and hands each tick to the
     * UI thread, because onTimerTick updates views.
     */
    private void startGameTimer() {
        gameTimer = new Timer();
        gameTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // While paused, the task still fires but does nothing, so the countdown holds its
                // value.
                if (!paused) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onTimerTick();
                        }
                    });
                }
            }
        }, 500, 1000);
    }

    /**
     * The question on screen, read by the skip and timeout paths for its translation.
     */
    Question3 currentQuestion;

    /**
     * Either draws the word at currentIndex or, once the index reaches questionCount, ends the
     * game and opens the score card.
     */
    private void showNextQuestion() {
        if (currentIndex >= questionCount) {
            if (null == activity) {
                return;
            }
            AppHelper.disableViewTree(gameLayout);
            // Stops the countdown so no further ticks arrive after the game ends.
            gameTimer.cancel();
            final Intent score = new Intent(activity, ScoreCardActivity.class);
            score.putExtra("totalQuestions", questionCount);
            score.putExtra("level", level);
            score.putExtra("totalTime", 100);
            score.putExtra("score", scoreTimer.score);
            score.putExtra("wrongAttempts", wrongAttempts);
            score.putExtra("details", answerDetails);
            score.putExtra("praticular_game_sound_set", soundOn);
            score.putExtra("selCategory", 1);
            score.putExtra("selGame", 3);
            // Only the first call that reaches the end starts the score card; later calls still
            // disable the layout and cancel the timer but launch nothing.
            if (!scoreCardLaunched) {
                scoreCardLaunched = true;
                // When fewer words loaded than were requested and time did not run out early, a
                // dialog explains the shortfall and the score card opens only after it is
                // acknowledged.
                if (questionCount < initialQuestionCount) {
                    if(!needsExtraQuestions){
                        new AlertDialog.Builder(activity)
                                .setMessage(
                                        labels.get("msgInsufficientQuestionInGame"))
                                .setPositiveButton(labels.get("lblOkAlert"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                                startActivityForResult(score, 709);
                                                activity.finish();
                                            }
                                        }).setCancelable(false).show();
                    }
                    else
                    {
                        startActivityForResult(score, 709);
                        activity.finish();
                    }

                } else {
                    startActivityForResult(score, 709);
                    activity.finish();
                }
            }
        } else {
            hintImage.setVisibility(View.INVISIBLE);
            scaledChar.setVisibility(View.INVISIBLE);
            // Clears the previous word's tiles from all three rows before building the new ones.
            answerRowOne.removeAllViews();
            answerRowTwo.removeAllViews();
            answerRowThree.removeAllViews();
            AppHelper.enableViewTree(gameLayout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    tileWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            // Every tile shares these parameters: the computed width, the full row height and a 5
            // pixel right margin.
            lp.setMargins(0, 0, 5, 0);
            correctLetters = 0;
            currentQuestion = questions.get(currentIndex);
            // Upper-casing matches the tiles to the letter keys, which the drop check compares by
            // text.
            currentWord = currentQuestion.word.toUpperCase(Locale.US);
            int wordLength = currentWord.length();

            String question = labels.get("lblGuessTheWordQuestion");
            // The translation marker in the label is replaced by the quoted translation, and the
            // closing quote and full stop go at the end, so a label ending with the marker, with
            // translation cat, ends in 'cat'.; without the marker, currentHint keeps its previous
            // value.
            if (question.contains(getString(R.string.translation_identifier)))
                currentHint = question.replace(
                        getString(R.string.translation_identifier), "'"
                                + currentQuestion.translation)
                        + "'.";
            // Inserted as guessed, with true; the skip and timeout paths overwrite this entry at
            // the same index with false.
            answerDetails.add(currentIndex, currentHint + "|" + currentWord
                    + "|" + true + "|" + currentQuestion.translation);
            answerTiles = new TextView[wordLength];

            questionText.setText(currentHint);
            questionNumberView.setText(""
                    + (currentIndex + 1));
            scoreView
                    .setText(""
                            + Math.round(scoreTimer.score));
            for (int i = 0; i < wordLength; i++) {
                answerTiles[i] = new TextView(activity);
                answerTiles[i].setLayoutParams(lp);
                answerTiles[i].setBackgroundResource(R.drawable.key_fill);
                // The letter is stored but drawn transparent, so the tile looks empty until a
                // correct drop turns the text white.
                answerTiles[i].setTextColor(activity.getResources().getColor(
                        android.R.color.transparent));
                answerTiles[i].setText(""
                        + currentWord.charAt(i));
                if (prefs.getInt("screenWidth", 0) >= 600)
                    answerTiles[i].setTextSize(20);
                answerTiles[i].setGravity(Gravity.CENTER);
                // The string tag false marks a tile as not yet filled; LetterDragListener checks
                // it and sets it to true.
                answerTiles[i].setTag("false");
                answerTiles[i].setOnDragListener(new LetterDragListener());
                // Ten tiles per row, spread over three rows.
                if (i < 10) {
                    answerRowOne
                            .addView(answerTiles[i]);
                } else if (i < 20) {
                    answerRowTwo
                            .addView(answerTiles[i]);
                } else {
                    // Every tile from index 20 onward goes to the third row, so a 23-letter word
                    // fills the rows with 10, 10 and 3 tiles.
                    answerRowThree
                            .addView(answerTiles[i]);
                }
            }

        }
    }
}
