package com.calvetro.servercommons;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.users.UserManager;

import java.io.IOException;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Checks a login against its server before keeping it.
 */
public abstract class GPROUserManager extends UserManager {

	protected UserLoginInfo login;

	/**
	 * Opens the root of the login's server: SFTP on the SSH port, any other scheme on the FTP
	 * port, with the login's user name and password.
	 */
	public static FileObject openServerRoot(UserLoginInfo login) throws FileSystemException {
		RemoteServerInfo host = login.getHostInfo();
		String scheme = host.getScheme();
		int port = RemoteServerInfo.Scheme_SFTP.equals(scheme) ? host.getSshPort() : host.getFtpPort();
		FileSystemOptions options = new FileSystemOptions();
		DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options,
				new StaticUserAuthenticator(null, login.getUserName(), login.getPassword()));
		SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, false);
		SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(options, "no");
		return VFS.getManager().resolveFile(scheme + "://" + host.getServerURL() + ":" + port + "/", options);
	}

	/**
	 * True when the server answers with this login, false on any failure.
	 */
	@Override
	public boolean testConnection(UserLoginInfo login) {
		try {
			return openServerRoot(login).exists();
		} catch (Exception e) {
			System.out.println("Connection failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * False for a login without host or user name; a login that cannot connect throws.
	 */
	@Override
	public boolean setLogin(UserLoginInfo login) throws InvalidLoginInfoException, IOException {
		if (isBlank(login.getHostInfo().getServerURL()) || isBlank(login.getUserName())) {
			return false;
		}
		if (!testConnection(login)) {
			throw new InvalidLoginInfoException("Could not log in to " + login.getHostInfo().getServerURL());
		}
		this.login = login;
		return true;
	}

	private static boolean isBlank(String value) {
		return value == null || value.isBlank();
	}
}
