/*
 * Runs a turbo-play pass over a ListView of WordItem rows. Pressing play first plays the lesson's
 * own clip, found through lessonId; one second later playNextItem starts walking the rows,
 * highlighting each and handing it to playRepeatedItem. playRepeatedItem plays the item's clip
 * maxRepeats times, pausing repeatDelay times 500 ms after each play, and then advances itemIndex.
 * Every delayed step captures playbackGeneration when it is posted and runs only if stopPlayback
 * has not bumped it since, so a stop cancels the pending chain. bindViews must run before play or
 * stop.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.adapter.WordAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.turkish.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public final class TurboPlayListController {

private Activity activity;
private Button shuffleButton;
private Button repeatButton;

private ToggleButton playToggle;

private TextView timerValueText, timesValueText, turboTitle, playText, shuffleText, repeatText, delayText,
	repeatTimesText;

private LinearLayout turboLayout;

/**
 * maxRepeats is how many times each row plays; repeatDelay counts half-seconds, so 1 gives 500 ms;
 * itemIndex is the row now playing.
 */
private int maxRepeats = 1, repeatDelay = 1, itemIndex = 0;

private HashMap<String, String> labels;

private ArrayList<WordItem> items;

/**
 * With repeatEnabled set, passing the last row restarts at row 0; playing gates playNextItem and
 * playRepeatedItem.
 */
private boolean repeatEnabled = false, playing = false;

/**
 * Selects the lead clip, through LanguageDatabase.getPairValue, that plays before the rows.
 */
private int lessonId;

private ListView listView;

private WordAdapter adapter;
private File voiceFile;

/**
 * Each new clip releases the previous player before this field is replaced; stopPlayback releases
 * it and sets it to null.
 */
public MediaPlayer mediaPlayer;

/**
 * The item whose clip playRepeatedItem replays; playNextItem sets it.
 */
private WordItem currentItem;
/**
 * items is shuffled in place by onShuffleClicked, so the caller's list is reordered too.
 */
public TurboPlayListController(Activity activity, ArrayList<WordItem> items, ListView listView, WordAdapter adapter,
	int lessonId) {
	this.items = items;
	this.activity = activity;
	this.listView = listView;
	this.adapter = adapter;
	this.lessonId = lessonId;

}

/**
 * Leaves every reference null, so only an instance built by the other constructor can bind views
 * or play.
 */
public TurboPlayListController() {

}

/**
 * Looks up the panel views, sets captions from the label map and wires the play, shuffle and
 * repeat buttons.
 */
public void bindViews() {

	labels = ActionBarHomeActivity.loadStringMap();

	turboLayout = (LinearLayout) activity.findViewById(R.id.ll_turbo_play);
	playToggle = (ToggleButton) activity.findViewById(R.id.tbtn_play);
	shuffleButton = (Button) activity.findViewById(R.id.btn_shuffle);
	repeatButton = (Button) activity.findViewById(R.id.btn_repeat);
	turboTitle = (TextView) activity.findViewById(R.id.tv_turbo_play);
	timerValueText = (TextView) activity.findViewById(R.id.spinner_timer);
	timesValueText = (TextView) activity.findViewById(R.id.spinner_times);
	playText = (TextView) activity.findViewById(R.id.tv_play);
	shuffleText = (TextView) activity.findViewById(R.id.tv_shuffle_txt);
	repeatText = (TextView) activity.findViewById(R.id.tv_repeat_txt);
	delayText = (TextView) activity.findViewById(R.id.tv_timer);
	repeatTimesText = (TextView) activity.findViewById(R.id.tv_no_of_times_txt);

	turboTitle.setText(labels.get("lblTurboPlay"));
	playText.setText(labels.get("lblPlay"));
	shuffleText.setText(labels.get("lblShuffle"));
	repeatText.setText(labels.get("lblTurboPlayRepeat"));
	repeatTimesText.setText(labels.get("lblTurboPlayRepeatTime"));
	delayText.setText(labels.get("lblTurboPlayDelaytime"));

	final ArrayAdapter<String> adapterTimer, adapterTimes;

	adapterTimer = new ArrayAdapter<String>(activity, R.layout.item_spinner, Arrays.asList(activity.getResources()
		.getStringArray(R.array.array_delay_time)));
	adapterTimes = new ArrayAdapter<String>(activity, R.layout.item_spinner, Arrays.asList(activity.getResources()
		.getStringArray(R.array.array_repeat_times)));

	// play button
	playToggle.setOnClickListener(v -> onPlayClicked(v));

	// shuffle button
	shuffleButton.setOnClickListener(v -> onShuffleClicked(v));


	// repeat button
	repeatButton.setOnClickListener(v -> onRepeatClicked(v));

}

