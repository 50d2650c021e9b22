package com.seltavik.ld.lang.model;

/**
 * One word of the package database (a masterword row or a pair_key entry). Also used as a cell of
 * the potpourri word table, where the header row holds a language (id and name).
 */
public class Word {
	/**
	 * Each constructor sets only the leading fields; the rest keep the defaults null, 0 and false.
	 */
	public int wordId;
	public String wordName;
	public String categoryName;
	public String targetWord;
	public String targetSample;
	public String targetExample;
	public String baseExample;
	public String imageName;
	/** 1 = free sample or unlocked word. */
	public int unlocked;
	public boolean isFav;
	public int setId;
	public int baseWordLanguageId;

	public Word() {
	}

	/**
	 * Id-only form, as getFavouriteWords builds each word from key_tag.
	 */
	public Word(int wordId) {
		this.wordId = wordId;
	}

	public Word(int wordId, String wordName) {
		this.wordId = wordId;
		this.wordName = wordName;
	}

	public Word(int wordId, String wordName, String categoryName) {
		this.wordId = wordId;
		this.wordName = wordName;
		this.categoryName = categoryName;
	}
}
