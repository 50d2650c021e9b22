package com.seltavik.ld.lang.model;

/**
 * One label of an Army round (a word, language or category name).
 */
public class QuizItem {
	public int id;
	public String text;
	public String categoryName;
	public String rawValue;

	/**
	 * Id stays 0; categoryName and rawValue stay null.
	 */
	public QuizItem(String text) {
		this.text = text;
	}

	public QuizItem(int id, String text) {
		this.id = id;
		this.text = text;
	}

	/**
	 * Mind the order: text and category come before id.
	 */
	public QuizItem(String text, String categoryName, int id, String rawValue) {
		this.text = text;
		this.categoryName = categoryName;
		this.id = id;
		this.rawValue = rawValue;
	}
}
