package com.fenrirel.profileengine.matchers;

import com.fenrirel.profileengine.Matcher;

/**
 * Matches when the named value of a category of context data reaches the threshold.
 */
public class ValueThresholdMatcher extends Matcher {
	private MatchCategory category;
	private String valueName;
	private double threshold;

	public MatchCategory getCategory() {
		return category;
	}

	public String getValueName() {
		return valueName;
	}

	public double getThreshold() {
		return threshold;
	}
}
