/*
 * Declares the transfer calls a host makes: uploads take local sources as Objects and a remote
 * folder path, downloads take remote path Strings and a local target Object, plus drop support on
 * an SWT control.
 */
package com.calvetro.commons;

import java.util.List;

import org.eclipse.swt.widgets.Control;

public interface IFileTransferService {

	public void uploadFiles(List<Object> sourceFiles, String targetFolder);

	public void uploadFile(Object source, String targetFolder);

	public void downloadFiles(List<String> ftpFilesList, Object targetFolder);

	public void downloadFile(String source, Object targetFolder);

	public void customDropCapability(Control control);

	public void uploadFilesTo(String destination);

	public void downloadFilesFrom(String sourceFile);

	public boolean canUseUIUpload();
}
