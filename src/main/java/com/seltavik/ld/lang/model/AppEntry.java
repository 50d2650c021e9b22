/*
 * Stores the app's id, name and package name, and turns them into a map for a document write using
 * the keys app_id, app_name and package_name.
 */
package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The app record written to the signed-in user's app collection.
 */
public class AppEntry {
	public String appId;
	public String appName;
	public String packageName;

	public AppEntry(String appId, String appName, String packageName) {
		this.appId = appId;
		this.appName = appName;
		this.packageName = packageName;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("app_id", appId);
		map.put("app_name", appName);
		map.put("package_name", packageName);
		return map;
	}
}
