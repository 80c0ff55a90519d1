package com.fenrirel.profile;

import java.util.HashMap;
import java.util.Map;

public class Profile {
	private long creationTime;
	/**
	 * getAttributes returns this live map, so a caller's changes affect the profile.
	 */
	private final Map<String, ProfileAttribute> attributes = new HashMap();
	private CustomAttributes customAttributes;

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public Map<String, ProfileAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * Refills the existing map from the argument; null leaves it empty.
	 */
	public void setAttributes(Map<String, ProfileAttribute> attributes) {
		this.attributes.clear();
		if (attributes != null) {
			this.attributes.putAll(attributes);
		}
	}

	public ProfileAttribute getAttribute(String key) {
		return attributes.get(key);
	}

	public void addAttribute(ProfileAttribute attribute) {
		// The key indexes the map, so null is rejected. A repeated key replaces the earlier
		// attribute.
		if ((attribute == null) || (attribute.getKey() == null)) {
			throw new RuntimeException("null attribute or key");
		}
		attributes.put(attribute.getKey(), attribute);
	}

	public CustomAttributes getCustomAttributes() {
		// An empty set reads back as null, the same as never set.
		if ((customAttributes != null) && (customAttributes.size() == 0)) {
			return null;
		}
		return customAttributes;
	}

	public void setCustomAttributes(CustomAttributes attributes) {
		// Stores a new CustomAttributes built from the argument, never the argument itself.
		customAttributes = new CustomAttributes(attributes);
	}
}
