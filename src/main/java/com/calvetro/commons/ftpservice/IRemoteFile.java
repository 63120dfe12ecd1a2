package com.calvetro.commons.ftpservice;

public interface IRemoteFile {

	public String getPath();

	/**
	 * The VFS FileObject of the remote file.
	 */
	public Object getFileObject();
}
