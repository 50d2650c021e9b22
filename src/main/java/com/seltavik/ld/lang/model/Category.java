package com.seltavik.ld.lang.model;

/**
 * A super category with its word count; locked when it has no free sample words.
 */
public class Category {
	public int id;
	public String name;
	public String imagePath;
	public String englishName;
	public int itemCount;
	public boolean isLocked;

	/**
	 * englishName, itemCount and isLocked start as null, 0 and false until set.
	 */
	public Category(int id, String name, String imagePath) {
		this.id = id;
		this.name = name;
		this.imagePath = imagePath;
	}
}
