/*
 * Callback receiving a PlugInScrollView's new and previous scroll offsets.
 */
package com.garmetia.plugins;

public interface ScrollViewListener {
	void onScrollChanged(PlugInScrollView scrollView, int x, int y, int oldx, int oldy);
}
