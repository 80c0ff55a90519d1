package com.fenrirel.profileengine.matchers;

/**
 * A value threshold counted only over the items (apps, URLs) the regular expression finds.
 */
public class RegExValueThresholdMatcher extends ValueThresholdMatcher {
	private String regEx;

	public String getRegEx() {
		return regEx;
	}
}
