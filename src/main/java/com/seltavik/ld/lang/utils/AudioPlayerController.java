package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * State of an audio play control: its player, its play button and label, and where playback is
 * (which track, how many times played). PotpurriTableActivity resets it when it pauses.
 */
public class AudioPlayerController {

    public MediaPlayer mediaPlayer;
    public boolean isPlaying;
    /**
     * Each controller gets its own state object.
     */
    public PlaybackState playbackState = new PlaybackState();
    public Context context;
    public ToggleButton playButton;
    public HashMap<String, String> labels;
    public TextView playLabel;
    /**
     * playCount starts at 1, playIndex at 0.
     */
    public int playCount = 1;
    public int playIndex;

    /** Whether playback has started and whether it is paused. */
    public static class PlaybackState {
        /**
         * Both start false.
         */
        public Boolean started = Boolean.FALSE;
        public Boolean paused = Boolean.FALSE;
    }
}
