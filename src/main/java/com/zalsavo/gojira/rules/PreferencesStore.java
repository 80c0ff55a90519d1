package com.zalsavo.gojira.rules;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version (ETag) of the installed rules and the path of the rules file, kept in the rules'
 * private preferences.
 */
public class PreferencesStore {
	static final String PREFERENCES = "com.zalsavo.gojira.rules";
	static final String EXTERNAL_FILENAME = "externalFilename";
	private static final String RULES_VERSION = "rulesVersion";

	private final SharedPreferences preferences;

	public PreferencesStore(Context context) {
		this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** @return the installed version, "" when none */
	public String getRulesVersion() {
		return preferences.getString(RULES_VERSION, "");
	}

	public void setRulesVersion(String version) {
		preferences.edit().putString(RULES_VERSION, version).commit();
	}

	/** @return the path of the rules file, null when none was installed */
	public String getExternalFilename() {
		return preferences.getString(EXTERNAL_FILENAME, null);
	}
}
