package com.seltavik.ld.lang.model;

/**
 * One word in one language, as shown in the word dialog and the word-in-every-language list.
 */
public class WordItem {
	public int id;
	public String baseWord;
	public String targetWord;
	public String targetSample;
	public String targetExample;
	public String flagPath;
	/**
	 * False until set; nothing here reads the favourites table to fill it.
	 */
	public boolean favourite;

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
}
