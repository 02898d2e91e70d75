package com.garmetia.plugins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * A plist dict, with readers that fall back when a key is missing. Frames are written
 * "{{x, y}, {w, h}}" in a 320 x 480 design space and read in pixels of the current orientation.
 */
public class Dictionary extends org.json.JSONObject implements Collection {

	/** Suffix of the frames for the current orientation: "_p" or "_l". */
	public static String RTE = "_p";
	public static int w = 320, h = 480, ow, oh, leftwidth;
	public static float dpi = 1, w_ratio = 1, h_ratio = 1;

	private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

	public Dictionary() {
		super();
	}

	@Override
	public void add(String key, Object value) {
		try {
			put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Dictionary getDictionary(String key) {
		Object o = opt(key);
		return o instanceof Dictionary ? (Dictionary) o : null;
	}

	public Array getArray(String key) {
		Object o = opt(key);
		return o instanceof Array ? (Array) o : null;
	}

	public String stringValueForKey(String key) {
		return stringValueForKey(key, null);
	}

	public String stringValueForKey(String key, String fallback) {
		Object o = opt(key);
		return o == null ? fallback : o.toString();
	}

	public int intValueForKey(String key, int fallback) {
		return optInt(key, fallback);
	}

	public int colorValueForKey(String key, int fallback) {
		String s = stringValueForKey(key);
		if (s == null)
			return fallback;
		try {
			return Color.parseColor(s.trim());
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	/**
	 * The frame under key+RTE where there is one, else under key; an empty Rect when both are
	 * missing.
	 */
	public Rect frameValueForKey(String key) {
		String s = stringValueForKey(key + RTE);
		if (s == null)
			s = stringValueForKey(key);
		if (s == null)
			return new Rect();
		float[] v = new float[4];
		Matcher m = NUMBER.matcher(s);
		for (int i = 0; i < 4 && m.find(); i++)
			v[i] = Float.parseFloat(m.group());
		return new Rect((int) (v[0] * w / 320f), (int) (v[1] * h / 480f),
				(int) ((v[0] + v[2]) * w / 320f), (int) ((v[1] + v[3]) * h / 480f));
	}

	/**
	 * Reads the named asset as a plist.
	 */
	public static Collection readCollection(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			in.close();
			return Downloader.getPLIST(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
