package com.calvetro.commons.ftpservice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One user request, made of one FtpFileTransfer per file.
 */
public abstract class FileTransferJob {
	public TransferType transferType;
	public IFTPQueue queue;
	public IFTPManager ftpManagerImpl;
	public List<FtpFileTransfer> jobFiles = new CopyOnWriteArrayList<>();
	public int totalNumberOfFiles;
	public long totalTransferSize;
	public volatile boolean doneResolving;

	private volatile TransferStatus status = TransferStatus.WAITING;

	public TransferStatus getStatus() {
		return status;
	}

	public void changeStatus(TransferStatus status) {
		this.status = status;
		queue.fileTransferJobUpdated(this);
	}

	public IFTPManager getFtpManagerImpl() {
		return ftpManagerImpl;
	}

	public void add(FtpFileTransfer transfer) {
		jobFiles.add(transfer);
	}

	public abstract void handleTransferJob();

	/**
	 * Does nothing until resolving is done and every transfer has ended. Then a failed transfer
	 * makes the job ERROR, a stopped one or a CANCELING job makes it STOPED, else it is FINISHED.
	 */
	public synchronized void checkFinalStatus() {
		if (!doneResolving) {
			return;
		}
		TransferStatus result = status == TransferStatus.CANCELING ? TransferStatus.STOPED : TransferStatus.FINISHED;
		for (FtpFileTransfer transfer : jobFiles) {
			TransferStatus transferStatus = transfer.getStatus();
			if (!transferStatus.isFinal()) {
				return;
			}
			if (transferStatus == TransferStatus.ERROR) {
				result = TransferStatus.ERROR;
			} else if (transferStatus == TransferStatus.STOPED && result != TransferStatus.ERROR) {
				result = TransferStatus.STOPED;
			}
		}
		changeStatus(result);
	}
}
