/*
 * Drives an automatic "turbo play" pass over a grid of words. bindViews wires the panel's captions
 * and buttons, plus one 1-to-5 choice popup shared by the two value texts, and the play toggle
 * then hands control to playNextItem. playNextItem plays the current item's voice clip from the
 * extraction folder, skipping items whose unlocked field is not 1 unless showAllItems is set. Each
 * first play waits delaySeconds before repeatCurrent replays the clip until repeatCount reaches
 * repeatTimes, then position advances. playNextItem and repeatCurrent both check playing first, so
 * stopPlayback, which rewinds position and repeatCount, ends the chain at the next callback.
 * bindViews must run before any play or stop call, because those touch the bound views.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.popup.ChoiceItem;
import com.seltavik.ld.popup.ChoicePopup;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.adapter.WordAdapter2;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class TurboPlayController {
private Activity activity;

private ToggleButton playToggle;

private TextView timerValueText, timesValueText, turboTitle,
	playText, shuffleText, repeatText, timesText, delayText;

private LinearLayout turboLayout;

/**
 * delayMode and repeatMode record which value text opened the shared popup: timesValueText sets
 * delayMode and its pick goes to repeatTimes, while timerValueText sets repeatMode and its pick
 * goes to delaySeconds.
 */
private boolean showAllItems, delayMode = false, repeatMode = false;
/**
 * position indexes items for the clip now playing. repeatTimes and delaySeconds start at 1 to
 * match the "1" that bindViews writes into both value texts.
 */
private int repeatTimes = 1, delaySeconds = 1, position = 0;

private HashMap<String, String> labels;

private RecyclerView.OnItemTouchListener touchBlocker;

private ArrayList<Word> items;

/**
 * When repeatEnabled is set, reaching the end of items restarts from position 0 instead of
 * stopping. playing gates both playNextItem and repeatCurrent.
 */
private boolean repeatEnabled = false, playing = false;

private RecyclerView recyclerView;

private WordAdapter2 adapter;

private AppBarLayout appBarLayout;
private File voiceFile;

private SharedPreferences prefs;
private SharedPreferences.Editor prefsEditor;
private MediaPlayer mediaPlayer = null;

/**
 * Static, so one count is shared by every instance; playNextItem zeroes it before each recount.
 */
private static int lockedCount = 0;

/**
 * Keeps references to the caller's list, views and adapter; because the shuffle button shuffles
 * items in place, it reorders the caller's list too. The preferences supply extractionPath, the
 * folder that voice clips are read from.
 */
public TurboPlayController(Activity activity, ArrayList<Word> items,
	RecyclerView recyclerView, WordAdapter2 adapter,
	boolean showAllItems, AppBarLayout appBarLayout) {
	this.items = items;
	this.activity = activity;
	this.recyclerView = recyclerView;
	this.adapter = adapter;
	this.appBarLayout = appBarLayout;
	this.showAllItems = showAllItems;
	prefs = activity.getSharedPreferences(
		"com.seltavik.ld.lang.german.myPref", 0);
	touchBlocker = new TouchBlocker();
	prefsEditor = prefs.edit();
}

/**
 * Leaves every reference null, so bindViews and playback only work on an instance built by the
 * other constructor.
 */
public TurboPlayController() {
}

