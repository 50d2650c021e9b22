package com.seltavik.ld.lang.model;

/**
 * A category row of the user's word-of-the-day category table; selected = taken for the word of
 * the day.
 */
public class CategoryStatus {
	public int categoryId;
	public String categoryName;
	public String displayName;
	/**
	 * Boxed, but never null by default, since it starts as FALSE.
	 */
	public Boolean selected = Boolean.FALSE;
}
