package com.garmetia.plugins.kml;

/**
 * One KML Placemark: its title, description, coordinates ("lng,lat[,alt] ...") and styleUrl.
 */
public class Placemark {

	String title, description, coordinates;
	String styleurl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}
}
