package com.garmetia.plugins;

/**
 * What Downloader.getPLIST fills: a dict or an array, each taking values one by one.
 */
public interface Collection {
	public void add(String key, Object value);
}
