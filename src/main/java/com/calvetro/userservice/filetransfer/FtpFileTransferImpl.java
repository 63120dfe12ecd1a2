/*
 * Copies one file between two VFS FileObjects and tracks its status. The constructor wires in a
 * FileTransferListener that reports progress and carries cancellation. startTransfer runs
 * copyFrom, which streams the content through writeContent. stop only sets CANCELING, and the
 * listener acts on it at the next chunk.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.FtpFileTransfer;
import com.calvetro.commons.ftpservice.TransferStatus;
import com.calvetro.commons.ftpservice.TransferType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.util.FileObjectUtils;
import org.eclipse.core.runtime.OperationCanceledException;

public class FtpFileTransferImpl extends FtpFileTransfer {
	
	public FileObject source;
	public FileObject destination;
	
	FileTransferListener progressMonitor;
	
	/**
	 * Size is the byte count from the parent job, kept for progress totals.
	 */
	public FtpFileTransferImpl(FileObject source, FileObject destination,long size,TransferType transferType,FileTransferJobImpl transferJob) {
		this.source=source;
		this.destination=destination;
		this.transferType=transferType;
		this.transferJob=transferJob;
		this.totolSize=size;
		
		transferedBytes=0;
		
		progressMonitor = new FileTransferListener();
		progressMonitor.fileTransfer = this;
		progressMonitor.destFile = destination;
	}

	
	public String getSourceName() {
		return source.getName().getBaseName();
	}
	public String getSourcePath() {
		return source.getName().getPath();
	}

	/**
	 * Returns null when the parent cannot be resolved.
	 */
	public String getDestinationParentPath() {
		try {
			return destination.getParent().getName().getPath();
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getDestinationPath() {
		try {
			return destination.getName().getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Ends as FINISHED after a full copy, ERROR on a filesystem failure, or STOPED when the
	 * listener cancels; the completion line is printed in every case.
	 */
	public void startTransfer() {
		setStatus(TransferStatus.RUNNING);
		try {
			copyFrom();
		} catch (FileSystemException e) {
			setStatus(TransferStatus.ERROR);
			e.printStackTrace();
		}catch (OperationCanceledException e) {
			e.printStackTrace();
			setStatus(TransferStatus.STOPED);
		}
		System.out.println(source.getName().getBaseName()+" download complete.");
	}

	private void copyFrom_folder(final FileSelector selector) throws FileSystemException {
		if (!FileObjectUtils.exists(source)) {
			throw new FileSystemException("vfs.provider/copy-missing-file.error", source);
		}
		final ArrayList<FileObject> files = new ArrayList<>();
		source.findFiles(selector, false, files);
		for (FileObject srcFile : files) {
			final String relPath = source.getName().getRelativeName(srcFile.getName());
			final FileObject destFile = destination.resolveFile(relPath, NameScope.DESCENDENT_OR_SELF);
			// A destination entry of another type is deleted with its children before copying.
			if (FileObjectUtils.exists(destFile) && destFile.getType() != srcFile.getType()) {
				destFile.deleteAll();
			}
			try {
				if (srcFile.getType().hasContent()) {
					
					setStatus(TransferStatus.FINISHED);
				} else if (srcFile.getType().hasChildren()) {
					// A folder entry becomes an empty folder at the same relative path.
					destFile.createFolder();
				}
			} catch (final IOException e) {
				throw new FileSystemException("vfs.provider/copy-file.error", e, new Object[] { srcFile, destFile });
			}
		}
	}
	
	private void copyFrom() throws FileSystemException {
		if (!FileObjectUtils.exists(source)) {
			throw new FileSystemException("vfs.provider/copy-missing-file.error", source);
		}
		// The source's name relative to itself makes destFile resolve to the destination object.
		final String relPath = source.getName().getRelativeName(source.getName());
		final FileObject destFile = destination.resolveFile(relPath, NameScope.DESCENDENT_OR_SELF);
		// A folder standing where the file should go is deleted with its children first.
		if (FileObjectUtils.exists(destFile) && destFile.getType() != source.getType()) {
			destFile.deleteAll();
		}
		try {
			// A source without content, such as a folder, copies nothing and leaves the status
			// RUNNING.
			if (source.getType().hasContent()) {
				writeContent(source, destFile,progressMonitor);
				setStatus(TransferStatus.FINISHED);
			} 
		} catch (final IOException e) {
			throw new FileSystemException("vfs.provider/copy-file.error", e, new Object[] { source, destFile });
		}
	}
	
	private static void writeContent(FileObject sourceFile, FileObject destinationFile,CopyStreamListener progressMonitor) throws IOException {
		final InputStream sourceFileIn = sourceFile.getContent().getInputStream();
		try {
			final OutputStream destinationFileOut = destinationFile.getContent().getOutputStream();
			try {
				// Uses a buffer of 8,192,000 bytes and passes the source size, so the listener can
				// spot the last chunk.
				Util.copyStream(sourceFileIn, destinationFileOut,8192000,sourceFile.getContent().getSize(),progressMonitor);
			} finally {
				// The output is closed before the input, and each stream is closed even when the
				// copy throws.
				destinationFileOut.close();
			}
		} finally {
			sourceFileIn.close();
		}
	}


	/**
	 * Only marks the transfer; the copy stops when the listener next sees CANCELING.
	 */
	public void stop() {
		setStatus(TransferStatus.CANCELING);
	}
	
}
