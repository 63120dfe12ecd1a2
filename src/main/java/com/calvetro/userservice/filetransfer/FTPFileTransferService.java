/*
 * Turns user actions into queued FTP transfer jobs: file lists, table drops and input dialogs all
 * end in uploadFile or downloadFile, each of which builds a FileTransferJobImpl that adds itself
 * to the injected queue. The injected FTP manager supplies the working directory for drops onto
 * empty space. The optional browser setters keep the currently injected viewers, and the active
 * shell is the parent for the dialogs. Upload sources and download targets are handled as String
 * paths, so callers must pass strings in the Object parameters.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.IFileTransferService;
import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IFTPQueue;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.ftpservice.TransferType;
import com.calvetro.commons.viewers.IFTPBrowser;
import com.calvetro.commons.viewers.IFileBrowser;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class FTPFileTransferService implements IFileTransferService {
	@Inject
	IFTPManager manager;
	@Inject
	IFTPQueue ftpQueue;
	
	IFTPBrowser ftpViewer;
	
	IFileBrowser fileBrowser;
	
	@Inject
	@Named("activeShell")
	private Shell activeShell;
	
	@Inject
	public void setActiveFTPViewer(@Optional IFTPBrowser ftpViewer) {
		this.ftpViewer=ftpViewer;
	}
	
	@Inject 
	public void setActiveFileBrowser(@Optional IFileBrowser fileBrowser) {
		this.fileBrowser=fileBrowser;
	}
	
	public void uploadFiles(List<Object> sourceFiles,String targetFolder) {
		for (Object source : sourceFiles) {
			uploadFile(source, targetFolder);
		}
	}
	
	/**
	 * The source is cast to String, so any other type fails with a ClassCastException before a job
	 * is created.
	 */
	public void uploadFile(Object source,String targetFolder) {
		// the job registers itself with the queue
		new FileTransferJobImpl( ftpQueue, (String)source, targetFolder, TransferType.UPLOAD);
	}

	public void downloadFiles(List<String> ftpFilesList,Object targetFolder) {
		// When a file browser is present, its selected path replaces the caller's target folder.
		if (fileBrowser != null) {
			targetFolder = fileBrowser.getSelectedPath();
		}
		// Null target means nothing is selected, so no job is created.
		if (targetFolder == null) {
			return;
		}
		for (String source : ftpFilesList) {
			downloadFile(source, targetFolder);
		}
	}
	
	public void downloadFile(String source,Object targetFolder) {
		new FileTransferJobImpl( ftpQueue,  source,(String) targetFolder , TransferType.DOWNLOAD);
	}

	/**
	 * Lets local files be dropped onto the control, which must hold TableItems whose data is an
	 * IRemoteFile.
	 */
	public void customDropCapability(Control control) {
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { FileTransfer.getInstance() };

		DropTarget target = new DropTarget(control, operations);
		target.setTransfer(transfers);
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				String dropFolder = null;

				// A drop on a row uploads into that row's remote path; a drop on empty space uses
				// the manager's working directory.
				if (event.item != null) {
					dropFolder = ((IRemoteFile) ((TableItem) event.item).getData()).getPath();
				} else {
					dropFolder = manager.getWorkingDirectory().getPath();
				}
				
				// With FileTransfer the event data is an array of local file paths.
				performDrop(((String[]) event.data), dropFolder);

			}

			private void performDrop(String[] data, String dropFolder) {
				for (String source : data) {
					uploadFile(source,dropFolder);
				}
			}

		});
	}

	public void uploadFilesTo(String destination) {
		InputDialog dialog = new InputDialog(activeShell, "Select Files to Upload", "Enter Source", "", null);
		int res = dialog.open();
		if (res == InputDialog.CANCEL) {
			return;
		}
		// A blank entry such as "  " is treated like a cancel.
		if (dialog.getValue().isBlank()) {
			return;
		}
		String source = dialog.getValue();
		uploadFile(source, destination);
	}
	
	public void downloadFilesFrom(String sourceFile) {
		InputDialog dialog = new InputDialog(activeShell, "Download", "Enter Destination", "", null);
		int res = dialog.open();
		if (res == InputDialog.CANCEL) {
			return;
		}
		String destination = dialog.getValue();
		// Whitespace runs become underscores, then the listed characters are removed. For example,
		// "my run/(2)" becomes "my_run2", so the destination cannot carry a folder separator.
		destination = destination.replaceAll("\\s+", "_");
		destination=destination.replaceAll("\\(|\\)|\\[|\\]|\\||\\\\|/", "");
		downloadFile(sourceFile, destination);
	}

	@Override
	public boolean canUseUIUpload() {
		return true;
	}
}
