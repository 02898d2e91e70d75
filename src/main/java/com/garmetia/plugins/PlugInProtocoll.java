/*
 * The contract each plug-in view implements: setting its Dictionary, name, frame, host and touch
 * actions, an afterInit hook, orientation changes, and activity lifecycle callbacks. PlugInLabel
 * shows one order these depend on: setFrame before afterInit centering, and setDict before
 * orientationChanged.
 */
package com.garmetia.plugins;

import android.graphics.Rect;

public interface PlugInProtocoll {

	public void start();

	// return true if you did the back. false if you don't need
	public boolean onBackPressed();
	
	public void afterInit(Dictionary framedict);
	public void setUserInteractionEnabled(boolean enabled);
	public void setDict(Dictionary dict);
	public Dictionary getDict();
	public void orientationChanged(int orientation);
	public String getName();
	public void setName(String name);
	public PlugInMainActivity getPlugInMainActivity();
	public void setPlugInMainActivity(PlugInMainActivity pima);
	public void setOnTouch(Array onTouch);
	public void setFrame(Rect rect);
	public void onResume();
	public void onPause();
	public void onFinish();
	
}