/**
 * Looks up every panel view, sets captions from the loaded label map, resets both value texts to 1
 * and wires all listeners. A single ChoicePopup serves both value texts; the mode flags set by
 * their click handlers decide which value a pick updates.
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
	timesText = (TextView) activity
		.findViewById(R.id.tv_no_of_times_txt);

	turboTitle.setText(labels.get("lblTurboPlay"));
	playText.setText(labels.get("lblPlay"));
	shuffleText.setText(labels.get("lblShuffle"));
	repeatText.setText(labels.get("lblTurboPlayRepeat"));
	timesText.setText(labels.get("lblTurboPlayRepeatTime"));
	delayText.setText(labels.get("lblTurboPlayDelaytime"));

	playText.setOnClickListener(v -> onPlayHelpClicked(v));
	shuffleText.setOnClickListener(v -> onShuffleHelpClicked(v));
	repeatText.setOnClickListener(v -> onRepeatHelpClicked(v));
	timesText.setOnClickListener(v -> onRepeatTimesHelpClicked(v));
	delayText.setOnClickListener(v -> onDelayHelpClicked(v));

	repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);

	timerValueText.setText(Integer.toString(1));
	timesValueText.setText(Integer.toString(1));

	final ChoicePopup popup = new ChoicePopup(activity);

	final ChoiceItem item1 = new ChoiceItem(1, "1");
	final ChoiceItem item2 = new ChoiceItem(2, "2");
	final ChoiceItem item3 = new ChoiceItem(3, "3");
	final ChoiceItem item4 = new ChoiceItem(4, "4");
	final ChoiceItem item5 = new ChoiceItem(5, "5");

	popup.addItem(item1);
	popup.addItem(item2);
	popup.addItem(item3);
	popup.addItem(item4);
	popup.addItem(item5);

	// Dismissing the popup changes nothing; a value is applied only through itemClickListener.
	popup.setDismissListener(() -> onNoOp());

	popup.itemClickListener = (source, pos, actionId) ->
		onItemSelected(source, pos, actionId);

	// play button
	playToggle.setOnClickListener(v -> onPlayClicked(v));

	// shuffle button
	shuffleButton.setOnClickListener(v -> onShuffleClicked(v));


	// repeat button
	repeatButton.setOnClickListener(v -> onRepeatClicked(v));

	timerValueText.setOnClickListener(v ->
		onDelayClicked(popup, v));

	timesValueText.setOnClickListener(v ->
		onRepeatTimesClicked(popup, v));

}

/**
 * Opened from timesValueText, so this sets delayMode, which makes onItemSelected store the pick in
 * repeatTimes. The print shows the value from before the pick.
 */
private void onRepeatTimesClicked(ChoicePopup popup,
		View clickedView) {

	delayMode = true;
	repeatMode = false;

	Analytics.getInstance(activity);
	Analytics.logEvent("Turbo delay time clicked");

	popup.show(clickedView);
	System.out.println(repeatTimes);

}

/**
 * Opened from timerValueText; setting repeatMode routes the pick to delaySeconds.
 */
private void onDelayClicked(ChoicePopup popup,
		View clickedView) {

	delayMode = false;
	repeatMode = true;

	Analytics.getInstance(activity);
	Analytics.logEvent("Turbo repeat button clicked");

	popup.show(clickedView);
	System.out.println(delaySeconds);

}
private static void onNoOp() {
}
/**
 * Tapping a caption shows that caption's own label as a centred toast; the other help handlers
 * below follow the same pattern.
 */
private void onPlayHelpClicked(View v) {
	AppHelper.showCenteredToast(activity, labels.get("lblPlay"));

}

private void onShuffleHelpClicked(View v) {
	AppHelper.showCenteredToast(activity, labels.get("lblShuffle"));

}

private void onRepeatHelpClicked(View v) {
	AppHelper.showCenteredToast(activity, labels.get("lblTurboPlayRepeat"));

}

private void onRepeatTimesHelpClicked(View v) {
	AppHelper.showCenteredToast(activity, labels.get("lblTurboPlayRepeatTime"));
}

private void onDelayHelpClicked(View v) {
	AppHelper.showCenteredToast(activity, labels.get("lblTurboPlayDelaytime"));
}

/**
 * By the time this runs the toggle has already flipped, so isChecked gives the new state: checked
 * starts a pass at position, which stopPlayback leaves at 0, and unchecked stops it.
 */
