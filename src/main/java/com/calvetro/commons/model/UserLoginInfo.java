/*
 * A mutable login record whose fields stay null until set: the server, user name, password and
 * email. GPROUserManager connects with the host, user name and password, and its setLogin refuses
 * a blank server URL or user name.
 */
package com.calvetro.commons.model;

public class UserLoginInfo {
	private RemoteServerInfo hostInfo;
	private String userName;
	private String password;
	private String emailAddress;

	public RemoteServerInfo getHostInfo() {
		return hostInfo;
	}

	public void setHostInfo(RemoteServerInfo hostInfo) {
		this.hostInfo = hostInfo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
