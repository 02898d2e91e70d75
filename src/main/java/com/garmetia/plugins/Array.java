package com.garmetia.plugins;

import org.json.JSONArray;

/**
 * A plist array. The key is ignored: values are appended in order.
 */
public class Array extends JSONArray implements Collection {

	@Override
	public void add(String key, Object value) {
		put(value);
	}
}
