package com.seltavik.ld.lang.model;

/**
 * A word to scramble or guess, with its translation and the target language name.
 */
public class Question3 {
	public String translation;
	public String word;
	public String language;

	/**
	 * Translation comes first, then word; swapped arguments still compile.
	 */
	public Question3(String translation, String word, String language) {
		this.translation = translation;
		this.word = word;
		this.language = language;
	}
}
