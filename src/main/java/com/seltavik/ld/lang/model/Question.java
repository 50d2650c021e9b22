package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A question of the image and audio quizzes: the word, its translation, picture and clip, and the
 * wrong options shown beside the right one.
 */
public class Question {
	public int id;
	public String word;
	public String translation;
	public String audioFile;
	public String imageName;
	public String category;
	/**
	 * Null until setWrongOptions runs, which keeps the list passed rather than a copy.
	 */
	public ArrayList<String> wrongOptions;

	public void setWrongOptions(ArrayList<String> wrongOptions) {
		this.wrongOptions = wrongOptions;
	}
}
