package com.garmetia.plugins;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs params.url off the UI thread. The body, or null when the request fails, goes to
 * finishedInBackground on the worker and to finished on the UI thread.
 */
public class GetData extends AsyncTask<GetDataParams, Integer, String> {

	GetDataParams params;

	@Override
	protected String doInBackground(GetDataParams... p) {
		params = p[0];
		String body = request(params.url, null, this);
		params.finishedInBackground(body, params);
		return body;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		params.progress(progress[0]);
	}

	@Override
	protected void onPostExecute(String body) {
		params.finished(body, params);
	}

	void publish(int percent) {
		publishProgress(percent);
	}

	/**
	 * The body of a GET (form null) or of a POST of form, as text; null on any failure.
	 */
	static String request(String url, String form, GetData progress) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
				if (progress != null && length > 0)
					progress.publish((int) (body.size() * 100L / length));
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
