/*
 * Reads rule text line by line from a stream, turns each usable line into a Rule through
 * RuleParser, and checks that the rule's matcher and actions fit the accepted combinations before
 * returning it. open must be called first; it wraps the stream and reads ahead to the first usable
 * line, so currentLine always holds the next rule text. Callers then alternate hasMore and
 * nextRule. Each nextRule reads ahead again before parsing, so a rule that fails validation still
 * moves the reader on. Read failures are stored by advance and surfaced by the following nextRule.
 */
package com.zalsavo.rules;

import com.ralrelix.logging.Logger;
import com.fenrirel.profileengine.Action;
import com.fenrirel.profileengine.CategoryImpact;
import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Matcher;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.profileengine.matchers.InstalledAppMatcher;
import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

/** Reads rules from a text file, skipping comment lines and blank lines */
public class RuleFileReader  implements RuleSource {
	
	/** Proximity logger */
	private static final Logger log = ProximityPreferences.createLogger(RuleFileReader.class.getSimpleName());

	/** Latitude logger */
	private static final Logger logger = ProximityPreferences.createLogger(RuleFileReader.class.getSimpleName());
	
    /**
     * Null until open is called; advance refuses to run without it, and finalize closes it if it
     * is still set.
     */
    private LineNumberReader reader;

	/**
	 * Holds a read failure from advance until nextRule reports it; hasMore stays true while it is
	 * set.
	 */
	private IOException readError;

	/**
	 * Number of the line most recently read, 1-based as LineNumberReader counts it, and used in
	 * every error message.
	 */
	private int lineNumber;

	/**
	 * Next rule text, already read ahead; null once the stream ends or a read fails.
	 */
	private String currentLine;

	public RuleFileReader() {
		new RuleParser();
	}

	/* @see Object#finalize() */
	@Override
	public void finalize() throws Throwable {
		if (this.reader != null)
			this.reader.close();
		super.finalize();
	}

	/**
	 * The stream is decoded with the platform default charset, and the first rule line is fetched
	 * immediately, so hasMore is correct right after opening.
	 */
	public final void open(final InputStream inputStream) {
		final InputStreamReader streamReader = new InputStreamReader(inputStream);
		reader = new LineNumberReader(streamReader);
		advance();
	}

    /**
     * Checks a rule object
     *
     * @param lineNumber The line number in the rules file
     * @param ruleString The rule string in the rules file
     * @param actionList The list of actions to check
     * @throws InvalidRuleException Throws exception if rule check fails
     */
    private static void validateActions(final int lineNumber, final String ruleString, final List<Action> actionList)
			throws InvalidRuleException {
		// An empty action list is rejected, but an action with no modifications passes, because
		// the inner loop then simply does not run.
		if (actionList.isEmpty())
			throw ruleError(lineNumber, ruleString, "BAD RULE missing modifications section");
		for (final Action action : actionList) {
			if (action.getAttributeKey() == null)
				throw ruleError(lineNumber, ruleString, "Missing attribute key");

			for (final CategoryImpact categoryImpact : action.getModifications()) {
				if (categoryImpact.getCategoryKey() == null)
					throw ruleError(lineNumber, ruleString, "Missing category key");
				// Probability must be strictly positive: 0.0 fails and 0.01 passes.
				if (categoryImpact.getProbability() <= 0.0)
					throw ruleError(lineNumber, ruleString, "Wrong Probability: " + categoryImpact.getProbability());
			}
		}
	}

    /**
     * Check threshold validity
     *
     * @throws InvalidRuleException throw exception if threshold is invalid
     */
	private static void validateThreshold(final int lineNumber, final String ruleString,
			final RegExValueThresholdMatcher valueThresholdMatcher) throws InvalidRuleException {
		// Thresholds below 1.0 fail: 0.99 is rejected, while 1.0 and above pass.
		if (valueThresholdMatcher.getThreshold() < 1.0)
			throw ruleError(lineNumber, ruleString, "Invalid threshold value: " + valueThresholdMatcher.getThreshold());

	}

