package com.garmetia.plugins;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images off the UI thread and sets them as a view's background on the UI thread.
 */
public class ImageLoader {

	Handler handler = new Handler(Looper.getMainLooper());

	public void fetchDrawableOnThread(final String url, final View view) {
		if (url == null || url.length() == 0)
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Drawable d = Drawable.createFromStream(in, url);
					in.close();
					handler.post(new Runnable() {
						public void run() {
							view.setBackgroundDrawable(d);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
