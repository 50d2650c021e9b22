package com.seltavik.ld.lang.model;

/**
 * A cross-promoted app with its fact file, featured and flyer content and how often each shows.
 */
public class AppDetail {
	public int appId;
	public String appName;
	public String iconUrl;
	public String appUrl;
	public String factFile;
	public String featured;
	public String flyerUrl;
	public int featuredInterval;
	public int factFileInterval;
	public int flyerInterval;
	public boolean isFeatured;
	public boolean isFactFile;
	public boolean isFlyer;
}