/**
 * When checked, disables the panel except the toggle and plays the lesson clip; its completion
 * starts the rows at itemIndex. When unchecked, stops the pass.
 */
private void onPlayClicked(View v) {
	Analytics.getInstance(activity);
	Analytics.logEvent("Turbo Play button clicked");

	if (playToggle.isChecked()) {
	playing = true;
	adapter.isPlaying = true;

	AppHelper.disableViewTreeExcept(turboLayout, playToggle);
	playToggle.setBackgroundResource(R.drawable.btn_audio_stop);
	playText.setText(labels.get("lblTurboPlayStop"));

		if (playing) {

			String extractionPath = activity.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0).getString(
				"extractionPath", "");

			LanguageDatabase.getInstance(activity);

			// The lesson clip path is extractionPath, then "voice/", then the value
			// LanguageDatabase returns for lessonId.
			String path = extractionPath + "voice/"
				+ LanguageDatabase.getPairValue(lessonId);

			voiceFile = new File(path);

			// A missing lesson clip stops the pass and asks for the language download.
			if ((voiceFile.exists())) {
				Uri voiceuri = Uri.fromFile(voiceFile);

				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}

				mediaPlayer = MediaPlayer.create(activity, voiceuri);
				// create returns null when the clip cannot be prepared, which ends the pass.
				if (mediaPlayer == null) {
					stopPlayback();
					return;
				}
				mediaPlayer.setOnErrorListener((mp, what, extra) -> onTrackError(mp, what, extra));

				mediaPlayer.setOnCompletionListener(mp -> onDelayedCompletion(mp));

				mediaPlayer.start();
			} else {
				stopPlayback();
				AppHelper.promptLanguageDownload(activity,
					AppHelper.pendingLanguage);

			}

		}
	} else {

	stopPlayback();
	}

}

/**
 * Scrolls to half a screen past itemIndex: with rows 10 to 17 visible, range is 7 and itemIndex 12
 * scrolls to 15.
 */
private void playNextItem() {

	if (playing) {

	if (itemIndex < items.size()) {

		int range = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
		listView.smoothScrollToPosition(itemIndex + range / 2);

		// getChildAt counts from the first visible row, so the grey highlight lands only while
		// that row is attached.
		if (listView.getChildAt(itemIndex - listView.getFirstVisiblePosition()) != null) {
			listView.getChildAt(itemIndex - listView.getFirstVisiblePosition())
				.setBackgroundResource(R.color.grey);
		}

		repeatCount = 0;
		currentItem = items.get(itemIndex);
		playRepeatedItem();

	} else {
		// Past the last row: with repeat on, start again from row 0; otherwise stop.
		if (repeatEnabled) {
		itemIndex = 0;
		playNextItem();

		} else {

		stopPlayback();

		}

	}
	}

}

private boolean onTrackError(MediaPlayer play, int what, int extra) {
	mediaPlayer.release();
	stopPlayback();
	return false;
}

/**
 * A fixed one-second pause follows the lesson clip; the generation check drops the callback if
 * stopPlayback ran in between.
 */
private void onDelayedCompletion(MediaPlayer mp) {
	final int generation = playbackGeneration;
	new Handler().postDelayed(() -> {
		if (generation == playbackGeneration) {
			continuePlayback();
		}
	}, 1000);
}

private void continuePlayback() {
	playNextItem();
}

private int repeatCount = 0;

/**
 * Bumped by every stopPlayback. A callback posted at generation 3 finds 4 after a stop and does
 * nothing, even if play was pressed again before it fired.
 */
private int playbackGeneration = 0;

/**
 * Errors in a row's clip end the pass the same way as errors in the lesson clip.
 */
private boolean onSingleError(MediaPlayer play, int what, int extra) {
	mediaPlayer.release();
	stopPlayback();
	return false;
}