private void onPlayClicked(View v) {
	Analytics.getInstance(activity);
	Analytics.logEvent("Turbo Play button clicked");

	if (playToggle.isChecked()) {
	playing = true;
	adapter.isAudioPlaying = true;
	// Stays true for the whole pass. The unchecked branch, the end of a pass without repeat, and
	// release clear it.
	AppHelper.isDownloadPending = true;

	AppHelper.disableViewTreeExcept(turboLayout, playToggle);
	playToggle.setBackgroundResource(R.drawable.btn_audio_stop);
	playText.setText(labels.get("lblTurboPlayStop"));
	// The touch blocker keeps taps from reaching list items during playback; stopPlayback removes
	// it again.
	recyclerView.addOnItemTouchListener(touchBlocker);
	if (appBarLayout != null) {
		appBarLayout.setExpanded(false);
	}

	playNextItem();
	recyclerView.scrollToPosition(0);
	} else {
	recyclerView.removeOnItemTouchListener(touchBlocker);
	AppHelper.isDownloadPending = false;
	stopPlayback();
	}

}

/**
 * Maps actionId 1 to 5 onto the same number and anything else onto 1, writes it to the value text
 * chosen by the mode flags, then parses the text back into the stored value. Example: picking 3
 * from timerValueText sets the text to "3" and delaySeconds to 3, so the pause after an item's
 * first play becomes 3000 ms.
 */
private void onItemSelected(ChoicePopup source, int pos, int actionId) {

	System.out.println("on item click");
	source.setSelectedPosition(pos);

	if (repeatMode) {
	switch (actionId) {
		case 1:
		timerValueText.setText(Integer.toString(1));
		break;
		case 2:
		timerValueText.setText(Integer.toString(2));
		break;
		case 3:
		timerValueText.setText(Integer.toString(3));
		break;

		case 4:
		timerValueText.setText(Integer.toString(4));
		break;

		case 5:
		timerValueText.setText(Integer.toString(5));
		break;

		default:
		timerValueText.setText(Integer.toString(1));
	}
	delaySeconds = Integer.parseInt((String) timerValueText.getText());
	}

	else if (delayMode) {
	switch (actionId) {
		case 1:
		timesValueText.setText(Integer.toString(1));
		break;
		case 2:
		timesValueText.setText(Integer.toString(2));
		break;
		case 3:
		timesValueText.setText(Integer.toString(3));
		break;

		case 4:
		timesValueText.setText(Integer.toString(4));
		break;

		case 5:
		timesValueText.setText(Integer.toString(5));
		break;

		default:
		timesValueText.setText(Integer.toString(1));
	}
	repeatTimes = Integer.parseInt((String) timesValueText.getText());

	}

}

/**
 * Shuffles the list in place, which also reorders the caller's list, then asks the adapter to
 * clear its cache and shows a confirmation toast.
 */
private void onShuffleClicked(View v) {
	Analytics.getInstance(activity);
	Analytics.logEvent("Turbo shuffle clicked");

	shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
	Collections.shuffle(items);
	adapter.clearCache();
	Toast.makeText(activity, labels.get("msgOnShuffle"), Toast.LENGTH_SHORT)
		.show();
}

/**
 * Flips repeatEnabled and the button background. playNextItem reads the flag only on reaching the
 * end of items, so a change made during a pass takes effect there.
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
 * Casts the layout manager, so the list must use a GridLayoutManager or this throws
 * ClassCastException.
 */
final int getSpanCount() {
	return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
}

	/**
	 * Resets the row highlight, flags, touch blocker, enabled state and toggle caption, and
	 * rewinds position and repeatCount to 0 so the next pass starts at the first item. It does not
	 * release mediaPlayer; release does that before calling here.
	 */
	private void stopPlayback() {
	// ViewGroup.getChildAt returns null for an index outside the attached children, so the
	// background is reset only while that child is attached.
	if (recyclerView.getChildAt(position - getSpanCount()) != null) {
		recyclerView.getChildAt(position - getSpanCount())
			.setBackgroundResource(R.color.shadow_end);
	}

	playing = false;
	adapter.isAudioPlaying = false;
		recyclerView.removeOnItemTouchListener(touchBlocker);
		AppHelper.enableViewTreeExcept(turboLayout, playToggle);
		AppHelper.enableViewGroup(recyclerView);

		playToggle.setBackgroundResource(R.drawable.btn_audio_play);
	playText.setText(labels.get("lblPlay"));
	// Unchecking here keeps the toggle in step when the stop comes from code rather than from a
	// tap.
	playToggle.setChecked(false);

	position = 0;
	repeatCount = 0;
	}

	/**
	 * Counts replays of the current clip. repeatCurrent compares it with repeatTimes, and
	 * playNextItem resets it for each new item.
	 */
	private int repeatCount = 0;

