package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Play services, a host app on the device that is not here: a line as the map was given it. */
public class Polyline {
	final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.points;
	}

	public int getColor() {
		return options.color;
	}

	public float getWidth() {
		return options.width;
	}
}
