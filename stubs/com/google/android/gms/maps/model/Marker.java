package com.google.android.gms.maps.model;

/** Stand-in for Google Play services, a host app on the device that is not here: a marker as the map was given it. */
public class Marker {
	final String id;
	final MarkerOptions options;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return options.title;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
