package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.model.ILocalFile;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.servercommons.GPROUserManager;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;

import org.apache.commons.vfs2.VFS;
import org.eclipse.e4.core.di.annotations.Optional;

/**
 * Resolves remote paths on the server of the active login and local paths on this machine.
 */
public class FTPManagerImpl implements IFTPManager {
	UserLoginInfo login;

	/**
	 * Injected again whenever the users service publishes another login.
	 */
	@Inject
	public void setActiveLogin(@Optional @Named("ACTIVE_LOGIN") UserLoginInfo login) {
		this.login = login;
	}

	/**
	 * The remote root; null when the server cannot be reached.
	 */
	@Override
	public IRemoteFile getWorkingDirectory() {
		try {
			return resolveRemoteFile("/");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public IRemoteFile resolveRemoteFile(String path) throws IOException {
		if (login == null) {
			throw new IOException("No active login");
		}
		return new TransferFile(GPROUserManager.openServerRoot(login).resolveFile(path));
	}

	/**
	 * Relative paths start from the process's working directory.
	 */
	@Override
	public ILocalFile resolveLocalFile(String path) throws IOException {
		return new TransferFile(VFS.getManager().toFileObject(new File(path)));
	}
}
