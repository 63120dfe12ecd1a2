package com.calvetro.commons.model;

public interface ILocalFile {

	/**
	 * The VFS FileObject of the local file.
	 */
	public Object getFileObject();
}
