package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the short game sounds (res/raw): right, wrong, game start, clock.
 */
public class SoundPlayer {

    private final Context context;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    /** Plays the raw sound once; its player is released when it ends. */
    public void play(int soundId) {
        // Each call gets its own player, so overlapping sounds do not cut each other off.
        MediaPlayer player = MediaPlayer.create(context, soundId);
        // create returns null when the sound cannot be opened.
        if (player == null) {
            return;
        }
        // The only release of this player is here, when the sound ends.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
