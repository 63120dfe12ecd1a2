package com.calvetro.commons.ftpservice;

/**
 * WAITING is the start value of a job or transfer; FINISHED, ERROR and STOPED end one.
 */
public enum TransferStatus {
	WAITING, RESOLVING, RUNNING, CANCELING, STOPED, FINISHED, ERROR;

	public boolean isFinal() {
		return this == STOPED || this == FINISHED || this == ERROR;
	}
}
