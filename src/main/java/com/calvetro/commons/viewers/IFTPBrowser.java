package com.calvetro.commons.viewers;

/**
 * A view that browses the remote server; the host puts the active one in the context.
 */
public interface IFTPBrowser {
}
