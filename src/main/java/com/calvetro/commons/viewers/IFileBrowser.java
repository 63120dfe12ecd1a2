package com.calvetro.commons.viewers;

/**
 * A view that browses local files; the host puts the active one in the context.
 */
public interface IFileBrowser {

	public String getSelectedPath();
}
