/*
 * Runs a timed picture quiz: each question shows a word's translation and four shuffled images,
 * and the player taps the one that matches. onActivityCreated binds the views, reads level, sound
 * and category settings, and starts QuestionLoadTask, whose onPostExecute begins play through
 * showNextQuestion. Each question starts a one-second Timer counting down a single time budget;
 * OptionClickListener, the skip button and the timer's expiry each cancel it, move questionIndex
 * forward and call showNextQuestion again. Once questionIndex reaches totalQuestions, the answer
 * log and totals go to ImageScoreCardActivity and the host activity finishes. The shared paused
 * flag stops the countdown while options are hidden, an error dialog is open or the game is
 * paused.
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
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class TextImageGameFragment extends androidx.fragment.app.Fragment {
	
	/**
	 * Wrong picks in the current question, reset per question; reaching 3 ends it. Being static,
	 * it is shared by every instance.
	 */
	private static int wrongInQuestion;
	Activity activity;
	private ArrayList<Question> questions;
	private ArrayList<String> categories = null;
	private StringBuffer selectedCategories = null;
	private int totalQuestions = 0;
	private int level = 0;
	private int gameId = 0;
	
	private TextView questionText;
	private TextView wrongText;
	private TextView timeText;
	private TextView scoreText;
	private TextView pausedText;
	
	/**
	 * Set to 0 while the current images are requested and to 1 when any of them loads; Resume only
	 * unpauses when it is 1.
	 */
	int answerState = 1;
	/**
	 * Set to 1 for each new question and cleared by the skip handler, which only advances while it
	 * is 1.
	 */
	private int canAnswer = 1;
	
	private Button skipButton;
	private Button soundButton;
	private Button pauseButton;
	private Button resumeButton;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String voicePath;
	
	private SoundPlayer audioPlayer;
	private ProgressDialog loadingDialog;
	
	private ArrayList<String> currentOptions;
	private Question currentQuestion;
	/**
	 * One entry per finished question, inserted at its questionIndex as
	 * word|audioFile|imageName|true or false|translation, and sent to the score card as "details".
	 */
	private ArrayList<String> answerLog;
	
	private ScoreTracker score;
	
	Timer timer;
	private int lowerLimit = 0;
	private int upperLimit = 0;
	private int secondsLeft = 1;
	/**
	 * Position of the current question in questions and the insertion index for answerLog;
	 * reaching totalQuestions ends the game.
	 */
	private int questionIndex = 0;
	/**
	 * showNextQuestion resets this to 0, so the first correct tap makes it 1 and finishes the
	 * question.
	 */
	private int correctInQuestion = -1;
	private int wrongAttempts = 0;
	private int totalScore = 0;
	/**
	 * Taps in the current question, including the correct one; handed to ScoreTracker.addScore on
	 * a correct answer.
	 */
	private int buttonClickCount = 0;
	/**
	 * While true, timer ticks do nothing; set by hideOptions, pause, onPause and the error dialog,
	 * cleared by showOptions, Resume and onPostExecute.
	 */
	boolean paused = false;
	private boolean firstResume = true;
	private boolean soundOn = true;
	HashMap<String, String> labels;	
	private QuestionLoadTask questionLoader = null;
	public boolean started = false;
	boolean canSkip = true;
	private ImageView transparentOverlay;
	/**
	 * The timer expiry and the answer paths can both reach the end branch, so this keeps the score
	 * card to a single launch.
	 */
	private boolean resultShown = false;
	/**
	 * Blocks a second error dialog and keeps the delayed reveal from showing the options.
	 */
	boolean errorDialogShown = false;
	
	LinearLayout root;
	private ImageView[] optionViews;
	boolean dataLoaded = false;
	private ActionBarHomeActivity homeActivity;
	/**
	 * Keeps the requested count because onPostExecute may lower totalQuestions to what was loaded.
	 */
	private int initialQuestionCount = 0;
	/**
	 * Set when time runs out before the last question; at the end it skips the
	 * insufficient-questions dialog.
	 */
	private boolean insufficientQuestions = false;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.text_images_game_fragment, container, false);
	}
	
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}
	
	@Override
	public final void onDestroyView() {
		AppHelper.enableViewTree(root);
		super.onDestroyView();
	}
	
	// Shown once when an option image could not be downloaded.
	private void showConnectionErrorDialog() {
		// Each failed download calls this, so up to four calls can come for one question; only the
		// first shows a dialog until Retry.
		if (!errorDialogShown) {
			System.out.print("BMP is null");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView titleView = new TextView(activity);
			titleView.setText("HEY !");
			titleView.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
			titleView.setPadding(10, 10, 10, 10);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(20.0F);
			builder.setCustomTitle(titleView);
			builder.setMessage(labels.get("msgInternetErrorAlert"));
			builder.setCancelable(false);
			builder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.finish();
				}
			});
			// Retry rebuilds the same question, since questionIndex was not advanced; the old
			// timer is cancelled before a new one starts.
			builder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					errorDialogShown = false;
					if (timer != null) {
						timer.cancel();
					}
					showNextQuestion();
				}
			});
			AlertDialog dialog = null;
			// errorDialogShown and paused are set even when the activity is finishing and no
			// dialog appears.
			if (!activity.isFinishing()) {
				dialog = builder.show();
			}
			errorDialogShown = true;
			paused = true;
			// The message view exists only after the dialog is shown, so it is centred afterwards.
			if (dialog != null) {
				((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				if (!activity.isFinishing()) {
					dialog.show();
				}
			}
		}
	}
	
	void showNextQuestion() {
		if (questionIndex >= totalQuestions) {
			
			
			if(activity == null)
			return;
			
			
			// Disables input and stops the countdown so nothing changes the results being sent.
			AppHelper.disableViewTree(root);
			
			if (timer != null) {
				timer.cancel();
			}
			wrongText.setText("" + wrongAttempts);
			
			
				// totalTime is always 100, selCategory is passed on from this activity's intent,
				// and the sound flag lets a replay keep this game's setting.
				Intent iResult = new Intent(activity, ImageScoreCardActivity.class);
				iResult.putExtra("totalQuestions", totalQuestions);
				iResult.putExtra("level", level);
				iResult.putExtra("totalTime", 100);
				iResult.putExtra("score", score.getScore());
				iResult.putExtra("wrongAttempts", wrongAttempts);
				iResult.putExtra("details", answerLog);
				iResult.putExtra("praticular_game_sound_set", soundOn);
				iResult.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory",0));
				iResult.putExtra("selGame", gameId);
				
				if (!resultShown) {
					resultShown = true;
					// Fewer questions loaded than requested: the player is told first, unless the
					// game ended by timeout.
					if(totalQuestions < initialQuestionCount){
						if(!insufficientQuestions){
							new AlertDialog.Builder(activity)
							.setMessage(labels.get("msgInsufficientQuestionInGame"))
							.setPositiveButton(
									labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											TextImageGameFragment.this.startActivity(iResult);
											activity.finish();
										}
									}).setCancelable(false).show();
							
						}else{
							startActivity(iResult);
							activity.finish();
						}
					}else{
						startActivity(iResult);
						activity.finish();
					}
				}
				
			
		} else {
			
			// Hides the options and sets paused, so the countdown waits until the delayed reveal
			// calls showOptions.
			hideOptions();
			
			
			correctInQuestion = 0;
			canSkip = true;
			wrongInQuestion = 0;
			buttonClickCount = 0;
			resetOptionBackgrounds();
			String qDesc = "";
			
			currentQuestion = null;
			if (questions.size() != 0) {
				currentQuestion = (Question) questions.get(questionIndex);
			}
			
			String text =  labels.get("lblTextImageGameQuestionText");
			System.out.println("lblTextImageGameQuestionText : " + text);
			
			// The placeholder in the label is replaced by the quoted translation, and the number
			// and a period are added, e.g. question 3 starts with "3. ". If the label has no
			// placeholder, the text stays empty.
			if (text.contains(getString(R.string.translation_identifier))) {
				qDesc 
					= (questionIndex + 1) + ". "
						+ text.replace(getString(R.string.translation_identifier), "'"+ currentQuestion.translation + "'") + ".";
			}
			questionText.setText(qDesc);
			
			scoreText.setText("" + Math.round(score.getScore()));
			// The correct image plus wrong options, shuffled; the loop reads exactly four, so at
			// least four entries are needed. currentOptions keeps on-screen order for
			// OptionClickListener.
			ArrayList<String> olOptions = new ArrayList<String>();
			olOptions.add(currentQuestion.imageName);
			olOptions.addAll(currentQuestion.wrongOptions);
			
			Collections.shuffle(olOptions);
			File file;
			System.out.println("size of OlOptions " + olOptions.size());
			canAnswer = 1;
			currentOptions = new ArrayList<String>();
			
			for (int i = 0; i < 4; i++) {
				final ImageView view = optionViews[i];
				final String option = (String) olOptions.get(i);
				hideOptions();
				answerState = 0;
				currentOptions.add(option);
				// A local copy under the voice folder is used when present; otherwise the image is
				// downloaded.
				file = new File(voicePath + option);
				
				// A failed local load is ignored, while a failed download opens the error dialog;
				// either success sets answerState to 1.
				if (file.exists()) {
					Picasso.get().load(file).tag("TextImageGametag").into(view,
							new com.squareup.picasso.Callback() {
								public final void onSuccess() {
									answerState = 1;
									dataLoaded = true;
								}
								
								public final void onError(Exception e) {
								}
							});
				} else {
					// Spaces are encoded for the URL, so "red apple.png" becomes
					// "red%20apple.png", and the address goes through ApiClient.route.
					Picasso
							.get()
							.load(ApiClient.route(
									"https://storage.googleapis.com/sample_media/"
											+ option.replaceAll(" ", "%20")))
											.tag("TextImageGametag").into(view,
													new com.squareup.picasso.Callback() {
														public final void onSuccess() {
															answerState = 1;
															dataLoaded = true;
														}
														
														public final void onError(Exception e) {
															showConnectionErrorDialog();
														}
													});
				}
				
				
				// Give the option images time to load before showing them.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!errorDialogShown) {
							AppHelper.enableViewTree(root);
							showOptions();
						}
					}
				}, 2000);
				
				// One listener class serves all four views and finds the chosen option by view id.
				optionViews[i].setOnClickListener(new OptionClickListener());
			}
			
			// One timer per question; every path that leaves a question cancels it first,
			// otherwise two timers would each decrement secondsLeft. secondsLeft is never reset
			// here, so the 100 seconds set in onActivityCreated are shared by the whole game.
			timer = new Timer();
			// First tick after 500 ms, then every second; the work runs on the UI thread because
			// it updates views.
			timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					if (!paused && activity != null) {
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									// The value is shown before being decremented, so the display
									// runs 100 down to 1, and the clock sound plays from the tick
									// showing 10 to the tick showing 1.
									if (secondsLeft > 0) {
										timeText.setText("" + secondsLeft);
										secondsLeft--;
										if (soundOn && secondsLeft < 10) {
											audioPlayer.play(R.raw.clock_sound);
										}
										
									} else {
										
										{
											// Time is up: the current question is logged as wrong
											// and questionIndex jumps to totalQuestions, so
											// showNextQuestion takes its end branch.
											answerLog.add(
													questionIndex,
													currentQuestion.word + "|"
															+ currentQuestion.audioFile
															+ "|" + currentQuestion.imageName
															+ "|false" + "|"
															+ currentQuestion.translation);
										}
										
										if(questionIndex < totalQuestions){
											insufficientQuestions = true;
										}
										questionIndex = totalQuestions;
										
										showNextQuestion();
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
		
	}
	
	private void resetOptionBackgrounds() {
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setBackgroundResource(R.drawable.custom_border);
		}
	}
	
	
	public void showOptions() {
		// Reveals options, re-enables skip and pause, and lets the timer run again.
		skipButton.setClickable(true);
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setVisibility(View.VISIBLE);
		}
		paused = false;
		pauseButton.setEnabled(true);
		skipButton.setEnabled(true);
		skipButton.setVisibility(View.VISIBLE);
	}
	
	public void hideOptions() {
		skipButton.setClickable(false);
		skipButton.setEnabled(false);
		skipButton.setVisibility(View.INVISIBLE);
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setVisibility(View.INVISIBLE);
		}
		paused = true;
		pauseButton.setEnabled(false);
	}
	
	@Override
	public final void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// Indexes 2 and 3 map to the views btn_option3 and btn_option4.
		optionViews = new ImageView[4];
		labels = ActionBarHomeActivity.loadStringMap();
		homeActivity = new ActionBarHomeActivity();
		questionText = (TextView) getView().findViewById(R.id.tv_question);
		wrongText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
		wrongText.setText("" + wrongAttempts);
		timeText = (TextView) getView().findViewById(R.id.tv_time);
		scoreText = (TextView) getView().findViewById(R.id.tv_score);
		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		pauseButton = (Button) getView().findViewById(R.id.btn_pause);
		transparentOverlay = (ImageView) getView().findViewById(R.id.iv_transparent);
		pausedText = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		root = (LinearLayout) getView().findViewById(R.id.ll_parent);
		optionViews[0] = (ImageView) getView().findViewById(R.id.btn_option0);
		optionViews[1] = (ImageView) getView().findViewById(R.id.btn_option1);
		optionViews[2] = (ImageView) getView().findViewById(R.id.btn_option3);
		optionViews[3] = (ImageView) getView().findViewById(R.id.btn_option4);
		resumeButton.setText(labels.get("lblResume"));
		pausedText.setText(labels.get("lblGamePaused"));
		
		gameId = activity.getIntent().getIntExtra("selGame", 0);
		prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
		prefsEditor = prefs.edit();
		// A game asks for 25 questions with 100 seconds in all.
		totalQuestions = 25;
		initialQuestionCount = totalQuestions;
		secondsLeft = 100;
		level = activity.getIntent().getIntExtra("level",activity.getResources().getInteger(R.integer.default_level));
		// Base folder for local option images, formed by adding "voice/" to the saved extraction
		// path.
		voicePath = prefs.getString("extractionPath", "") + "voice/";
		categories = new ArrayList<String>();
		
		LanguageDatabase.getInstance(activity);
		categories = LanguageDatabase.getActiveGameCategories();
		selectedCategories = new StringBuffer();
		
		// Builds a quoted, comma-separated, upper-case list for the query, e.g. food and home give
		// 'FOOD','HOME'; no categories give an empty buffer.
		for (int i = 0; i < categories.size(); i++) {
			if (i != (categories.size() - 1)) {
				selectedCategories.append("'"
						+ (categories.get(i).toUpperCase(Locale.ENGLISH)) + "',");
			} else {
				selectedCategories.append("'"
						+ (categories.get(i).toUpperCase(Locale.ENGLISH)) + "'");
			}
		}
		System.out.println("selected categories: =" + selectedCategories);
		
		// Level 1 uses the easy limits and level 2 the hard ones; the no-level value sets both to
		// 0, and any other value falls back to easy.
		switch (level) {
		case 1:
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
			break;
		case 2:
			lowerLimit = activity.getResources().getInteger(
					R.integer.hard_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.hard_upper_limit);
			break;
		default:
			if (level == activity.getResources().getInteger(
					R.integer.no_level_selected)) {
				lowerLimit = 0;
				upperLimit = 0;
			} else {
				lowerLimit = activity.getResources().getInteger(
						R.integer.easy_lower_limit);
				upperLimit = activity.getResources().getInteger(
						R.integer.easy_upper_limit);
			}
			break;
		}
		questions = new ArrayList<Question>();
		score = new ScoreTracker();
		
		answerLog = new ArrayList<String>();
		audioPlayer = new SoundPlayer(activity);
		questionLoader = new QuestionLoadTask();
		// execute runs onPreExecute on this thread before returning, so loadingDialog exists when
		// its cancel listener is set below.
		questionLoader.execute();
		
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface arg0) {
				questionLoader.cancel(true);
				activity.finish();
			}
		});
		
		// The toggle below changes only soundOn and never writes this preference back.
		if (prefs.getBoolean("sp_set_game_sound", true)) {
			soundOn = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundOn = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}
		// When opened from the score card, the one-shot flag is cleared and the intent's sound
		// setting replaces the saved one.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			soundOn = activity.getIntent().getBooleanExtra("praticular_game_sound_set",true);
			if (soundOn) {
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			} else {
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}
		
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (soundOn) {
					
					soundOn = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});
		
		pauseButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				AppHelper.disableViewTree(root);
				paused = true;
				transparentOverlay.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
			}
			
		});
		
		resumeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				transparentOverlay.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				// Without a loaded image, only the overlay closes, and play resumes when the
				// delayed reveal runs showOptions.
				if (answerState == 1) {
					paused = false;
					AppHelper.enableViewTree(root);
				}
			}
		});
		
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// canSkip is set back to true for each new question.
				if (canSkip) {
					canSkip = false;
					hideOptions();
					
					// Only gameId 13 logs a skipped question; other games advance without an
					// answerLog entry.
					if (canAnswer == 1) {
						if (gameId == 13) {
							{
								answerLog.add(
										questionIndex,
										currentQuestion.word + "|"
												+ currentQuestion.audioFile + "|"
												+ currentQuestion.imageName
												+ "|false" + "|"
												+ currentQuestion.translation);
							}
						}
						
						hideOptions();
						
						// Seconds left are added to totalScore here and also on a correct answer
						// or three wrong ones.
						totalScore += secondsLeft;
						
						timer.cancel();
						timeText.setText("");
						canAnswer = 0;
						questionIndex++;
						
						showNextQuestion();
					}
					
				}
			}
		});
	}
	
	@Override
	public final void onResume() {
		// Later resumes follow onPause, so the game returns on the pause overlay and waits for
		// Resume.
		if (firstResume) {
			firstResume = false;
		} else {
			transparentOverlay.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			AppHelper.disableViewTree(root);
		}
		super.onResume();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		paused = true;
	}
	
	@Override
	public final void onStop() {
		super.onStop();
	}
	
	@Override
	public final void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	final class OptionClickListener implements android.view.View.OnClickListener {
		
		public final void onClick(View arg0) {
			// currentOptions is null once a question is answered or failed, so taps before the
			// next question are ignored.
			if (currentOptions == null) {
				return;
			}
			
			buttonClickCount++;
			System.out.println("Button count = " + buttonClickCount);
			
			String selectedOption = null;
			ImageView view = (ImageView) arg0;
			
			for (int i = 0; i < optionViews.length; i++) {
				if (view.getId() == optionViews[i].getId()) {
					selectedOption = (String) currentOptions.get(i);
					break;
				}
			}
			
			if (selectedOption.equals(currentQuestion.imageName)) {
				if (soundOn) {
					audioPlayer.play(R.raw.right);
				}
				correctInQuestion++;
				view.setBackgroundResource(R.drawable.right_answer_box);
				view.setEnabled(false);
				// Only the first correct tap finishes the question, which is logged as right
				// before the next one appears after a second.
				if (correctInQuestion == 1) {
					{
						answerLog.add(questionIndex,
								currentQuestion.word + "|"
										+ currentQuestion.audioFile + "|"
										+ currentQuestion.imageName + "|true"
										+ "|" + currentQuestion.translation);
					}
					AppHelper.disableViewTree(root);
					currentOptions = null;
					questionIndex++;
					totalScore += secondsLeft;
					timer.cancel();
					
					// A first-try answer passes 1; one after two wrong picks passes 3.
					score.addScore(buttonClickCount);
					new Handler().postDelayed(new Runnable() {
						
						public void run() {
							showNextQuestion();
						}
					}, 1000);
					
				}
			} else {
				
				// A wrong view is disabled after its first tap, so each wrong option counts once.
				if(view.isEnabled()){
					wrongAttempts++;
					wrongInQuestion++;
				}
				view.setBackgroundResource(R.drawable.wrong_answer_box);
				view.setEnabled(false);
				wrongText.setText("" + wrongAttempts);
				if (soundOn) {
					audioPlayer.play(R.raw.wrong);
				}
				// With one correct image among four, three wrong picks means every wrong option
				// was tried; the question is logged as wrong.
				if (wrongInQuestion == 3) {
					{
						answerLog.add(questionIndex,
								currentQuestion.word + "|"
										+ currentQuestion.audioFile + "|"
										+ currentQuestion.imageName + "|false"
										+ "|" + currentQuestion.translation);
					}
					AppHelper.disableViewTree(root);
					questionIndex++;
					currentOptions = null;
					totalScore += secondsLeft;
					timer.cancel();
					
					new Handler().postDelayed(new Runnable() {
						public void run() {
							showNextQuestion();
						}
					}, 1000);
					
				}
			}
		}
	}
	
	final class QuestionLoadTask extends AsyncTask {
		/**
		 * Null questions seen while attaching wrong options; any nonzero count keeps the game from
		 * starting.
		 */
		int missingCount = 0;
		
		public QuestionLoadTask() {
		}
		
		private Void loadQuestions() {
			ArrayList<String> imageLinks = null;
			try {
				// Only gameId 13 loads questions; for other games the list stays empty.
				if (gameId == 13) {
					int count = 0;
					System.out.println("lower Limit " + lowerLimit);
					System.out.println("Upper Limit " + upperLimit);
					
					LanguageDatabase.getInstance(activity);
					questions = LanguageDatabase.getPictureWords(lowerLimit, upperLimit, totalQuestions,
									selectedCategories);
					
					// A null entry does not advance count, so the same slot is rechecked until
					// missingCount reaches 20. If fewer than totalQuestions items come back, get
					// throws and the catch keeps the shorter list.
					while (count < totalQuestions) {
						if (questions.get(count) != null) {
							LanguageDatabase.getInstance(activity);
							imageLinks = LanguageDatabase
									.getRandomImages(lowerLimit,
											upperLimit,
											questions.get(count)
											.id, activity);
							((Question) questions.get(count)).wrongOptions = imageLinks;
							System.out.println("Size of questions arraylist1  " + questions.size());
							count++;
						} else {
							missingCount++;
							if (missingCount == 20) {
								return null;
							}
						}
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		protected Object doInBackground(Object[] arg0) {
			return loadQuestions();
		}
		
		protected void onPostExecute(Object arg0) {
			loadingDialog.dismiss();
			paused = false;
			// E.g. 18 loaded questions make an 18-question game while initialQuestionCount stays
			// 25.
			if (totalQuestions > questions.size()) {
				totalQuestions = questions.size();
			}
			
			// Shows an alert and returns before showNextQuestion, so play never starts.
			if (missingCount > 0) {
				AppHelper.showAlert(labels.get("msgQuizLessQuestionAlert"),
						activity);
				return;
			}
			
			transparentOverlay.setVisibility(View.INVISIBLE);
			pausedText.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);
			System.out.println("Size of questions arraylist" + questions.size());
			showNextQuestion();
			
		}
		
		protected void onPreExecute() {
			// Back cancels the loading dialog but a touch outside does not; the overlay covers the
			// screen while loading.
			loadingDialog = ProgressDialog
					.show(activity, null,
							labels.get("msgDataLoading"),
							true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			transparentOverlay.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
	}
	
}
