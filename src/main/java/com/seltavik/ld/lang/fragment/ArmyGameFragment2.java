/*
 * Runs a timed quiz round in which each question has three correct choices hidden among nine
 * shuffled option buttons. onActivityCreated reads the game type, question count and level from
 * the launching intent, binds the views, resolves a difficulty range and starts QuestionLoadTask,
 * which fills questions on a background thread and then calls showQuestion. showQuestion lays out
 * the question at questionIndex, records an answer line in answerDetails and starts a one-second
 * Timer; OptionClickListener and the skip button advance questionIndex and call showQuestion
 * again. Once questionIndex reaches totalQuestions, scores and details go to ScoreCardActivity and
 * the host activity finishes. The paused flag, read by the timer task, stops the clock while the
 * pause overlay is up.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Quiz screen whose state lives in fields; the loader task also writes questions and
 * currentQuestion from its background thread before the first question is shown.
 */
public final class ArmyGameFragment2 extends androidx.fragment.app.Fragment {
	private Activity activity;
	private LinearLayout contentLayout; // Resource
	private TextView questionView, scoreView, wrongAttemptsView, scoreLabelView,
			wrongLabelView, timeLabelView, questionNumberView, totalQuestionsView,
			wordTextView, timeView;
	private Button pauseButton, resumeButton, skipButton, soundButton;
	private ImageView overlayView, hintView;
	private Button optionButtons[];
	private ArrayList<String> answerDetails;

	private SoundPlayer soundPlayer;

	private SharedPreferences prefs;

	// Time and Score
	private ScoreTracker2 scorer;
	private Timer timer; // as elapsed time
	/**
	 * Seconds shown for the current question; showQuestion resets it to 1 and each tick displays
	 * it and then adds one, so a question finished after the third tick banks 4 seconds.
	 */
	private int elapsedSeconds = 1;

	// Game Input and Setup
	private int totalQuestions = 0, level = 0, lowerLimit = 0, upperLimit = 0;

	// Data
	private ArrayList<QuestionSet> questions;

	// Control
	private QuestionLoadTask loadTask;
	private ProgressDialog progressDialog;
	private TextView pausedLabel;
	/**
	 * correctCount holds -1 until the first question, is set to 0 by showQuestion, and reaching 3
	 * ends a question; wrongAttempts keeps growing across all questions of the round.
	 */
	private int questionIndex = 0, correctCount = -1, wrongAttempts = 0;
	private QuestionSet currentQuestion;
	private boolean paused = false;
	private boolean firstResume = true;
	/**
	 * Set by onStop only when a question was still running, so onStart knows to restart the clock.
	 */
	private boolean timerStopped = false;

	// tracking parameters
	private int totalTime = 0, gameType = 0;// 0 - army of categories,
											// 1 - words from a category,
											// other - word in languages
	private boolean soundOn = false;
	/**
	 * answerTitles is rebuilt for each question of game types other than 1; answerSummary changes
	 * only when the localized score-card label contains the translation identifier and otherwise
	 * keeps its previous value, starting as empty.
	 */
	private String answerTitles = "";
	private String answerSummary = "";
	private HashMap<String, String> labels;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Guards the end branch of showQuestion, which both the timer tick and the answer flow can
	 * reach, so the score card is launched once.
	 */
	private boolean isScoreCardShowed = false;
	/**
	 * Keeps the requested count while totalQuestions may be lowered to the number actually loaded;
	 * comparing the two decides whether the insufficient-questions alert is shown.
	 */
	private int totalQuestionsAsked = 0;
	/**
	 * Quoted, upper-cased, comma-separated list of active categories that the gameType 0 query
	 * receives along with the raw list.
	 */
	private StringBuffer categoriesBuffer;
	private ArrayList<String> categories;
	private ActionBarHomeActivity actionBarHome;

