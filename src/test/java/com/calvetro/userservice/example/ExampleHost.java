/*
 * main builds a host in the host.dir folder, then either tries the login given on the command line
 * and returns, or restores the stored login, runs one transfer verb with the last argument as
 * target and waits for the queued jobs; the framework is stopped on every path. In the
 * constructor, app arguments are set between init and start, and the shell is published last.
 */
package com.calvetro.userservice.example;

import com.calvetro.commons.IFileTransferService;
import com.calvetro.commons.ftpservice.FileTransferJob;
import com.calvetro.commons.ftpservice.IFTPQueue;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.userservice.filetransfer.FTPQueueImpl;
import com.calvetro.userservice.filetransfer.FileTransferJobImpl;
import com.calvetro.users.IUsersService;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.osgi.internal.framework.EquinoxConfiguration;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * A stand-in for the Eclipse application that loads this plug-in, not part of it. It starts Equinox
 * with every bundle on the class path, builds the application context as the workbench does and runs
 * one verb against the two services. Its state lives in the folder named by -Dhost.dir.
 */
public class ExampleHost {
	public final Framework framework;
	public final IEclipseContext context;
	public final Shell shell;

	public ExampleHost(File dir) throws Exception {
		// The master password file is created once from 32 random bytes, Base64-encoded, and
		// reused on later runs rather than regenerated.
		dir.mkdirs();
		File password = new File(dir, "master-password");
		if (!password.exists()) {
			byte[] random = new byte[32];
			new SecureRandom().nextBytes(random);
			Files.writeString(password.toPath(), Base64.getEncoder().encodeToString(random));
		}
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(dir, "storage").getAbsolutePath());
		// Bundle storage is cleaned when this framework object is first initialized.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", new File(dir, "instance").getAbsoluteFile().toURI().toString());
		framework = Atomos.newAtomos().newFramework(config);
		framework.init();
		BundleContext bundleContext = framework.getBundleContext();
		// as Eclipse's launcher does with its command line
		EquinoxConfiguration equinox = (EquinoxConfiguration) bundleContext
				.getService(bundleContext.getServiceReference(EnvironmentInfo.class));
		// Set after init and before start, so bundles started afterwards see the keyring path and
		// password file.
		equinox.setAppArgs(new String[] { "-eclipse.keyring", new File(dir, "keyring").getAbsolutePath(),
				"-eclipse.password", password.getAbsolutePath() });
		framework.start();
		for (Bundle bundle : bundleContext.getBundles()) {
			try {
				// Fragments cannot be started on their own, so only bundles without a
				// Fragment-Host header are started.
				if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
					bundle.start();
				}
			} catch (BundleException e) {
				// the SFTP stand-in's jars share the class path but are not all bundles
				System.out.println("Not started: " + bundle.getSymbolicName());
			}
		}
		// A child of the OSGi service context, so lookups such as IFTPQueue that it cannot answer
		// reach the context functions registered as services.
		context = EclipseContextFactory.getServiceContext(bundleContext).createChild();
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		// Application and context are linked both ways, as the workbench does, for code that looks
		// up MApplication.
		application.setContext(context);
		context.set(MApplication.class, application);
		shell = new Shell(Display.getDefault());
		// Published under activeShell; the tests find opened dialogs among this shell's children.
		context.set("activeShell", shell);
	}

	/**
	 * Waits until every job on the queue has ended and prints each one's final status.
	 */
	public void waitForJobs() throws InterruptedException {
		// Iterating the copy-on-write list covers the jobs present when the loop begins; each is
		// polled every 100 ms until its status is final, in the order the jobs were queued.
		List<FileTransferJob> jobs = ((FTPQueueImpl) context.get(IFTPQueue.class)).getJobs();
		for (FileTransferJob job : jobs) {
			while (!job.getStatus().isFinal()) {
				Thread.sleep(100);
			}
			// Every queued job must be a FileTransferJobImpl for its source and destination to be
			// printed.
			FileTransferJobImpl jobImpl = (FileTransferJobImpl) job;
			System.out.println(job.transferType + " " + jobImpl.getSource() + " -> " + jobImpl.getDestination() + ": "
					+ job.getStatus());
		}
	}

	/**
	 * Stopping the framework writes the secure store.
	 */
	public void stop() throws Exception {
		shell.dispose();
		framework.stop();
		// Waits up to 10 seconds for the framework to finish stopping.
		framework.waitForStop(10000);
	}

	/**
	 * Name and URL are both the host, the HTTP and FTP ports are the defaults, and the scheme
	 * stays sftp, so connections use sshPort.
	 */
	public static UserLoginInfo login(String host, int sshPort, String user, String password) {
		UserLoginInfo login = new UserLoginInfo();
		login.setHostInfo(new RemoteServerInfo(host, host, RemoteServerInfo.DEFAULT_API_PORT, sshPort,
				RemoteServerInfo.DEFAULT_FTP_PORT));
		login.setUserName(user);
		login.setPassword(password);
		login.setEmailAddress("");
		return login;
	}

	public static void main(String[] args) throws Exception {
		ExampleHost host = new ExampleHost(new File(System.getProperty("host.dir", "target/host")));
		try {
			IUsersService users = host.context.get(IUsersService.class);
			if (args[0].equals("login")) {
				UserLoginInfo login = login(args[1], Integer.parseInt(args[2]), args[3], args[4]);
				// changeLogin runs only when canLogin accepts the login; the verb then returns,
				// still passing through finally.
				boolean accepted = users.canLogin(login) && users.changeLogin(login);
				System.out.println("Login " + (accepted ? "accepted" : "refused"));
				return;
			}
			System.out.println("Stored login restored: " + users.initLogin());
			IFileTransferService files = host.context.get(IFileTransferService.class);
			// Arguments between the verb and the last one are sources and the last is the target:
			// for upload a b dest, paths is [a, b] and target is dest.
			List<String> paths = Arrays.asList(args).subList(1, args.length - 1);
			String target = args[args.length - 1];
			switch (args[0]) {
			// The copy is typed as a list of Object, which uploadFiles requires.
			case "upload" -> files.uploadFiles(new ArrayList<>(paths), target);
			case "download" -> files.downloadFiles(paths, target);
			case "upload-dialog" -> files.uploadFilesTo(target);
			case "download-dialog" -> files.downloadFilesFrom(target);
			default -> System.out.println("Unknown verb " + args[0]);
			}
			host.waitForJobs();
		} finally {
			host.stop();
		}
	}
}
