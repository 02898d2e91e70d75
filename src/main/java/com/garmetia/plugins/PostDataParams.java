/*
 * Base for a post request: url, params and app describe it, and subclasses supply a progress
 * callback and two completion callbacks that receive the result string.
 */
package com.garmetia.plugins;

import ch.evnezo.app.android.MainActivity;

public abstract class PostDataParams {

	public String url;
	public Dictionary params;
	public MainActivity app;
	
	public abstract void progress(Integer progress);
	
	public abstract void finishedInBackground(String result, PostDataParams backrefupd);
	
	public abstract void finished(String result, PostDataParams backrefupd);
}
