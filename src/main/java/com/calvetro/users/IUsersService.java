/*
 * Declares the login calls a host makes: initLogin at start, canLogin then changeLogin to switch
 * the active login, lists of known logins and hosts, and the UserManager.
 */
package com.calvetro.users;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;

import java.util.List;

public interface IUsersService {

	public boolean initLogin() throws Exception;

	public boolean changeLogin(UserLoginInfo newInfo);

	public UserLoginInfo getActiveLogin();

	public UserManager getUserManager();

	public boolean canLogin(UserLoginInfo newUser);

	public List<UserLoginInfo> getLoginInfoList();

	public List<RemoteServerInfo> getHostsInfoList();

	public void addLoginInfo(UserLoginInfo newInfo);
}
