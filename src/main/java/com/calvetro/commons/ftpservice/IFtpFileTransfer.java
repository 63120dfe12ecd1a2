/*
 * Lets a progress source read a transfer's status and report bytes moved, optionally with the
 * bytes since the last report.
 */
package com.calvetro.commons.ftpservice;

public interface IFtpFileTransfer {

	public TransferStatus getStatus();

	public void updateTransferedBytes(long total);

	public void updateTransferedBytes(long total, long sinceLastReport);
}
