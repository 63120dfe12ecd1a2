/*
 * Exercises the users service taken from the shared test host context: logging in, keeping the
 * active login in Eclipse secure storage, restoring it in a fresh child context, saving
 * preferences to the instance area and listing login infos. All tests share one static context and
 * the default secure store, so a login stored by one test stays visible to the others.
 */
package com.calvetro.userservice.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.userservice.example.TestHost;
import com.calvetro.users.IUsersService;
import com.calvetro.users.UserManager;
import com.calvetro.utils.IPrefs;
import com.calvetro.utils.PreferenceManager;

import java.nio.file.Files;

import org.apache.commons.vfs2.FileObject;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UsersServiceTest {
	static IEclipseContext context;
	static IUsersService users;

	@BeforeAll
	static void start() throws Exception {
		context = TestHost.host().context;
		users = context.get(IUsersService.class);
	}

	/**
	 * Opens the secure-storage node the service writes to; its ACTIVE_LOGIN key holds the name of
	 * the child node that keeps the current login.
	 */
	static ISecurePreferences store() {
		return SecurePreferencesFactory.getDefault().node("com.calvetro.userservice.local.UsersServiceImpl");
	}

	@Test
	void anAcceptedLoginIsStoredAndPublishedARefusedOneChangesNothing() throws Exception {
		UserLoginInfo login = TestHost.demoLogin();
		assertTrue(users.canLogin(login));
		assertTrue(users.changeLogin(login));
		assertSame(login, context.get("ACTIVE_LOGIN"));
		assertTrue(((FileObject) context.get(IFTPManager.class).resolveRemoteFile("/tmp").getFileObject()).exists());
		String activeNode = store().get("ACTIVE_LOGIN", null);
		ISecurePreferences stored = store().node(activeNode);
		// The credentials must be stored encrypted, while get still hands back the plain password.
		assertTrue(stored.isEncrypted("ssh_user") && stored.isEncrypted("ssh_password"));
		assertEquals("demo", stored.get("ssh_password", null));

		// A refused login must leave both the stored node name and the active login as they were.
		UserLoginInfo wrong = TestHost.demoLogin();
		wrong.setPassword("wrong");
		assertFalse(users.canLogin(wrong));
		assertFalse(users.changeLogin(wrong));
		assertEquals(activeNode, store().get("ACTIVE_LOGIN", null));
		assertSame(login, users.getActiveLogin());
	}

	@Test
	void theNextStartRestoresTheStoredLogin() throws Exception {
		UserLoginInfo login = TestHost.demoLogin();
		RemoteServerInfo host = login.getHostInfo();
		// Replaces the host info with one whose FTP port is 2121, so the restored login can be
		// checked against a known number.
		login.setHostInfo(new RemoteServerInfo("demo", host.getServerURL(), 8080, host.getSshPort(), 2121));
		assertTrue(users.changeLogin(login));
		// a new child context makes a new users service, which reads the store
		IUsersService next = context.getParent().createChild().get(IUsersService.class);
		assertTrue(next.initLogin());
		UserLoginInfo restored = next.getActiveLogin();
		assertEquals(login.getHostInfo().getServerURL(), restored.getHostInfo().getServerURL());
		assertEquals(login.getHostInfo().getSshPort(), restored.getHostInfo().getSshPort());
		assertEquals(2121, restored.getHostInfo().getFtpPort());
		assertEquals("demo", restored.getUserName());

		// Once the ACTIVE_LOGIN key is gone, a fresh service finds nothing to restore and reports
		// no active login.
		store().remove("ACTIVE_LOGIN");
		IUsersService first = context.getParent().createChild().get(IUsersService.class);
		assertFalse(first.initLogin());
		assertNull(first.getActiveLogin());
	}

	@Test
	void preferencesAreSavedInTheInstanceArea() throws Exception {
		IPrefs prefs = PreferenceManager.getPrefs();
		prefs.put("theme", "dark");
		prefs.savePreferences();
		assertEquals("dark", prefs.get("theme", null));
		UserManager manager = users.getUserManager();
		manager.put("font", "mono");
		manager.savePreferences();
		assertEquals("mono", manager.get("font", null));
		// Both values must land in the one prefs file named after UserManager, so the global prefs
		// and the user manager write to the same node.
		String saved = Files.readString(TestHost.DIR.toPath()
				.resolve("instance/.metadata/.plugins/org.eclipse.core.runtime/.settings/com.calvetro.users.UserManager.prefs"));
		assertTrue(saved.contains("theme=dark") && saved.contains("font=mono"));
	}

	@Test
	void addedLoginInfosAreListed() throws Exception {
		UserLoginInfo login = TestHost.demoLogin();
		// Only membership is checked, since earlier tests may already have added logins to the
		// list.
		users.addLoginInfo(login);
		assertTrue(users.getLoginInfoList().contains(login));
	}
}
