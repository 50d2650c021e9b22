package com.seltavik.ld.lang.utils;

/**
 * Score of the image and audio quizzes: each question answered is worth more the fewer taps it
 * took (the right tap included): 10 for the first tap, 5 for the second, 3 for the third.
 */
public class ScoreTracker {

    private int score;

    /** Adds the points of a question answered after taps taps (1 or more). */
    public void addScore(int taps) {
        score += 10 / taps;
    }

    public int getScore() {
        return score;
    }
}
