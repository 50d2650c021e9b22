package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A round of Army of Categories: the title, the groups to sort into, the right answers and the
 * wrong ones.
 */
public class QuestionSet {
	public int id;
	public String title;
	/**
	 * All three lists stay null until assigned; there is no constructor to fill them.
	 */
	public ArrayList<QuizItem> groups;
	public ArrayList<QuizItem> answers;
	public ArrayList<QuizItem> wrongAnswers;
}
