/*
 * Wraps one VFS FileObject so a single type serves as both IRemoteFile and ILocalFile; getPath
 * gives the path part of the object's name, without scheme or host.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.model.ILocalFile;

import org.apache.commons.vfs2.FileObject;

/**
 * A remote or local file as FTPManagerImpl resolves it.
 */
public class TransferFile implements IRemoteFile, ILocalFile {
	FileObject fileObject;

	public TransferFile(FileObject fileObject) {
		this.fileObject = fileObject;
	}

	@Override
	public String getPath() {
		return fileObject.getName().getPath();
	}

	@Override
	public Object getFileObject() {
		return fileObject;
	}
}
