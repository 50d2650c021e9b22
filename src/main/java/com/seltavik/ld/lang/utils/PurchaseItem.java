package com.seltavik.ld.lang.utils;

/**
 * A product on the purchase card list (PurchaseAdapter): its store id, title, description and price text.
 */
public class PurchaseItem {
	public String productId;
	public String title;
	public String description;
	/**
	 * Display text, not a number to compute with.
	 */
	public String price;
}
