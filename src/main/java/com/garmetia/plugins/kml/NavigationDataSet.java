/*
 * Holds parsed placemarks and styles plus one placemark and one style under construction. A parser
 * sets the current item, fills it, then appends it with addCurrentPlacemark or addCurrentStyle.
 */
package com.garmetia.plugins.kml;

import java.util.ArrayList;

/**
 * The placemarks and styles of a KML document, filled by NavigationSaxHandler.
 */
public class NavigationDataSet {

	ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
	ArrayList<Style> styles = new ArrayList<Style>();
	Placemark currentPlacemark;
	Style currentStyle;

	public Placemark getCurrentPlacemark() {
		return currentPlacemark;
	}

	public void setCurrentPlacemark(Placemark placemark) {
		currentPlacemark = placemark;
	}

	/**
	 * Appends the reference as it is, so adding twice or adding null puts that entry in the list
	 * again.
	 */
	public void addCurrentPlacemark() {
		placemarks.add(currentPlacemark);
	}

	public Style getCurrentStyle() {
		return currentStyle;
	}

	public void setCurrentStyle(Style style) {
		currentStyle = style;
	}

	public void addCurrentStyle() {
		styles.add(currentStyle);
	}
}
