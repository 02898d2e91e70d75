package com.garmetia.plugins.kml;

public class LineStyle {

	int color = 0x00000000;
	int width = 1;
}