	public ArmyGameFragment2() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_army, container, false);
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity; this field supplies intents, resources and UI-thread
		// posting for the rest of the class.
		this.activity = (Activity)context;
	}

	@Override
	public void onDestroyView() {
		// Pause, answer and end-of-round flows leave the content tree disabled, so it is
		// re-enabled before the view goes away.
		AppHelper.enableViewTree(contentLayout);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Localized UI strings keyed by name; every label and message below is looked up in this
		// map.
		labels = ActionBarHomeActivity.loadStringMap();
		actionBarHome = new ActionBarHomeActivity();

		// Get game type
		gameType = activity.getIntent().getIntExtra("selGame", 0);

		// Resource
		wrongAttemptsView = (TextView) getView().findViewById(
				R.id.tv_wrong_attempts);

		wrongAttemptsView.setText(wrongAttempts + "");
		timeLabelView = (TextView) getView().findViewById(R.id.tv_time_txt);
		questionNumberView = (TextView) getView()
				.findViewById(R.id.tv_ques_no);
		totalQuestionsView = (TextView) getView().findViewById(
				R.id.tv_total_ques);
		timeView = (TextView) getView().findViewById(R.id.tv_time);
		wordTextView = (TextView) getView().findViewById(R.id.tv_word_txt);

		scoreView = (TextView) getView().findViewById(R.id.tv_score);
		wrongLabelView = (TextView) getView().findViewById(
				R.id.tv_wrongatempt_txt);
		scoreLabelView = (TextView) getView().findViewById(
				R.id.tv_score_text);
		questionView = (TextView) getView().findViewById(R.id.tv_question);
		questionView.setMovementMethod(new ScrollingMovementMethod());
		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		pauseButton = (Button) getView().findViewById(R.id.btn_pause);
		contentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);

		pausedLabel = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		overlayView = (ImageView) getView().findViewById(R.id.iv_transparent);

		// Sound
		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		hintView = (ImageView) getView().findViewById(R.id.iv_hint);

		/*
		 * Setting Label
		 */
		timeLabelView.setText(labels.get("lblGameTime") + ": ");
		wrongLabelView.setText(labels.get("lblGameWrongAtempt")
				+ ": ");
		scoreLabelView.setText(labels.get("lblGameScore") + ": ");
		wordTextView.setText(labels.get("lblWord") + ": ");
		pausedLabel.setText(labels.get("lblGamePaused"));
		resumeButton.setText(labels.get("lblResume"));
		skipButton.setText(labels.get("lblGameSkip"));

		// Options Resources
		optionButtons = new Button[9];
		optionButtons[0] = (Button) getView().findViewById(R.id.btn_option0);
		optionButtons[1] = (Button) getView().findViewById(R.id.btn_option1);
		optionButtons[2] = (Button) getView().findViewById(R.id.btn_option2);
		optionButtons[3] = (Button) getView().findViewById(R.id.btn_option3);
		optionButtons[4] = (Button) getView().findViewById(R.id.btn_option4);
		optionButtons[5] = (Button) getView().findViewById(R.id.btn_option5);
		optionButtons[6] = (Button) getView().findViewById(R.id.btn_option6);
		optionButtons[7] = (Button) getView().findViewById(R.id.btn_option7);
		optionButtons[8] = (Button) getView().findViewById(R.id.btn_option8);

		// Game Input and Setup
		// Number of Questions in the quiz
		totalQuestions = activity.getIntent().getIntExtra("totalQuestions",
				activity.getResources().getInteger(R.integer.default_questions));
		// Kept separately because onPostExecute may shrink totalQuestions to the number of
		// questions actually loaded.
		totalQuestionsAsked = totalQuestions;
		// Level
		level = activity.getIntent().getIntExtra("level",
				activity.getResources().getInteger(R.integer.default_level));

		totalQuestionsView.setText(totalQuestions + "");// Setting value
														// on screen

		categories = new ArrayList<String>();

		// getInstance is called ahead of each static LanguageDatabase query here and in the
		// loader.
		LanguageDatabase.getInstance(activity);
		categories = 
				LanguageDatabase.getActiveGameCategories();

		categoriesBuffer = new StringBuffer();
		// Wraps each category in single quotes and adds a comma after all but the last, so
		// [animals, food] becomes 'ANIMALS','FOOD'; an empty list leaves the buffer empty.
		for (int i = 0; i < categories.size(); i++) {
			if (i != categories.size() - 1) {
				categoriesBuffer.append("'"
						+ categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
			} else {
				categoriesBuffer.append("'"
						+ categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
			}
		}

		System.out.println("selected categories ; = " + categoriesBuffer);

		// Result tracking
		answerDetails = new ArrayList<String>();
		// Mode 0 is MODE_PRIVATE; the same preferences hold the sound setting and the score-card
		// return flag read below.
		prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		prefsEditor = prefs.edit();

		// Level 1 uses the easy range, level 2 the hard range, the no_level_selected value gives 0
		// to 0, and any other value falls back to the easy range; the limits go to every loader
		// query.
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

		// Prepare data
		questions = new ArrayList<QuestionSet>();
		scorer = new ScoreTracker2();
		soundPlayer = new SoundPlayer(activity);

		// Load questions and start
		loadTask = new QuestionLoadTask();
		// execute runs onPreExecute synchronously on this thread, so progressDialog is already
		// assigned when the cancel listener is attached below.
		loadTask.execute();

		// Cancelling the loading dialog cancels the task and closes the host activity, so the
		// round never starts with a partial list.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				loadTask.cancel(true);
				activity.finish();
			}
		});
		// Event Listeners for various buttons

		// Pause game button
		pauseButton.setOnClickListener(new OnClickListener() {
			// Setting paused makes each timer tick skip its update, so elapsedSeconds stops
			// growing while the overlay and resume button (visibility 0 is VISIBLE) cover the
			// screen.
			public void onClick(View arg0) {
				// Setup pause
				AppHelper.disableViewTree(contentLayout);
				paused = true;
				overlayView.setVisibility(0);
				resumeButton.setVisibility(0);
			}
		});

		// Resume game button
		resumeButton.setOnClickListener(new OnClickListener() {
			// Hides the pause overlay and clears paused, so the next tick continues counting from
			// the same elapsedSeconds.
			public void onClick(View v) {

				overlayView.setVisibility(View.INVISIBLE);
				pausedLabel.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);

				paused = false;
				AppHelper.enableViewTree(contentLayout);
			}
		});

		// Sound on set
		boolean value = prefs
				.getBoolean("sp_set_game_sound", true);
		// The stored game-sound preference defaults to true; the score-card branch below can
		// override the result for this launch.
		if (value) {
			soundOn = true;
			// Setup on screen
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			// Play sound
			soundPlayer.play(R.raw.gamestart);
		} else {
			soundOn = false;
			// Setup on screen
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// If the activity was opened from the score card, use the sound
		// setting passed with the intent
		Boolean activty_call_by_score_card = false;
		activty_call_by_score_card = prefs.getBoolean(
				"activity_call_by_scorecard", false);

		// The flag is cleared with apply right away, so the sound state carried in the intent
		// extra (default on) applies only to the launch that came from the score card.
		if (activty_call_by_score_card) {
			prefsEditor.putBoolean("activity_call_by_scorecard",
					false).apply();
			boolean soundEnable = activity.getIntent()
					.getBooleanExtra("praticular_game_sound_set", true);
			if (soundEnable) {
				soundOn = true;
				// Setup on screen
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				// Play sound
				soundPlayer.play(R.raw.gamestart);
			} else {
				soundOn = false;
				// Setup on screen
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		// Sound button click listener - to turn sound on and off
		soundButton.setOnClickListener(new OnClickListener() {
			// Toggles soundOn, which the option listener checks before each right or wrong sound
			// and which is passed on to the score card.
			public void onClick(View arg0) {
				if (soundOn) {
					soundOn = false;
					// Setup on screen
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					// Setup on screen
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);

				}
			}
		});

		skipButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Overwrites the entry showQuestion added at this index with the same text ending
				// in "false", so the score card records the question as missed.
				if (gameType == 0) {
					answerDetails.set(
							questionIndex,
							answerSummary
									+ currentQuestion.answers.get(0).text
									+ ", "
									+ currentQuestion.answers.get(1).text
									+ ", "
									+ currentQuestion.answers.get(2).text
									+ "|"
									+ ((gameType == 0 || gameType == 1) ? "false"
											: "false:false"));
				} else if (gameType == 1) {
					answerDetails.set(
							questionIndex,
							currentQuestion.groups.get(0).text + " words from '"
									+ currentQuestion.title + "' category -|"
									+ currentQuestion.answers.get(0).text + ", "
									+ currentQuestion.answers.get(1).text + ", "
									+ currentQuestion.answers.get(2).text + "|"
									+ ((gameType == 0 || gameType == 1) ? "false"
											: "false:false"));

				} else {
					answerDetails.set(questionIndex, "'"
							+ currentQuestion.title + "' in " + answerTitles
							+ " called |" + currentQuestion.answers.get(0).text + ", "
							+ currentQuestion.answers.get(1).text + ", "
							+ currentQuestion.answers.get(2).text + "|false");
				}
				AppHelper.disableViewTree(contentLayout);

				// Time is banked and the timer cancelled before showQuestion starts a new Timer;
				// without the cancel two timers would both advance elapsedSeconds.
				totalTime += elapsedSeconds;
				timer.cancel();
				timeView.setText("");
				// The index advances before the penalty and showQuestion, so the next question or
				// the end branch is chosen from the new value.
				questionIndex++;
				// Update score on screen
				scoreView.setText(Math.round(scorer.applyPenalty()) + "");
				// Show next question
				showQuestion();
			}
		});

	}

	@Override
	public void onResume() {
		// The first onResume follows creation and changes nothing; later ones show the paused
		// overlay and disable the tree, and since onPause already set paused, the clock stays
		// stopped until resume is pressed.
		if (firstResume) {
			firstResume = false;
		} else {
			// Setup pause
			overlayView.setVisibility(0);
			pausedLabel.setVisibility(0);
			resumeButton.setVisibility(0);
			AppHelper.disableViewTree(contentLayout);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ticks that fire while the fragment is in the background are dropped rather than counted.
		paused = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (timer != null) {
			// A question counts as running when fewer than three correct picks were made and the
			// index is still in range; after a third pick showQuestion starts its own timer, so no
			// restart is needed.
			timerStopped = correctCount < 3 && questionIndex < totalQuestions;
			timer.cancel();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the timer of the question that was in progress when the fragment stopped.
		if (timerStopped) {
			timerStopped = false;
			// A new Timer continues from the current elapsedSeconds, as it is not reset here.
			startTimer();
		}
	}

	// Reset button colors
	private void resetOptionButtons() {
		// Restores outline and black text on all nine buttons; re-enabling them is done by
		// enableViewTree in showQuestion.
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i]
					.setBackgroundResource(R.drawable.game_option_outline);
			optionButtons[i].setTextColor(activity.getResources().getColor(
					R.color.black));
		}
	}

	private void showQuestion() {
		// All questions done: show the score card
		if (questionIndex >= totalQuestions) {
			if (activity != null) {
				AppHelper.disableViewTree(contentLayout);

				// timer is still null when the end is reached without any question having been
				// shown.
				if (timer != null) {
					timer.cancel();
				}
				final Intent intent = new Intent(activity,
						ScoreCardActivity.class);
				// The requested count is sent, not the possibly smaller loaded count.
				intent.putExtra("totalQuestions", totalQuestionsAsked);
				intent.putExtra("level", level);
				intent.putExtra("totalTime", totalTime);
				intent.putExtra("score", scorer.score);
				intent.putExtra("wrongAttempts", wrongAttempts);
				intent.putExtra("details", answerDetails);
				intent.putExtra("praticular_game_sound_set", soundOn);
				intent.putExtra("selCategory",
						activity.getIntent().getIntExtra("selCategory", 0));
				intent.putExtra("selGame", gameType);
				if (!isScoreCardShowed) {
					isScoreCardShowed = true;
					// True when fewer questions loaded than requested, for example 10 asked and 7
					// loaded; the alert must be acknowledged before the score card opens, and it
					// cannot be dismissed otherwise.
					if (totalQuestions < totalQuestionsAsked) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						AlertDialog alert = builder
								.setMessage(
										labels.get("msgInsufficientQuestionInGame"))
								.setPositiveButton(
										labels.get("lblOkAlert"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												dialog.cancel();
												startActivityForResult(intent,
														709);
												activity.finish();
											}
										}).setCancelable(false).show();
					} else {
						// Request code 709 is used on both paths; the host activity finishes right
						// after the launch.
						startActivityForResult(intent,
								709);
						activity.finish();
					}
				}
			}
		} else {
			// The tree is re-enabled so option buttons disabled during the previous question can
			// be pressed again.
			hintView.setVisibility(View.INVISIBLE);
			AppHelper.enableViewTree(contentLayout);
			// Reset option buttons
			resetOptionButtons();
			// Correct answer selection completed
			correctCount = 0;
			// Setup question
			currentQuestion = questions.get(questionIndex);
			// Mapping answer and option

			if (gameType == 0) {
				answerTitles = "'"
						+ AppHelper
								.capitalizeFirstLetter(currentQuestion.groups.get(0).text)
						+ "', '"
						+ AppHelper
								.capitalizeFirstLetter(currentQuestion.groups.get(1).text)
						+ "' "
						+ labels.get("lblAnd")
						+ " '"
						+ AppHelper
								.capitalizeFirstLetter(currentQuestion.groups.get(2).text)
						+ "'";
				String question = labels.get("lblArmyOfCategoriesQuestion")
						+ " - " + Html.fromHtml("<b>" + answerTitles);
				String msg = labels.get("lblArmyOfCategoriesScoreCardAns");
				// Only a label containing the translation identifier updates answerSummary, with
				// the titles substituted in and a "|" appended to separate the prompt part.
				if (msg
						.contains(getString(R.string.translation_identifier))) {
					answerSummary = (msg.replace(
							getString(R.string.translation_identifier),
							answerTitles) + "|");
				}
				// Entries follow prompt|three correct answers|true, for example "...|cat, dog,
				// cow|true"; skip replaces the same index with a "false" ending.
				answerDetails.add(questionIndex, answerSummary
						+ currentQuestion.answers.get(0).text + ", "
						+ currentQuestion.answers.get(1).text + ", "
						+ currentQuestion.answers.get(2).text + "|true");

				questionView.setText(question);
			} else if (gameType == 1) {
				String question = "Identify " + currentQuestion.groups.get(0).text
						+ " words from '" + currentQuestion.title + "' category.";
				answerDetails.add(questionIndex, currentQuestion.groups.get(0).text
						+ " words from '" + currentQuestion.title
						+ "' category -|" + currentQuestion.answers.get(0).text + ", "
						+ currentQuestion.answers.get(1).text + ", "
						+ currentQuestion.answers.get(2).text + "|true");
				questionView.setText(question);
			} else {
				answerTitles = currentQuestion.groups.get(0).text + ", "
						+ currentQuestion.groups.get(1).text + " " + "and"
						+ " " + currentQuestion.groups.get(2).text;

				String question = "What is " + currentQuestion.title + " called in "
						+ answerTitles + "?";

				answerDetails.add(questionIndex, "'" + currentQuestion.title
						+ "' in " + answerTitles + " called |"
						+ currentQuestion.answers.get(0).text + ", "
						+ currentQuestion.answers.get(1).text + ", "
						+ currentQuestion.answers.get(2).text + "|true");
				questionView.setText(question);
			}

			// Setting text on screen
			questionNumberView.setText((questionIndex + 1) + "");
			scoreView.setText(Math.round(scorer.score) + "");

			// Correct and wrong answers are pooled and shuffled, then the first nine fill the
			// buttons, each with a fresh listener.
			ArrayList<QuizItem> options = new ArrayList<QuizItem>();
			options.addAll(currentQuestion.answers);
			options.addAll(currentQuestion.wrongAnswers);
			// Shuffle options
			Collections.shuffle(options);
			// Setup options
			for (int i = 0; i < 9; i++) {
				// Setting Button Text
				// Button text coming with capital letter
				ActionBarHomeActivity.setTextWithExtraFont(activity, optionButtons[i], AppHelper
						.capitalizeFirstLetter(((QuizItem) options.get(i)).text
								.toUpperCase(Locale.ENGLISH)));
				optionButtons[i].setOnClickListener(new OptionClickListener());
			}

			// Start time calculation
			elapsedSeconds = 1;
			startTimer();
		}
	}

	/**
	 * The first tick comes after 500 ms and then every second; its body runs on the UI thread, the
	 * same thread as the click handlers that read and change these fields.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Checked on the timer thread, so a paused tick posts nothing.
				if (!paused) {
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									// A tick arriving after the last question advances the index
									// and calls showQuestion, which lands in the end branch;
									// isScoreCardShowed keeps it from launching twice.
									if (questionIndex < totalQuestions) {
										timeView.setText(elapsedSeconds
												+ "");
										elapsedSeconds++;
									} else {
										questionIndex++;
										showQuestion();
									}

								} catch (Exception e) {
									// Exceptions from the tick body are printed instead of
									// propagating on the UI thread.
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}, 500, 1000);
	}

	// Inner class for question generation task
	class QuestionLoadTask extends AsyncTask {

		/**
		 * Counts queries that returned null; each failure still uses one loop pass, and the loop
		 * stops at 20.
		 */
		int failedLoads = 0;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread: the dialog can be cancelled with back but not by tapping
			// outside, and the overlay blocks the screen while loading.
			progressDialog = ProgressDialog.show(activity, null,
					labels.get("msgDataLoading"), true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			overlayView.setVisibility(0);
			super.onPreExecute();
		}

		/**
		 * Runs on the background thread. Type 0 replaces the list with one query result; other
		 * types loop totalQuestions times, adding a question or counting a failure, so 10
		 * requested with 3 nulls yields 7. An exception stops the loading and keeps what was
		 * already added.
		 */
		private Void loadQuestions() {
			try {
				// Required number of questions
				if (gameType == 0) {
					LanguageDatabase.getInstance(activity);
					questions = LanguageDatabase.getQuestionSets(
							activity, lowerLimit, upperLimit, totalQuestions,categoriesBuffer
							,categories);

				} else if (gameType == 1) {
					for (int i = 0; i < totalQuestions; i++) {
						LanguageDatabase.getInstance(activity);
						currentQuestion = LanguageDatabase.getRandomCategoryQuestion(
								lowerLimit, upperLimit);
						if (currentQuestion != null) {
							LanguageDatabase.getInstance(activity);
							// Wrong answers are drawn using the first group's id and the question
							// id.
							ArrayList<QuizItem> items = LanguageDatabase.getRandomKeys(
									currentQuestion.groups.get(0).id,
									currentQuestion.id);
							currentQuestion.wrongAnswers = items;

							questions.add(currentQuestion);
						} else {
							failedLoads++;
							if (failedLoads == 20) {
								break;
							}
						}
					}
				} else {
					for (int i = 0; i < totalQuestions; i++) {
						LanguageDatabase.getInstance(activity);
						currentQuestion = LanguageDatabase.getRandomKeyQuestion(
								lowerLimit, upperLimit);
						if (currentQuestion != null) {
							// Joins the ids of the three correct answers, for example 12, 40 and 7
							// give "12,40,7", to pass to getRandomKeys.
							String kenyWord = currentQuestion.answers.get(0).id + ","
									+ currentQuestion.answers.get(1).id + ","
									+ currentQuestion.answers.get(2).id;
							LanguageDatabase.getInstance(activity);
							ArrayList<QuizItem> items = LanguageDatabase.getRandomKeys(
									kenyWord);
							currentQuestion.wrongAnswers = items;
							questions.add(currentQuestion);
						} else {
							failedLoads++;
							if (failedLoads == 20) {
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			return loadQuestions();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after loading; paused is cleared so the clock can count once
			// the first question starts.
			progressDialog.dismiss();
			paused = false;
			// Clamps the round to what was loaded, e.g. 10 asked and 7 loaded gives 7, so
			// showQuestion ends after the seventh and shows the alert.
			if (totalQuestions > questions.size()) {
				totalQuestions = questions.size();
			}
			// With 10 or more failed loads only the alert appears; the overlay stays up and
			// showQuestion is not called. Type 0 never increments the counter.
			if (failedLoads >= 10) {
				AppHelper.showAlert(
						labels.get("msgQuizLessQuestionAlert"), activity);
				return;
			}
			overlayView.setVisibility(View.INVISIBLE);
			pausedLabel.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);

			showQuestion();
		}
	}

	// Inner class for answer selection
	class OptionClickListener implements OnClickListener {
		/**
		 * The envelope background is set first and then replaced by the correct or incorrect
		 * drawable; a pick is right when its text matches any of the three correct answers
		 * ignoring case.
		 */
		public void onClick(View view) {
			view.setBackgroundResource(R.drawable.envelope_incorrect);
			Button selected = (Button) view;
			// Check for selection
			if (selected
					.getText()
					.toString()
					.equalsIgnoreCase(
							currentQuestion.answers.get(0).text)
					|| (selected.getText()
							.toString()
							.equalsIgnoreCase(
									currentQuestion.answers.get(1).text))
					|| (selected.getText()
							.toString()
							.equalsIgnoreCase(
									currentQuestion.answers.get(2).text))) {
				if (soundOn) {
					soundPlayer.play(R.raw.right);
				}
				// Correct answer
				correctCount++;
				selected.setBackgroundResource(R.drawable.correct_option);
				selected.setTextColor(activity.getResources().getColor(
						R.color.white));
				selected.setEnabled(false);
				// On the third correct pick the tree is disabled, time banked, the timer stopped
				// and the score added from elapsedSeconds and the title length; during the
				// one-second delay before the next question no further option counts.
				if (correctCount == 3) {
					AppHelper.disableViewTree(contentLayout);
					// Increase question
					questionIndex++;
					// Stop timer
					totalTime += elapsedSeconds;
					timer.cancel();
					// Add score points
					scorer.addWordScore(elapsedSeconds,
							currentQuestion.title.length());
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Show next question
							showQuestion();
						}
					}, 1000);
				}
			} else {// Wrong Option selected
				// Increase wrong attempts number
				if (selected.isEnabled()) {
					wrongAttempts++;
				}
				selected.setBackgroundResource(R.drawable.incorrect_option);
				selected.setTextColor(activity.getResources().getColor(
						R.color.white));
				selected.setEnabled(false);
				wrongAttemptsView.setText(wrongAttempts + "");
				hintView.setVisibility(View.VISIBLE);
				if (soundOn) {
					soundPlayer.play(R.raw.wrong);
				}
				// Each wrong pick shows and fades the hint and applies a score penalty, so
				// repeated mistakes on one question lower the score each time.
				AppHelper.fadeOutView(hintView);
				// Update current score
				scoreView.setText(Math.round(scorer.applyPenalty()) + "");

			}
		}
	}

}
