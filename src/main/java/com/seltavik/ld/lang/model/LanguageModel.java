package com.seltavik.ld.lang.model;

/**
 * A user contribution (a word with its picture and recording) waiting to be uploaded.
 */
public class LanguageModel {
	/**
	 * Not set by the constructor; stays 0 until getPendingContributions copies c_id into it.
	 */
	public int id;
	public String title;
	public String imagePath;
	public String audioPath;
	/**
	 * Stored in the contribution table's post_details column; appName goes to cat_name.
	 */
	public String requestUrl;
	public String date;
	public String productLine;
	public String appName;

	public LanguageModel(String title, String imagePath, String audioPath, String requestUrl, String date, String productLine, String appName) {
		this.title = title;
		this.imagePath = imagePath;
		this.audioPath = audioPath;
		this.requestUrl = requestUrl;
		this.date = date;
		this.productLine = productLine;
		this.appName = appName;
	}
}
