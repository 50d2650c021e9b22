package com.seltavik.ld.lang.model;

/**
 * One row change of a remote database patch: which table, row, column and the new value.
 */
public class UpdateRecord {
	/**
	 * Every field is text, the row id and the new value included.
	 */
	public String entityId;
	public String entityTableName;
	public String columnName;
	public String value;
}
