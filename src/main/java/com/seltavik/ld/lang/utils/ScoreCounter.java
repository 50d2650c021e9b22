package com.seltavik.ld.lang.utils;

/**
 * Score of the match games and Pronounce: a right answer is worth 10 plus the number of right
 * answers so far; a wrong one takes 2.5 off, never below 0.
 */
public class ScoreCounter {

    public float score;

    public void addCorrect(int correctSoFar) {
        // For example, with 3 right answers before, the next one adds 13.
        score += 10 + correctSoFar;
    }

    public void addWrong() {
        // For example, 1.5 becomes 0, not -1.
        score = Math.max(0f, score - 2.5f);
    }
}
