/*
 * Runs a timed word-matching round: five word views on one side, six meaning views on the other,
 * and the player taps a word and then its meaning. Questions load on a background task behind a
 * progress dialog; after that, either a first-run hint driven by HintTargetListener or a 50-second
 * countdown starts. Word taps go through OptionSelectListener, which records the selection and
 * enables unmatched options; option taps go through AnswerCheckListener, which scores the guess
 * and, on a match, adds a LineDrawView that repaints every stored line. The round ends with
 * MatchScoreCardActivity when answeredCount reaches totalQuestions or the time runs out.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import d.a.a.a.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onAttach must run before onCreateView, which reads activity to open the preferences;
 * onActivityCreated then needs both the preferences and the inflated root view.
 */
public final class MatchTextGameFragment extends androidx.fragment.app.Fragment {
    public static boolean sGameActive;
    Activity activity;
    String selectedText;
    private ScoreCounter scoreTracker;
    private SoundPlayer soundPlayer;
    private LoadQuestionsTask loadTask = null;
    private ProgressDialog loadingDialog;
    private boolean answerCorrect = false;
    private boolean optionSelected = false;
    private boolean finished = false;
    /**
     * Lets the first onResume, which follows the initial launch, pass without showing the pause
     * overlay.
     */
    private boolean skipFirstResume = true;
    private boolean soundOn = true;
    /**
     * While true, LineDrawView only repaints stored segments instead of adding the current
     * start/end line; set by the resume button and cleared by word taps and correct matches.
     */
    private boolean replayingLines = false;
    /**
     * Set in onPause and cleared only by the resume button or a pending hint in onResume; while
     * set, timer ticks return without counting down.
     */
    private boolean paused = false;
    /**
     * Marks that onStop cancelled the timer, so onStart knows to create a new one.
     */
    private boolean timerStopped = false;
    boolean hintUsed = false;
    private int level;
    private int totalQuestions = 0;
    /**
     * Word range for the database query, chosen from the level in onActivityCreated; both stay 0
     * when no level was selected.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Pairs matched so far, a hinted pair included; reaching totalQuestions ends the round.
     */
    int answeredCount = 0;
    private int totalTime;
    private Timer timer;
    /**
     * Seconds remaining; kept across onStop and onStart, so a restarted timer continues from where
     * it stopped.
     */
    private int leftTime;
    /**
     * Id of the word tapped before the current one, or 0 after a correct match; used to reset that
     * word's yellow background.
     */
    private int previousId;
    private int selectedId;
    private int gameType = 0;
    private int gameState = 1;

    /**
     * Layout id of the option the hint points at, set in the first hint step and compared with
     * click ids in the second.
     */
    int hintTargetId;
    private int minimumLevel = 1;

    private Animation zoomOutAnimation;
    b_2.a_2 hintHelper;
    ArrayList<Question2> questions = null;
    private ArrayList<String> categories;
    private StringBuffer categoryQuery;
    /**
     * Endpoints of the newest line, in window coordinates from getLocationInWindow; LineDrawView
     * reads them when it draws.
     */
    float startX;
    float startY;
    float endX;
    float endY;
    /**
     * Scratch copies used while LineDrawView loops over segments.
     */
    private float segmentStartX;
    private float segmentStartY;
    private float segmentEndX;
    private float segmentEndY;
    /**
     * Scratch values reused first for the word view and then for the option view while the line
     * endpoints are computed.
     */
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;
    /**
     * Position in questionViews of the last tapped word.
     */
    private int selectedIndex;
    private int wrongAttempts = 0;
    private int totalAttempts = 0;
    private Button resumeButton;
    private Button soundButton;
    private ImageView overlayView;
    /**
     * UI strings keyed by label name, read for the loading dialog, the resume button and the hint
     * texts.
     */
    HashMap<String, String> labels;
    TextView[] questionViews;
    TextView[] optionViews;
    private TextView wrongAttemptsView;
    private TextView timeView;
    private TextView scoreView;
    /**
     * Every line drawn so far; each LineDrawView repaints all of them.
     */
    private ArrayList<LineSegment> segments;
    private LineSegment currentSegment;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    RelativeLayout matchList;

