/*
 * Runs one round of a letter-scramble word game inside a fragment: it loads word entries from
 * LanguageDatabase on a background task, then, for each entry, lays out shuffled letter tiles that
 * the player drags onto hidden answer slots. onActivityCreated wires the views, reads the level,
 * question count and sound settings, picks the tile size and starts LoadQuestionsTask, whose
 * onPostExecute calls nextQuestion to build the first word. When every slot is filled, or Skip is
 * pressed, questionIndex advances, the per-word Timer is cancelled and nextQuestion builds the
 * next word or, past the last one, launches ScoreCardActivity with the totals. The paused flag is
 * shared by the lifecycle callbacks, the pause and resume buttons and the timer task, and it stops
 * the seconds count while set.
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

public final class ScrambleFragment2 extends androidx.fragment.app.Fragment {

	private ActionBarHomeActivity homeActivity;

	private ArrayList<String> shuffledLetters;
	
	private LoadQuestionsTask loadTask;
	
	private ArrayList<Question3> questions;

	private ArrayList<String> categories;
	
	private Question3 currentQuestion;
	private String currentWord = "";
	private String currentQuestionText = "";

	private float density;

	private HashMap<String, String> stringMap;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private ArrayList<String> answerDetails;
	
	private Activity activity;

	private Timer gameTimer;

	private SoundPlayer soundPlayer;
	private ScoreTracker2 scoreTracker;

	private ProgressDialog loadingDialog;

	private TextView timeView;
	private TextView questionNumberView;
	private TextView totalQuestionsView;
	private TextView questionView;
	private TextView scoreView;
	private TextView wrongAttemptsView;

	private TextView timeLabel;
	private TextView wordLabel;
	private TextView scoreLabel;
	private TextView wrongAttemptLabel;
	private TextView scrambleHintView;

	private TextView[] keyViews;
	private TextView[] answerViews;
	private TextView pausedView;

	private LinearLayout questionRowOne;
	private LinearLayout answerRowOne;
	private LinearLayout questionRowTwo;
	private LinearLayout answerRowTwo;
	private LinearLayout parentLayout;

	private Button skipButton;
	private Button shuffleButton;
	private Button pauseButton;
	private Button resumeButton;
	private Button soundButton;

	private ImageView hintImage;
	private ImageView transparentOverlay;

	private StringBuffer selectedCategories;
	
	private TextView scaledCharView;
	
	private int totalQuestions = 0;
	private int level = 0;
	private int lowerLimit = 0;
	private int upperLimit = 0;
	/**
	 * Starts at 1 and is reset to 1 for each word; after the ticks that show 1, 2 and 3 it holds
	 * 4, and that value is what gets added to totalTime and scored.
	 */
	private int secondsElapsed = 1;
	private int questionIndex = 0;
	private int filledCount = 0;
	private int wrongAttempts = 0;
	private int totalTime = 0;
	private int tileWidth;

	private boolean paused = false;
	/**
	 * True only until the first onResume, so the initial resume does not show the paused overlay;
	 * every later resume does.
	 */
	private boolean skipNextResume = true;
	private boolean soundOn = false;
	private boolean scoreCardOpened = false;

	private int requestedQuestions = 0;

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_scramble, container, false);
        
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);	
		
	}
	
	@Override
	public void onAttach(Context context) {
		
		super.onAttach(context);
		
		// Every later call that needs a Context, resources or the UI thread goes through this cast
		// reference rather than getActivity().
		activity = (Activity) context;
		
	}
	
	@Override
	public void onDestroyView() {
		
		// Undoes any disableViewTree left in force by pause, skip or word completion before the
		// views are torn down.
		AppHelper.enableViewTree(parentLayout);
		
		super.onDestroyView();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Every visible label, toast and dialog text below is looked up in this map by key.
		stringMap = ActionBarHomeActivity.loadStringMap();

		homeActivity = new ActionBarHomeActivity();
		
		wrongAttemptsView = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
		wrongAttemptsView.setText(wrongAttempts + "");

		questionNumberView = (TextView) getView().findViewById(R.id.tv_ques_no);
		totalQuestionsView = (TextView) getView().findViewById(R.id.tv_total_ques);
		timeView = (TextView) getView().findViewById(R.id.tv_time);
		timeLabel = (TextView) getView().findViewById(R.id.tv_time_txt);
		scoreLabel = (TextView) getView().findViewById(R.id.tv_score_text);
		wordLabel = (TextView) getView().findViewById(R.id.tv_word_txt);
		wrongAttemptLabel = (TextView) getView().findViewById(R.id.tv_wrongatempt_txt);
		scrambleHintView = (TextView) getView().findViewById(R.id.tv_msg_scramble);
		scoreView = (TextView) getView().findViewById(R.id.tv_score);
		questionView = (TextView) getView().findViewById(R.id.tv_question);
		questionView.setMovementMethod(new ScrollingMovementMethod());

		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		shuffleButton = (Button) getView().findViewById(R.id.btn_shuffle);
		pauseButton = (Button) getView().findViewById(R.id.btn_pause);

		questionRowOne = (LinearLayout) getView().findViewById(R.id.ll_question);
		answerRowOne = (LinearLayout) getView().findViewById(R.id.ll_answer);
		questionRowTwo = (LinearLayout) getView().findViewById(R.id.ll_question1);
		answerRowTwo = (LinearLayout) getView().findViewById(R.id.ll_answer1);

		parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
		pausedView = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);

		transparentOverlay = (ImageView) getView().findViewById(R.id.iv_transparent);

		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		hintImage = (ImageView) getView().findViewById(R.id.iv_hint);
		scaledCharView = (TextView) getView().findViewById(R.id.tv_scaled_char);
				

		// strings on UI

		timeLabel.setText(stringMap.get("lblGameTime") + ": ");
		wrongAttemptLabel.setText(stringMap.get("lblGameWrongAtempt") + ": ");
		scoreLabel.setText(stringMap.get("lblGameScore") + ": ");
		wordLabel.setText(stringMap.get("lblWord") + ": ");
		scrambleHintView.setText(stringMap.get("lblGameScrambleHint"));
		pausedView.setText(stringMap.get("lblGamePaused"));
		skipButton.setText(stringMap.get("lblGameSkip"));
		resumeButton.setText(stringMap.get("lblResume"));

		// Category
		
		categories = new ArrayList<String>();
		LanguageDatabase.getInstance(activity);
		// getInstance is called first so the static category query has an initialised database
		// behind it.
		categories = LanguageDatabase.getActiveGameCategories();

		selectedCategories = new StringBuffer();
		// Builds a SQL-style quoted list, e.g. ["food", "animals"] becomes 'FOOD','ANIMALS'; the
		// comma is skipped after the last item, and an empty category list leaves the buffer
		// empty.
		for (int i = 0; i < categories.size(); i++) {

			if(i != categories.size() - 1)
				selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
			else
				selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");

		}
		System.out.println("selected categories : = " + selectedCategories);

		//number of questions to fetch
		
		totalQuestions = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
		// Keeps the count that was asked for, because the loader overwrites totalQuestions with
		// the number of words actually found; nextQuestion compares the two to decide whether to
		// warn.
		requestedQuestions = totalQuestions;
		
		level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
		totalQuestionsView.setText(totalQuestions + "");
		
		answerDetails = new ArrayList<String>();

		//get saved data
		
		prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// setting range of questions to fetch
		
		if(level == 1) {
			
			// Level 1 and any level other than 2 or the no-level resource value use the easy
			// range; only upperLimit is passed on to the word query.
			lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
			
		} else if(level == 2) {
			
			lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
			upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
			
		} else {
			
			if(level == activity.getResources().getInteger(R.integer.no_level_selected)) {
				
				lowerLimit = 0;
				upperLimit = 0;
				
			} else {
				
				lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
				upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
				
			}
			
		}
		
				//setting tile size accordingly
		
				density = activity.getResources().getDisplayMetrics().density;
				final float tileSize;
				
				// The width saved in preferences selects the tile size: 600 or more gives 50dp
				// (40dp on level 2), otherwise 30dp (25dp on level 2).
				if(prefs.getInt("screenWidth", 0) >= 600) {
					
					if(level == 2)
						tileSize = 40 * density;
					else
						tileSize = 50 * density;
					
				} else {
					
					if(level == 2)
						tileSize = 25 * density;
					else
						tileSize = 30 * density;
					
				}
				
				// Rounds the pixel size to the nearest int; e.g. 25dp at density 1.5 gives 37.5 +
				// 0.5 = 38 px.
				tileWidth = (int) (tileSize + 0.5f);
		
				questions = new ArrayList<Question3>();
				scoreTracker = new ScoreTracker2();
				soundPlayer = new SoundPlayer(activity);

				loadTask = new LoadQuestionsTask();
				// execute runs onPreExecute on this thread before returning, so loadingDialog
				// exists when the next statement uses it.
				loadTask.execute();
				
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						
						// Cancelling the loading dialog stops the query and closes the whole
						// activity rather than leaving an empty board.
						loadTask.cancel(true);
						activity.finish();
						
					}
				});

				// setting all the buttons
				
				pauseButton.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
		
						// The timer task checks paused, so the seconds count stops while the
						// overlay and Resume button are up; pausedView is not shown on this path.
						AppHelper.disableViewTree(parentLayout);
						paused = true;
						transparentOverlay.setVisibility(View.VISIBLE);
						resumeButton.setVisibility(View.VISIBLE);
		
					}
				});
		
				shuffleButton.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(final View v) {
		
						AppHelper.disableViewTree(parentLayout);
		
						// The shuffle button is visible only while no slot has been filled, so
						// every key view is still visible and each one receives a new letter from
						// the reshuffled list.
						Collections.shuffle(shuffledLetters);
		
						for (int i = 0; i < shuffledLetters.size(); i++) {
		
							homeActivity.setTextWithExtraFont(activity, keyViews[i], shuffledLetters.get(i));
		
						}
		
						Toast.makeText(activity, stringMap.get("msgOnShuffle"), Toast.LENGTH_SHORT).show();
						AppHelper.enableViewTree(parentLayout);
		
						// Each shuffle costs a penalty, and the returned score is shown rounded.
						scoreView.setText(Math.round(scoreTracker.applyPenalty()) + "");
		
					}
				});
		
				resumeButton.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
		
						transparentOverlay.setVisibility(View.INVISIBLE);
						pausedView.setVisibility(View.INVISIBLE);
						resumeButton.setVisibility(View.INVISIBLE);
		
						paused = false;
		
						AppHelper.enableViewTree(parentLayout);
		
					}
				});
				
				// The stored preference sets the sound state first; a restart from the scorecard
				// can override it just below.
				if (prefs.getBoolean("sp_set_game_sound", true)) {
					
					soundOn = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
					soundPlayer.play(R.raw.gamestart);
				
				} else {
					
					soundOn = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
					
				}
				
				//if started again from the scorecard, restore the sound setting passed back
				
				if (prefs.getBoolean("activity_call_by_scorecard", false)) {

					// The flag is cleared at once so that only this one restart takes the sound
					// state from the intent.
					prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
					boolean sound_setting = activity.getIntent().getBooleanExtra("praticular_game_sound_set", true);
					
					if (sound_setting) {
						
						soundOn = true;
						soundButton.setBackgroundResource(R.drawable.btn_sound_on);
						soundPlayer.play(R.raw.gamestart);
					
					} else {
						
						soundOn = false;
						soundButton.setBackgroundResource(R.drawable.btn_sound_off);
						
					}

				}
		
				//sound button
				
				soundButton.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
		
						// Only flips soundOn; sounds already playing are not stopped, and later
						// drops read the flag before playing.
						if(soundOn) {
							
							soundOn = false;
							soundButton.setBackgroundResource(R.drawable.btn_sound_off);
							
						} else {
							
							soundOn = true;
							soundButton.setBackgroundResource(R.drawable.btn_sound_on);
							
						}
		
					}
				});
		
				//skip button
				
				skipButton.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
		
						AppHelper.disableViewTree(parentLayout);
		
						// Overwrites the entry that nextQuestion added with true, marking this
						// word as not solved.
						answerDetails.set(questionIndex, currentQuestionText + "|" + currentWord + "|" + false);
						totalTime += secondsElapsed;
						// The timer is cancelled before nextQuestion, which starts a fresh one for
						// the next word.
						gameTimer.cancel();
		
						timeView.setText("");
		
						questionIndex += 1;
		
						scoreView.setText(Math.round(scoreTracker.applyPenalty()) + "");
		
						nextQuestion();
		
					}
		
				});
		
	}
	
	/**
	 * A press on a key tile starts a system drag and passes the tile itself as local state, so the
	 * drop handler can read its letter and hide it.
	 */
	class LetterDragListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, final MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				ClipData dragData = ClipData.newPlainText("", "");

				try {

					v.startDrag(dragData, new View.DragShadowBuilder(v), v, 0);

				} catch (Exception e) {

					e.printStackTrace();

				}

				// Returning true consumes the press so that the drag is not also treated as a
				// click or scroll.
				return true;
			}

			return false;

		}
	}

	/**
	 * Runs on every answer slot; a drop counts only when the tile's letter matches the slot's
	 * hidden letter and the slot is still unfilled.
	 */
	class LetterDropListener implements View.OnDragListener {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onDrag(View v, DragEvent event) {

			// This is the key tile passed to startDrag, so its text is the letter being placed.
			TextView droppedText = (TextView) event.getLocalState();
			int action = event.getAction();

			switch (action) {

			case DragEvent.ACTION_DRAG_STARTED:

				// Each slot gets the start event, so the enlarged preview letter is set more than
				// once with the same value; it is hidden again on drag end.
				homeActivity.setTextWithExtraFont(activity, scaledCharView, ((droppedText != null) ? droppedText.getText().toString() : ""));
				scaledCharView.setVisibility(View.VISIBLE);

				break;

			case DragEvent.ACTION_DROP:

				try {

					TextView targetText = ((TextView) v);

					// Each slot already holds its correct letter in transparent text, so a plain
					// text comparison decides correctness; the tag "false" keeps a filled slot
					// from accepting a second tile.
					if ((targetText.getText().equals(droppedText.getText())) && (targetText.getTag() != null && targetText.getTag().toString().equals("false"))) {

						targetText.setText(droppedText.getText());
						targetText.setBackgroundResource(R.drawable.key);
						targetText.setTextColor(activity.getResources().getColor(R.color.white));

						if(prefs.getInt("screenWidth", 0) >= 600)
							targetText.setTextSize(30);
						else
							targetText.setTextSize(20);
						
						if(soundOn)
							soundPlayer.play(R.raw.right);
						
						targetText.setTypeface(Typeface.DEFAULT_BOLD);

						// The used tile is hidden, not removed, so shuffle and layout indices stay
						// aligned.
						droppedText.setVisibility(View.INVISIBLE);
						targetText.setTag("true");
						filledCount += 1;

						if (filledCount > 0) {
							shuffleButton.setVisibility(View.INVISIBLE);
						}

						// The word is done when every slot is filled; e.g. a five-letter word
						// completes on the fifth correct drop.
						if (filledCount == currentWord.length()) {

							AppHelper.disableViewTree(parentLayout);

							questionIndex += 1;

							totalTime += secondsElapsed;
							gameTimer.cancel();

							// The score for the word uses the elapsed seconds and the word length.
							scoreTracker.addWordScore(secondsElapsed, currentWord.length());
							Handler handler = new Handler();

							// The one-second delay keeps the completed word on screen; the view
							// tree stays disabled until nextQuestion re-enables it.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {

									nextQuestion();

								}
							}, 1000);
						}

					} else {
						//wrong attempt
						
						wrongAttemptsView.setText((++wrongAttempts) + "");
						// The hint image is shown and then faded out by AppHelper, giving a brief
						// visual cue for the wrong drop.
						hintImage.setVisibility(View.VISIBLE);
						
						if(soundOn)
							soundPlayer.play(R.raw.wrong);
						
						AppHelper.fadeOutView(hintImage);

						// A wrong drop costs the same penalty as shuffle and skip.
						scoreView.setText(Math.round(scoreTracker.applyPenalty()) + "");

					}

				} catch (Exception e) {

				}

				break;

			case DragEvent.ACTION_DRAG_ENDED:

				scaledCharView.setVisibility(View.INVISIBLE);
				break;

			default:
				break;

			}

			// Returning true for every event, including ACTION_DRAG_STARTED, keeps this slot
			// receiving the drop and end events for the drag.
			return true;

		}
	}

	@Override
	public void onResume() {

		if(skipNextResume)
			skipNextResume = false;
		else {
			
			// Any resume after the first shows the pause overlay, and the player must press Resume
			// to clear paused.
			transparentOverlay.setVisibility(View.VISIBLE);
			pausedView.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			
			AppHelper.disableViewTree(parentLayout);
			
		}

		super.onResume();

	}
	
	@Override
	public void onPause() {
		
		super.onPause();

		// Stops timer ticks from counting while the fragment is not in the foreground.
		paused = true;
		
	}

	@Override
	public void onStop() {
		
		super.onStop();

		// The Timer thread is stopped while the fragment is invisible; onStart builds a new one
		// without resetting secondsElapsed, so the count continues.
		if(gameTimer != null)
			gameTimer.cancel();
		
	}

	@Override
	public void onStart() {

		super.onStart();

		// Restarts the tick stopped in onStop while a word is still in play.
		if(gameTimer != null && questionIndex < totalQuestions)
			startGameTimer();

	}

	/**
	 * Replaces any running timer so that two never tick at once; the first tick comes after 500 ms
	 * and then one every second.
	 */
	private void startGameTimer() {

		if(gameTimer != null)
			gameTimer.cancel();
		gameTimer = new Timer();

		gameTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {

				if (!paused && activity != null) {

					// TextView updates and nextQuestion touch views, so they are moved onto the UI
					// thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							try {

								// Once the index passes the last word, a tick routes to
								// nextQuestion, where scoreCardOpened keeps the scorecard from
								// opening twice.
								if (questionIndex < totalQuestions) {

									timeView.setText(secondsElapsed + "");
									secondsElapsed += 1;

								} else
									nextQuestion();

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
	 * Either builds the board for questions[questionIndex] and starts its timer, or, once the
	 * index reaches totalQuestions, sends the totals to ScoreCardActivity.
	 */
	private void nextQuestion() {

		if(questionIndex >= totalQuestions) {

			if(activity != null) {

				AppHelper.disableViewTree(parentLayout);

				if(gameTimer != null)
					gameTimer.cancel();
				Intent scoreCardIntent = new Intent(activity, ScoreCardActivity.class);

				scoreCardIntent.putExtra("totalQuestions", requestedQuestions);
				scoreCardIntent.putExtra("level", level);
				scoreCardIntent.putExtra("totalTime", totalTime);
				scoreCardIntent.putExtra("score", scoreTracker.score);
				scoreCardIntent.putExtra("wrongAttempts", wrongAttempts);
				scoreCardIntent.putExtra("details", answerDetails);
				scoreCardIntent.putExtra("praticular_game_sound_set", soundOn);
				scoreCardIntent.putExtra("selCategory", 3);

				scoreCardIntent.putExtra("selGame", 4);

				// The flag makes the scorecard launch at most once, even if a timer tick and a
				// completed word both reach this branch.
				if(!scoreCardOpened) {

					scoreCardOpened = true;
					
					// Fewer words were loaded than requested, so a non-cancelable alert explains
					// this before the scorecard opens.
					if(totalQuestions < requestedQuestions) {
						
						new AlertDialog.Builder(activity)
						
								.setMessage(stringMap.get("msgInsufficientQuestionInGame"))
								.setPositiveButton(stringMap.get("lblOkAlert"), new DialogInterface.OnClickListener() {
	
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
	
										// The activity finishes right after launching, so the
										// result for request code 709 comes back to nothing that
										// is shown here.
										startActivityForResult(scoreCardIntent, 709);
										activity.finish();
	
									}
								})
	
								.setCancelable(false).show();
						
					} else {
					
						startActivityForResult(scoreCardIntent, 709);
						activity.finish();
						
					}

				}

			}

		} else {

			// removing hint image

			shuffleButton.setVisibility(View.VISIBLE);
			hintImage.setVisibility(View.INVISIBLE);
			scaledCharView.setVisibility(View.INVISIBLE);

			// clearing the views

			questionRowOne.removeAllViews();
			answerRowOne.removeAllViews();
			questionRowTwo.removeAllViews();
			answerRowTwo.removeAllViews();


			AppHelper.enableViewTree(parentLayout);	
			
			// All tiles share the width chosen in onActivityCreated, with 5 px of right margin
			// between them.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0,0,5,0);

			filledCount = 0;

			// Safe only while questionIndex is below totalQuestions, which now equals
			// questions.size().
			currentQuestion = questions.get(questionIndex);
			
			currentWord = currentQuestion.word.toLowerCase();
			int wordLength = currentWord.length();

			String questionLabel = stringMap.get("lblGuessTheWordQuestion");
			// The marker in the label is replaced by the quoted translation, and "'." is added at
			// the end; if the label lacks the marker, the text from the previous word stays (empty
			// for the first word).
			if (questionLabel.contains(getString(R.string.translation_identifier))) {

				currentQuestionText = questionLabel.replace(getString(R.string.translation_identifier), "'" + currentQuestion.translation) + "'.";

			}

			// Each entry is text|word|solved; it is set to true here, and skip later overwrites it
			// with false at the same index.
			answerDetails.add(questionIndex, currentQuestionText + "|" + currentWord + "|" + true);

			keyViews = new TextView[wordLength];
			answerViews = new TextView[wordLength];

			questionView.setText(currentQuestionText);

			// setting the number of questions

			questionNumberView.setText((questionIndex + 1) + "");

			// setting the score

			scoreView.setText(Math.round(scoreTracker.score) + "");

			// making shuffled letters

			shuffledLetters = new ArrayList<String>();
			// The letters are shuffled as single-character strings; repeated letters stay as
			// separate tiles.
			for (int i = 0; i < wordLength; i++) {

				shuffledLetters.add("" + currentWord.charAt(i));

			}

			Collections.shuffle(shuffledLetters);

			// adding question and answer views

			for (int i = 0; i < wordLength; i++) {

				keyViews[i] = new TextView(activity);
				keyViews[i].setLayoutParams(params);
				keyViews[i].setBackgroundResource(R.drawable.key);

				homeActivity.setTextWithExtraFont(activity, keyViews[i], shuffledLetters.get(i));
				if(prefs.getInt("screenWidth", 0) >= 600)
					keyViews[i].setTextSize(30);
				else
					keyViews[i].setTextSize(20);
				keyViews[i].setTextColor(activity.getResources().getColor(R.color.white));
				keyViews[i].setGravity(Gravity.CENTER);

				keyViews[i].setOnTouchListener(new LetterDragListener());

				// Tiles 0 to 9 go on the first row and any from 10 on go on the second, so a
				// 12-letter word fills ten tiles, then two.
				if (i < 10) {

					questionRowOne.addView(keyViews[i]);

				} else {

					questionRowTwo.addView(keyViews[i]);

				}

				answerViews[i] = new TextView(activity);
				answerViews[i].setLayoutParams(params);
				answerViews[i].setBackgroundResource(R.drawable.key_fill);
				// The correct letter is stored as transparent text, so the slot looks empty but
				// the drop handler can compare against it.
				answerViews[i].setTextColor(activity.getResources().getColor(android.R.color.transparent));
				answerViews[i].setText(currentWord.charAt(i) + "");
				if(prefs.getInt("screenWidth", 0) >= 600) {
					answerViews[i].setTextSize(20);
				}
				answerViews[i].setGravity(Gravity.CENTER);
				// The tag holds "false" until a correct drop sets it to "true".
				answerViews[i].setTag("false");

				answerViews[i].setOnDragListener(new LetterDropListener());

				if (i < 10) {

					answerRowOne.addView(answerViews[i]);

				} else {

					answerRowTwo.addView(answerViews[i]);

				}

			}				

			// starting timer
			
			secondsElapsed = 1;
			// Each word gets a fresh timer, and the count starts again from 1.
			startGameTimer();
			
		}

	}

	/**
	 * Fetches the words off the UI thread, behind a cancelable loading dialog and overlay, then
	 * builds the first word.
	 */
	class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			LanguageDatabase.getInstance(activity);
			questions = LanguageDatabase.getMasterWords(activity, upperLimit, totalQuestions, selectedCategories);
			// From here on, totalQuestions is the number of words actually returned, which may be
			// less than requestedQuestions.
			totalQuestions = questions.size();
			System.out.println("total questions : " + totalQuestions);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			loadingDialog.dismiss();

			// paused is cleared and the overlay hidden so the first word's timer counts from the
			// start.
			paused = false;
			transparentOverlay.setVisibility(View.INVISIBLE);
			pausedView.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);

			nextQuestion();

		}

		@Override
		protected void onPreExecute() {

			// Shown on the UI thread before the query starts; the cancel listener set in
			// onActivityCreated is attached to this dialog.
			loadingDialog = ProgressDialog.show(activity, null, stringMap.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);

			transparentOverlay.setVisibility(View.VISIBLE);

			super.onPreExecute();

		}
	}

}
