package com.fenrirel.profile;

import java.util.HashMap;

/**
 * The application's own name/value attributes, kept with the profile.
 */
public class CustomAttributes extends HashMap<String, String> {

	public CustomAttributes() {
	}

	public CustomAttributes(CustomAttributes attributes) {
		super(attributes);
	}
}
