/*
 * Takes whole jobs or single transfers to run, gives its manager, and receives job progress
 * notices.
 */
package com.calvetro.commons.ftpservice;

public interface IFTPQueue {

	public IFTPManager getFTPManager();

	public void addJob(FileTransferJob job);

	public void addJob(FtpFileTransfer transfer);

	public void fileTransferJobUpdated(FileTransferJob job);
}
