/*
 * Adds nothing to PlugInView; its Context constructor lets getObject build it.
 */
package com.garmetia.plugins;

import android.content.Context;

public class LikeButton extends PlugInView {
	public LikeButton(Context context) {
		super(context);
	}
}
