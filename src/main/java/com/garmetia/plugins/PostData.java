package com.garmetia.plugins;

import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * POSTs params.params as form fields, each value in its string form, to params.url off the UI
 * thread; the body, or null when the request fails, goes to finished on the UI thread.
 */
public class PostData extends AsyncTask<PostDataParams, Integer, String> {

	PostDataParams params;

	@Override
	protected String doInBackground(PostDataParams... p) {
		params = p[0];
		StringBuilder form = new StringBuilder();
		try {
			if (params.params != null) {
				Iterator<String> keys = params.params.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(params.params.opt(key)), "UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String body = GetData.request(params.url, form.toString(), null);
		params.finishedInBackground(body, params);
		return body;
	}

	@Override
	protected void onPostExecute(String body) {
		params.finished(body, params);
	}
}
