package com.fenrirel.profileengine;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrirel.profileengine.matchers.InstalledAppMatcher;
import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;

/**
 * The condition of a rule. In a rule's JSON the "type" property names the matcher class, e.g.
 * {"type":"ValueThresholdMatcher",...}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(ValueThresholdMatcher.class),
		@JsonSubTypes.Type(RegExValueThresholdMatcher.class), @JsonSubTypes.Type(InstalledAppMatcher.class) })
public abstract class Matcher {

	/** The kind of context data a matcher reads. */
	public enum MatchCategory {
		MATCH_URL, MATCH_URL_HOST, MATCH_APP, MATCH_PHONE
	}
}