/**
 * Starts the clip at position, skipping locked items by recursion. At the end of items it either
 * restarts from 0 when repeat is on or stops.
 */
private void playNextItem() {
	if (playing) {

	if (position < items.size()) {
		if (showAllItems || (items.get(position).unlocked == 1)) {
			System.out.println("is repeat value:- " + repeatEnabled);

			int range = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()
				- getSpanCount();

			recyclerView.scrollToPosition(position + (range / 2));
			System.out.println("Position " + (range / 2));

			repeatCount = 0;
			// Records which file later repeats use.
			currentFile = items.get(position).targetExample;
			voiceFile = new File(prefs.getString("extractionPath", "")
				+ "voice/" + items.get(position).targetExample);

			// A missing clip stops the whole pass and asks for the language download rather than
			// skipping the item.
			if ((voiceFile.exists())) {

				if (recyclerView.getChildAt(position - getSpanCount()) != null) {
				recyclerView.getChildAt(position - getSpanCount()).
					setBackgroundResource(R.color.grey);
				}

					// On every scroll state change this listener greys the child at position minus
					// span count again, except at position 0 with repeat off.
					recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if ((!repeatEnabled) && (position == 0)) {
					//  Do not do anything
				} else if (recyclerView.getChildAt(position - getSpanCount()) != null) {
					recyclerView.getChildAt(position - getSpanCount())
						.setBackgroundResource(R.color.grey);
						}
				}

				@Override
						public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
			});

			Uri voiceuri = Uri.fromFile(voiceFile);

			// Releasing the previous player before creating the next keeps one live player per
			// controller.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			mediaPlayer = MediaPlayer.create(activity, voiceuri);
			System.out.println("mediaplayer : " + mediaPlayer);
			// MediaPlayer.create returns null when the clip cannot be prepared; the pass then
			// stops.
			if (mediaPlayer == null) {
				stopPlayback();
				return;
			}
			// An error ends the pass. Completion leads to onDelayedCompletion, which waits
			// delaySeconds before the first replay.
			mediaPlayer.setOnErrorListener((mp, what, extra) -> onTrackError(mp, what, extra));

			mediaPlayer.setOnCompletionListener(mp -> onDelayedCompletion(mp));
			mediaPlayer.start();

			} else {

				stopPlayback();
				AppHelper.promptLanguageDownload(activity, AppHelper.pendingLanguage);
		}
		} else {
		// For a locked item, advance and try the next one; each skip adds one more recursive call.
		position++;
		playNextItem();
		}
	} else {
		if (!showAllItems) {
		lockedCount = 0;

		for (int i = 0; i < items.size(); i++) {
				if (items.get(i).unlocked == 0) {
					lockedCount = lockedCount + 1;
			}
			}

			// If every item is locked there is nothing playable. Switching repeat off keeps the
			// restart below from looping through the locked list forever. An empty list also meets
			// this test (0 == 0), so it shows the same toast.
			if (lockedCount == items.size()) {

				position = 0;
				repeatEnabled = false;
				repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);

				Toast.makeText(activity,
					labels.get("lblLockedContent") + " : "
						+ labels.get("msgAudioNotFound"),
					Toast.LENGTH_LONG).show();
	}
	}
		// With repeat on, the pass restarts from the first item; otherwise it stops and clears
		// isDownloadPending.
		if (repeatEnabled) {
		position = 0;
		playNextItem();
	} else {
		stopPlayback();
				AppHelper.isDownloadPending = false;
	}

			// Runs after the branch above returns; after a stop position is 0, so the list goes
			// back to its top.
			recyclerView.scrollToPosition(position);

	}

	} else {
		// When not playing, only the touch blocker is removed.
		recyclerView.removeOnItemTouchListener(touchBlocker);

	}

}

