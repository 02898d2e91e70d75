/*
 * Holds a request's url, parameters, envelope and activity, with callbacks subclasses implement
 * for completion, background completion and progress.
 */
package com.garmetia.plugins;

import ch.evnezo.app.android.MainActivity;

public abstract class GetDataParams {
	public String url;
	public Dictionary params;
	public Dictionary envelope;
	public MainActivity app;
	
	public abstract void finished(String data, GetDataParams params);
	public abstract void finishedInBackground(String data, GetDataParams params);
	public abstract void progress(Integer progress);
}
