package com.seltavik.ld.lang.fragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment class for the practice Image Match game: the board of ImageMatchGameFragment, with the
 * time counting up from 1 instead of the 50-second countdown, and its own first-run hint flag.
 */
public class ImageMatchGameFragment2 extends ImageMatchGameFragment {
    /**
     * Starts at 1 because the first tick already shows one second used.
     */
    private int elapsedSeconds = 1;

    public ImageMatchGameFragment2() {
        challenge = false;
        hintKey = "HINT_CALL_FOR_IMAGE_MATCH_GAME";
    }

    @Override
    void startTimer() {
        // The first tick comes after 0.5 s, then one every second.
        gameTimer = new Timer();
        // Each tick shows the seconds used so far; the score card gets them as totalTime.
        gameTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Ticks while paused or detached are skipped, so paused time is not counted.
                if (!paused && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view and totalTime are changed only on the UI thread.
                            timeText.setText("" + elapsedSeconds);
                            totalTime = elapsedSeconds;
                            elapsedSeconds++;
                        }
                    });
                }
            }
        }, 500L, 1000L);
    }
}
