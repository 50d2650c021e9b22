package com.seltavik.ld.lang.model;

/**
 * A pair of the match games: the target word (or its picture) and its meaning; matched once the
 * player has joined them.
 */
public class Question2 {
	public int id;
	public String word;
	public String meaning;
	public String image;
	/**
	 * Starts false so every new pair is unmatched.
	 */
	public Boolean matched = Boolean.FALSE;
}
