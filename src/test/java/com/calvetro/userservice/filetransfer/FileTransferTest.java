/*
 * Runs the transfer service end to end through the shared test host, logged in once to the local
 * SFTP server as demo. The server's paths are this machine's paths, so absolute paths under the
 * temporary dir serve as remote paths too and results are checked with Files directly. Every
 * action goes through run, which returns only the jobs it added, after all jobs have ended.
 */
package com.calvetro.userservice.filetransfer;

import static com.calvetro.commons.ftpservice.TransferStatus.ERROR;
import static com.calvetro.commons.ftpservice.TransferStatus.FINISHED;
import static com.calvetro.commons.ftpservice.TransferStatus.STOPED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.commons.IFileTransferService;
import com.calvetro.commons.ftpservice.FileTransferJob;
import com.calvetro.commons.ftpservice.FtpFileTransfer;
import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IFTPQueue;
import com.calvetro.commons.ftpservice.TransferStatus;
import com.calvetro.commons.viewers.IFileBrowser;
import com.calvetro.userservice.example.TestHost;
import com.calvetro.users.IUsersService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferTest {
	/**
	 * Static, so one directory is shared by every test in the class.
	 */
	@TempDir
	static Path dir;
	static IEclipseContext context;
	static IFileTransferService service;
	static List<FileTransferJob> jobs;

	@BeforeAll
	static void login() throws Exception {
		context = TestHost.host().context;
		// If the demo login is refused, every test in the class fails.
		assertTrue(context.get(IUsersService.class).changeLogin(TestHost.demoLogin()));
		service = context.get(IFileTransferService.class);
		jobs = ((FTPQueueImpl) context.get(IFTPQueue.class)).getJobs();
	}

	/**
	 * Runs the action and returns the jobs that it queued, once every job has ended.
	 */
	static List<FileTransferJob> run(Runnable action) throws Exception {
		// The jobs list only grows, so the slice from before to its new size is what this action
		// queued; it is copied because later calls keep appending.
		int before = jobs.size();
		action.run();
		TestHost.host().waitForJobs();
		return new ArrayList<>(jobs.subList(before, jobs.size()));
	}

	static Path file(String path, int size) throws Exception {
		Path file = dir.resolve(path);
		Files.createDirectories(file.getParent());
		byte[] data = new byte[size];
		// Seeding with the size gives each file repeatable content.
		new Random(size).nextBytes(data);
		return Files.write(file, data);
	}

	static String path(String name) {
		return dir.resolve(name).toString();
	}

	@Test
	void uploadsAFolderTreeAndAFile() throws Exception {
		file("up/run1/a.txt", 10);
		Path b = file("up/run1/sub/b.bin", 70000);
		FileTransferJob job = run(() -> service.uploadFiles(List.of(path("up/run1")), path("remote"))).get(0);
		assertEquals(FINISHED, job.getStatus());
		// 70010 is the 10 bytes of a.txt plus the 70000 of b.bin, summed over the job's transfers.
		assertEquals(70010, job.jobFiles.stream().mapToLong(transfer -> transfer.transferedBytes).sum());
		// The uploaded folder keeps its own name, run1, under the target; -1 from mismatch means
		// identical content.
		assertEquals(-1, Files.mismatch(b, dir.resolve("remote/run1/sub/b.bin")));
		run(() -> service.uploadFile(b.toString(), path("one")));
		assertEquals(-1, Files.mismatch(b, dir.resolve("one/b.bin")));
	}

	@Test
	void downloadsIntoTheTargetOrTheBrowsersPath() throws Exception {
		file("server/run2/sub/c.txt", 20);
		List<String> source = List.of(path("server/run2"));
		Files.createDirectories(dir.resolve("back"));
		run(() -> service.downloadFiles(source, path("back")));
		assertTrue(Files.exists(dir.resolve("back/run2/sub/c.txt")));
		Files.createDirectories(dir.resolve("browsed"));
		// With a file browser in the context, the download lands in its selected path and the
		// given target is ignored.
		context.set(IFileBrowser.class, () -> path("browsed"));
		run(() -> service.downloadFiles(source, path("ignored")));
		context.remove(IFileBrowser.class);
		assertTrue(Files.exists(dir.resolve("browsed/run2/sub/c.txt")));
		// No browser and a null target queue no job.
		assertTrue(run(() -> service.downloadFiles(source, null)).isEmpty());
		// A missing source still queues a job, which ends ERROR.
		assertEquals(ERROR, run(() -> service.downloadFile(path("missing"), path("back"))).get(0).getStatus());
	}

	/**
	 * Types the value into the dialog that the action opens and presses OK; null closes it.
	 */
	static List<FileTransferJob> answer(String value, Runnable action) throws Exception {
		Shell host = TestHost.host().shell;
		// Queued before the action, so it runs from the event loop the opened dialog spins, acting
		// on every child shell of the host shell.
		host.getDisplay().asyncExec(() -> {
			for (Shell dialog : host.getShells()) {
				if (value == null) {
					dialog.close();
				} else {
					findText(dialog).setText(value);
					// Firing Selection on the default button acts as pressing OK.
					dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		return run(action);
	}

	static Text findText(Composite parent) {
		for (Control child : parent.getChildren()) {
			// The first child in order that is a Text, or a composite holding one at any depth,
			// decides the result; null when none does.
			Text text = child instanceof Composite composite ? findText(composite) : null;
			if (child instanceof Text found) {
				return found;
			} else if (text != null) {
				return text;
			}
		}
		return null;
	}

	@Test
	void dialogsUseTheTypedValue() throws Exception {
		Path d = file("dialog/d.txt", 30);
		// Closing the dialog or typing only a space queues nothing.
		assertTrue(answer(null, () -> service.uploadFilesTo(path("typed"))).isEmpty());
		assertTrue(answer(" ", () -> service.uploadFilesTo(path("typed"))).isEmpty());
		answer(d.toString(), () -> service.uploadFilesTo(path("typed")));
		assertEquals(-1, Files.mismatch(d, dir.resolve("typed/d.txt")));
		// The typed name my run/(2) is expected to become my_run2: the space turns into an
		// underscore and the slash and parentheses are dropped.
		answer("my run/(2)", () -> service.downloadFilesFrom(d.toString()));
		// relative to the working directory, which the build sets to target
		assertEquals(-1, Files.mismatch(d, Path.of("my_run2")));
		Files.delete(Path.of("my_run2"));
	}

	@Test
	void dropUploadsIntoTheRowOrTheWorkingDirectory() throws Exception {
		// A unique name, so the root copy deleted at the end can only come from this run.
		Path dropped = file("drop/dropped-" + System.nanoTime(), 40);
		Table table = new Table(TestHost.host().shell, SWT.NONE);
		service.customDropCapability(table);
		TableItem row = new TableItem(table, SWT.NONE);
		// The row carries the remote folder that a drop onto it targets.
		row.setData(context.get(IFTPManager.class).resolveRemoteFile(path("row")));
		DropTarget target = (DropTarget) table.getData(DND.DROP_TARGET_KEY);
		// DropTargetEvent is built from SWT's package-private DNDEvent, so one is made by
		// reflection with its widget set to the drop target.
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> constructor = dndEvent.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event raw = (Event) constructor.newInstance();
		raw.widget = target;
		// One drop onto the row and one onto no row, which lands in the remote working directory,
		// the root.
		for (TableItem item : new TableItem[] { row, null }) {
			DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructor(dndEvent).newInstance(raw);
			event.item = item;
			event.data = new String[] { dropped.toString() };
			run(() -> target.getDropListeners()[0].drop(event));
		}
		assertTrue(Files.exists(dir.resolve("row").resolve(dropped.getFileName())));
		// assertTrue on deleteIfExists both checks the drop onto no row and removes its copy.
		assertTrue(Files.deleteIfExists(Path.of("/").resolve(dropped.getFileName())));
	}

	@Test
	void stopEndsTransfersAndJobsStoped() throws Exception {
		Path big = dir.resolve("big.bin");
		try (RandomAccessFile file = new RandomAccessFile(big.toFile(), "rw")) {
			// 400,000,000 bytes, so its upload is still running when it is stopped.
			file.setLength(400_000_000);
		}
		Path small = file("small.txt", 50);
		int before = jobs.size();
		service.uploadFile(big.toString(), path("stopped"));
		service.uploadFile(small.toString(), path("stopped"));
		// On the single worker the big upload runs first and the small one waits behind it.
		FileTransferJob running = jobs.get(before);
		FileTransferJob waiting = jobs.get(before + 1);
		// Waits for the waiting job to get its transfer, which is then stopped before the worker
		// starts it.
		while (waiting.jobFiles.isEmpty()) {
			Thread.sleep(1);
		}
		waiting.jobFiles.get(0).stop();
		// Waits until bytes move, so the big transfer is stopped mid-run.
		while (running.jobFiles.get(0).transferedBytes == 0) {
			Thread.sleep(1);
		}
		service.uploadFile(small.toString(), path("stopped"));
		// A third job marked CANCELING while still queued; checkFinalStatus turns a CANCELING job
		// with no failed transfer into STOPED.
		jobs.get(before + 2).changeStatus(TransferStatus.CANCELING);
		running.jobFiles.get(0).stop();
		// run with an empty action only waits for every queued job to end.
		for (FileTransferJob job : run(() -> {})) {
			assertEquals(STOPED, job.getStatus());
		}
		assertEquals(STOPED, running.jobFiles.get(0).getStatus());
		assertFalse(Files.exists(dir.resolve("stopped/small.txt")));
	}

	@Test
	void progressReachesTheTransferAndTheQueue() throws Exception {
		Path source = file("progress.bin", 100000);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured during the download for fileTransferJobUpdated's lines and restored
		// in finally.
		System.setOut(new PrintStream(printed, true));
		FtpFileTransfer transfer;
		try {
			transfer = run(() -> service.downloadFile(source.toString(), path("progress.copy"))).get(0).jobFiles.get(0);
		} finally {
			System.setOut(out);
		}
		assertEquals(100000, transfer.transferedBytes);
		// a report after the first one keeps the bytes since the first
		assertTrue(transfer.rate > 0);
		// The queue's summary once the job finished: type, status, summed bytes and total size.
		assertTrue(printed.toString().contains("DOWNLOAD FINISHED: 100000 of 100000 bytes"));
	}
}
