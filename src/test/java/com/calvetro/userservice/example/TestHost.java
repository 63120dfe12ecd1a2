package com.calvetro.userservice.example;

import com.calvetro.commons.model.UserLoginInfo;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.sshd.cli.server.SshServerMain;

/**
 * One host and one SFTP stand-in, started once for all tests.
 */
public class TestHost {
	// the build runs the tests in target
	public static final File DIR = new File("test-host");
	private static ExampleHost host;
	private static int sftpPort;

	public static synchronized ExampleHost host() throws Exception {
		if (host == null) {
			host = new ExampleHost(DIR);
		}
		return host;
	}

	/**
	 * The stand-in's user whose password is its name.
	 */
	public static synchronized UserLoginInfo demoLogin() throws Exception {
		if (sftpPort == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				sftpPort = socket.getLocalPort();
			}
			Thread server = new Thread(() -> {
				try {
					SshServerMain.main(new String[] { "-p", String.valueOf(sftpPort) });
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			server.setDaemon(true);
			server.start();
			for (boolean up = false; !up; Thread.sleep(100)) {
				try (Socket socket = new Socket("127.0.0.1", sftpPort)) {
					up = true;
				} catch (Exception e) {
					// not listening yet
				}
			}
		}
		return ExampleHost.login("127.0.0.1", sftpPort, "demo", "demo");
	}
}
