/*
 * Keeps the program's active login: it restores a saved login from the Equinox secure preference
 * store, saves a new login when the login changes, and publishes it in the application context
 * under ACTIVE_LOGIN. init must run before initLogin or changeLogin, because it opens the secure
 * node and builds the LocalUserManager that both methods call. init also points the global
 * PreferenceManager at that same manager, so preference reads and writes elsewhere go through it.
 * The login and host lists are kept only in memory in this class.
 */
package com.calvetro.userservice.local;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.users.IUsersService;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.users.UserManager;
import com.calvetro.utils.IPrefs;
import com.calvetro.utils.PreferenceManager;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class LocalUsersServiceImpl implements IUsersService {

	private static String PREF_STORE_PATH = "com.calvetro.userservice.local.UsersServiceImpl";

	ISecurePreferences prefs;
	/**
	 * Created in init; every login check and every redirected preference call go through this one
	 * instance.
	 */
	UserManager currentUserManager;

	MApplication application;

	@Inject
	IFTPManager ftpManager;

	/**
	 * Returns the live list, so changes callers make to it change this service's state.
	 */
	public List<UserLoginInfo> getLoginInfoList() {
		return users;
	}

	public List<RemoteServerInfo> getHostsInfoList() {
		return hostsInfo;
	}

	public void addLoginInfo(UserLoginInfo newInfo) {
		users.add(newInfo);
	}

	private List<UserLoginInfo> users = new ArrayList<>();
	private List<RemoteServerInfo> hostsInfo = new ArrayList<>();

	@Inject
	public void setMApplication(@Optional MApplication application) {
		this.application = application;
		setActiveLoginInCntx();
	}

	private UserLoginInfo activeLogin = null;

	@PostConstruct
	public void init(IEclipseContext context) {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		prefs = preferences.node(PREF_STORE_PATH);
		// make injects the manager's preference node from the same context that was passed to
		// init.
		currentUserManager = ContextInjectionFactory.make(LocalUserManager.class, context);
		// USE LocalUserManager instead of UserManager
		PreferenceManager.preferenceManager = new PreferenceManager() {
			@Override
			protected IPrefs resolvePreference() {
				return new IPrefs() {

					@Override
					public void put(String propKey, String propValue) {
						currentUserManager.put(propKey, propValue);
					}

					@Override
					public String get(String propKey, String defaultValue) {
						return currentUserManager.get(propKey, defaultValue);
					}

					@Override
					public void savePreferences() {
						currentUserManager.savePreferences();
					}
				};
			}
		};
		// Registering under UserManager.class hands this instance to later injections of
		// UserManager from this context.
		context.set(UserManager.class, currentUserManager);
	}

	@Override
	public boolean initLogin() throws Exception {
		String activeUserNode = null;
		try {
			// ACTIVE_LOGIN holds the name of a child node; a missing value or a node that no
			// longer exists means there is nothing to restore.
			activeUserNode = prefs.get("ACTIVE_LOGIN", null);
			if (activeUserNode == null || !prefs.nodeExists(activeUserNode)) {
				// No login information was stored before, return false
				return false;
			}
			// Full login information is preserved
			ISecurePreferences userPrefs = prefs.node(activeUserNode);
			String preferenceEmail = userPrefs.get("email", "");
			String preferenceHost = userPrefs.get("ssh_host", "");
			// changeLogin saved the ports as strings; getInt reads them back as numbers, and a
			// missing key falls back to the RemoteServerInfo default.
			int preferenceSshPort = userPrefs.getInt("ssh_port", RemoteServerInfo.DEFAULT_SSH_PORT);
			int preferenceFtpPort = userPrefs.getInt("ftp_port", RemoteServerInfo.DEFAULT_FTP_PORT);
			int preferenceHTTPport = userPrefs.getInt("http_port", RemoteServerInfo.DEFAULT_API_PORT);
			String preferenceScheme = userPrefs.get("ftp_scheme", RemoteServerInfo.Scheme_SFTP);
			String preferenceUser = userPrefs.get("ssh_user", "");
			String preferencePassword = userPrefs.get("ssh_password", "");
			UserLoginInfo user = new UserLoginInfo();
			// The saved host string is passed as both of the first two constructor arguments.
			user.setHostInfo(new RemoteServerInfo(preferenceHost, preferenceHost, preferenceHTTPport,
					preferenceSshPort, preferenceFtpPort));
			user.getHostInfo().setScheme(preferenceScheme);
			user.setUserName(preferenceUser);
			user.setPassword(preferencePassword);
			user.setEmailAddress(preferenceEmail);
			// activeLogin is set before setLogin, so it keeps the restored login even when
			// setLogin returns false.
			activeLogin = user;
			if (!currentUserManager.setLogin(activeLogin)) {
				return false;
			}
			setActiveLoginInCntx();
			return true;
		} catch (StorageException | IOException e1) {
			// Login information was stored previously but an error
			// occurred, something is wrong report error
			throw new Exception("An Unexpected Error happended during login, please contant Support");
		} catch (InvalidLoginInfoException e) {
			// Login information was stored previously but could not
			// log-in with previous information, rethrow
			throw e;
		}
	}

	@Override
	public boolean changeLogin(UserLoginInfo newInfo) {
		// The node name is the user name, a #, and the object's hashCode: user alice with hashCode
		// 42 gives alice#42. A different hashCode for the same user gives a different node.
		String activeUserNode = newInfo.getUserName() + "#" + newInfo.hashCode();
		try {
			// Nothing is stored unless the manager accepts the login, so a rejected login leaves
			// the saved login and activeLogin as they were.
			if (!currentUserManager.setLogin(newInfo)) {
				return false;
			}
			// change in UserManager was successful update current preferences
			activeLogin = newInfo;
			// The third argument asks the secure store to encrypt the value; user name and
			// password are encrypted, email, host, ports and scheme are not.
			prefs.put("ACTIVE_LOGIN", activeUserNode, true);
			// node creates the child if it does not exist; its keys are the ones initLogin reads
			// back.
			ISecurePreferences userPrefs = prefs.node(activeUserNode);
			userPrefs.put("email", activeLogin.getEmailAddress(), false);
			userPrefs.put("ssh_host", activeLogin.getHostInfo().getServerURL(), false);
			userPrefs.put("ssh_port", String.valueOf(activeLogin.getHostInfo().getSshPort()), false);
			userPrefs.put("http_port", String.valueOf(activeLogin.getHostInfo().getHttpPort()), false);
			userPrefs.put("ftp_port", String.valueOf(activeLogin.getHostInfo().getFtpPort()), false);
			userPrefs.put("ftp_scheme", activeLogin.getHostInfo().getScheme(), false);
			userPrefs.put("ssh_user", activeLogin.getUserName(), true);
			userPrefs.put("ssh_password", activeLogin.getPassword(), true);
			setActiveLoginInCntx();
			return true;
		} catch (StorageException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidLoginInfoException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public UserLoginInfo getActiveLogin() {
		return activeLogin;
	}

	/**
	 * Called after each successful initLogin or changeLogin and when the application is injected,
	 * so ACTIVE_LOGIN in the application context follows activeLogin.
	 */
	private void setActiveLoginInCntx() {
		if (application != null) {
			// Update shared Active Login info
			IEclipseContext appContext = application.getContext();
			appContext.set("ACTIVE_LOGIN", activeLogin);
		}
	}

	@Override
	public UserManager getUserManager() {
		return currentUserManager;
	}

	@Override
	public boolean canLogin(UserLoginInfo newUser) {
		// Only tests the connection; nothing is stored or made active.
		return currentUserManager.testConnection(newUser);
	}

}
