/*
 * Resolves one requested upload or download into one queued transfer per regular file. Creating
 * the job registers it with the queue, which later calls handleTransferJob. That method resolves
 * source and destination through the queue's FTP manager, walks the source tree, and for every
 * file creates an FtpFileTransferImpl that is added both to this job and to the queue. Status goes
 * from RESOLVING to RUNNING, or to STOPED or ERROR. The job checks for cancel before resolving and
 * again before each file.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.FileTransferJob;
import com.calvetro.commons.ftpservice.IFTPQueue;
import com.calvetro.commons.ftpservice.TransferStatus;
import com.calvetro.commons.ftpservice.TransferType;
import com.calvetro.commons.model.ILocalFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.Selectors;

public class FileTransferJobImpl extends FileTransferJob {
	String source;
	String destination;
	

	/**
	 * Fields must be set before addJob, because registration makes the job visible to the queue.
	 */
	public FileTransferJobImpl(IFTPQueue queue, String source, String destination,TransferType transferType) {
		this.source = source;
		this.destination = destination;
		this.transferType=transferType;
		this.queue=queue;
		this.ftpManagerImpl=queue.getFTPManager();
		queue.addJob(this);
	}
	
	/**
	 * A remote file as destination means its folder; the source name is appended, so "/up/a.txt"
	 * with source "/home/x/r.pdf" gives "/up/r.pdf".
	 */
	private FileObject checkUploadDestination(FileObject sourceFile) throws IOException {
		FileObject remoteFile = (FileObject) ftpManagerImpl.resolveRemoteFile(destination).getFileObject();
		if (remoteFile.isFile()) {
			remoteFile=remoteFile.getParent();
		}
		remoteFile=remoteFile.resolveFile(remoteFile.getName().getPath()+"/"+sourceFile.getName().getBaseName());
		return remoteFile;
	}
	
	private FileObject checkUploadSource() throws IOException {
		ILocalFile localFile = ftpManagerImpl.resolveLocalFile(source);
		return (FileObject) localFile.getFileObject();
	}

	private FileObject checkDownloadSource() throws IOException {
		FileObject remoteFile = (FileObject) ftpManagerImpl.resolveRemoteFile(source).getFileObject();
		// A missing remote source throws here, and handleTransferJob turns it into ERROR status.
		if (!remoteFile.exists()) {
			throw new FileNotFoundException();
		}
		return remoteFile;
	}
	

	
	/**
	 * An existing local folder gets the remote base name appended; any other destination is used
	 * as the file path itself.
	 */
	private FileObject checkDownloadDestination(FileObject remote) throws IOException {
		ILocalFile local = getFtpManagerImpl().resolveLocalFile(destination);
		FileObject localFileObject = (FileObject) local.getFileObject();
		// an existing folder receives the file under its own name
		if (localFileObject.exists() && localFileObject.isFolder()) {
			localFileObject = (FileObject) getFtpManagerImpl()
					.resolveLocalFile(destination + "/" + remote.getName().getBaseName())
					.getFileObject();
		}
		return localFileObject;
	}
	

	public String getSource() {
		return source;
	}
	
	public String getDestination() {
		return destination;
	}

	@Override
	public void handleTransferJob()  {
		
		try {
			// A job canceled before it ran ends as STOPED without resolving anything.
			if (getStatus() == TransferStatus.CANCELING ||getStatus()==TransferStatus.STOPED) {
				if (getStatus()==TransferStatus.CANCELING) {
					changeStatus(TransferStatus.STOPED);
				}
				return;
			}
			changeStatus(TransferStatus.RESOLVING);
			ArrayList<FileObject> files= new ArrayList<>();
			FileObject sourceFile;
			FileObject destinationFile;
			
			if (transferType==TransferType.DOWNLOAD) {
				sourceFile = checkDownloadSource();
				destinationFile = checkDownloadDestination(sourceFile);
			}else {
				sourceFile = checkUploadSource();
				destinationFile = checkUploadDestination(sourceFile);
			}
			
			System.out.print("calling sourceFile.findFiles");  
			// SELECT_ALL includes the source itself, so a single-file source yields a one-entry
			// list.
			sourceFile.findFiles(Selectors.SELECT_ALL, false, files);
			System.out.print("finished sourceFile.findFiles"); 
			
			// This first count still includes folders; it is replaced with the jobFiles size after
			// the loop.
			totalNumberOfFiles=files.size();

			for (FileObject srcFile:files) {
				if (getStatus() == TransferStatus.CANCELING||getStatus()==TransferStatus.STOPED) {
					if (getStatus() == TransferStatus.CANCELING) {
						changeStatus(TransferStatus.STOPED);
					}
					return;
				}
				// Folders get no transfer of their own; their files are resolved under the same
				// relative path at the destination.
				if (srcFile.isFile()) {
					String relPath = sourceFile.getName().getRelativeName(srcFile.getName());
					FileObject destFile = destinationFile.resolveFile(relPath, NameScope.DESCENDENT_OR_SELF);
					
					FtpFileTransferImpl fileTransfer = new FtpFileTransferImpl(srcFile, destFile,srcFile.getContent().getSize(),transferType,this);
					add(fileTransfer);
					totalTransferSize+=srcFile.getContent().getSize();
					queue.fileTransferJobUpdated(this);
					
					queue.addJob(fileTransfer);
					// With more than 1000 entries, each queued file waits 100 ms, so 2000 files
					// add about 200 seconds.
					if (files.size()>1000) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			totalNumberOfFiles=jobFiles.size();
			changeStatus(TransferStatus.RUNNING);
			doneResolving=true;
			try {
				// Waits one second before checkFinalStatus.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkFinalStatus();
		} catch (IOException e) {
			e.printStackTrace();
			changeStatus(TransferStatus.ERROR);
		}
	}
	
}
