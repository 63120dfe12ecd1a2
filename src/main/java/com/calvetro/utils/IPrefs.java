/*
 * String key-value preferences, read with a fallback default and persisted by savePreferences.
 */
package com.calvetro.utils;

public interface IPrefs {

	public void put(String propKey, String propValue);

	public String get(String propKey, String defaultValue);

	public void savePreferences();
}
