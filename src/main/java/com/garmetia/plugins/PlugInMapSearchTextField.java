/*
 * A PlugInView subclass that adds only a constructor and inherits everything.
 */
package com.garmetia.plugins;

import android.content.Context;

public class PlugInMapSearchTextField extends PlugInView {
	public PlugInMapSearchTextField(Context context) {
		super(context);
	}
	
}
