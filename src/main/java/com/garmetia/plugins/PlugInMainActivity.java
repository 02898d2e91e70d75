/*
 * Host services that each plug-in view reaches through getPlugInMainActivity(): location, the
 * shared MapView, the application dictionary, the Activity and its Handler, the root view, the
 * global progress indicator, alerts, translation, and URL redirection and processing of JSON
 * hrefs.
 */
package com.garmetia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.maps.MapView;

public interface PlugInMainActivity {
	
	public double getLongitude();
	public double getLattitude();
	public String getRegId();
	public Boolean hasGPSPosition();
	public MapView getMapView();
	public Dictionary getApplicationDictionary();
	public void setApplicationDictionary(Dictionary object);
	public Activity getActivity();
	public Handler getHandler();
	public PlugInView getRootView();
	public void hideGlobalActivity();
	public void alert(String title,boolean exit);
	public String getLanguage();
	public String translate(String text);
	public void showGlobalActivity();
	public void startActivity(Intent intent);
	public String redirectURL(String url, PlugInWebView wv, boolean localOnly);
	public boolean processJSONHref(String href, PlugInWebView wv,PlugInView webtextfield);
}
