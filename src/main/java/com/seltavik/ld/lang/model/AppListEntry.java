package com.seltavik.ld.lang.model;

/**
 * An app whose flyer the user has opened.
 */
public class AppListEntry {
	public int appId;
	public String appName;
	public String appUrl;
}
