/*
 * Shows the results of a finished word game. It reads the score, timing, wrong attempts and
 * per-answer details from the launching intent. It compares the score with the stored high scores
 * to decide whether to show a new-record badge and play a sound, saves the score, then rereads the
 * list for the high-score panel. One layout holds two panels, and the buttons switch between them,
 * retry the same game, or share a screenshot. Screenshot files share a name prefix and extension,
 * so deleteOldScreenshots can remove earlier ones on each resume and before each new share. A
 * retry flag, cleared in onResume, lets only one retry start per visit.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.ld.lang.adapter.ScoreAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScoreCardActivity extends ActionBarHomeActivity
{
	private TextView scoreText, avgTimeText, wrongAttemptText, totalTimeText, answersTitle, scoreDetailTitle, highScoreTitle;

	/**
	 * Localized labels keyed by names such as lblGameScore, loaded once in onCreate; the screen's
	 * labels, titles and alert texts are looked up here.
	 */
	private HashMap<String, String> strings;
	/**
	 * Per-answer entries from the intent extra "details", passed unchanged to ScoreAdapter to fill
	 * the answers list.
	 */
	private ArrayList<String> details;
	private TextView scoreView,totalTimeView,averageTimeView,wrongAttemptsView;
	private ImageView retryButton,highScoreButton,newRecordImage,shareButton;
	private LayoutInflater inflater;
	private ListView answersList;
	private float averageTime = 0;
	private SharedPreferences prefs;
	private MediaPlayer player;

	/**
	 * Results copied from the intent in onCreate. score is the float extra truncated to int, so
	 * 12.9 becomes 12. category and gameType choose the high-score table, the toolbar title and
	 * the activity that retry opens.
	 */
	private int score=0,totalTime=0,totalQuestions=0,wrongAttempts=0,category=0,gameType=0;
	/**
	 * High scores for this category and game. After onCreate it holds the list read after the
	 * current score was saved, and showHighScores reads at most its first three entries.
	 */
	private ArrayList<Float> scores;
	private TextView firstScoreView,secondScoreView,thirdScoreView;
	private SharedPreferences.Editor prefsEditor;
	private RelativeLayout highScoreContainer,goldTrophyLayout,silverTrophyLayout,bronzeTrophyLayout,rootLayout;
	private RelativeLayout scoreLayout,highScoreLayout;
	/**
	 * Set on the first retry tap so that repeated taps cannot start the game twice; onResume
	 * clears it again.
	 */
	private boolean retryPending;
	private Button backButton;
	/**
	 * The prefix and extension mark files this screen created, so deleteOldScreenshots deletes
	 * only those and leaves other files in screenshotDir alone.
	 */
	private String screenshotPrefix = "score_screenShot_";
	private String screenshotExtension = ".jpg";
	private File screenshotDir = null;
	private File screenshotFile = null;

	private String gameTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppHelper.installCrashLogger();
		// When AppHelper.stopDayOffset is 0 the screen is not built: the user is sent to the
		// splash screen, and the early return skips every view lookup below.
		if (AppHelper.stopDayOffset==0)
		{
			AppHelper.redirectToSplash(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_score);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_score_card);
		strings=loadStringMap();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		answersList=(ListView)findViewById(R.id.lv_answers);
		scoreView=(TextView)findViewById(R.id.tv_score);
		totalTimeView=(TextView)findViewById(R.id.tv_total_time);
		answersTitle = (TextView)findViewById(R.id.tv_Answers);
		scoreDetailTitle = (TextView)findViewById(R.id.tvScoredetail);
		highScoreTitle = (TextView)findViewById(R.id.tvHighscore);
		totalTimeText = (TextView) findViewById(R.id.tv_totaltime_text);
		// Each label gets a scrolling movement method so that a long translated text can scroll
		// inside its view.
		totalTimeText.setMovementMethod(new ScrollingMovementMethod());
		wrongAttemptText = (TextView) findViewById(R.id.tv_wrongatempt_text);
		wrongAttemptText.setMovementMethod(new ScrollingMovementMethod());
		avgTimeText = (TextView) findViewById(R.id.tv_avgtime_text);
		avgTimeText.setMovementMethod(new ScrollingMovementMethod());
		scoreText = (TextView)findViewById(R.id.tv_score_text);
		scoreText.setMovementMethod(new ScrollingMovementMethod());
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setScroller(new Scroller(this));
		backButton.setVerticalScrollBarEnabled(true);
		backButton.setMovementMethod(new ScrollingMovementMethod());

		averageTimeView=(TextView)findViewById(R.id.tv_average_time);
		wrongAttemptsView=(TextView)findViewById(R.id.tv_wrong_attempts);
		retryButton=(ImageView)findViewById(R.id.btn_retry);
		retryButton.setVerticalScrollBarEnabled(true);
		highScoreButton=(ImageView)findViewById(R.id.btn_highscore);
		highScoreButton.setVerticalScrollBarEnabled(true);

		shareButton = (ImageView) findViewById(R.id.btn_share);
		shareButton.setVerticalScrollBarEnabled(true);
		newRecordImage=(ImageView)findViewById(R.id.iv_newrecord);
		scoreLayout = (RelativeLayout) findViewById(R.id.rl3);
		highScoreLayout = (RelativeLayout) findViewById(R.id.rl2);
		highScoreContainer = (RelativeLayout) findViewById(R.id.rlhigh_Score);
		goldTrophyLayout = (RelativeLayout) findViewById(R.id.rl_goldTrophy);
		silverTrophyLayout = (RelativeLayout) findViewById(R.id.rl_silverTrophy);
		bronzeTrophyLayout = (RelativeLayout) findViewById(R.id.rl_BronzeTrophy);
		firstScoreView=(TextView)findViewById(R.id.tv_firstscore);
		secondScoreView=(TextView)findViewById(R.id.tv_secondscore);
		thirdScoreView=(TextView)findViewById(R.id.tv_thirdscore);
		
		answersTitle.setText(strings.get("lblGameScoreCardTitle"));
		scoreDetailTitle.setText(strings.get("lblScoreCard"));
		scoreText.setText(strings.get("lblGameScore"));
		totalTimeText.setText(strings.get("lblGameScoreCardTotalTime"));
		wrongAttemptText.setText(strings.get("lblGameWrongAtempt"));
		avgTimeText.setText(strings.get("lblGameScoreCardAvgTime"));
		highScoreTitle.setText(strings.get("lblGameScoreCardHighScore"));
		backButton.setText(strings.get("lblGameScoreCardBack"));
		// Dropping the transformation method shows the label text as given, without any
		// transformation such as all-caps that the button style might apply.
		backButton.setTransformationMethod(null);
		prefs=getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		prefsEditor=prefs.edit();
		
		// Any earlier player is released before a new one is made for the high-score sound. The
		// sound starts only when a new record is found and the sp_set_game_sound preference
		// (default true) is on.
		if(player!=null)
		{
			player.release();
			player=null;
		}
	    player=MediaPlayer.create(ScoreCardActivity.this, R.raw.highscore);
	    player.setLooping(false);
	    player.setVolume(100, 200);

		// Missing numeric extras fall back to 0. The details extra has no default and is null when
		// absent.
		score=(int)getIntent().getFloatExtra("score", 0);
		totalTime=getIntent().getIntExtra("totalTime", 0);
		totalQuestions=getIntent().getIntExtra("totalQuestions", 0);
		details=getIntent().getStringArrayListExtra("details");
		wrongAttempts=getIntent().getIntExtra("wrongAttempts", 0);
		category=getIntent().getIntExtra("selCategory", 0);
		gameType=getIntent().getIntExtra("selGame", 0);
		DatabaseUtils.init(this);
		scores=DatabaseUtils.getHighScores(category, gameType);

		// The record check uses the scores stored before this game. With fewer than three stored,
		// any nonzero score equal to none of them counts: stored [50, 30] with score 40 shows the
		// badge, and score 30 does not. With three or more stored, the score must exceed the entry
		// at index 2.
		if(scores.size()==0&&score!=0)
		{
			newRecordImage.setVisibility(View.VISIBLE);

			if (prefs.getBoolean("sp_set_game_sound", true)) {
				player.start();
			}
			
		}
		else if(scores.size()==1&&scores.get(0)!=score&&score!=0)
		{
			newRecordImage.setVisibility(View.VISIBLE);

			if (prefs.getBoolean("sp_set_game_sound", true)) {
				player.start();
			}
			
		}
		else if(scores.size()==2&&scores.get(0)!=score&&scores.get(1)!=score&&score!=0)
		{
			newRecordImage.setVisibility(View.VISIBLE);

			if (prefs.getBoolean("sp_set_game_sound", true)) {
				player.start();
			}
			
		}
		else if(scores.size()>2&&scores.get(2)<score)
		{
			newRecordImage.setVisibility(View.VISIBLE);

			if (prefs.getBoolean("sp_set_game_sound", true)) {
				player.start();
			}
			
		}

		// Only nonzero scores are saved, so a zero result leaves the table unchanged. The list is
		// then reread so that the high-score panel includes this game's score.
		if(score!=0)
		{
			DatabaseUtils.init(this);
			DatabaseUtils.saveHighScore(score, category, gameType);
		}

		DatabaseUtils.init(this);
		scores=DatabaseUtils.getHighScores(category, gameType);
		
		// With no stored scores at all, both the high-score button and its container are hidden.
		if(scores.size()==0)
		{
			highScoreButton.setVisibility(View.GONE);
			highScoreContainer.setVisibility(View.GONE);
		}
		
		scoreView.setText(""+Math.round(score));
		totalTimeView.setText(totalTime+" s");
		// The average is total seconds divided by the question count, shown to two decimals: 95 s
		// over 10 questions gives 9.50 s. With totalQuestions 0 the float division yields NaN or
		// Infinity instead of throwing.
		averageTime=((float)totalTime)/totalQuestions;
		averageTimeView.setText(String.format("%.02f", averageTime)+" s");
		wrongAttemptsView.setText(""+wrongAttempts);

		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		answersList.setAdapter(new ScoreAdapter(this, details,gameType,category));
		// the score card counter only counts known category/game combinations
		switch (category) 
		{
			case 0:
				switch (gameType) 
				{
					case 0:
						gameTitle = strings.get("lblGameArmyOfCategories");
						// Each increment reads the stored counter, adds one and writes the result
						// back asynchronously with apply.
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
						break;
					case 1:
						gameTitle = strings.get("lblGameWordBattle");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
						break;
					case 2:
						gameTitle = strings.get("lblGameWarOfWords");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
						break;
					default:
						break;
				}
			break;
			case 1:
				switch (gameType) 
				{
					case 0:
						gameTitle = strings.get("lblChallengeArmyOfCategories");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
					break;
					case 1:
						gameTitle = strings.get("lblChallengeWordBattle");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
					break;
					case 2:
						gameTitle = strings.get("lblChallengeWarOfWords");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
					break;
					case 3:
						gameTitle = strings.get("lblChallengeGuessTheWord");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
					break;
					case 4:
						gameTitle = strings.get("lblChallengeScramble");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
					break;
					default:
					break;
				}
			break;
			case 3:
				switch (gameType) 
				{
					case 3:
						gameTitle = strings.get("lblGameGuessTheWord");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
					break;
					case 4:
						gameTitle = strings.get("lblGameScramble");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1).apply();
					break;
					default:
					break;
				}
			break;
			default:
			break;
		}
		setupToolbar(gameTitle, toolbar);
		
		retryButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				retryGame(v);
			}
		});
		
		highScoreButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				showHighScores(v);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				backToScoreCard(v);
			}
		});
		
		// Screenshots go into a subfolder of the app-specific external files directory for
		// Podcasts, created if missing. shareScreenshot and deleteOldScreenshots both depend on
		// this field being set here.
		screenshotDir = new File(getApplicationContext().getExternalFilesDir(android.os.Environment.DIRECTORY_PODCASTS),"score_screenshot_sharing_files/");
		if(!screenshotDir.exists())
			screenshotDir.mkdirs();

		shareButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				shareScreenshot(v);
			}
		});
		
	}

	@Override
	public void onResume() 
	{
		// Returning to this screen re-enables retry and removes the screenshot left from an
		// earlier share.
		retryPending = false;
		deleteOldScreenshots();
		super.onResume();
	}
	
	/**
	 * Without a network connection it only shows an alert. Otherwise it deletes earlier
	 * screenshots, captures the screen to a new file and opens a chooser with that image and a
	 * text. A NullPointerException during capture or save is caught and printed, and the share
	 * intent is still sent.
	 */
	private void shareScreenshot(View v)
	{
		if(!AppHelper.isNetworkConnected(this))
		{
			AppHelper.showAlert(strings.get("msgInternetErrorAlert"), ScoreCardActivity.this);
		}
		else
		{
			deleteOldScreenshots();
			Bitmap bitmap = null;
			try 
			{
				// The millisecond timestamp keeps each name unique: score_screenShot_, then the
				// current time, then .jpg.
				screenshotFile = new File(screenshotDir.getAbsolutePath(), ""+screenshotPrefix + System.currentTimeMillis() + screenshotExtension);
				bitmap = FileUtils.captureScreen(ScoreCardActivity.this);
				FileUtils.saveBitmap(bitmap, screenshotFile.toString());
			} 
			catch (NullPointerException e) 
			{
				e.printStackTrace();
			}
			Uri uri = null;
			// From API 24 the file is exposed through a content URI from the FileProvider. The
			// authority must match the one declared in the manifest.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri=FileProvider.getUriForFile(ScoreCardActivity.this,"com.seltavik.ld.lang.turkish.provider",screenshotFile);
			} else {
				uri = Uri.fromFile(screenshotFile);
			}
			System.out.println("uri :- "+uri);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Speak Turkish");
			
			// Every "@" in the msgFBPostScore label becomes a space, and then the score and the
			// store link are appended.
			shareIntent.putExtra(Intent.EXTRA_TEXT, strings.get("msgFBPostScore").replaceAll("@", " ") + " " + score+ " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish");
			shareIntent.setFlags(1);
			shareIntent.addFlags(2);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(shareIntent, strings.get("lblSharingTitle")));
		}
	}

	/**
	 * Reverses showHighScores by hiding the high-score layout and showing the score layout again.
	 */
	private void backToScoreCard(View v)
	{
		highScoreLayout.setVisibility(View.INVISIBLE);
		scoreLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Logs an analytics event, shows the high-score panel and fills up to three ranks from scores
	 * by index, rounding each value. Trophy layouts for missing ranks are set to GONE and stay
	 * hidden for the rest of this screen. With an empty list, all three texts are cleared.
	 */
	private void showHighScores(View v)
	{
		Analytics.getInstance(this);
		Analytics.logEvent("Check High Score");

		scoreLayout.setVisibility(View.INVISIBLE);
		highScoreLayout.setVisibility(View.VISIBLE);

		switch (scores.size()) 
		{
			case 0:
				firstScoreView.setText("");
				secondScoreView.setText("");
				thirdScoreView.setText("");
			break;
			case 1:
				firstScoreView.setText(""+Math.round(scores.get(0)));
				silverTrophyLayout.setVisibility(View.GONE);
				bronzeTrophyLayout.setVisibility(View.GONE);
			break;
			case 2:
				firstScoreView.setText(""+Math.round(scores.get(0)));
				secondScoreView.setText(""+Math.round(scores.get(1)));
				bronzeTrophyLayout.setVisibility(View.GONE);
			break;
			default:
				firstScoreView.setText(""+Math.round(scores.get(0)));
				secondScoreView.setText(""+Math.round(scores.get(1)));
				thirdScoreView.setText(""+Math.round(scores.get(2)));
			break;
		}
		
	}

	/**
	 * Maps the category and game type to the activity to relaunch. Category 0 always opens
	 * WarOfWordsActivity. Category 1 chooses by game type. Category 3 opens GuessTheWordActivity
	 * for type 3. Any other case falls back to ScrambleActivity. It sets the
	 * activity_call_by_scorecard preference and forwards the category, game, level (default 1),
	 * question count and game sound flag. It then finishes so that back does not return to this
	 * screen.
	 */
	private void retryGame(View v) 
	{
		if(!retryPending)
		{
			retryPending = true;
			Analytics.getInstance(this);
			Analytics.logEvent("Game Retry");
			Intent intent;
			switch (category) 
			{
				case 0:
					switch (gameType) 
					{
						case 0:
							intent=new Intent(this,WarOfWordsActivity.class);
						break;
						case 1:
							intent=new Intent(this,WarOfWordsActivity.class);
						break;
						case 2:
							intent=new Intent(this,WarOfWordsActivity.class);
						break;
						default:
							intent=new Intent(this,WarOfWordsActivity.class);
						break;
					}
				break;
				case 1:
					switch (gameType) 
					{
						case 0:
							intent=new Intent(this,WarOfWordsActivity.class);
						break;
						case 1:
							intent=new Intent(this,WarOfWordsActivity.class);
						break;
						case 2:
							intent=new Intent(this,WarOfWordsActivity.class);
						break;
						case 3:
							intent=new Intent(this,GuessTheWordActivity.class);
						break;
						case 4:
							intent=new Intent(this,ScrambleActivity.class);
						break;
						default:
							intent=new Intent(this,ScrambleActivity.class);
							break;
					}
					break;
				case 3:
					switch (gameType) 
					{
						case 3:
							intent=new Intent(this,GuessTheWordActivity.class);
						break;
						case 4:
							intent=new Intent(this,ScrambleActivity.class);
						break;
						default:
							intent=new Intent(this,ScrambleActivity.class);
							break;
					}
						break;
				default:
					intent=new Intent(this,ScrambleActivity.class);
					break;
			}
			prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
			intent.putExtra("selCategory", category);
			intent.putExtra( "selGame" ,gameType);
			intent.putExtra("level",getIntent().getIntExtra("level", 1));
			intent.putExtra("totalQuestions",totalQuestions);
			intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set", false));
			startActivity(intent);
			finish();
		}

	}
	
	
	/**
	 * Deletes files in screenshotDir whose names start with the prefix and end with the extension.
	 * Any exception, such as one from a null screenshotDir, is caught and printed instead of
	 * reaching the caller.
	 */
	private void deleteOldScreenshots() 
	{
		try 
		{
			if (screenshotDir.isDirectory() && screenshotDir.listFiles() != null) 
			{
				for (File f : screenshotDir.listFiles()) 
				{
					if (f.getName().startsWith(screenshotPrefix)&& f.getName().endsWith(screenshotExtension)) 
					{
						System.out.println("File deteted:"+ f.getAbsolutePath());
						f.delete();
					}
				}
			} 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs a Score Card analytics event on each start. Analytics exceptions are printed, and
	 * super.onStart still runs.
	 */
	@Override
	public void onStart() {
		try {
			Analytics.getInstance(this);
			Analytics.getInstance(this);
			Analytics.logEvent("Score Card");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// Analytics exceptions are caught here as well, so super.onStop always runs.
		try {
			Analytics.getInstance(this);
			Analytics.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}
