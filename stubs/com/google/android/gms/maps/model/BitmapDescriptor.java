package com.google.android.gms.maps.model;

/** Stand-in for Google Play services, a host app on the device that is not here: the drawable resource of a marker's icon. */
public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
