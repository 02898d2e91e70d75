/*
 * A PlugInView subclass that only forwards its constructor, with every behavior inherited.
 */
package com.garmetia.plugins;

import android.content.Context;

public class PlugInScoreList extends PlugInView {
	public PlugInScoreList(Context context) {
		super(context);
	}
	
}
