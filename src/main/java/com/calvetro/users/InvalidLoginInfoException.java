/*
 * Checked exception that GPROUserManager.setLogin throws when a login cannot connect.
 */
package com.calvetro.users;

public class InvalidLoginInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidLoginInfoException(String message) {
		super(message);
	}
}
