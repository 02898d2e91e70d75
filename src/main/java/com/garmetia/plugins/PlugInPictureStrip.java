/*
 * A PlugInView subclass with no members of its own beyond a constructor.
 */
package com.garmetia.plugins;

import android.content.Context;

public class PlugInPictureStrip extends PlugInView {
	public PlugInPictureStrip(Context context) {
		super(context);
	}
	
}
