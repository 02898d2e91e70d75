package com.google.android.gms.maps.model;

/** Stand-in for Google Play services, a host app on the device that is not here. */
public class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
