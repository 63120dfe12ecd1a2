/*
 * Forwards copy-stream progress into its FtpFileTransferImpl and turns a CANCELING status into an
 * OperationCanceledException that stops the copy.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.IFtpFileTransfer;
import com.calvetro.commons.ftpservice.TransferStatus;

import java.time.Instant;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Progress callback for one FtpFileTransferImpl. It reports at most once per UPDATE_INTERVAL
 * seconds, and always on the last chunk.
 */
public class FileTransferListener implements CopyStreamListener{
	
	long real_total=0;
	long real_size=0;
	int num_files=0;
	int file_index=1;
	
	Instant instant;
	long instant_size=0;
	
	IFtpFileTransfer fileTransfer;
	
	/**
	 * Closed only when CANCELING is seen at a reporting point.
	 */
	public FileObject destFile;
	
	static int UPDATE_INTERVAL = 1;
	
	@Deprecated
	@Override
	public void bytesTransferred(CopyStreamEvent event) {
	}

	@Override
	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		// Throwing here aborts Util.copyStream in the middle of the copy.
		if (fileTransfer.getStatus()==TransferStatus.CANCELING) {
			throw new OperationCanceledException();
		}
		
		// The first chunk sets the baseline and the first deadline, and it reports only the
		// running total.
		if (instant == null) {
			instant=Instant.now().plusSeconds(UPDATE_INTERVAL);
			instant_size=real_total+totalBytesTransferred;
			fileTransfer.updateTransferedBytes(totalBytesTransferred);
		} else if (Instant.now().isAfter(instant) || totalBytesTransferred == streamSize) {
			instant=Instant.now().plusSeconds(UPDATE_INTERVAL);
			if (fileTransfer.getStatus()==TransferStatus.CANCELING) {
				try {
					destFile.close();
				} catch (FileSystemException e) {
					e.printStackTrace();
				}
			}else {
				// The second value is the growth since the last report: with a baseline of 2000
				// and 5000 bytes now, it passes 3000 and the new baseline is 5000.
				long bytesSoFar=real_total+totalBytesTransferred;
				fileTransfer.updateTransferedBytes(totalBytesTransferred,bytesSoFar-instant_size);
				instant_size=bytesSoFar;
			}
		}
	}
}
