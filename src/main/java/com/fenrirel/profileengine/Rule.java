package com.fenrirel.profileengine;

import java.util.ArrayList;
import java.util.List;

/**
 * One profiling rule: a matcher over context data and the actions applied when it matches.
 */
public class Rule {
	private Matcher matcher;
	private List<Action> actions = new ArrayList<Action>();

	public Matcher getMatcher() {
		return matcher;
	}

	public List<Action> getActions() {
		return actions;
	}
}
