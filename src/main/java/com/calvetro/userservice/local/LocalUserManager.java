/*
 * Backs user settings with an Eclipse preference node that the dependency injector supplies, so
 * reads, writes and saves go through the platform preference store.
 */
package com.calvetro.userservice.local;

import com.calvetro.servercommons.GPROUserManager;

import jakarta.inject.Inject;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.extensions.Preference;
import org.osgi.service.prefs.BackingStoreException;

public class LocalUserManager extends GPROUserManager {

	@Inject
	@Preference(nodePath = "com.calvetro.users.UserManager")
	IEclipsePreferences preferences;

	@Override
	public String get(String propKey, String defaultValue) {
		// Without an injected node, get returns null rather than defaultValue, and put and
		// savePreferences do nothing.
		if (preferences == null)
			return null;
		return preferences.get(propKey, defaultValue);
	}

	@Override
	public void put(String propKey, String propValue) {
		if (preferences != null)
			preferences.put(propKey, propValue);
	}

	@Override
	public void savePreferences() {
		if (preferences != null)
			try {
				// flush writes pending puts to the backing store; a failure is only printed, so
				// callers are not told.
				preferences.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
	}

}