    /**
     * Create an invalid rule exception with specified details
     */
	private static InvalidRuleException ruleError(final int lineNumber, final String ruleString, final String description) {
		return new InvalidRuleException(String.format("Rule error at line %d: (%s)  %s", lineNumber, ruleString, description));
	}

	/**
	 * Performs rule validation
	 * @param lineNumber current line number in the file
	 * @param ruleString the rule string
	 * @return a valid parsed rule object
	 * @throws InvalidRuleException if the rule cannot be parsed or fails validation
     */
	private static Rule parseRule(final int lineNumber, final String ruleString) throws InvalidRuleException {
		// Each matcher type has its own allowed categories and value names; once the matcher
		// passes, the actions are checked the same way for every type.
		try {
			final Rule rule = RuleParser.parse(ruleString);
			final Matcher matcher = rule.getMatcher();
			final List<Action> actionList = rule.getActions();

			
			if (matcher instanceof RegExValueThresholdMatcher) {
				final RegExValueThresholdMatcher valueThresholdMatcher = (RegExValueThresholdMatcher) matcher;
				final Matcher.MatchCategory matchCategory = valueThresholdMatcher.getCategory();

				if (log.isDebugEnabled()) {
					final String message = "RegExValueThresholdMatcher, Category: " + matchCategory;
				}

				switch (matchCategory) {
					case MATCH_URL:
					case MATCH_URL_HOST:
						// URL rules accept only timesVisited or count, and they also need a
						// regular expression, which app rules do not.
						if (valueThresholdMatcher.getValueName().equals("timesVisited") || valueThresholdMatcher.getValueName().equals("count"))
							;
						else
							throw ruleError(lineNumber, ruleString, "Invalid value name " + valueThresholdMatcher.getValueName() + " for URL rule of type "
									+ valueThresholdMatcher.getCategory());

						if (valueThresholdMatcher.getRegEx() == null)
							throw ruleError(lineNumber, ruleString, "Missing regular expression for URL rule " + valueThresholdMatcher.getCategory());

						validateThreshold(lineNumber, ruleString, valueThresholdMatcher);
						break;

					// App rules accept starts, time, count or installs, with the same minimum
					// threshold of 1.0.
					case MATCH_APP:
						if (valueThresholdMatcher.getValueName().equals("starts"))
							;
						else if (valueThresholdMatcher.getValueName().equals("time"))
							;
						else if (valueThresholdMatcher.getValueName().equals("count"))
							;
						else if (valueThresholdMatcher.getValueName().equals("installs"))
							;
						else
							throw ruleError(lineNumber, ruleString, "Invalid value name: " + valueThresholdMatcher.getValueName());

						validateThreshold(lineNumber, ruleString, valueThresholdMatcher);
						break;

					// Any other category on a regular-expression matcher, phone included, is
					// rejected.
					default:
						throw ruleError(lineNumber, ruleString, "Invalid match category: " + valueThresholdMatcher.getCategory());
				}

			} else if (matcher instanceof ValueThresholdMatcher) {
				final ValueThresholdMatcher valueThresholdMatcher = (ValueThresholdMatcher) matcher;

				final Matcher.MatchCategory matchCategory = valueThresholdMatcher.getCategory();
				
				log.isDebugEnabled();

				// Plain threshold matchers are accepted only for the phone category, with value
				// name smsRate or callRate.
				switch (matchCategory) {
					case MATCH_PHONE:

						if (log.isDebugEnabled()) {
							final String message = "Match Category: " + valueThresholdMatcher.getCategory();
						}

						if (valueThresholdMatcher.getValueName().equals("smsRate")) {
							if (log.isDebugEnabled()) {
								final String message = "Value name: " + valueThresholdMatcher.getValueName();
							}
						} else if (valueThresholdMatcher.getValueName().equals("callRate")) {
							if (log.isDebugEnabled()) {
								final String message = "Value name: " + valueThresholdMatcher.getValueName();
							}
						} else
							throw ruleError(lineNumber, ruleString, "Invalid Value name: " + valueThresholdMatcher.getValueName());

						// Same limit as validateThreshold, checked inline because that method
						// takes only the regular-expression matcher type.
						if (valueThresholdMatcher.getThreshold() < 1.0)
							throw ruleError(lineNumber, ruleString, "Wrong Threshold value: " + valueThresholdMatcher.getThreshold());

						if (log.isDebugEnabled()) {
							final String message = "Threshold value: " + valueThresholdMatcher.getThreshold();
						}
						break;

					default:
						throw ruleError(lineNumber, ruleString, "Wrong Match Category: " + valueThresholdMatcher.getCategory());
				}

			} else if (matcher instanceof InstalledAppMatcher) {
				final InstalledAppMatcher installedAppMatcher = (InstalledAppMatcher) matcher;

				// The URL must be non-blank and must also contain "://", so a value with no scheme
				// separator fails the second check.
				if (installedAppMatcher.getUrl() == null || installedAppMatcher.getUrl().trim().length() == 0)
					throw ruleError(lineNumber, ruleString, "InstalledAppMatcher - url is empty: " + installedAppMatcher.getUrl());

				if (!installedAppMatcher.getUrl().contains("://"))
					throw ruleError(lineNumber, ruleString, "InstalledAppMatcher - url does not contain \"://\": " + installedAppMatcher.getUrl());
			} else
				throw ruleError(lineNumber, ruleString, "Unrecognized rule type: " + matcher.getClass().getSimpleName());

			validateActions(lineNumber, ruleString, actionList);
			return rule;
		} catch (final IOException ex) {
			// Parser I/O failures are rewrapped with the same line-and-text prefix as ruleError,
			// keeping the original exception as the cause.
			throw new InvalidRuleException(String.format("Rule error at line %d: (%s)  %s", lineNumber, ruleString, ex.getMessage()), ex);
		}
	}

