package com.zalsavo.rules;

import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Rule;

import java.io.IOException;

/**
 * Rule sources implement this interface.
 */
public interface RuleSource {
	/**
	 * @return true iff another rule is available via {@link #nextRule()}
	 */
	boolean hasMore();

	/**
	 * Reads the next rule from the rule source.
	 * Use {@link #hasMore()} to check if a rule is available before calling.
	 * @return the next rule in the source
	 * @throws IOException in case of an I/O problem reading the rule
	 */
	Rule nextRule() throws IOException, InvalidRuleException;
}
