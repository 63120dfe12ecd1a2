/*
 * Direction of a job or single transfer: to the server or from it.
 */
package com.calvetro.commons.ftpservice;

public enum TransferType {
	UPLOAD, DOWNLOAD
}
