/*
 * Lets the player set up a game before it starts: the mode (practice or challenge), the
 * difficulty, the number of questions and which word categories are active. It then launches the
 * chosen game activity and passes those choices as intent extras. onCreate reads the game and mode
 * indices from the launching intent, binds the views and localized labels, and calls
 * refreshCategoryState, which reads the active categories from LanguageDatabase and decides
 * whether the level controls are shown. Click handlers write to the shared fields difficulty,
 * categoryIndex, questionCount and gameLabel, and startGame reads them later. A start click may
 * first show an interstitial ad counted in SharedPreferences, with startGame then run from the ad
 * listener's close callback; otherwise startGame runs directly.
 */
package com.seltavik.ld.lang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.adapter.SelectionAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.SelectionCallback;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

public class GameLevelActivity extends ActionBarHomeActivity implements SelectionCallback {
	/**
	 * Sent as "totalQuestions". onCreate sets it to 5, and after that it follows the seek bar's
	 * progress, except for games 11 and 12, which keep it fixed at 5.
	 */
	private int questionCount = 0;
	/**
	 * Sent as "selCategory". It starts from the intent extra of the same name (default 0). The
	 * practice button sets it to 0 and the challenge button to 1, and games 5, 6 and 8 force it to
	 * 2.
	 */
	private int categoryIndex = 0;
	/**
	 * Read once from the "selGame" extra. It picks the label and level check in
	 * refreshCategoryState, the visible controls in onCreate, and the target activity in
	 * startGame.
	 */
	private int gameIndex = 0;
	/**
	 * Sent as "level". The easy button sets 1 and the hard button 2, but each refreshCategoryState
	 * call overwrites it with the default_level or no_level_selected resource value.
	 */
	private int difficulty = 1;
	/**
	 * Requested only when the network is connected, so it stays null offline; the start handler
	 * checks for null before using it.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Set by the first start tap so repeated taps cannot start the game twice; onResume clears it.
	 */
	private boolean clickLocked;
	private Button practiceButton, startButton, easyButton, hardButton,
			challengeButton;
	private TextView messageText, selectedQuestionsText, easyLevelText,
			hardLevelText, modeText;
	private SeekBar questionSeekBar;
	/**
	 * Localized UI strings keyed by label name. Every text set on this screen comes from here, so
	 * it must be filled before any setText call.
	 */
	HashMap<String, String> labels;
	private Toolbar toolbar;
	private String gameLabel;
	private RelativeLayout selectCategoryLayout;
	private TextView categoryTitle, chosenCategoryText;
	private ScrollView gameScroll;
	/**
	 * In-memory copy of the "for_quiz_interstitial_counter" preference. It grows by one each time
	 * this screen is created, and the ad branch of the start handler needs it to be at least 3.
	 */
	private int interstitialCounter=0;
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private String gameName;
	
	/*
	 * returns false only if the given category list matches the currently selected categories
	 * (same size and same entries, ignoring case)
	 */
	boolean isSelectionChanged(ArrayList<String> newCategories){
		System.out.println("size: " + selectedCategories.size() + " " + newCategories.size());
		// The comparison is by position, so the same categories in a different order count as
		// changed: [A, B] against [B, A] gives two mismatches and returns true. selectedCategories
		// must already have been built by refreshCategoryState, otherwise it is null here.
		if(newCategories.size() == selectedCategories.size()){
			int mismatchCount = 0;
			for(int i=0; i<newCategories.size(); i++){
				if(!newCategories.get(i).equalsIgnoreCase(selectedCategories.get(i))){
					mismatchCount++;
				}
			}
			if(mismatchCount == 0){
				return false;
			}
		}
		return true;
	}
	
