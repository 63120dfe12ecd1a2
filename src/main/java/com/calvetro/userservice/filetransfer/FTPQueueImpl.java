/*
 * Jobs are also kept in a list that nothing removes from, while pending holds jobs and single
 * transfers until the worker takes them. A job's handleTransferJob and a transfer's startTransfer
 * run on the worker, so each holds back the next item until it returns. Progress notices from jobs
 * and transfers end in fileTransferJobUpdated, which prints a one-line summary.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.FileTransferJob;
import com.calvetro.commons.ftpservice.FtpFileTransfer;
import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IFTPQueue;
import com.calvetro.commons.ftpservice.TransferStatus;

import jakarta.inject.Inject;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs jobs and transfers one at a time, in the order they were added, on one daemon thread.
 */
public class FTPQueueImpl implements IFTPQueue {
	@Inject
	IFTPManager manager;

	/**
	 * Filled only by addJob(FileTransferJob); getJobs hands out this list itself.
	 */
	private final List<FileTransferJob> jobs = new CopyOnWriteArrayList<>();
	private final BlockingQueue<Object> pending = new LinkedBlockingQueue<>();

	public FTPQueueImpl() {
		Thread worker = new Thread(this::work, "FTP queue");
		// Daemon, so the endless loop never keeps the JVM alive.
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public IFTPManager getFTPManager() {
		return manager;
	}

	@Override
	public void addJob(FileTransferJob job) {
		jobs.add(job);
		pending.add(job);
	}

	@Override
	public void addJob(FtpFileTransfer transfer) {
		// Single transfers go to pending only, never to jobs.
		pending.add(transfer);
	}

	/**
	 * Every job given to this queue, for the host to watch.
	 */
	public List<FileTransferJob> getJobs() {
		return jobs;
	}

	@Override
	public void fileTransferJobUpdated(FileTransferJob job) {
		long transfered = 0;
		long rate = 0;
		// Bytes are summed over every file but rate only over RUNNING ones: a finished 70000-byte
		// file plus a running one at 30000 bytes with rate 8192 prints 100000 and 8192.
		for (FtpFileTransfer transfer : job.jobFiles) {
			transfered += transfer.transferedBytes;
			if (transfer.getStatus() == TransferStatus.RUNNING) {
				rate += transfer.rate;
			}
		}
		System.out.println(job.transferType + " " + job.getStatus() + ": " + transfered + " of " + job.totalTransferSize
				+ " bytes, " + job.jobFiles.size() + " files, " + rate + " bytes since the last report");
	}

	private void work() {
		while (true) {
			try {
				Object next = pending.take();
				if (next instanceof FileTransferJob job) {
					job.handleTransferJob();
				} else {
					FtpFileTransfer transfer = (FtpFileTransfer) next;
					// a transfer stopped while it waited is never started
					if (transfer.getStatus() == TransferStatus.CANCELING) {
						transfer.setStatus(TransferStatus.STOPED);
					} else {
						transfer.startTransfer();
					}
				}
			} catch (Exception e) {
				// The failure is printed and the loop goes on with the next item.
				e.printStackTrace();
			}
		}
	}
}
