package com.calvetro.commons.ftpservice;

/**
 * One file of a FileTransferJob. Its byte counts are reported by a progress listener.
 */
public abstract class FtpFileTransfer implements IFtpFileTransfer {
	public TransferType transferType;
	public FileTransferJob transferJob;
	public long totolSize;
	public volatile long transferedBytes;
	/**
	 * Bytes moved since the previous report.
	 */
	public volatile long rate;

	private volatile TransferStatus status = TransferStatus.WAITING;

	public TransferStatus getStatus() {
		return status;
	}

	/**
	 * A status that ends the transfer makes its job check its own final status.
	 */
	public void setStatus(TransferStatus status) {
		this.status = status;
		if (status.isFinal()) {
			transferJob.checkFinalStatus();
		}
	}

	public void updateTransferedBytes(long total) {
		transferedBytes = total;
		transferJob.queue.fileTransferJobUpdated(transferJob);
	}

	public void updateTransferedBytes(long total, long sinceLastReport) {
		rate = sinceLastReport;
		updateTransferedBytes(total);
	}

	public abstract void startTransfer();

	public abstract void stop();
}
