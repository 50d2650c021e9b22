package com.seltavik.ld.lang.utils;

/**
 * Score of the word games (Army of Categories, Scramble, Guess the Word): a solved word is worth
 * its length times a speed factor from 10 down to 1; a penalty takes points off, never below 0.
 */
public class ScoreTracker2 {

    /**
     * Taken off once per applyPenalty call.
     */
    private static final float PENALTY = 2.5f;

    public float score;

    /** Challenge mode: secondsLeft of the game's 100-second countdown. */
    public void addScore(int secondsLeft, int wordLength) {
        // A factor of 100 s left gives 10 and 73 s gives 7.3. Under 10 s left the factor floors at
        // 1. Example: 5 letters with 73 s left add 36.5.
        score += wordLength * Math.max(1f, secondsLeft / 10f);
    }

    /** Practice mode: secondsElapsed on this word. */
    public void addWordScore(int secondsElapsed, int wordLength) {
        // Example: 4 letters solved in 3 s add 4 * 7 = 28. From 9 s on, each letter is worth 1.
        score += wordLength * Math.max(1f, 10f - secondsElapsed);
    }

    /** Takes the penalty off and returns the new score. */
    public float applyPenalty() {
        // Floors at 0: a score of 1.5 ends at 0, not -1.
        score = Math.max(0f, score - PENALTY);
        return score;
    }
}
