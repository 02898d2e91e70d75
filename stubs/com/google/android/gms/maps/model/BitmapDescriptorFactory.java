package com.google.android.gms.maps.model;

/** Stand-in for Google Play services, a host app on the device that is not here. */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
