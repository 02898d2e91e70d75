package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Stand-in for Google Play services, a host app on the device that is not here: a plain background holding the GoogleMap that the app draws on. */
public class MapView extends FrameLayout {

	GoogleMap map = new GoogleMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xcc, 0xdd, 0xbb));
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle state) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onLowMemory() {
	}
}
