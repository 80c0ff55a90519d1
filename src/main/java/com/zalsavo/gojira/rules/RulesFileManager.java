package com.zalsavo.gojira.rules;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrirel.profileengine.InvalidRuleException;
import com.zalsavo.rules.RuleFileReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The rules' private preferences and the installed rules file.
 */
public class RulesFileManager {

	private final SharedPreferences preferences;

	public RulesFileManager(Context context) {
		this.preferences = context.getSharedPreferences(PreferencesStore.PREFERENCES, Context.MODE_PRIVATE);
	}

	/** @return the stored value, null if absent */
	public String loadValue(String key) {
		return preferences.getString(key, null);
	}

	public void saveValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void removeValue(String key) {
		preferences.edit().remove(key).commit();
	}

	/** @return the installed rules, null if there are none */
	public InputStream openRulesStream() {
		String path = preferences.getString(PreferencesStore.EXTERNAL_FILENAME, null);
		try {
			return path == null ? null : new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Installs the rules file at the path after reading every rule in it.
	 *
	 * @throws InvalidRuleException if a rule is invalid or the file cannot be read; the rules
	 *             installed before stay
	 */
	public void setExternalRulesFile(String path) throws InvalidRuleException {
		try {
			InputStream in = new FileInputStream(path);
			try {
				RuleFileReader reader = new RuleFileReader();
				reader.open(in);
				while (reader.hasMore()) {
					reader.nextRule();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new InvalidRuleException("Cannot read rules file " + path, e);
		}
		saveValue(PreferencesStore.EXTERNAL_FILENAME, path);
	}
}
