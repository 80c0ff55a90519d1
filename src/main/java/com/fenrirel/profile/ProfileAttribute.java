package com.fenrirel.profile;

import java.util.HashMap;
import java.util.Map;

/**
 * One attribute of a profile, e.g. "interests", with its categories by key.
 */
public class ProfileAttribute {
	private String key;
	private final Map<String, AttributeCategory> categories = new HashMap<String, AttributeCategory>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Map<String, AttributeCategory> getCategories() {
		return categories;
	}

	public void addCategory(AttributeCategory category) {
		categories.put(category.getKey(), category);
	}

	public AttributeCategory getCategory(String key) {
		return categories.get(key);
	}
}
