package com.calvetro.utils;

/**
 * The users service sets preferenceManager; getPrefs then reads and writes through it.
 */
public abstract class PreferenceManager {
	public static PreferenceManager preferenceManager;

	protected abstract IPrefs resolvePreference();

	public static IPrefs getPrefs() {
		return preferenceManager.resolvePreference();
	}
}
