/*
 * Turns path strings into remote or local file handles, either of which can fail with IOException,
 * and yields the remote working directory.
 */
package com.calvetro.commons.ftpservice;

import com.calvetro.commons.model.ILocalFile;

import java.io.IOException;

public interface IFTPManager {

	public IRemoteFile getWorkingDirectory();

	public IRemoteFile resolveRemoteFile(String path) throws IOException;

	public ILocalFile resolveLocalFile(String path) throws IOException;
}
