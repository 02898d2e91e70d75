package com.garmetia.plugins;

/**
 * Work that Downloader.doOperation runs: getData on a worker thread, the rest on the UI thread.
 */
public interface ResultReady {
	public void started();
	public void getData(Downloader d) throws Exception;
	public void ready(StringBuffer result);
	public void finished();
	public void error(String message);
}