	/*
	 * in this method we will check is there enough words for selected levels 
	 * (Easy and hard)
	 */
	void refreshCategoryState(){
		// Counts the categories flagged active (field selected) and rebuilds selectedCategories from
		// their English names (field code), so it is rebuilt fresh on each call.
		int catNumberOffset =0;
		selectedCategories = new ArrayList<>();
		
		// Category rows come from the database on each call, so the count reflects whatever the
		// selection dialog last saved.
		LanguageDatabase instance = LanguageDatabase.getInstance(this);
		final ArrayList<LanguageItem2> gameCategories = instance.getGameCategories();
		
		for(int i=0; i<gameCategories.size(); i++){
			if(gameCategories.get(i).selected){
				catNumberOffset ++;
				selectedCategories.add(gameCategories.get(i).code);
			}
		}
		
		// Every case runs the same check and differs only in the toolbar label it picks. When all
		// categories are active, lacksWordsFor is skipped and the default level is used. For
		// example, with 10 categories and 3 active, lacksWordsFor gets those 3 codes. A gameIndex
		// with no case here, such as 1 or 2, leaves difficulty, gameLabel and the scroll
		// visibility as they were.
		switch (gameIndex) {
		case 10:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				// Enough words for a partial selection keeps the level choice visible at the
				// default level; too few words hides it and sets the no-level-selected value.
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				difficulty = getResources().getInteger(R.integer.default_level);
				gameScroll.setVisibility(View.VISIBLE);
			}
			// gameLabel set here is what onCreate passes to setupToolbar and what onStart logs.
			this.gameLabel = labels.get("lblVisualRoundQuiz");
			break;
		case 4:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				difficulty = getResources().getInteger(R.integer.default_level);
				gameScroll.setVisibility(View.VISIBLE);
			}
			this.gameLabel = labels.get("lblGameScramble");
			break;
		case 3:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				difficulty = getResources().getInteger(R.integer.default_level);
				gameScroll.setVisibility(View.VISIBLE);
			}
			this.gameLabel = labels.get("lblGameGuessTheWord");
			break;
		case 0:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				difficulty = getResources().getInteger(R.integer.default_level);
				gameScroll.setVisibility(View.VISIBLE);
			}
			this.gameLabel = labels.get("lblGameArmyOfCategories");
			break;
		case 5:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				gameScroll.setVisibility(View.VISIBLE);
				difficulty = getResources().getInteger(R.integer.default_level);
			}
			this.gameLabel = labels.get("lblAudioGameSoundChamp");
			break;
		case 6:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				gameScroll.setVisibility(View.VISIBLE);
				difficulty = getResources().getInteger(R.integer.default_level);
			}
			this.gameLabel = labels.get("lblAudioGameSoundDIce");
			break;
		case 11:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				difficulty = getResources().getInteger(R.integer.default_level);
				gameScroll.setVisibility(View.VISIBLE);
			}
			this.gameLabel = labels.get("lblIMageMatch");
			break;
		case 12:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					gameScroll.setVisibility(View.VISIBLE);
					difficulty = getResources().getInteger(R.integer.default_level);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				gameScroll.setVisibility(View.VISIBLE);
				difficulty = getResources().getInteger(R.integer.default_level);
			}
			this.gameLabel = labels.get("lblWordMatch");
			break;
		case 8:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				difficulty = getResources().getInteger(R.integer.default_level);
				gameScroll.setVisibility(View.VISIBLE);
			}
			this.gameLabel = labels.get("lblPronounceGameText");
			break;
		case 13:
			if(gameCategories.size()!=catNumberOffset){
				boolean lacksWords = LanguageDatabase.getInstance(this).lacksWordsFor(this.gameIndex, selectedCategories);
				if(!lacksWords){
					difficulty = getResources().getInteger(R.integer.default_level);
					gameScroll.setVisibility(View.VISIBLE);
				} else {
					gameScroll.setVisibility(View.GONE);
					difficulty = getResources().getInteger(R.integer.no_level_selected);
					messageText.setText(labels.get("msgSetNumberOfQues"));
				}
			} else {
				difficulty = getResources().getInteger(R.integer.default_level);
				gameScroll.setVisibility(View.VISIBLE);
			}
			this.gameLabel = labels.get("lblGuessVisualForWord");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The crash logger is installed before the splash check, so even a redirected launch has
		// it.
		com.seltavik.ld.lang.appsupport.AppHelper.installCrashLogger();
		// A zero stopDayOffset sends the user to the splash screen. The return stops the rest of
		// onCreate from binding views and setting listeners on an activity that is already
		// finishing.
		if (AppHelper.stopDayOffset == 0) {
			AppHelper.redirectToSplash(this);
			finish();
			return;
		}
		
		// This preference file holds the interstitial counter and the "to_check_remove_ads_inapp"
		// flag read by the start handler.
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				MODE_PRIVATE);
		
		setContentView(R.layout.activity_game_level);
		// loadStringMap must run before the setText calls below, since they all read from labels.
		labels = loadStringMap();
		setupBannerAd();
		messageText = (TextView) findViewById(R.id.tv_msg_game);
		selectedQuestionsText = (TextView) findViewById(R.id.tv_sel_questions);
		easyButton = (Button) findViewById(R.id.btn_level_easy);
		hardButton = (Button) findViewById(R.id.btn_level_hard);
		startButton = (Button) findViewById(R.id.btn_start);
		practiceButton = (Button) findViewById(R.id.btn_selecte_game);
		challengeButton = (Button) findViewById(R.id.btn_selecte_chanllenge);
		hardLevelText = (TextView) findViewById(R.id.tv_hard_level_txt);
		easyLevelText = (TextView) findViewById(R.id.tv_easy_level_txt);
		modeText = (TextView) findViewById(R.id.tv_mode);
		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		questionSeekBar = (SeekBar) findViewById(R.id.sb_no_of_questions);
		selectCategoryLayout = (RelativeLayout)findViewById(R.id.select_category);
		// A null transformation method turns off the button's default all-caps transform, so the
		// level names keep the case given in the labels.
		easyButton.setTransformationMethod(null);
		hardButton.setTransformationMethod(null);
		categoryTitle = (TextView)findViewById(R.id.category_title);
		chosenCategoryText = (TextView)findViewById(R.id.choosed_category);
		gameScroll = (ScrollView)findViewById(R.id.sv_game);

		messageText.setText(labels.get("lblSelectGameLevelText"));
		easyLevelText.setText(labels.get("lblGameBegineerLevelAplabetsCount"));
		hardLevelText.setText(labels.get("lblGameExpertLevelAlphabetsCount"));
		easyButton.setText(labels.get("lblGameDifficultyBeginner"));
		hardButton.setText(labels.get("lblGameDifficultyExpert"));
		startButton.setText(labels.get("lblGameLevelStart"));
		practiceButton.setText(labels.get("lblPractice"));
		challengeButton.setText(labels.get("lblGameCategoryChallenge"));
		modeText.setText(labels.get("lblGameMode"));
		categoryTitle.setText(labels.get("lblSettingSelectionCategory"));
		// The green background marks the selected mode; at startup practice is marked, and the
		// mode buttons swap these two drawables later.
		challengeButton.setBackgroundResource(R.drawable.roundedbutton2);
		practiceButton
				.setBackgroundResource(R.drawable.roundedbutton_green);
		// The category line reads "all" only when every game category is active, and
		// "personalized" otherwise.
		if(LanguageDatabase.getInstance(this).areAllGameCategoriesActive()){
			chosenCategoryText.setText(labels.get("lblNotificationButtonAll"));
		}else{
			chosenCategoryText.setText(labels.get("lblPersonalized"));
		}
		// Each creation of the screen adds one to the stored counter, commits it and reads it
		// back. For example, a stored 2 becomes 3, which lets the next start tap show an ad if one
		// is loaded.
		interstitialCounter=prefs.getInt("for_quiz_interstitial_counter",0);
		editor = prefs.edit();
		interstitialCounter++;
		editor.putInt("for_quiz_interstitial_counter", interstitialCounter);
		editor.commit();
		interstitialCounter=prefs.getInt("for_quiz_interstitial_counter",0);
		
		// The network is checked again below, so the listener is only attached when an ad object
		// could have been created.
		if(AppHelper.isNetworkConnected(GameLevelActivity.this))
			interstitialAd= getInterstitialAd();
		
		if(AppHelper.isNetworkConnected(GameLevelActivity.this)){
			if(interstitialAd!=null)
			interstitialAd.setAdListener(new AdListener() {
				
				@Override
				public void onAdClosed() {
					// startGame runs only after the ad is dismissed, which is why the branch in
					// the start handler that shows the ad does not call startGame itself.
					super.onAdClosed();
					startGame();
				}
				@Override
				public void onAdFailedToLoad(int arg0) {
					super.onAdFailedToLoad(arg0);
				}
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}
			});
		}
		// Both extras default to 0 when the launching intent does not carry them.
		categoryIndex = getIntent().getIntExtra("selCategory",
				0);
		gameIndex = getIntent().getIntExtra("selGame",0);
		questionCount = 5;

		// Games 5, 6 and 8 hide the mode choice and always run with categoryIndex 2 and 5
		// questions.
		if (this.gameIndex == 5
				|| this.gameIndex == 6
				|| this.gameIndex == 8) {
			practiceButton.setVisibility(View.GONE);
			modeText.setVisibility(View.GONE);
			questionCount = 5;
			categoryIndex = 2;
			challengeButton.setVisibility(View.GONE);
		}
		// Games 11 and 12 hide the question-count controls and run with a fixed 5 questions.
		if(this.gameIndex==11 || this.gameIndex==12){
			messageText.setVisibility(View.GONE);
			questionCount = 5;
			questionSeekBar.setVisibility(View.GONE);
			selectedQuestionsText.setVisibility(View.GONE);
		}
		System.out.println("select game : "+gameIndex);
		// The call must come after the views are bound, because it writes to gameScroll and
		// messageText. It must also come before setupToolbar, because it sets gameLabel.
		refreshCategoryState();
		setupToolbar(gameLabel, toolbar);
		easyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A direct tap sets difficulty to 1, replacing whatever value refreshCategoryState
				// chose.
				difficulty = 1;
				hardButton.setBackgroundResource(R.drawable.roundedbutton2);
				easyButton
						.setBackgroundResource(R.drawable.roundedbutton_green);
			}
		});
		hardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				difficulty = 2;
				hardButton
						.setBackgroundResource(R.drawable.roundedbutton_green);
				easyButton.setBackgroundResource(R.drawable.roundedbutton2);
			}
		});
		practiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Practice mode shows the question controls again after challenge hid them. Games
				// 11 and 12 hide them again and reset the count to 5, and a game without a case
				// keeps its current label.
				categoryIndex = 0;
				messageText.setVisibility(View.VISIBLE);
				challengeButton
						.setBackgroundResource(R.drawable.roundedbutton2);
				practiceButton
						.setBackgroundResource(R.drawable.roundedbutton_green);
				selectedQuestionsText.setVisibility(View.VISIBLE);
				questionSeekBar.setVisibility(View.VISIBLE);

				switch (gameIndex) {
				case 0:
					gameLabel = labels.get("lblGameArmyOfCategories");
					break;
				case 3:
					gameLabel = labels.get("lblGameGuessTheWord");
					break;
				case 4:
					gameLabel = labels.get("lblGameScramble");
					break;
				case 10:
					gameLabel = labels.get("lblVisualRoundQuiz");
					break;
				case 11:
					gameLabel = labels.get("lblIMageMatch");
					messageText.setVisibility(View.GONE);
					questionSeekBar.setVisibility(View.GONE);
					selectedQuestionsText.setVisibility(View.GONE);
					questionCount = 5;
					break;
				case 12:
					gameLabel = labels.get("lblWordMatch");
					messageText.setVisibility(View.GONE);
					questionSeekBar.setVisibility(View.GONE);
					selectedQuestionsText.setVisibility(View.GONE);
					questionCount = 5;
					break;
				case 13:
					gameLabel = labels.get("lblGuessVisualForWord");
					break;
				default:
				}
				setupToolbar(gameLabel, toolbar);
			}
		});
		challengeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Challenge mode hides the question controls but keeps the last questionCount,
				// except for games 11 and 12, which are forced back to 5.
				categoryIndex = 1;
				messageText.setVisibility(View.GONE);
				selectedQuestionsText.setVisibility(View.GONE);
				questionSeekBar.setVisibility(View.GONE);
				practiceButton
						.setBackgroundResource(R.drawable.roundedbutton2);
				challengeButton
						.setBackgroundResource(R.drawable.roundedbutton_green);

				switch (gameIndex) {
				case 0:
					gameLabel = labels.get("lblChallengeArmyOfCategories");
					break;
				case 3:
					gameLabel = labels.get("lblChallengeGuessTheWord");
					break;
				case 4:
					gameLabel = labels.get("lblChallengeScramble");
					break;
				case 10:
					gameLabel = labels.get("lblVisualRoundQuiz");
					break;
				case 11:
					gameLabel = labels.get("lblIMageMatch");
					questionCount = 5;
					break;
				case 12:
					gameLabel = labels.get("lblWordMatch");
					questionCount = 5;
					break;
				case 13:
					gameLabel = labels.get("lblGuessVisualForWord");
					break;
				default:
				}
				setupToolbar(gameLabel, toolbar);
			}
		});
		// The text is set by hand because the seek bar listener is attached only after
		// setProgress, so the call below does not trigger it.
		selectedQuestionsText.setText(labels
				.get("lblGameLevelNoOfWordsSelected") + ":- " + questionCount);
		questionSeekBar.setProgress(questionCount);
		questionSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int i,
							boolean b) {

						// A progress of 0 hides the start button, so a game can only start with at
						// least one question.
						questionCount = i;
						if (questionCount==0)
							startButton.setVisibility(View.INVISIBLE);
						else
							startButton.setVisibility(View.VISIBLE);

						selectedQuestionsText.setText(labels
								.get("lblGameLevelNoOfWordsSelected")
								+ ":- "
								+ questionCount);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the first tap runs; the lock stays set until onResume, because startGame
				// finishes this activity anyway.
				if(!clickLocked){
					clickLocked=true;
					// An ad is attempted only when the device is online, the remove-ads flag is
					// not set, and the counter is at least 3. For example, with counter 3 and a
					// loaded ad, the ad shows, the stored counter resets to 0, and the game starts
					// from onAdClosed.
					if(AppHelper.isNetworkConnected(GameLevelActivity.this)){
						if(!prefs.getBoolean("to_check_remove_ads_inapp", false)
								&& interstitialCounter>=3)
						try {
							if(interstitialAd!=null){
								if(interstitialAd.isLoaded()){
									interstitialAd.show();

									// Only the stored value is reset; interstitialCounter in
									// memory keeps its old value until the screen is created
									// again.
									editor.putInt("for_quiz_interstitial_counter", 0);
									editor.commit();
									
								}else{
									// When the ad is not loaded yet, a new request is made, the
									// stored counter is raised by one and the game starts without
									// an ad.
									interstitialAd =getInterstitialAd();
									interstitialCounter=prefs.getInt("for_quiz_interstitial_counter",0);
									interstitialCounter++;
									editor.putInt("for_quiz_interstitial_counter", interstitialCounter);
									editor.commit();
									startGame();
								}
							}else{
								startGame();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}else{
							startGame();
						}
						}else{
							startGame();
						}
				}
			}
		});
		
		/*
		 * opening the alert dialog window with CheckBox list of the categorices from where words needs to play.
		 * allowing to select (and deselect) available categories.
		 * making check box named as Selest All checked if all the categories are selected..
		 * making check box named as Selest All unchecked if all the categories are not selected..
		 */
		selectCategoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, and selectAllBox is reassigned to the
				// checkbox of that dialog.
				final Dialog selectListDialog=new Dialog(GameLevelActivity.this);
				
				selectListDialog.setContentView(R.layout.activity_category_selection);
				Button saveButton=(Button)selectListDialog.findViewById(R.id.btn_save);
				saveButton.setTransformationMethod(null);
				selectAllBox=(CheckBox)selectListDialog.findViewById(R.id.select_all);
				final ListView selectListView=(ListView)selectListDialog.findViewById(R.id.lv_list);
				TextView selectListText=(TextView)selectListDialog.findViewById(R.id.tv_title);
				saveButton.setText(labels.get("lblSettingsSave"));
				selectListText.setText(labels.get("lblSettingSelectionCategory"));
				
				LanguageDatabase instance = LanguageDatabase.getInstance(GameLevelActivity.this);
				// This one list is shared by the adapter, the select-all box and the Save button.
				// Edits to the items' selected flags are what Save writes back, and nothing
				// reaches the database before Save.
				final ArrayList<LanguageItem2> gameCategories = instance.getGameCategories();
				int activeCatCount = 0;
				for (int i =0; i < gameCategories.size(); i++) {
					if(gameCategories.get(i).selected){
						activeCatCount++;
					}
				}
				// The box starts checked only when every category is active; an empty list also
				// counts as all active, since 0 equals 0.
				if(activeCatCount==gameCategories.size())
					selectAllBox.setChecked(true);
				else selectAllBox.setChecked(false);
					
				// The activity implements SelectionCallback, and its onAllSelected sets
				// selectAllBox to the value it receives.
				SelectionAdapter selectionAdapter = new SelectionAdapter(GameLevelActivity.this, gameCategories, activeCatCount);
				selectListView.setAdapter(selectionAdapter);
				
				/*
				 * update the database with newly selected categories
				 */
				saveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LanguageDatabase instance = LanguageDatabase.getInstance(GameLevelActivity.this);
						instance.updateGameCategoryActive(gameCategories);
						selectListDialog.dismiss();
						// Refreshing after saving re-reads the categories so the level controls
						// match the new selection; a level already picked is kept while one can be chosen.
						int chosenLevel = difficulty;
						// difficulty is saved before the call because refreshCategoryState
						// overwrites it. For example, with hard (2) chosen and the refresh giving
						// default_level, the level goes back to 2; if the refresh gives
						// no_level_selected, that value stays.
						refreshCategoryState();
						int noLevel = getResources().getInteger(R.integer.no_level_selected);
						if(chosenLevel!=noLevel && difficulty!=noLevel)
							difficulty = chosenLevel;
					}
				});
				
				selectAllBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isChecked already holds the new state when the click arrives. Unchecking
						// clears every flag and checking sets every flag, in memory only, and then
						// the list is redrawn.
						if(!selectAllBox.isChecked()){
							for (int i = 0; i < gameCategories.size(); i++) {
								LanguageItem2 languageItem2 = gameCategories.get(i);
								languageItem2.selected = false;
								gameCategories.set(i, languageItem2);
							}
							((SelectionAdapter)selectListView.getAdapter()).notifyDataSetChanged();
						}else{
							for (int i = 0; i < gameCategories.size(); i++) {
								LanguageItem2 languageItem2 = gameCategories.get(i);
								languageItem2.selected = true;
								gameCategories.set(i, languageItem2);
							}
							((SelectionAdapter)selectListView.getAdapter()).notifyDataSetChanged();
						}
					}
				});
				// Cancelling the dialog skips Save, so updateGameCategoryActive is not called and
				// the database keeps its previous selection.
				selectListDialog.setCancelable(true);
				selectListDialog.show();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		// Clearing the lock here lets the start button work again when the player returns to this
		// screen.
		clickLocked=false;
		super.onResume();

	}

	@Override
	public void onStart() {
		try {
			// Analytics failures are caught and printed so they cannot stop the screen from
			// starting; the event carries the gameLabel chosen in onCreate.
			Analytics.getInstance(this);
			Analytics.getInstance(GameLevelActivity.this);
			Analytics.logEvent("Game level selection page",gameLabel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();

	}

	@Override
	public void onStop() {
		try {
			Analytics.getInstance(this);
			Analytics.getInstance(GameLevelActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
	/**
	 * Maps gameIndex to a game activity. Indices 0, 1 and 2 share WarOfWordsActivity, and any
	 * unlisted index falls back to ScrambleActivity, so i3 is never null when the extras are
	 * added.
	 */
	public void startGame(){
		Intent i3 = null;
		switch (this.gameIndex) {
		case 10:
			i3 = new Intent(GameLevelActivity.this, ImageGame.class);
			break;
		case 4:
			i3 = new Intent(GameLevelActivity.this, ScrambleActivity.class);
			break;
		case 3:
			i3 = new Intent(GameLevelActivity.this, GuessTheWordActivity.class);
			break;
		case 0:
			i3 = new Intent(GameLevelActivity.this, WarOfWordsActivity.class);
			break;
		case 1:
			i3 = new Intent(GameLevelActivity.this, WarOfWordsActivity.class);
			break;
		case 2:
			i3 = new Intent(GameLevelActivity.this, WarOfWordsActivity.class);
			break;
		case 5:
			i3 = new Intent(GameLevelActivity.this, AudioGameSample1.class);
			break;
		case 6:
			i3 = new Intent(GameLevelActivity.this, AudioGameSample2.class);
			break;
		case 11:
			i3 = new Intent(GameLevelActivity.this, ImageMatchGame.class);
			break;
		case 12:
			i3 = new Intent(GameLevelActivity.this, TextMatchGame.class);
			break;
		case 8:
			i3 = new Intent(GameLevelActivity.this, AudioSpeechGame.class);
			break;
		case 13:
			i3 = new Intent(GameLevelActivity.this, TextImagesGameActivity.class);
			break;
		default:
			i3 = new Intent(GameLevelActivity.this, ScrambleActivity.class);
			break;
		}
		i3.putExtra("selCategory", categoryIndex);
		i3.putExtra("selGame", gameIndex);
		i3.putExtra("level", difficulty);
		i3.putExtra("totalQuestions", questionCount);
		startActivity(i3);
		// finish removes this screen from the back stack, so pressing back in the game does not
		// return here.
		finish();
	}

	
	@Override
	public Void onAllSelected(boolean b) {
		selectAllBox.setChecked(b);
		return null;
	}
	

	@Override
	public Void onSelectionReset() {
		// No state is changed on reset; the method only meets the callback interface.
		return null;
	}

	/**
	 * The code values of the active categories, in database order. refreshCategoryState rebuilds
	 * it on each call, and it stays null until the first call.
	 */
	ArrayList<String> selectedCategories;
	/**
	 * Points to the checkbox of the category dialog opened most recently.
	 */
	CheckBox selectAllBox;
}
