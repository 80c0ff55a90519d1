package com.zalsavo.gojira.rules;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.fenrirel.profile.Profile;
import com.fenrirel.profileengine.Action;
import com.fenrirel.profileengine.CategoryImpact;
import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Matcher;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.profileengine.matchers.InstalledAppMatcher;
import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;
import com.ralrelix.logging.Logger;
import com.zalsavo.gojira.profile.ChargingState;
import com.zalsavo.gojira.profile.impact.ImpactProfile;
import com.zalsavo.gojira.rules.context.denali.ContextServiceAdapter;
import com.zalsavo.rules.RuleSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a profile by running every rule against the context data. The categories of a matching
 * rule's action gain its probabilities, as evidence exclusive of the attribute's other categories;
 * those of a rule that does not match are only made present. Invalid rules are skipped.
 */
public class ProfileBuilder {
	private static final Logger logger = ProximityPreferences.createLogger(ProfileBuilder.class.getName());

	private final ContextServiceAdapter context;
	private final RuleSource rules;
	private final ChargingState chargingState;

	public ProfileBuilder(ContextServiceAdapter context, RuleSource rules, ChargingState chargingState) {
		this.context = context;
		this.rules = rules;
		this.chargingState = chargingState;
	}

	/**
	 * @return the profile, or null while the device is not charging (the work waits for power)
	 */
	public Profile buildProfile() throws IOException, InterruptedException {
		if (chargingState != null && !chargingState.isCharging()) {
			logger.info("Not charging - profile not built");
			return null;
		}
		ImpactProfile profile = new ImpactProfile();
		profile.setCreationTime(System.currentTimeMillis());
		while (rules.hasMore()) {
			Rule rule;
			try {
				rule = rules.nextRule();
			} catch (InvalidRuleException e) {
				logger.warn("Rule skipped: {}", e.getMessage());
				continue;
			}
			boolean matches = matches(rule.getMatcher());
			for (Action action : rule.getActions()) {
				List<String> categoryKeys = new ArrayList<String>();
				for (CategoryImpact impact : action.getModifications()) {
					categoryKeys.add(impact.getCategoryKey());
				}
				for (CategoryImpact impact : action.getModifications()) {
					if (matches) {
						profile.addImpact(action.getAttributeKey(), impact, categoryKeys);
					} else {
						profile.ensureCategory(action.getAttributeKey(), impact);
					}
				}
			}
		}
		return profile;
	}

	private boolean matches(Matcher matcher) throws InterruptedException {
		if (matcher instanceof InstalledAppMatcher) {
			return context.hasAppFor(((InstalledAppMatcher) matcher).getUrl());
		}
		ValueThresholdMatcher valueMatcher = (ValueThresholdMatcher) matcher;
		double value;
		switch (valueMatcher.getCategory()) {
			case MATCH_PHONE:
				value = context.getPhoneRate(valueMatcher.getValueName());
				break;
			case MATCH_APP:
				value = context.getAppValue(valueMatcher.getValueName(), ((RegExValueThresholdMatcher) valueMatcher).getRegEx());
				break;
			default:
				// no browsing history is readable on this platform
				value = 0;
		}
		return value >= valueMatcher.getThreshold();
	}
}
