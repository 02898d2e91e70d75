package com.garmetia.plugins.kml;

import java.util.ArrayList;

/**
 * Groups the LineStyle objects parsed under one KML Style id. setCurrentLineStyle opens an entry
 * and addCurrentLineStyle commits it to the list.
 */
public class Style {

	ArrayList<LineStyle> linestyles = new ArrayList<LineStyle>();
	LineStyle currentLineStyle;
	String id = "";
	
	public Style( String id) {
		this.id = id;
	}

	public LineStyle getCurrentLineStyle() {
		return this.currentLineStyle;
	}

	public void setCurrentLineStyle(LineStyle currentLineStyle) {
		this.currentLineStyle = currentLineStyle;
	}

	public void addCurrentLineStyle() {
		// Appends whatever is current, including null, and adds the same object again if called
		// twice.
		linestyles.add(currentLineStyle);
	}
}