/**
 * The pause after each play of a row is repeatDelay times 500 ms, 500 ms with the default of 1.
 */
private void onDelayedRepeat(MediaPlayer mp) {
	final int generation = playbackGeneration;
	new Handler().postDelayed(() -> {
		if (generation == playbackGeneration) {
			advanceRepeat();
		}
	}, repeatDelay * 500);
}

/**
 * Counts the play that just finished, then either replays or moves to the next row.
 */
private void advanceRepeat() {
	repeatCount = repeatCount + 1;
	playRepeatedItem();
}

/**
 * Plays currentItem's clip while repeatCount is below maxRepeats. With maxRepeats 1 each row plays
 * once; 500 ms later the count reaches 1, the highlight is reset and itemIndex advances.
 */
private void playRepeatedItem() {
	if (playing) {
		if (repeatCount < maxRepeats) {

			String extractionPath = activity.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0).getString(
				"extractionPath", "");

			LanguageDatabase.getInstance(activity);

			// The item's clip is its "example=" part, the file its row's audio button plays.
			String path = extractionPath + "voice/"
				+ currentItem.targetExample;

			voiceFile = new File(path);

			// A missing row clip stops the pass and asks for the language download instead of
			// skipping the row.
			if ((voiceFile.exists())) {
				Uri voiceuri = Uri.fromFile(voiceFile);

				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}

				mediaPlayer = MediaPlayer.create(activity, voiceuri);
				if (mediaPlayer == null) {
					stopPlayback();
					return;
				}
				mediaPlayer.setOnErrorListener((mp, what, extra) -> onSingleError(mp, what, extra));
				mediaPlayer.setOnCompletionListener(mp -> onDelayedRepeat(mp));

				mediaPlayer.start();
			} else {

				stopPlayback();
				AppHelper.promptLanguageDownload(
					activity, AppHelper.pendingLanguage);

			}
		} else {
			// The row is attached only while visible; when it is not, the reset is skipped.
			if (listView.getChildAt(itemIndex - listView.getFirstVisiblePosition()) != null) {
				listView.getChildAt(
					itemIndex
						- listView
						.getFirstVisiblePosition())
					.setBackgroundResource(R.color.shadow_end);
			}

			itemIndex = itemIndex + 1;
			playNextItem();
		}

	}
}

/**
 * Reorders items in place and notifies the adapter so the list redraws in the new order.
 */
private void onShuffleClicked(View v) {
	Analytics.getInstance(activity);
	Analytics.logEvent("Turbo shuffle clicked");

	shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
	Collections.shuffle(items);
	adapter.notifyDataSetChanged();
	Toast.makeText(activity, labels.get("msgOnShuffle"), Toast.LENGTH_SHORT)
		.show();
	shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_off);
}

/**
 * Flips repeatEnabled and its button background; playNextItem reads the flag when it passes the
 * last row.
 */
private void onRepeatClicked(View v) {
	Analytics.getInstance(activity);
	Analytics.logEvent("Turbo repeat clicked");
	if (repeatEnabled) {
	repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);
	repeatEnabled = false;
	} else {
	repeatButton.setBackgroundResource(R.drawable.btn_repeat_on);
	repeatEnabled = true;
	}
}


/**
 * Public so the owner can stop audio from outside; it also releases mediaPlayer.
 */
public void stopPlayback() {

	// Clears the highlight of the current row if it is attached.
	if (listView.getChildAt(itemIndex - listView.getFirstVisiblePosition()) != null) {

		listView.getChildAt(itemIndex - listView.getFirstVisiblePosition())
			.setBackgroundResource(R.color.shadow_end);

	}

	if (mediaPlayer != null) {
		mediaPlayer.release();
		mediaPlayer = null;
	}
	// Bumping the generation turns every delayed step already posted into a no-op.
	playbackGeneration++;
	playing = false;
	adapter.isPlaying = false;
	AppHelper.enableViewTreeExcept(turboLayout, playToggle);
	AppHelper.enableViewGroup(listView);

	playToggle.setBackgroundResource(R.drawable.btn_audio_play);
	playText.setText(labels.get("lblPlay"));
	playToggle.setChecked(false);

	// Rewinds so that the next play starts at the first row with a fresh count.
	itemIndex = 0;
	repeatCount = 0;
}

}
