/*
 * Holds one server's address and its HTTP, SSH and FTP ports, plus the URL scheme, the only field
 * that can change after construction. GPROUserManager.openServerRoot connects on the SSH port when
 * the scheme equals Scheme_SFTP and on the FTP port otherwise.
 */
package com.calvetro.commons.model;

public class RemoteServerInfo {
	public static final int DEFAULT_SSH_PORT = 22;
	public static final int DEFAULT_FTP_PORT = 21;
	public static final int DEFAULT_API_PORT = 80;
	public static final String Scheme_SFTP = "sftp";

	private String name;
	private String serverURL;
	private int httpPort;
	private int sshPort;
	private int ftpPort;
	/**
	 * Starts as sftp, so a newly built info connects over SSH until setScheme changes it.
	 */
	private String scheme = Scheme_SFTP;

	public RemoteServerInfo(String name, String serverURL, int httpPort, int sshPort, int ftpPort) {
		this.name = name;
		this.serverURL = serverURL;
		this.httpPort = httpPort;
		this.sshPort = sshPort;
		this.ftpPort = ftpPort;
	}

	public String getName() {
		return name;
	}

	public String getServerURL() {
		return serverURL;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getSshPort() {
		return sshPort;
	}

	public int getFtpPort() {
		return ftpPort;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