/**
 * Ends the pass on an error in a first play; returning false reports the error to MediaPlayer as
 * not handled.
 */
private boolean onTrackError(MediaPlayer play, int what, int extra) {
	mediaPlayer.release();
	stopPlayback();
	return false;
}

// Swallows all touch events on the list while turbo play is running
private final class TouchBlocker implements RecyclerView.OnItemTouchListener {
	/**
	 * Claiming the gesture here routes it to onTouchEvent below, whose empty body drops it.
	 */
	@Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		return true;
	}

	@Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}

/**
 * Same handling as onTrackError, for errors in replays started by repeatCurrent.
 */
private boolean onSingleError(MediaPlayer play, int what, int extra) {
	mediaPlayer.release();
	stopPlayback();
	return false;
}

/**
 * Replays follow one another without a pause; only an item's first play goes through
 * onDelayedCompletion. With repeatTimes 2 the sequence is: first play, delay, replay at count 0,
 * replay at count 1, then count reaches 2 and position advances, giving three plays in all.
 */
private void onRepeatCompletion(MediaPlayer mp) {
	repeatCount = repeatCount + 1;
	repeatCurrent();
}

/**
 * Waits delaySeconds, for example 2 giving 2000 ms, on a Handler bound to the calling thread's
 * looper. Nothing cancels this callback, so a stop made before it fires is caught by the playing
 * check in repeatCurrent.
 */
private void onDelayedCompletion(MediaPlayer mp) {
	new Handler().postDelayed(() -> onDelayElapsed(), delaySeconds * 1000);
}

private void onDelayElapsed() {
	repeatCurrent();
}

/**
 * Replays currentFile while repeatCount is below repeatTimes. Once it reaches repeatTimes, the
 * row's highlight is cleared and position moves on through playNextItem.
 */
private void repeatCurrent() {
	if (playing) {
		if (repeatCount < repeatTimes) {

			voiceFile = new File(prefs.getString("extractionPath", "") +
				"voice/" + currentFile);

		if (voiceFile.exists()) {

			Uri voiceuri = Uri.fromFile(voiceFile);

			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			mediaPlayer = MediaPlayer.create(activity, voiceuri);
					System.out.println("mediaplayer : " + mediaPlayer);
			if (mediaPlayer == null) {
				stopPlayback();
				return;
			}
					mediaPlayer.setOnErrorListener((mp, what, extra) -> onSingleError(mp, what, extra));
			mediaPlayer
				.setOnCompletionListener(mp -> onRepeatCompletion(mp));

			mediaPlayer.start();

		} else {
			stopPlayback();
			AppHelper.promptLanguageDownload(
				activity, AppHelper.pendingLanguage);

		}
		} else {
		// Both backgrounds are applied in turn, and the later white one is what stays.
		if (recyclerView.getChildAt(position - getSpanCount()) != null) {
				recyclerView.getChildAt(position - getSpanCount())
						.setBackgroundResource(R.color.shadow_end);
				recyclerView.getChildAt(position - getSpanCount())
					.setBackgroundResource(R.color.white);
		}

			position = position + 1;
		playNextItem();
	}
	}
}

	/**
	 * Name of the clip being repeated; playNextItem sets it and repeatCurrent reads it.
	 */
	private String currentFile = "";
	/**
	 * Filled by bindViews.
	 */
	public Button shuffleButton;
	public Button repeatButton;

	/**
	 * Releases the player, then lets stopPlayback reset the views and index, then clears
	 * isDownloadPending. bindViews must have run, since stopPlayback touches the bound views.
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		stopPlayback();
		AppHelper.isDownloadPending = false;
	}
}
