package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for Google Play services, a host app on the device that is not here. */
public class MapsInitializer {
	public static int initialize(Context context) {
		return 0;
	}
}
