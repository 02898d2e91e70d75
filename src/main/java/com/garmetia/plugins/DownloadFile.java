/*
 * Runs an HTTP download as an AsyncTask. preExecute builds the dialog with its cancel button and
 * starts the task, and onPreExecute shows the dialog. doInBackground then streams the response
 * into the file and publishes percentages, and onPostExecute or onCancelled dismisses the dialog.
 * The public fields must be set before preExecute, because both the worker and the dialog read
 * them.
 */
package com.garmetia.plugins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into destinationFile in the external storage directory, with a progress
 * dialog, then does its execute: "getzipdata" unpacks the file into files/offline_cache/; any
 * other value keeps it.
 */
public class DownloadFile extends AsyncTask<String, Integer, Boolean> {

	public String message, destinationFile, execute, jscript_id, jscript_function;
	public PlugInWebView webview;
	public PlugInMainActivity pima;
	Context context;
	ProgressDialog dialog;

	public DownloadFile(Context context) {
		this.context = context;
	}

	/**
	 * Starts the download with a cancel button that stops it and calls the page's cancel
	 * function.
	 */
	public void preExecute(String url) {
		dialog = new ProgressDialog(context);
		// Cancelling makes the copy loop return at its next isCancelled check and leads to
		// onCancelled, which dismisses the dialog; the page hook is called as
		// jscript_function(jscript_id), with the id inserted as it is.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				cancel(true);
				if (webview != null)
					webview.loadUrl("javascript:" + jscript_function + "(" + jscript_id + ")");
			}
		});
		execute(url);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is only made here when the task was started with execute() directly, so it
		// then has no cancel button.
		if (dialog == null)
			dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		// Back or a tap outside cannot close the dialog, so the cancel button is the only way to
		// stop the task from the UI.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(String... url) {
		HttpURLConnection connection = null;
		File file = new File(Environment.getExternalStorageDirectory(), destinationFile), partial = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url[0]).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			int length = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				// partial is set only once the output file is open, so a refused connection or a
				// non-200 reply leaves any existing file alone.
				partial = file;
				byte[] buffer = new byte[4096];
				long total = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					if (isCancelled())
						return false;
					out.write(buffer, 0, count);
					total += count;
					// The content length is -1 when the server gives none, and then no progress is
					// shown; for 5000 of 20000 bytes the percentage is 5000*100/20000 = 25, and
					// total being a long keeps the product from overflowing.
					if (length > 0)
						publishProgress((int) (total * 100 / length));
				}
			}
			// Cleared after both streams have closed, so the finally block keeps the complete file
			// that the unpack step reads.
			partial = null;
			if ("getzipdata".equals(execute)) {
				File cache = new File(context.getFilesDir(), "offline_cache");
				cache.mkdirs();
				DownloadFileInBackground.unpackZip(cache.getPath() + File.separator, file.getPath());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
			// a cancelled or failed download leaves no part of the file behind
			if (partial != null)
				partial.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		dialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		dialog.dismiss();
	}
}