    /**
     * True from the moment the first-run hint is shown until its second step completes.
     */
    boolean hintActive = false;
    TextView hintTargetView;
    b_2 hintPopup;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_match_text_game, container, false);
        // Needs activity, which onAttach sets before onCreateView runs.
        preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        return root;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;

    }

    @Override
    public final void onDestroyView() {
        // Applies AppHelper.enableViewTree to matchList, the same call the resume button uses,
        // before the view is torn down.
        AppHelper.enableViewTree(matchList);
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        labels = ActionBarHomeActivity.loadStringMap();
        preferencesEditor.putBoolean("FROM_TEXT_MATCH_CHALLENGE", true).apply();
        // Five word views and six option views; setOptionsEnabled and the hint code index
        // questions by option position 0 to 5.
        questionViews = new TextView[5];
        optionViews = new TextView[6];
        matchList = (RelativeLayout) getView().findViewById(R.id.match_list);
        overlayView = (ImageView) getView().findViewById(R.id.iv_transparent);


        questionViews[0] = (TextView) getView().findViewById(R.id.image1);
        questionViews[1] = (TextView) getView().findViewById(R.id.image2);
        questionViews[2] = (TextView) getView().findViewById(R.id.image3);
        questionViews[3] = (TextView) getView().findViewById(R.id.image4);
        questionViews[4] = (TextView) getView().findViewById(R.id.image5);

        optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);
        optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);
        optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);
        optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);
        optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);
        optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);


        wrongAttemptsView = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsView.setText("" + wrongAttempts);
        timeView = (TextView) getView().findViewById(R.id.tv_time);
        scoreView = (TextView) getView().findViewById(R.id.tv_score);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        zoomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoomout);

        resumeButton.setText(labels.get("lblResume"));

        // Game type from the launching intent, default 10, passed unchanged to the score card.
        gameType = activity.getIntent().getIntExtra("selGame", 10);
        segments = new ArrayList<LineSegment>();
        // Scrolling movement lets long words or meanings scroll inside their fixed-size views.
        for (int i = 0; i < questionViews.length; i++) {
            questionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }
        categories = new ArrayList<>();
        LanguageDatabase.getInstance(activity);
        categories = LanguageDatabase.getActiveGameCategories();
        categoryQuery = new StringBuffer();
        // Builds a quoted, comma-separated list for the query: categories food and animals give
        // 'FOOD','ANIMALS'. Locale.ENGLISH keeps the upper-casing the same under every device
        // locale, so a Turkish locale does not turn i into a dotted capital I.
        for (int i = 0; i < categories.size(); i++) {
            if (i != categories.size() - 1) {
                categoryQuery.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                categoryQuery.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }
        System.out.println("selected categories : = " + categoryQuery);

        totalQuestions = activity.getIntent().getIntExtra("totalQuestions",
                activity.getResources().getInteger(R.integer.default_questions));
        level = activity.getIntent().getIntExtra("level",
                activity.getResources().getInteger(R.integer.default_level));

        // Level 1 and 2 pick the easy and hard ranges; the no-level value gives 0 and 0, and any
        // other value falls back to the easy range.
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

        System.out.println("level : " + level);

        scoreTracker = new ScoreCounter();
        soundPlayer = new SoundPlayer(getContext());
        loadTask = new LoadQuestionsTask();
        // execute() runs onPreExecute on this thread before it returns, so loadingDialog already
        // exists when the cancel listener is attached below.
        loadTask.execute();
        // Cancelling the dialog stops the load and closes the whole activity.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                loadTask.cancel(true);
                activity.finish();
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                overlayView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                // gameState is 1 from its initializer and nothing in this class changes it, so
                // each resume click clears paused, letting the timer count again, and re-enables
                // the options and the match area.
                if (gameState == 1) {
                    paused = false;
                    // Any redraw after the pause then repaints only the stored lines.
                    replayingLines = true;
                    setOptionsEnabled(true);
                    AppHelper.enableViewTree(matchList);
                }

            }
        });
        // The stored sound preference, default on, sets the initial state.
        if (preferences.getBoolean("sp_set_game_sound",true)){
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        }else{
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // On a return from the score card, the per-game sound choice carried in the intent
        // overrides the stored preference; the flag is cleared so this happens only once.
        if (preferences.getBoolean("activity_call_by_scorecard", false)) {

            preferencesEditor.putBoolean("activity_call_by_scorecard", false).apply();
            soundOn = activity.getIntent().getBooleanExtra("praticular_game_sound_set", true);
            if (soundOn) {
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // Toggling changes soundOn for this round only; the choice is not written back to
        // preferences.
        soundButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (soundOn) {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
    }

    @Override
    public final void onResume() {
        // The first resume comes right after launch and shows nothing; later resumes cover the
        // game with the overlay and resume button and disable matchList until the button is
        // tapped.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            overlayView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(matchList);
        }
        // A pending hint overrides the pause: it hides the overlay shown above and clears paused.
        if (hintActive) {
            overlayView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            paused = false;
            setOptionsEnabled(true);
            AppHelper.enableViewTree(matchList);
        }
        super.onResume();

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Ticks that arrive while paused return early; the Timer itself keeps running until
        // onStop.
        paused = true;

    }

    @Override
    public final void onStart() {
        super.onStart();
        // A cancelled java.util.Timer cannot be reused, so startTimer builds a fresh one; a
        // finished round is not restarted.
        if (timerStopped && !finished) {
            timerStopped = false;
            startTimer();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timerStopped = true;
        }
    }


    /**
     * One instance is added to matchList per match; each draws all stored segments plus, outside
     * replay, the newest line.
     */
    final class LineDrawView extends View {
        Paint paint = new Paint();

        public LineDrawView(Context activity) {
            super(activity);
            paint.setColor(Color.parseColor("#009E63"));
            paint.setStrokeWidth(10);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            // Repaints every earlier match, so each view shows the full set whichever instance was
            // added last.
            for(int i=0;i<segments.size();i++){
                segmentStartX=segments.get(i).startX;
                segmentStartY=segments.get(i).startY;
                segmentEndX=segments.get(i).endX;
                segmentEndY=segments.get(i).endY;
                System.out.println(" coodinates :"+startX+" "+startY+" "+endX+" "+endY);
                canvas.drawLine(segmentStartX, segmentStartY, segmentEndX, segmentEndY, paint);
            }
            // Outside replay, each onDraw call draws the current start/end line and appends it to
            // segments.
            if(!replayingLines) {
                super.onDraw(canvas);
                canvas.drawLine(startX, startY, endX, endY, paint);
                currentSegment = new LineSegment();
                currentSegment.startX = startX;
                currentSegment.startY = startY;
                currentSegment.endX = endX;
                currentSegment.endY = endY;
                segments.add(currentSegment);
            }else{
                    // After a resume only the stored segments are drawn again
                    for (int i = 0; i < segments.size(); i++) {
                        // Once the loop ends, startX to endY hold the last stored segment.
                        startX = segments.get(i).startX;
                        startY = segments.get(i).startY;
                        endX = segments.get(i).endX;
                        endY = segments.get(i).endY;
                        System.out.println(" coodinates :" + startX + " " + startY + " " + endX + " " + endY);
                        canvas.drawLine(startX, startY, endX, endY, paint);
                    }
            }


        }
    }

    /**
     * Ends the round: stops the countdown, passes the rounded score, the round's settings and its
     * counters to MatchScoreCardActivity, and closes this activity. finished keeps this method and
     * the timer's own time-out branch from launching the score card twice.
     */
    private void showScoreCard() {
        if (timer != null) {
            timer.cancel();
        }
        // Math.round turns a score of 12.5 into 13.
        int score = Math.round(scoreTracker.score);
        Intent scoreintent = new Intent(activity, MatchScoreCardActivity.class);
        scoreintent.putExtra("totalQuestions", totalQuestions);
        scoreintent.putExtra("level", level);
        scoreintent.putExtra("totalTime", totalTime);
        scoreintent.putExtra("score", score);
        scoreintent.putExtra("praticular_game_sound_set", soundOn);
        scoreintent.putExtra("leftTime", leftTime);
        scoreintent.putExtra("wrongAttempts", wrongAttempts);
        scoreintent.putExtra("totalAttempts", totalAttempts);
        scoreintent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
        scoreintent.putExtra("selGame", gameType);
        if (!finished) {
            finished = true;
            activity.finish();

            startActivity(scoreintent);
        }
    }

    /**
     * Ticks once a second after a 500 ms delay on a Timer thread and moves each tick to the UI
     * thread, since it changes views. Each call creates a new Timer and replaces the field.
     */
    void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Skips the tick while paused or before the fragment is attached.
                if (paused || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Shows the current value and then counts down: showing 10 leaves
                            // leftTime at 9 and plays the clock sound, so the sound plays on every
                            // tick that shows 10 down to 1.
                            if (leftTime > 0) {
                                timeView.setText("" + leftTime);
                                leftTime--;
                                if (soundOn) {
                                    if (leftTime < 10) {
                                        soundPlayer.play(R.raw.clock_sound);
                                    }
                                }
                            } else {
                                // Time-out: answeredCount is forced to totalQuestions and the same
                                // extras as showScoreCard are sent, with leftTime at 0.
                                answeredCount = totalQuestions;
                                if (timer != null)
                                    timer.cancel();
                                int score = Math.round(scoreTracker.score);
                                Intent scoreintent = new Intent(activity, MatchScoreCardActivity.class);
                                scoreintent.putExtra("totalQuestions", totalQuestions);
                                scoreintent.putExtra("level", level);
                                scoreintent.putExtra("totalTime", totalTime);
                                scoreintent.putExtra("score", score);
                                scoreintent.putExtra("praticular_game_sound_set", soundOn);
                                scoreintent.putExtra("leftTime", leftTime);
                                scoreintent.putExtra("wrongAttempts", wrongAttempts);
                                scoreintent.putExtra("totalAttempts", totalAttempts);
                                scoreintent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
                                scoreintent.putExtra("selGame", gameType);

                                if (!finished) {
                                    finished = true;
                                    activity.finish();

                                    startActivity(scoreintent);
                                }
                            }

                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }
                });
            }
        }, 500, 1000);
    }

    /**
     * With true, enables each option whose question is not yet matched and gives it a fresh
     * AnswerCheckListener; questions[i] belongs to optionViews[i] because onPostExecute filled the
     * options from the shuffled list in the same order. A set hintUsed forces every option off for
     * one call and is then cleared. With false, all options are disabled. questions must hold at
     * least six entries.
     */
    void setOptionsEnabled(boolean show) {
        if (show) {
            for (int i = 0; i < optionViews.length; i++) {
                if (!(questions.get(i).matched) && !hintUsed) {
                    optionViews[i].setEnabled(true);
                    optionViews[i].setOnClickListener(new AnswerCheckListener());
                } else {
                    optionViews[i].setEnabled(false);
                    optionViews[i].setClickable(false);
                }
            }
            hintUsed = false;
        } else {
            for (int i = 0; i < optionViews.length; i++) {
                optionViews[i].setEnabled(false);
                optionViews[i].setClickable(false);
            }
        }
    }


    /**
     * Checks a tapped option against the meaning of the selected word, then either draws the match
     * or records a wrong attempt.
     */
    final class AnswerCheckListener implements View.OnClickListener {
        private AnswerCheckListener() {
        }

        public final void onClick(final View v) {
            String clickedAnswer = null;
            String answer = null;
            int[] locationOnScreen = new int[2];
            // No word has been tapped yet, so there is nothing to check.
            if (selectedText == null) {
                return;
            }
            // Looks up the meaning of the tapped word by comparing word text.
            for (int i = 0; i < questions.size(); i++) {
                Question2 currentquestion = questions.get(i);
                if (selectedText.equals(currentquestion.word)) {
                    answer = currentquestion.meaning;
                    break;
                }
            }
            int optionIndex = 0;
            // Finds which option was clicked by id; optionIndex stays 0 if none matches.
            for (int i = 0; i < optionViews.length; i++) {

                if (v.getId() == optionViews[i].getId()) {
                    clickedAnswer = optionViews[i].getText().toString();
                    optionIndex = i;
                    break;
                }
            }


            System.out.println("answer: " + answer + "  clickedAnswer: " + clickedAnswer);
            if (clickedAnswer.equals(answer)) {

                // Line endpoints follow the same rule as the hint: from the word's right edge, one
                // height above its top, to the option's left edge, one height above its top.
                questionViews[selectedIndex].getLocationInWindow(locationOnScreen);
                viewX = locationOnScreen[0];
                viewY = locationOnScreen[1];
                viewWidth = questionViews[selectedIndex].getWidth();
                viewHeight = questionViews[selectedIndex].getHeight();
                startX = viewX + viewWidth;
                startY = viewY - viewHeight;
                optionViews[optionIndex].getLocationInWindow(locationOnScreen);
                viewX = locationOnScreen[0];
                viewY = locationOnScreen[1];
                viewWidth = optionViews[optionIndex].getWidth();
                viewHeight = optionViews[optionIndex].getHeight();
                endX = viewX;
                endY = viewY - viewHeight;
                // Clearing replayingLines makes the new LineDrawView add this line to segments.
                replayingLines = false;
                questionViews[selectedIndex].setAnimation(null);
                optionViews[optionIndex].setEnabled(false);
                questionViews[selectedIndex].setEnabled(false);
                questionViews[selectedIndex].setClickable(false);

                matchList.addView(new LineDrawView(activity));
                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }
                optionViews[optionIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                questionViews[selectedIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                optionViews[optionIndex].setTextColor(activity.getResources().getColor(R.color.white));
                questionViews[selectedIndex].setTextColor(activity.getResources().getColor(R.color.white));
                // Marks matched by meaning, which is the entry behind optionViews[optionIndex], so
                // later setOptionsEnabled calls keep that option off.
                for (int i = 0; i < questions.size(); i++) {
                    Question2 currentquestion = questions.get(i);
                    if (clickedAnswer.equals(currentquestion.meaning)) {
                        currentquestion.matched = true;
                        break;
                    }
                }
                totalAttempts++;
                // All options stay disabled until another word is tapped; previousId 0 keeps the
                // matched word's green background from being reset by the next word tap.
                optionSelected = false;
                setOptionsEnabled(optionSelected);
                answerCorrect = true;
                previousId = 0;
                answeredCount++;
                scoreTracker.addCorrect(answeredCount);
                scoreView.setText("" + Math.round(scoreTracker.score));

            } else {
                // A wrong pick flashes red for 100 ms, then the option returns to its border
                // background and stays enabled.
                v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                    }
                }, 100);
                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                totalAttempts++;
                scoreTracker.addWrong();
                scoreView.setText("" + Math.round(scoreTracker.score));
                wrongAttempts++;
                wrongAttemptsView.setText("" + wrongAttempts);
            }
            // Both branches reach this check; the 1 s delay lets the last line and colors show
            // before showScoreCard runs.
            if (answeredCount == totalQuestions) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showScoreCard();

                    }
                }, 1000);
            }

        }

    }

    /**
     * Plain holder for one line's endpoints, stored in segments.
     */
    final class LineSegment {
        float startX;
        float startY;
        float endX;
        float endY;

        private LineSegment() {

        }
    }

    /**
     * Fetches questions off the UI thread: onPreExecute shows the dialog, doInBackground queries,
     * and onPostExecute fills the views and starts the hint or the timer.
     */
    final class LoadQuestionsTask extends AsyncTask {
        private LoadQuestionsTask() {

        }

        private Void loadQuestions() {
            try {
                LanguageDatabase.getInstance(activity);
                // Asks for one entry per option, six, within the level's word range and the
                // selected categories; on failure the error is printed and questions stays null.
                questions = LanguageDatabase.getWordsForGame(lowerLimit, upperLimit, activity, optionViews.length, categoryQuery);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return loadQuestions();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute((Void) obj);
            loadingDialog.dismiss();
            // Words come from the first five entries before shuffling and options from the first
            // six after it; with exactly six entries every meaning is shown and one belongs to no
            // shown word.
            for (int i = 0; i < questionViews.length; i++) {
                Question2 currentQuestion = questions.get(i);
                System.out.println(currentQuestion.word);
                questionViews[i].setText(currentQuestion.word);
                questionViews[i].setOnClickListener(new OptionSelectListener());
            }
            // After the shuffle, index i in questions is the entry shown on optionViews[i], which
            // setOptionsEnabled relies on.
            Collections.shuffle(questions);
            for (int j = 0; j < optionViews.length; j++) {
                Question2 currentQuestion = questions.get(j);
                optionViews[j].setText(currentQuestion.meaning);
            }
            // Each round gets 50 seconds; the value also goes to the score card as totalTime.
            totalTime = 50;
            leftTime = totalTime;
            // The hint runs only on the first launch: the flag is cleared before the hint is
            // built, and the timer is left for HintTargetListener to start.
            if (preferences.getBoolean("HINT_CALL_FOR_TEXT_MATCH_CHALLENGE", true)) {
                preferencesEditor.putBoolean("HINT_CALL_FOR_TEXT_MATCH_CHALLENGE", false).apply();
                // Points the helper at the first word with HintTargetListener in its e field, then
                // takes hintPopup from its a() and calls hintPopup's a().
                hintHelper = new b_2.a_2(activity);
                hintHelper.b = labels.get("lblWordHintFirst");
                hintHelper.c = b_2.c_2.b;
                hintHelper.d_4 = b_2.b_3.a;
                hintHelper.a = questionViews[0];
                hintHelper.e = new HintTargetListener(MatchTextGameFragment.this);
                hintPopup = hintHelper.a();
                hintPopup.a();
                hintActive = true;
            } else {
                startTimer();
            }
        }

        @Override
        protected final void onPreExecute() {
            // Indeterminate dialog that the back key can cancel but a touch outside cannot;
            // cancelling fires the listener set in onActivityCreated.
            loadingDialog = ProgressDialog.show(activity, null, (String) labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

    }

    /**
     * Handles a word tap: enables the unmatched options, highlights the word yellow and records it
     * as the selection.
     */
    final class OptionSelectListener implements View.OnClickListener {
        private OptionSelectListener() {
        }

        public final void onClick(View v) {
            optionSelected = true;

            replayingLines = false;
            // Runs before selectedText changes; it depends only on the matched flags and hintUsed.
            setOptionsEnabled(optionSelected);
            v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
            for (int i = 0; i < questionViews.length; i++) {
                if (v.getId() == questionViews[i].getId()) {
                    selectedText = questionViews[i].getText().toString();
                    selectedIndex = i;
                    selectedId = v.getId();
                    break;
                }
            }
            // Resets the previously tapped word to its border when a different word is tapped:
            // tapping A then B resets A and makes B the previous word, while tapping B again
            // changes nothing.
            if (previousId != 0) {
                if (previousId != selectedId) {
                    if (!answerCorrect) {
                        for (int j = 0; j < questionViews.length; j++) {
                            if (previousId == questionViews[j].getId()) {
                                questionViews[j].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));

                                break;
                            }
                        }
                        previousId = selectedId;
                    }

                }
            } else {
                previousId = selectedId;

            }
            // Cleared so the next word tap compares against this selection.
            answerCorrect = false;

        }
    }


}
