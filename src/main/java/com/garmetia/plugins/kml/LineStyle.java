/*
 * Stores one KML line colour (Android int, default 0) and width (default 1).
 */
package com.garmetia.plugins.kml;

public class LineStyle {

	int color = 0x00000000;
	float width = 1;
}
