package com.seltavik.ld.lang.model;

/**
 * An app shown on the cross-promotion pages.
 */
public class CrossPromoApp {
	public String name;
	public String description;
	public String iconUrl;
	public String packageName;
}
