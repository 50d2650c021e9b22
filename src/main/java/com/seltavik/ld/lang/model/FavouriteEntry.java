/*
 * The constructor used decides the kind of entry: the favourite constructor leaves userId null,
 * and the profile constructor sets it. toMap then emits only that kind's keys.
 */
package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A document of the user's cloud data: a favourite entry (entity id, name, product line, picture,
 * app) or the user's login profile.
 */
public class FavouriteEntry {
	public int entityId;
	public String userId;
	public String name;
	public String productLine;
	public String email;
	public String phone;
	public String photoUrl;
	public String appId;
	public String appName;

	public FavouriteEntry(int entityId, String name, String productLine, String photoUrl, String appId, String appName) {
		this.entityId = entityId;
		this.name = name;
		this.productLine = productLine;
		this.photoUrl = photoUrl;
		this.appId = appId;
		this.appName = appName;
	}

	public FavouriteEntry(String userId, String name, String email, String phone, String photoUrl) {
		this.userId = userId;
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.photoUrl = photoUrl;
	}

	/**
	 * A non-null userId selects the profile layout, which stores the name under "name". Otherwise
	 * the favourite layout is used, which stores it under "entity_name" along with the entity,
	 * product line and app fields.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		if (userId != null) {
			map.put("user_id", userId);
			map.put("name", name);
			map.put("email", email);
			map.put("phone", phone);
			map.put("photo_url", photoUrl);
		} else {
			map.put("entity_id", entityId);
			map.put("entity_name", name);
			map.put("product_line", productLine);
			map.put("photo_url", photoUrl);
			map.put("app_id", appId);
			map.put("app_name", appName);
		}
		return map;
	}
}
