package com.fenrirel.profileengine.matchers;

import com.fenrirel.profileengine.Matcher;

/**
 * Matches when an installed app handles the URL, e.g. "sportsapp://scores".
 */
public class InstalledAppMatcher extends Matcher {
	private String url;

	public String getUrl() {
		return url;
	}
}