	private void advance() {
		// Fails at once when open was never called.
		if (this.reader == null)
			throw new RuntimeException("Reading past end of rules file");
		try {
			// Lines whose first character is # and lines that are empty or whitespace-only are
			// skipped; a # after leading spaces is not treated as a comment.
			do {
				this.currentLine = this.reader.readLine();
				this.lineNumber = this.reader.getLineNumber();
				if (this.currentLine == null) {
					// At end of input the reader is closed and currentLine is left null, which
					// makes hasMore false.
					this.reader.close();
					return;
				}
			} while (this.currentLine.startsWith("#") || this.currentLine.trim().length() <= 0);
		} catch (final IOException ex) {
			logger.error("Advance line failed - nextLineNumber: {}", lineNumber, ex);
			// The error is kept rather than thrown, so hasMore stays true and the next nextRule
			// raises it once; the reading ends there.
			this.readError = ex;
			this.currentLine = null;
		}
	}

	@Override
	public final boolean hasMore() {
		// A pending read error counts as more, so the caller's next nextRule call reports it
		// instead of the loop ending silently.
		return this.currentLine != null || this.readError != null;
	}

	@Override
	public final Rule nextRule() throws IOException, InvalidRuleException {
		if (this.readError != null) {
			this.readError = null;
			throw new IOException("Rule file read failed near line " + this.lineNumber);
		}
		// The line number and text are captured before advance overwrites them with the next line.
		final int ruleLine = this.lineNumber;
		final String rule = this.currentLine;
		// Reading ahead before parsing means an InvalidRuleException for this rule still leaves
		// the reader on the following line, so callers can report it and continue.
		advance();
		return parseRule(ruleLine, rule);
	}

	public final void skipRule() throws IOException, InvalidRuleException {
		// Still parses and validates, so invalid rules and read errors propagate; only the
		// returned Rule is dropped.
		nextRule();
	}
}
