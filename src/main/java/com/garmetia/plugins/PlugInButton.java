/*
 * Adds nothing to PlugInView; its Context constructor lets getObject build it.
 */
package com.garmetia.plugins;

import android.content.Context;

public class PlugInButton extends PlugInView {
	public PlugInButton(Context context) {
		super(context);
	}
}
