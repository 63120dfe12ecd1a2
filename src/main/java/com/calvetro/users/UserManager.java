/*
 * GPROUserManager implements the two login methods, testing a connection before setLogin keeps a
 * login, and leaves the three preference methods, which match IPrefs, abstract.
 */
package com.calvetro.users;

import com.calvetro.commons.model.UserLoginInfo;

import java.io.IOException;

/**
 * Keeps the active login and the user's preferences.
 */
public abstract class UserManager {

	public abstract String get(String propKey, String defaultValue);

	public abstract void put(String propKey, String propValue);

	public abstract void savePreferences();

	public abstract boolean setLogin(UserLoginInfo login) throws InvalidLoginInfoException, IOException;

	public abstract boolean testConnection(UserLoginInfo login);
}
