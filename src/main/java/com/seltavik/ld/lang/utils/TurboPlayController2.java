/*
 * Drives an automatic playback mode that walks a table of Word cells row by row, playing each
 * cell's audio file with a chosen pause between clips. initViews must run first: it binds the
 * views, fills one shared choice popup for both the pause length and the repeat count, and wires
 * the click handlers. Pressing play calls playLoop, which hands a row to playItem; the first
 * column goes through playRepeatedItem, which plays it timesToRepeat times, and later columns play
 * once each. Each clip's completion listener posts a delayed step that advances repeatCount or
 * columnIndex and re-enters the same methods, so the position fields carry the state between
 * callbacks until stopPlayback resets them.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltavik.ld.popup.ChoiceItem;
import com.seltavik.ld.popup.ChoicePopup;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.adapter.PotpourriTableAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.io.File;
import java.util.HashMap;

public final class TurboPlayController2 {

	/**
	 * Playback position; rowIndex starts at 1, so row 0 of items is never played, and stopPlayback
	 * puts both back to these values.
	 */
	private int rowIndex = 1;
	private int columnIndex = 0;
	/**
	 * How many times the current first-column cell has played so far; compared with timesToRepeat
	 * in playRepeatedItem.
	 */
	private int repeatCount = 0;

	private boolean repeatEnabled = false;
	public MediaPlayer player;
	/**
	 * Checked at the top of every playback step; once stopPlayback clears it, any delayed step
	 * still pending plays nothing.
	 */
	private boolean playing = false;
	/**
	 * Pause after each clip in seconds, and the number of plays of the first column; both change
	 * only through the popup choices 1 to 5.
	 */
	private int delaySeconds = 1;
	private int timesToRepeat = 1;

	/**
	 * Tell onOptionSelected which of the two values the shared popup is choosing; each is set by
	 * the click handler that opened the popup.
	 */
	private boolean timerSelecting = false;
	private boolean timesSelecting = false;
	private HashMap<String, String> labels;

	private LinearLayout turboPlayLayout;

	private ToggleButton playToggle;

	private Button shuffleButton;
	private Button repeatButton;

	private TextView turboPlayText;
	private TextView playText;
	private TextView shuffleText;
	private TextView repeatText;
	private TextView timesLabel;
	private TextView timerLabel;
	private TextView timesText;
	private TextView timerText;


	private ActionBarHomeActivity homeActivity;
	private Word[][] items;
	private PotpourriTableAdapter<Word> adapter;
	private TableFixHeaders tableView;

	private Activity activity;
	private Word currentItem;

	private File audioFile;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private static int turboCount = 0;


	public TurboPlayController2() {
	}

	public TurboPlayController2(Activity activity, Word[][] items,
								PotpourriTableAdapter<Word> adapter, TableFixHeaders tableView) {
		this.items = items;
		this.activity = activity;
		this.adapter = adapter;
		this.tableView = tableView;
		homeActivity = new ActionBarHomeActivity();
		// The same preference file is read again in playItem and playRepeatedItem for the audio
		// extraction path.
		prefs = activity.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

	}

	public final void initViews() {
		labels = homeActivity.loadStringMap();

		turboPlayLayout = (LinearLayout) activity.findViewById(R.id.ll_turbo_play);
		playToggle = (ToggleButton) activity.findViewById(R.id.tbtn_play);
		shuffleButton = (Button) activity.findViewById(R.id.btn_shuffle);
		repeatButton = (Button) activity.findViewById(R.id.btn_repeat);

		turboPlayText = (TextView) activity.findViewById(R.id.tv_turbo_play);
		shuffleText = (TextView) activity.findViewById(R.id.tv_shuffle_txt);
		repeatText = (TextView) activity.findViewById(R.id.tv_repeat_txt);
		timerText = (TextView) activity.findViewById(R.id.spinner_timer);
		timesText = (TextView) activity.findViewById(R.id.spinner_times);
		playText = (TextView) activity.findViewById(R.id.tv_play);
		timerLabel = (TextView) activity.findViewById(R.id.tv_timer);
		timesLabel = (TextView) activity.findViewById(R.id.tv_no_of_times_txt);

		homeActivity.setTextWithFont(activity, turboPlayText,labels.get("lblTurboPlay"));
		homeActivity.setTextWithFont(activity, playText,labels.get("lblPlay"));
		homeActivity.setTextWithFont(activity, shuffleText,labels.get("lblShuffle"));
		homeActivity.setTextWithFont(activity, repeatText,labels.get("lblTurboPlayRepeat"));
		homeActivity.setTextWithFont(activity, timesLabel,labels.get("lblTurboPlayRepeatTime"));
		homeActivity.setTextWithFont(activity, timerLabel,labels.get("lblTurboPlayDelaytime"));

		// Both values start at 1, matching the field defaults of delaySeconds and timesToRepeat.
		timerText.setText(java.lang.Integer.toString(1));
		timesText.setText(java.lang.Integer.toString(1));

		// One popup serves both the times and the timer fields; the selecting flags record which
		// of them opened it.
		final ChoicePopup callerPopup = new ChoicePopup(activity);

		// Each item's number equals its label, and onOptionSelected maps that number back to the
		// displayed value.
		ChoiceItem item1 = new ChoiceItem(1, "1");
		ChoiceItem item2 = new ChoiceItem(2, "2");
		ChoiceItem item3 = new ChoiceItem(3, "3");
		ChoiceItem item4 = new ChoiceItem(4, "4");
		ChoiceItem item5 = new ChoiceItem(5, "5");


		callerPopup.addItem(item1);
		callerPopup.addItem(item2);
		callerPopup.addItem(item3);
		callerPopup.addItem(item4);
		callerPopup.addItem(item5);


		callerPopup.setDismissListener(() -> {
			doNothing();
		});

		callerPopup.itemClickListener = (s, id, index) -> TurboPlayController2.this.onOptionSelected(s, id, index);

		timesText.setOnClickListener(v -> onTimesClicked(callerPopup, v));

		timerText.setOnClickListener(v -> onTimerClicked(callerPopup, v));

		// Shuffle stays disabled, and no click handler is attached to it.
		shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_disable);
		shuffleButton.setEnabled(false);

		// A ToggleButton flips its checked state before the click listener runs, so onPlayClicked
		// sees the new state.
		playToggle.setOnClickListener(v -> onPlayClicked(v));

		repeatButton.setOnClickListener(v -> onRepeatClicked(v));
	}

	private void onRepeatClicked(View v) {
		Analytics.getInstance(activity);
		Analytics.logEvent("Turbo repeat clicked");
		// Toggles whether playLoop wraps back to row 1 after the last row instead of stopping.
		if (repeatEnabled) {
			repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);
			repeatEnabled = false;
		} else {
			repeatButton.setBackgroundResource(R.drawable.btn_repeat_on);
			repeatEnabled = true;
		}
	}

	private static void doNothing() {
	}

	private void onTimesClicked(final ChoicePopup callerPopup, View v) {
		// Marks the popup as choosing the repeat count, so the next selection updates timesText
		// and timesToRepeat.
		timesSelecting = true;
		timerSelecting = false;
		Analytics.getInstance(activity);
		Analytics.logEvent("Turbo delay time clicked");
		callerPopup.show(v);
		System.out.println(timesToRepeat);
	}

	private void onTimerClicked(final ChoicePopup callerPopup, View v) {
		// Marks the popup as choosing the pause length, so the next selection updates timerText
		// and delaySeconds.
		timesSelecting = false;
		timerSelecting = true;
		Analytics.getInstance(activity);
		Analytics.logEvent("Turbo repeat button clicked");
		callerPopup.show(v);
		System.out.println(delaySeconds);
	}

	private void onOptionSelected(final ChoicePopup callerPopup, int id,
			int index) {

		System.out.println("on item click");
		callerPopup.setSelectedPosition(id);

		// The index picks the shown value, anything outside 1 to 5 falls back to 1, and the number
		// is then parsed back from the text view. For example, index 3 while the timer is selected
		// shows 3 and sets delaySeconds to 3, a 3000 ms pause.
		if (timerSelecting) {
			switch (index) {
			case 1:
				timerText.setText(java.lang.Integer.toString(1));
				break;
			case 2:
				timerText.setText(java.lang.Integer.toString(2));
				break;
			case 3:
				timerText.setText(java.lang.Integer.toString(3));
				break;
			case 4:
				timerText.setText(java.lang.Integer.toString(4));
				break;
			case 5:
				timerText.setText(java.lang.Integer.toString(5));
				break;

			default:
				timerText.setText(java.lang.Integer.toString(1));
				break;
			}

			delaySeconds = java.lang.Integer.parseInt((String) timerText.getText());
		} else if (timesSelecting) {
			switch (index) {
			case 1:
				timesText.setText(java.lang.Integer.toString(1));
				break;
			case 2:
				timesText.setText(java.lang.Integer.toString(2));
				break;
			case 3:
				timesText.setText(java.lang.Integer.toString(3));
				break;
			case 4:
				timesText.setText(java.lang.Integer.toString(4));
				break;
			case 5:
				timesText.setText(java.lang.Integer.toString(5));
				break;

			default:
				timesText.setText(java.lang.Integer.toString(1));
				break;
			}

			timesToRepeat = java.lang.Integer.parseInt((String) timesText.getText());
		}

	}

	private void onPlayClicked(View v) {
		Analytics.getInstance(activity);
		Analytics.logEvent("Turbo Play button clicked");
		if (playToggle.isChecked()) {
			playing = true;
			adapter.playing = true;
			adapter.audioBlocked = true;

			// Every view in the layout except the toggle is disabled for the run; the two adapter
			// flags set above are cleared again in stopPlayback.
			AppHelper.disableViewTreeExcept(turboPlayLayout, playToggle);


			playToggle.setBackgroundResource(R.drawable.btn_audio_stop);
			playText.setText(labels.get("lblTurboPlayStop"));

			// Starts from the position left by the last stopPlayback, which is row 1, column 0.
			playLoop();

		} else {
			stopPlayback();
		}
	}

	/**
	 * Also called when a run ends, a file is missing or a player fails, so it unchecks the toggle
	 * itself instead of waiting for a click.
	 */
	public final void stopPlayback() {
		playing = false;
		adapter.playing = false;
		adapter.audioBlocked = false;
		AppHelper.enableViewTreeExcept(turboPlayLayout, playToggle);
		
		playToggle.setBackgroundResource(R.drawable.btn_audio_play);
		if (labels.get("lblPlay") != null) {
			playText.setText(labels.get("lblPlay"));
		}
		
		playToggle.setChecked(false);

		// Resetting the position means the next press starts again from row 1.
		rowIndex = 1;
		columnIndex = 0;
	}

	/**
	 * The loop body runs at most twice. It starts a row and returns, or, with repeat on, wraps to
	 * row 1 and starts again. An items array with only row 0 stops instead of wrapping.
	 */
	private void playLoop() {
		while (playing) {
			if (rowIndex < items.length) {
				// A new row begins at its first column with a fresh repeat count.
				repeatCount = 0;
				columnIndex = 0;
				playItem();
				break;
			} else if (repeatEnabled && items.length > 1) {
				rowIndex = 1;
				columnIndex = 0;
			} else {
				stopPlayback();
				break;
			}
		}
	}

	private void playItem() {
		if (playing) {
			// The column count is taken from row 0, so each row is walked up to items[0].length
			// columns.
			if (columnIndex < items[0].length) {
				if (columnIndex == 0) {
					// the first column is played the chosen number of times
					repeatCount = 0;

					playRepeatedItem();
				} else {
					// Columns after the first play once each; their completion advances
					// columnIndex through delayThenNextItem.
					currentItem = items[rowIndex][columnIndex];

					// The audio path is the stored extraction path, then voice/, then the cell's
					// targetExample.
					audioFile = new File(
							activity.getSharedPreferences(
									"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
									.getString("extractionPath", "")
									+ "voice/"
									+ currentItem.targetExample);

					if (audioFile.exists()) {
						Uri uri = Uri.fromFile(audioFile);
						// Releasing the previous player first means at most one MediaPlayer is
						// held between clips.
						if (player != null) {
							player.release();
							player = null;
						}
						// MediaPlayer.create returns null if the file cannot be prepared, and
						// playback then stops.
						player = MediaPlayer.create(activity, uri);
						if (player == null) {
							stopPlayback();
							return;
						}

						player.setOnErrorListener((player, what, extra) -> TurboPlayController2.this.onPlayErrorNext(player, what, extra));

						player.setOnCompletionListener(mp -> TurboPlayController2.this.delayThenNextItem(mp));

						player.start();
					} else {
						// A missing audio file ends the run and prompts a download for the
						// language of the current word.
						stopPlayback();
						AppHelper.promptLanguageDownload(activity,
								LanguageDatabase.getLanguageName(currentItem.baseWordLanguageId));
					}
				}
			} else {
				// Past the last column: move to the next row and let playLoop decide whether to
				// play it, wrap or stop.
				rowIndex++;
				playLoop();
			}
		}
	}

	// plays the current cell repeatedly, then moves on to the next column
	private void playRepeatedItem() {
		if (playing) {
			// Example: with timesToRepeat 2, repeatCount goes 0 then 1, each play followed by the
			// pause, and at 2 the method moves on to column 1.
			if (repeatCount < timesToRepeat) {
				currentItem = items[rowIndex][columnIndex];
				audioFile = new File(
						activity.getSharedPreferences(
								"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
								.getString("extractionPath", "")
								+ "voice/"
								+ currentItem.targetExample);

				if (audioFile.exists()) {
					Uri uri = Uri.fromFile(audioFile);
					if (player != null) {
						player.release();
						player = null;
					}
					player = MediaPlayer.create(activity, uri);
					if (player == null) {
						stopPlayback();
						return;
					}

					player.setOnErrorListener((player, what, extra) -> TurboPlayController2.this.onPlayErrorRepeat(player, what, extra));

					player.setOnCompletionListener(player -> delayThenRepeat(player));

					player.start();
				} else {
					stopPlayback();
					// Unlike playItem, the download prompt here names AppHelper.pendingLanguage.
					LanguageDatabase.getInstance(activity);
					AppHelper.promptLanguageDownload(
							activity,
							AppHelper.pendingLanguage);
				}
			} else {
				columnIndex++;
				playItem();
			}
		}
	}

	private void delayThenNextItem(MediaPlayer mp) {
		// The pause is delaySeconds times 1000 milliseconds, posted on a Handler for the current
		// thread's looper; the next column starts only after it.
		new Handler().postDelayed(() -> TurboPlayController2.this.advanceColumn(), delaySeconds * 1000);
	}

	private void advanceColumn() {
		columnIndex++;
		playItem();
	}

	private void delayThenRepeat(MediaPlayer mp) {
		// Same pause as delayThenNextItem, but the step that follows replays column 0 instead of
		// moving on.
		new Handler().postDelayed(() -> TurboPlayController2.this.advanceRepeat(), delaySeconds * 1000);
	}

	private void advanceRepeat() {
		repeatCount++;
		playRepeatedItem();
	}

	/**
	 * Returning false tells MediaPlayer the error was not handled, so it then calls the completion
	 * listener; the delayed step that posts finds playing false and starts no audio.
	 */
	private boolean onPlayErrorNext(MediaPlayer player, int what, int extra) {
		this.player.release();
		stopPlayback();
		return false;
	}

	/**
	 * Same handling as onPlayErrorNext, for the repeated first-column clip.
	 */
	private boolean onPlayErrorRepeat(MediaPlayer player, int what, int extra) {
		this.player.release();
		stopPlayback();
		return false;
	}

}
