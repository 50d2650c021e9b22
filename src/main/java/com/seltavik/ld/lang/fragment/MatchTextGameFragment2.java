/*
 * Runs a timed matching round in which five word views are paired with six meaning views, with a
 * green line drawn between each correct pair. DataLoadTask fetches the questions in the
 * background, fills the word views in query order and the meaning views after a shuffle, and then
 * either starts the one-second timer or runs a first-time hint sequence on the first word.
 * OptionSelectListener records the chosen word and enables the meaning views. AnswerCheckListener
 * compares the clicked meaning with that word's meaning, updates score, counters and colours, and
 * adds a LineDrawView. LineDrawView draws from shared coordinate fields and appends them to
 * drawnLines, and once answeredCount equals totalQuestions the score card activity is started with
 * the results.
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

public final class MatchTextGameFragment2 extends androidx.fragment.app.Fragment {
  public static boolean gameActive;
  
  /**
   * Lower bound handed to LanguageDatabase.getWordsForGame, chosen from level in
   * onActivityCreated; it is 0 when level equals the no_level_selected resource.
   */
  private int lowerLimit = 0;
  
  /**
   * Upper bound handed to getWordsForGame alongside lowerLimit; it is also 0 for the
   * no_level_selected case.
   */
  private int upperLimit = 0;
  
  /**
   * Read from the "selGame" extra, defaulting to 10, and passed unchanged to the score card.
   */
  private int selectedGame = 0;
  
  /**
   * Copied from elapsedSeconds at the end of the round, and only when timer is non-null; otherwise
   * it stays 0 in the totalTime extra.
   */
  private int totalTime;
  
  /**
   * The round ends when answeredCount becomes equal to this value; that is an equality test, not
   * at-least.
   */
  private int totalQuestions = 0;
  
  /**
   * Counts wrong option clicks; every option click, right or wrong, also increments totalAttempts.
   */
  private int wrongAttempts = 0;
  
  private int totalAttempts = 0;
  
  /**
   * Value 1 selects the easy limits, 2 the hard limits, the no_level_selected resource gives 0..0,
   * and any other value falls back to easy.
   */
  private int level;
  
  private Animation zoomOutAnimation;
  
  /**
   * Set true when a word is selected and false after a correct match; it is passed to
   * setOptionsEnabled, so the options are clickable only while a word is waiting for its meaning.
   */
  private boolean answerPending = false;
  
  /**
   * Kept so that the loading dialog's cancel listener can cancel the load before it finishes the
   * activity.
   */
  private DataLoadTask dataLoadTask = null;
  
  /**
   * Assigned on the background thread; after onPostExecute shuffles it, positions match option
   * views rather than word views.
   */
  ArrayList<Question2> questions = null;
  
  private SoundPlayer soundPlayer;
  
  /**
   * Id of the word view from the latest click, compared with firstClickedViewId.
   */
  private int clickedViewId;
  
  /**
   * Id of the word view currently highlighted as selected; 0 means none. A correct match resets it
   * to 0 so the matched, now green, word keeps its colour.
   */
  private int firstClickedViewId;
  
  /**
   * Set after a correct match and cleared at the end of the next word click; while set, a click on
   * a different word leaves the earlier highlight and firstClickedViewId as they are.
   */
  private boolean skipNextClick = false;
  
  private int defaultLevel = 1;
  
  /**
   * LineDrawView.onDraw appends a new segment only while this is false; true makes it repaint
   * drawnLines without adding anything.
   */
  private boolean replayingLines = false;
  
  /**
   * Created in onPreExecute, which AsyncTask.execute runs on the calling thread before it returns,
   * so it exists when onActivityCreated sets its cancel listener.
   */
  private ProgressDialog loadingDialog;
  
  private SharedPreferences prefs;
  
  /**
   * The end-of-round runnable can be posted by several clicks once answeredCount equals
   * totalQuestions; this flag lets only the first one finish the activity and open the score card.
   */
  private boolean gameFinished = false;
  
  private SharedPreferences.Editor prefsEditor;
  
  /**
   * True while the first-run hint sequence is running; onResume then removes the pause overlay at
   * once instead of waiting for the resume button.
   */
  boolean hintShowing = false;
  
  private ArrayList<String> selectedCategories;
  
  private TextView timeView;
  
  private TextView wrongAttemptsView;
  
  private TextView scoreView;
  
  /**
   * A fresh Timer is created by each startTimer call, because onStop cancels it and a cancelled
   * java.util.Timer cannot schedule new tasks.
   */
  private Timer timer;
  
  private Button resumeButton;
  
  /**
   * Set by onPause; the timer task keeps running but skips its tick, so elapsed time stops without
   * cancelling the timer.
   */
  private boolean timerPaused = false;
  
  /**
   * Records that onStop cancelled the timer, so onStart knows to create a new one.
   */
  private boolean timerStopped = false;
  
  private Button soundButton;
  
  private boolean soundEnabled = true;
  
  /**
   * Set to 1 after loading; each tick shows the value and then increments it, so the display reads
   * 1, 2, 3 and so on.
   */
  private int elapsedSeconds;
  
  private ScoreCounter scoreTracker;
  
  /**
   * The first onResume follows creation rather than a return to the screen, so only later resumes
   * show the overlay and resume button and disable matchList.
   */
  private boolean skipFirstResume = true;
  
  private int gameState = 1;
  
  private ImageView overlayView;
  
  /**
   * Category list formatted for the word query, for example food and colors become
   * 'FOOD','COLORS'.
   */
  private StringBuffer categoryBuffer;
  
  HashMap<String, String> labels;
  
  Activity activity;
  
  b_2.a_2 hintBuilder;
  
  /**
   * Id of the option view that holds the first word's meaning, set by findOptionView; the hint
   * callback compares clicked view ids against it.
   */
  int hintViewId = 0;
  
  b_2 hintDialog;
  
  TextView hintTextView;
  
  /**
   * When true, the next setOptionsEnabled(true) disables every option and then clears the flag.
   */
  boolean hintUsed = false;
  
  /**
   * The five word views; before the shuffle, index i shows questions.get(i).word.
   */
  TextView[] imageViews;
  
  /**
   * The six meaning views; their count is also the number of words requested from the database.
   */
  TextView[] optionViews;
  
  String selectedAnswer;
  
  /**
   * touchX to viewHeight are scratch values reused for each endpoint. For a word view at window
   * position (40, 300) with size 200 by 80, the start becomes (240, 220): right edge, and top
   * minus height.
   */
  int touchX;
  
  int touchY;
  
  int viewWidth;
  
  int viewHeight;
  
  /**
   * Endpoints of the line to draw next, shared with LineDrawView; replay mode in onDraw overwrites
   * them with each stored segment.
   */
  float startX;
  
  float startY;
  
  float endX;
  
  float endY;
  
  /**
   * Scratch copies of a stored segment used while onDraw repaints drawnLines.
   */
  private float lineStartX;
  
  private float lineStartY;
  
  private float lineEndX;
  
  private float lineEndY;
  
  private LineSegment currentLine;
  
  /**
   * Every segment drawn so far, shared by all LineDrawView instances so that each one repaints the
   * whole set.
   */
  private ArrayList<LineSegment> drawnLines;
  
  private int selectedIndex;
  
  /**
   * Correct matches so far, including the one made by the hint; it is passed to
   * ScoreCounter.addCorrect and compared with totalQuestions.
   */
  int answeredCount;
  
  /**
   * Container for the word and option views; each LineDrawView is added to it, and it is disabled
   * while the game is paused.
   */
  RelativeLayout matchList;
  
  /**
   * Ticks every 1000 ms after a first delay of 500 ms on the Timer's own thread; the update is
   * posted to the UI thread because views may only be changed there.
   */
  private final void startTimer() {
    this.timer = new Timer();
    this.timer.scheduleAtFixedRate(new TimerTask() {
          public final void run() {
            // A paused tick is skipped entirely, so the counter does not advance while the
            // fragment is paused.
            if (MatchTextGameFragment2.this.timerPaused)
              return; 
            if (MatchTextGameFragment2.this.activity != null)
              MatchTextGameFragment2.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                      MatchTextGameFragment2.this.timeView.setText("" + MatchTextGameFragment2.this.elapsedSeconds);
                      MatchTextGameFragment2.this.elapsedSeconds++;
                    }
                  }); 
          }
        }, 500L, 1000L);
  }
  
  // Marks the question of the given word as matched and returns the option view showing its meaning,
  // remembering that option's view id for the hint.
  private final View findOptionView(String word) {
    String meaning = null;
    // If no question has this word, meaning stays null, no option text equals null, and the method
    // returns null.
    for (int i = 0; i < this.questions.size(); i++) {
      Question2 question2 = this.questions.get(i);
      if (word.equals(question2.word)) {
        meaning = question2.meaning;
        question2.matched = Boolean.TRUE;
        break;
      } 
    } 
    for (int i = 0; i < (this.optionViews).length; i++) {
      if (this.optionViews[i].getText().toString().equals(meaning)) {
        View view = this.optionViews[i];
        // The default covers index 0; the case order mirrors how optionViews is filled in
        // onActivityCreated.
        int optionId = R.id.tv_option_a;
        switch (i) {
          case 1:
            optionId = R.id.tv_option_b;
            break;
          case 2:
            optionId = R.id.tv_option_c;
            break;
          case 3:
            optionId = R.id.tv_option_d;
            break;
          case 4:
            optionId = R.id.tv_option_e;
            break;
          case 5:
            optionId = R.id.tv_option_f;
            break;
          default:
            break;
        } 
        this.hintViewId = optionId;
        return view;
      } 
    } 
    return null;
  }
  
  /**
   * With true, each option whose question is unmatched gets a new AnswerCheckListener, unless a
   * hint has just been used, in which case all of them are disabled once. With false, all six are
   * disabled.
   */
  private final void setOptionsEnabled(boolean enabled) {
    int i = 0;
    if (enabled) {
      for (i = 0; i < (this.optionViews).length; i++) {
        // Indexes questions by option position; the options are filled from the shuffled list, so
        // option i shows the meaning of the question now at index i.
        if (!((Question2)this.questions.get(i)).matched.booleanValue() && !this.hintUsed) {
          this.optionViews[i].setEnabled(true);
          this.optionViews[i].setOnClickListener(new AnswerCheckListener());
        } else {
          this.optionViews[i].setEnabled(false);
          this.optionViews[i].setClickable(false);
        } 
      } 
      this.hintUsed = false;
    } else {
      // i is still 0 here, so the loop covers every option.
      for (int j = i; j < (this.optionViews).length; j++) {
        this.optionViews[j].setClickable(false);
        this.optionViews[j].setEnabled(false);
      } 
    } 
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_match_text_game, container, false);
    // activity is available here because onAttach runs before onCreateView.
    this.prefs = this.activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
    this.prefsEditor = this.prefs.edit();
    return view;
  }
  
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    this.activity = (Activity)context;
  }
  
  @Override
  public final void onDestroyView() {
    // Re-enables the container in case the fragment leaves the screen while paused with matchList
    // disabled.
    AppHelper.enableViewTree(this.matchList);
    super.onDestroyView();
  }
  
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.labels = ActionBarHomeActivity.loadStringMap();
    this.imageViews = new TextView[5];
    this.optionViews = new TextView[6];
    // getView is non-null here because onActivityCreated runs after onCreateView has returned the
    // layout.
    this.matchList = (RelativeLayout)getView().findViewById(R.id.match_list);
    this.overlayView = (ImageView)getView().findViewById(R.id.iv_transparent);
    this.imageViews[0] = (TextView)getView().findViewById(R.id.image1);
    this.imageViews[1] = (TextView)getView().findViewById(R.id.image2);
    this.imageViews[2] = (TextView)getView().findViewById(R.id.image3);
    this.imageViews[3] = (TextView)getView().findViewById(R.id.image4);
    this.imageViews[4] = (TextView)getView().findViewById(R.id.image5);
    this.optionViews[0] = (TextView)getView().findViewById(R.id.tv_option_a);
    this.optionViews[1] = (TextView)getView().findViewById(R.id.tv_option_b);
    this.optionViews[2] = (TextView)getView().findViewById(R.id.tv_option_c);
    this.optionViews[3] = (TextView)getView().findViewById(R.id.tv_option_d);
    this.optionViews[4] = (TextView)getView().findViewById(R.id.tv_option_e);
    this.optionViews[5] = (TextView)getView().findViewById(R.id.tv_option_f);
    this.wrongAttemptsView = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
    this.wrongAttemptsView.setText("" + this.wrongAttempts);
    this.timeView = (TextView)getView().findViewById(R.id.tv_time);
    this.scoreView = (TextView)getView().findViewById(R.id.tv_score);
    this.resumeButton = (Button)getView().findViewById(R.id.btn_resume);
    this.soundButton = (Button)getView().findViewById(R.id.btn_sound);
    this.zoomOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.zoomout);
    this.resumeButton.setText(this.labels.get("lblResume"));
    this.selectedGame = this.activity.getIntent().getIntExtra("selGame", 10);
    int i;
    // Lets text that is longer than a fixed-size view scroll inside it.
    for (i = 0; i < (this.imageViews).length; i++)
      this.imageViews[i].setMovementMethod(new ScrollingMovementMethod()); 
    for (i = 0; i < (this.optionViews).length; i++)
      this.optionViews[i].setMovementMethod(new ScrollingMovementMethod()); 
    this.drawnLines = new ArrayList<LineSegment>();
    this.selectedCategories = new ArrayList<String>();
    LanguageDatabase.getInstance(this.activity);
    this.selectedCategories = LanguageDatabase.getActiveGameCategories();
    this.categoryBuffer = new StringBuffer();
    for (i = 0; i < this.selectedCategories.size(); i++) {
      if (i != this.selectedCategories.size() - 1) {
        // Locale.ENGLISH keeps upper-casing the same on every device locale; under a Turkish
        // locale a lowercase i would otherwise become a dotted capital.
        this.categoryBuffer.append("'" + this.selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "',");
      } else {
        this.categoryBuffer.append("'" + this.selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "'");
      } 
    } 
    System.out.println("selected categories : = " + this.categoryBuffer);
    this.totalQuestions = this.activity.getIntent().getIntExtra("totalQuestions", this.activity.getResources().getInteger(R.integer.default_questions));
    this.level = this.activity.getIntent().getIntExtra("level", this.activity.getResources().getInteger(R.integer.default_level));
    // The branches are tested in order, so if the no_level_selected resource were 1 or 2, the easy
    // or hard range would win instead.
    i = this.level;
    if (i != 1) {
      if (i == 2) {
        this.lowerLimit = this.activity.getResources().getInteger(R.integer.hard_lower_limit);
        i = this.activity.getResources().getInteger(R.integer.hard_upper_limit);
      } else if (i == this.activity.getResources().getInteger(R.integer.no_level_selected)) {
        this.lowerLimit = 0;
        i = 0;
      } else {
        this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
        i = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
      } 
    } else {
      this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
      i = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
    } 
    this.upperLimit = i;
    this.scoreTracker = new ScoreCounter();
    this.soundPlayer = new SoundPlayer(getContext());
    // execute runs onPreExecute synchronously before it returns, which is what creates
    // loadingDialog for the listener set just below.
    this.dataLoadTask = new DataLoadTask();
    this.dataLoadTask.execute(new Void[0]);
    // Cancelling the dialog during loading cancels the task and closes the activity, so there is
    // no game with empty views.
    this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public final void onCancel(DialogInterface param1DialogInterface) {
            MatchTextGameFragment2.this.dataLoadTask.cancel(true);
            MatchTextGameFragment2.this.activity.finish();
          }
        });
    // Hides the pause overlay and restores option clickability from answerPending. replayingLines
    // is set so redraws after resuming only repaint the stored lines.
    this.resumeButton.setOnClickListener(new View.OnClickListener() {
          public final void onClick(View param1View) {
            MatchTextGameFragment2.this.overlayView.setVisibility(4);
            MatchTextGameFragment2.this.resumeButton.setVisibility(4);
            if (MatchTextGameFragment2.this.gameState == 1) {
              MatchTextGameFragment2.this.timerPaused = false;
              MatchTextGameFragment2.this.replayingLines = true;
              MatchTextGameFragment2.this.setOptionsEnabled(MatchTextGameFragment2.this.answerPending);
              AppHelper.enableViewTree(MatchTextGameFragment2.this.matchList);
            } 
          }
        });
    if (this.prefs.getBoolean("sp_set_game_sound", true)) {
      this.soundEnabled = true;
      this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
    } else {
      this.soundEnabled = false;
      this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
    } 
    // A return from the score card consumes this flag at once, so its per-game sound choice from
    // the intent overrides the saved preference only for this launch.
    if (this.prefs.getBoolean("activity_call_by_scorecard", false)) {
      this.prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
      if (this.activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
        this.soundEnabled = true;
        this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
      } else {
        this.soundEnabled = false;
        this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
      } 
    } 
    // The toggle changes only the in-memory flag; it is carried to the score card through the
    // praticular_game_sound_set extra.
    this.soundButton.setOnClickListener(new View.OnClickListener() {
          public final void onClick(View param1View) {
            if (MatchTextGameFragment2.this.soundEnabled) {
              MatchTextGameFragment2.this.soundEnabled = false;
              MatchTextGameFragment2.this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            } else {
              MatchTextGameFragment2.this.soundEnabled = true;
              MatchTextGameFragment2.this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } 
          }
        });
  }
  
  @Override
  public final void onResume() {
    if (this.skipFirstResume) {
      this.skipFirstResume = false;
    } else {
      this.overlayView.setVisibility(0);
      this.resumeButton.setVisibility(0);
      AppHelper.disableViewTree(this.matchList);
    } 
    // While the first-run hint is active, the pause overlay is undone immediately and the options
    // are re-enabled.
    if (this.hintShowing) {
      this.overlayView.setVisibility(4);
      this.resumeButton.setVisibility(4);
      this.timerPaused = false;
      setOptionsEnabled(true);
      AppHelper.enableViewTree(this.matchList);
    } 
    super.onResume();
  }
  
  @Override
  public final void onPause() {
    super.onPause();
    // The timer is paused, not cancelled; onStop does the cancelling.
    this.timerPaused = true;
  }
  
  @Override
  public final void onStop() {
    super.onStop();
    Timer timer = this.timer;
    if (timer != null) {
      // timerStopped makes the next onStart build a new Timer; the first onStart does nothing
      // because the timer is started only after loading.
      timer.cancel(); 
      this.timerStopped = true;
    } 
  }
  
  @Override
  public final void onStart() {
    super.onStart();
    if (this.timerStopped) {
      this.timerStopped = false;
      startTimer();
    } 
  }
  
  /**
   * Attached to option views by setOptionsEnabled(true); each click is checked against the word
   * chosen through OptionSelectListener.
   */
  final class AnswerCheckListener implements View.OnClickListener {
    private AnswerCheckListener() {}
    
    public final void onClick(final View view) {
      String answer = null;
      String clickedAnswer = null;
      int[] location = new int[2];
      int i = 0;
      while (true) {
        // Looks up the meaning of the selected word. If no word matches, the fallthrough assigns
        // clickedAnswer, which is still null at that point, so answer is null and the click is
        // treated as wrong.
        if (i < MatchTextGameFragment2.this.questions.size()) {
          Question2 question2 = MatchTextGameFragment2.this.questions.get(i);
          if (MatchTextGameFragment2.this.selectedAnswer.equals(question2.word)) {
            answer = question2.meaning;
            break;
          } 
          i++;
          continue;
        } 
        answer = clickedAnswer;
        break;
      } 
      int j = 0;
      while (true) {
        // Leaves j at the index of the clicked option, which the correct branch uses to place and
        // colour it.
        if (j < (MatchTextGameFragment2.this.optionViews).length) {
          if (view.getId() == MatchTextGameFragment2.this.optionViews[j].getId()) {
            clickedAnswer = MatchTextGameFragment2.this.optionViews[j].getText().toString();
            break;
          } 
          j++;
          continue;
        } 
        break;
      } 
      System.out.println("answer: " + answer + "  clickedAnswer: " + clickedAnswer);
      // clickedAnswer is null only if the clicked view is not one of optionViews; this listener is attached
      // only to those views.
      if (clickedAnswer.equals(answer)) {
        System.out.println("current question id : " + MatchTextGameFragment2.this.selectedIndex);
        // Line start: the right edge of the selected word view, and its top minus its height, in
        // window coordinates.
        MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].getLocationInWindow(location);
        MatchTextGameFragment2.this.touchX = location[0];
        MatchTextGameFragment2.this.touchY = location[1];
        MatchTextGameFragment2.this.viewWidth = MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].getWidth();
        MatchTextGameFragment2.this.viewHeight = MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].getHeight();
        MatchTextGameFragment2.this.startX = (MatchTextGameFragment2.this.touchX + MatchTextGameFragment2.this.viewWidth);
        MatchTextGameFragment2.this.startY = (MatchTextGameFragment2.this.touchY - MatchTextGameFragment2.this.viewHeight);
        // Line end: the left edge of the clicked option view, and its top minus its height.
        MatchTextGameFragment2.this.optionViews[j].getLocationInWindow(location);
        MatchTextGameFragment2.this.touchX = location[0];
        MatchTextGameFragment2.this.touchY = location[1];
        MatchTextGameFragment2.this.viewWidth = MatchTextGameFragment2.this.optionViews[j].getWidth();
        MatchTextGameFragment2.this.viewHeight = MatchTextGameFragment2.this.optionViews[j].getHeight();
        MatchTextGameFragment2.this.endX = MatchTextGameFragment2.this.touchX;
        MatchTextGameFragment2.this.endY = (MatchTextGameFragment2.this.touchY - MatchTextGameFragment2.this.viewHeight);
        // Must be false before the view is added so that its onDraw appends this match to
        // drawnLines.
        MatchTextGameFragment2.this.replayingLines = false;
        MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].setAnimation(null);
        MatchTextGameFragment2.this.optionViews[j].setEnabled(false);
        MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].setEnabled(false);
        MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].setClickable(false);
        MatchTextGameFragment2.this.matchList.addView(MatchTextGameFragment2.this.new LineDrawView(MatchTextGameFragment2.this.activity));
        if (MatchTextGameFragment2.this.soundEnabled)
          MatchTextGameFragment2.this.soundPlayer.play(R.raw.right); 
        MatchTextGameFragment2.this.optionViews[j].setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_bg_green));
        MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_bg_green));
        MatchTextGameFragment2.this.optionViews[j].setTextColor(MatchTextGameFragment2.this.activity.getResources().getColor(R.color.white));
        MatchTextGameFragment2.this.imageViews[MatchTextGameFragment2.this.selectedIndex].setTextColor(MatchTextGameFragment2.this.activity.getResources().getColor(R.color.white));
        // j is reused from here on, so the clicked option's index is no longer available after
        // this loop.
        j = 0;
        while (true) {
          if (j < MatchTextGameFragment2.this.questions.size()) {
            Question2 question2 = MatchTextGameFragment2.this.questions.get(j);
            if (clickedAnswer.equals(question2.meaning)) {
              question2.matched = Boolean.valueOf(true);
              break;
            } 
            j++;
            continue;
          } 
          break;
        } 
        MatchTextGameFragment2.this.totalAttempts++;
        MatchTextGameFragment2.this.answerPending = false;
        // answerPending is now false, so every option is disabled until another word is selected.
        MatchTextGameFragment2.this.setOptionsEnabled(MatchTextGameFragment2.this.answerPending);
        MatchTextGameFragment2.this.skipNextClick = true;
        MatchTextGameFragment2.this.firstClickedViewId = 0;
        MatchTextGameFragment2.this.answeredCount++;
        // The running count is passed in, so the score added can depend on how many matches have
        // been made.
        MatchTextGameFragment2.this.scoreTracker.addCorrect(MatchTextGameFragment2.this.answeredCount);
        MatchTextGameFragment2.this.scoreView.setText("" + Math.round(MatchTextGameFragment2.this.scoreTracker.score));
      } else {
        // Flashes red for 100 ms and then restores the plain border drawable.
        view.setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_bg_red));
        (new Handler()).postDelayed(new Runnable() {
              public final void run() {
                view.setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_border));
              }
            }, 100L);
        if (MatchTextGameFragment2.this.soundEnabled)
          MatchTextGameFragment2.this.soundPlayer.play(R.raw.wrong); 
        MatchTextGameFragment2.this.totalAttempts++;
        MatchTextGameFragment2.this.scoreTracker.addWrong();
        MatchTextGameFragment2.this.scoreView.setText("" + Math.round(MatchTextGameFragment2.this.scoreTracker.score));
        MatchTextGameFragment2.this.wrongAttempts++;
        MatchTextGameFragment2.this.wrongAttemptsView.setText("" + MatchTextGameFragment2.this.wrongAttempts);
      } 
      // Tested after both branches, so a wrong click can also post the finishing runnable once the
      // target is reached; gameFinished stops a second launch.
      if (MatchTextGameFragment2.this.answeredCount == MatchTextGameFragment2.this.totalQuestions)
        (new Handler()).postDelayed(new Runnable() {
              public final void run() {
                Timer timer = MatchTextGameFragment2.this.timer;
                if (timer != null) {
                  MatchTextGameFragment2.this.totalTime = MatchTextGameFragment2.this.elapsedSeconds;
                  timer.cancel();
                } 
                int i = Math.round(MatchTextGameFragment2.this.scoreTracker.score);
                Intent intent = new Intent(MatchTextGameFragment2.this.activity, MatchScoreCardActivity.class);
                intent.putExtra("totalQuestions", MatchTextGameFragment2.this.totalQuestions);
                intent.putExtra("level", MatchTextGameFragment2.this.level);
                intent.putExtra("totalTime", MatchTextGameFragment2.this.totalTime);
                intent.putExtra("score", i);
                intent.putExtra("praticular_game_sound_set", MatchTextGameFragment2.this.soundEnabled);
                intent.putExtra("wrongAttempts", MatchTextGameFragment2.this.wrongAttempts);
                intent.putExtra("totalAttempts", MatchTextGameFragment2.this.totalAttempts);
                intent.putExtra("selCategory", MatchTextGameFragment2.this.activity.getIntent().getIntExtra("selCategory", 0));
                intent.putExtra("selGame", MatchTextGameFragment2.this.selectedGame);
                if (!MatchTextGameFragment2.this.gameFinished) {
                  MatchTextGameFragment2.this.gameFinished = true;
                  // The current activity is finished before the score card starts, so going back
                  // does not return to a completed round.
                  MatchTextGameFragment2.this.activity.finish();
                  MatchTextGameFragment2.this.startActivity(intent);
                } 
              }
            }, 1000L); 
    }
  }
  
  /**
   * Loads questions off the UI thread, then fills the views and starts either the timer or the
   * hint sequence on the UI thread.
   */
  final class DataLoadTask extends AsyncTask {
    private DataLoadTask() {}
    
    private Void loadQuestions() {
      try {
        LanguageDatabase.getInstance(MatchTextGameFragment2.this.activity);
        // Asks for as many words as there are option views (six). If an exception is thrown, it is
        // printed and questions keeps its previous value.
        MatchTextGameFragment2.this.questions = LanguageDatabase.getWordsForGame(MatchTextGameFragment2.this.lowerLimit, MatchTextGameFragment2.this.upperLimit, MatchTextGameFragment2.this.activity, (MatchTextGameFragment2.this.optionViews).length, MatchTextGameFragment2.this.categoryBuffer);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
      return null;
    }
    
    protected final Object doInBackground(Object[] param1ArrayOfObject) {
      return loadQuestions();
    }
    
    protected final void onPostExecute(Object param1Object) {
      Void void_ = (Void)param1Object;
      super.onPostExecute(void_);
      MatchTextGameFragment2.this.loadingDialog.dismiss();
      // The first five questions go to the word views in query order. After the shuffle, all six
      // meanings go to the options, so one option's meaning has no word view; for q0..q5, q5's
      // meaning is that extra option.
      for (int i = 0; i < MatchTextGameFragment2.this.imageViews.length; i++) {
        Question2 question2 = MatchTextGameFragment2.this.questions.get(i);
        System.out.println(question2.word);
        MatchTextGameFragment2.this.imageViews[i].setText(question2.word);
        MatchTextGameFragment2.this.imageViews[i].setOnClickListener(MatchTextGameFragment2.this.new OptionSelectListener());
      } 
      Collections.shuffle(MatchTextGameFragment2.this.questions);
      for (int j = 0; j < MatchTextGameFragment2.this.optionViews.length; j++) {
        Question2 question2 = MatchTextGameFragment2.this.questions.get(j);
        MatchTextGameFragment2.this.optionViews[j].setText(question2.meaning);
      } 
      // Counting starts at 1 because the tick shows the value before it increments it.
      MatchTextGameFragment2.this.elapsedSeconds = 1;
      // The flag is cleared as soon as it is read, so this sequence runs once per install of the
      // preference. The timer starts only when the sequence reaches the matched option.
      if (MatchTextGameFragment2.this.prefs.getBoolean("HINT_CALL_FOR_TEXT_MATCH_GAME", true)) {
        MatchTextGameFragment2.this.prefsEditor.putBoolean("HINT_CALL_FOR_TEXT_MATCH_GAME", false).apply();
        MatchTextGameFragment2.this.hintBuilder = new b_2.a_2(MatchTextGameFragment2.this.activity);
        MatchTextGameFragment2.this.hintBuilder.b = MatchTextGameFragment2.this.labels.get("lblWordHintFirst");
        MatchTextGameFragment2.this.hintBuilder.c = b_2.c_2.b;
        MatchTextGameFragment2.this.hintBuilder.d_4 = b_2.b_3.a;
        b_2.a_2 hintBuilder = MatchTextGameFragment2.this.hintBuilder;
        TextView textView = MatchTextGameFragment2.this.imageViews[0];
        hintBuilder.a = textView;
        hintBuilder.e = new b_2.d_2() {
            @Override
            public final void a(View param1View) {
              View view;
              if (param1View.getId() == R.id.image1) {
                MatchTextGameFragment2.this.hintBuilder.b = MatchTextGameFragment2.this.labels.get("lblHintSecond");
                MatchTextGameFragment2.this.imageViews[0].setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
                MatchTextGameFragment2.this.selectedAnswer = MatchTextGameFragment2.this.imageViews[0].getText().toString();
                // findOptionView marks the first word's question as matched and sets hintViewId,
                // which the next branch compares against.
                view = MatchTextGameFragment2.this.findOptionView(MatchTextGameFragment2.this.selectedAnswer);
                b_2.a_2 hintBuilder = MatchTextGameFragment2.this.hintBuilder;
                hintBuilder.a = view;
                hintBuilder.a();
              } else if (param1View.getId() == MatchTextGameFragment2.this.hintViewId) {
                // Same endpoint arithmetic as AnswerCheckListener, with word 0 as the start and
                // the hinted option as the end.
                int[] arrayOfInt = new int[2];
                MatchTextGameFragment2.this.imageViews[0].getLocationInWindow(arrayOfInt);
                MatchTextGameFragment2.this.touchX = arrayOfInt[0];
                MatchTextGameFragment2.this.touchY = arrayOfInt[1];
                MatchTextGameFragment2.this.viewWidth = MatchTextGameFragment2.this.imageViews[0].getWidth();
                MatchTextGameFragment2.this.viewHeight = MatchTextGameFragment2.this.imageViews[0].getHeight();
                MatchTextGameFragment2.this.startX = (MatchTextGameFragment2.this.touchX + MatchTextGameFragment2.this.viewWidth);
                MatchTextGameFragment2.this.startY = (MatchTextGameFragment2.this.touchY - MatchTextGameFragment2.this.viewHeight);
                MatchTextGameFragment2.this.hintTextView = (TextView)MatchTextGameFragment2.this.getView().findViewById(MatchTextGameFragment2.this.hintViewId);
                MatchTextGameFragment2.this.hintTextView.getLocationInWindow(arrayOfInt);
                MatchTextGameFragment2.this.touchX = arrayOfInt[0];
                MatchTextGameFragment2.this.touchY = arrayOfInt[1];
                MatchTextGameFragment2.this.viewWidth = MatchTextGameFragment2.this.hintTextView.getWidth();
                MatchTextGameFragment2.this.viewHeight = MatchTextGameFragment2.this.hintTextView.getHeight();
                MatchTextGameFragment2.this.endX = MatchTextGameFragment2.this.touchX;
                MatchTextGameFragment2.this.endY = (MatchTextGameFragment2.this.touchY - MatchTextGameFragment2.this.viewHeight);
                MatchTextGameFragment2.this.imageViews[0].setAnimation(null);
                MatchTextGameFragment2.this.hintTextView.setEnabled(false);
                // hintUsed makes the setOptionsEnabled(true) below disable every option once. This
                // match adds no score and no attempt.
                MatchTextGameFragment2.this.hintUsed = true;
                MatchTextGameFragment2.this.setOptionsEnabled(true);
                MatchTextGameFragment2.this.answeredCount++;
                MatchTextGameFragment2.this.imageViews[0].setEnabled(false);
                MatchTextGameFragment2.this.imageViews[0].setClickable(false);
                MatchTextGameFragment2.this.matchList.addView(MatchTextGameFragment2.this.new LineDrawView(MatchTextGameFragment2.this.activity));
                MatchTextGameFragment2.this.hintTextView.setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_bg_green));
                MatchTextGameFragment2.this.imageViews[0].setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_bg_green));
                MatchTextGameFragment2.this.hintTextView.setTextColor(MatchTextGameFragment2.this.activity.getResources().getColor(R.color.white));
                MatchTextGameFragment2.this.imageViews[0].setTextColor(MatchTextGameFragment2.this.activity.getResources().getColor(R.color.white));
                MatchTextGameFragment2.this.startTimer();
                MatchTextGameFragment2.this.hintShowing = false;
                return;
              } 
              MatchTextGameFragment2.this.hintDialog = MatchTextGameFragment2.this.hintBuilder.a();
              MatchTextGameFragment2.this.hintDialog.a();
            }
          };
        MatchTextGameFragment2.this.hintDialog = MatchTextGameFragment2.this.hintBuilder.a();
        MatchTextGameFragment2.this.hintDialog.a();
        MatchTextGameFragment2.this.hintShowing = true;
      } else {
        MatchTextGameFragment2.this.startTimer();
      } 
    }
    
    protected final void onPreExecute() {
      // Indeterminate dialog; the back key cancels it and triggers the cancel listener set in
      // onActivityCreated, while a touch outside it does not.
      MatchTextGameFragment2.this.loadingDialog = ProgressDialog.show(MatchTextGameFragment2.this.activity, null, MatchTextGameFragment2.this.labels.get("msgDataLoading"), true);
      MatchTextGameFragment2.this.loadingDialog.setCancelable(true);
      MatchTextGameFragment2.this.loadingDialog.setCanceledOnTouchOutside(false);
      super.onPreExecute();
    }
  }
  
  /**
   * One instance is added to matchList for each match; each draws on its own canvas with a green
   * stroke 10 pixels wide.
   */
  final class LineDrawView extends View {
    Paint linePaint = new Paint();
    
    public LineDrawView(Context param1Context) {
      super(param1Context);
      this.linePaint.setColor(Color.parseColor("#009E63"));
      this.linePaint.setStrokeWidth(10.0F);
    }
    
    protected final void onDraw(Canvas param1Canvas) {
      // In normal mode the stored segments are repainted, the current start and end fields are
      // drawn, and that segment is appended to drawnLines, so each onDraw pass in this mode
      // appends one entry.
      if (!MatchTextGameFragment2.this.replayingLines) {
        super.onDraw(param1Canvas);
        int i;
        for (i = 0; i < MatchTextGameFragment2.this.drawnLines.size(); i++) {
          MatchTextGameFragment2.this.lineStartX = MatchTextGameFragment2.this.drawnLines.get(i).startX;
          MatchTextGameFragment2.this.lineStartY = MatchTextGameFragment2.this.drawnLines.get(i).startY;
          MatchTextGameFragment2.this.lineEndX = MatchTextGameFragment2.this.drawnLines.get(i).endX;
          MatchTextGameFragment2.this.lineEndY = MatchTextGameFragment2.this.drawnLines.get(i).endY;
          System.out.println(" coodinates :" + MatchTextGameFragment2.this.startX + " " + MatchTextGameFragment2.this.startY + " " + MatchTextGameFragment2.this.endX + " " + MatchTextGameFragment2.this.endY);
          param1Canvas.drawLine(MatchTextGameFragment2.this.lineStartX, MatchTextGameFragment2.this.lineStartY, MatchTextGameFragment2.this.lineEndX, MatchTextGameFragment2.this.lineEndY, this.linePaint);
        } 
        param1Canvas.drawLine(MatchTextGameFragment2.this.startX, MatchTextGameFragment2.this.startY, MatchTextGameFragment2.this.endX, MatchTextGameFragment2.this.endY, this.linePaint);
        MatchTextGameFragment2.this.currentLine = new MatchTextGameFragment2.LineSegment();
        MatchTextGameFragment2.this.currentLine.startX = MatchTextGameFragment2.this.startX;
        MatchTextGameFragment2.this.currentLine.startY = MatchTextGameFragment2.this.startY;
        MatchTextGameFragment2.this.currentLine.endX = MatchTextGameFragment2.this.endX;
        MatchTextGameFragment2.this.currentLine.endY = MatchTextGameFragment2.this.endY;
        MatchTextGameFragment2.this.drawnLines.add(MatchTextGameFragment2.this.currentLine);
      } else {
        // In replay mode the stored segments are repainted through the shared start and end
        // fields, which afterwards hold the last segment.
        for (int i = 0; i < MatchTextGameFragment2.this.drawnLines.size(); i++) {
          MatchTextGameFragment2.this.startX = MatchTextGameFragment2.this.drawnLines.get(i).startX;
          MatchTextGameFragment2.this.startY = MatchTextGameFragment2.this.drawnLines.get(i).startY;
          MatchTextGameFragment2.this.endX = MatchTextGameFragment2.this.drawnLines.get(i).endX;
          MatchTextGameFragment2.this.endY = MatchTextGameFragment2.this.drawnLines.get(i).endY;
          System.out.println(" coodinates :" + MatchTextGameFragment2.this.startX + " " + MatchTextGameFragment2.this.startY + " " + MatchTextGameFragment2.this.endX + " " + MatchTextGameFragment2.this.endY);
          param1Canvas.drawLine(MatchTextGameFragment2.this.startX, MatchTextGameFragment2.this.startY, MatchTextGameFragment2.this.endX, MatchTextGameFragment2.this.endY, this.linePaint);
        } 
      } 
    }
  }
  
  /**
   * Holds the window-coordinate endpoints of one drawn line.
   */
  final class LineSegment {
    float startX;
    
    float startY;
    
    float endX;
    
    float endY;
  }
  
  /**
   * Attached to each word view after loading; it selects the word and opens the options for
   * answering.
   */
  final class OptionSelectListener implements View.OnClickListener {
    private OptionSelectListener() {}
    
    public final void onClick(View param1View) {
      // replayingLines is cleared so that the next LineDrawView records its match.
      MatchTextGameFragment2.this.answerPending = true;
      MatchTextGameFragment2.this.replayingLines = false;
      MatchTextGameFragment2.this.setOptionsEnabled(MatchTextGameFragment2.this.answerPending);
      param1View.setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
      for (int i = 0; i < (MatchTextGameFragment2.this.imageViews).length; i++) {
        if (param1View.getId() == MatchTextGameFragment2.this.imageViews[i].getId()) {
          MatchTextGameFragment2.this.selectedAnswer = MatchTextGameFragment2.this.imageViews[i].getText().toString();
          MatchTextGameFragment2.this.selectedIndex = i;
          MatchTextGameFragment2.this.clickedViewId = param1View.getId();
          break;
        } 
      } 
      // A click on a different word restores the previous word's border and moves the selection to
      // the new one. Clicking the same word again changes nothing.
      if (MatchTextGameFragment2.this.firstClickedViewId != 0) {
        if (MatchTextGameFragment2.this.firstClickedViewId != MatchTextGameFragment2.this.clickedViewId && !MatchTextGameFragment2.this.skipNextClick) {
          for (int i = 0; i < (MatchTextGameFragment2.this.imageViews).length; i++) {
            if (MatchTextGameFragment2.this.firstClickedViewId == MatchTextGameFragment2.this.imageViews[i].getId()) {
              MatchTextGameFragment2.this.imageViews[i].setBackgroundDrawable(MatchTextGameFragment2.this.activity.getResources().getDrawable(R.drawable.custom_border));
              break;
            } 
          } 
          MatchTextGameFragment2.this.firstClickedViewId = MatchTextGameFragment2.this.clickedViewId;
        } 
      } else {
        MatchTextGameFragment2.this.firstClickedViewId = MatchTextGameFragment2.this.clickedViewId;
      } 
      // Cleared on every word click, so the flag set by a correct match affects at most the click
      // that follows it.
      MatchTextGameFragment2.this.skipNextClick = false;
    }
  }
}
