package com.zalsavo.rules;

import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;

import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Parses one rule line: a JSON object read by the project's JSON mapper, e.g.
 * {"matcher":{"type":"ValueThresholdMatcher","category":"MATCH_PHONE","value_name":"callRate",
 * "threshold":2},"actions":[{"attribute_key":"social","modifications":[{"category_key":"talker",
 * "probability":0.5}]}]}
 * A regular expression that does not compile makes the rule unreadable.
 */
public class RuleParser {

	public static Rule parse(String line) throws IOException {
		Rule rule;
		try {
			rule = JsonMapperFactory.getMapper().readValue(Rule.class, line);
		} catch (Exception e) {
			throw new IOException("Unreadable rule: " + e.getMessage(), e);
		}
		if (rule.getMatcher() == null) {
			throw new IOException("Missing matcher");
		}
		if (rule.getMatcher() instanceof RegExValueThresholdMatcher) {
			String regEx = ((RegExValueThresholdMatcher) rule.getMatcher()).getRegEx();
			try {
				Pattern.compile(regEx == null ? "" : regEx);
			} catch (PatternSyntaxException e) {
				throw new IOException("Invalid regular expression: " + regEx, e);
			}
		}
		return rule;
	}
}
