/*
 * Drives the app's download commands end to end. Each test starts MainActivity, taps a command
 * link in the top panel and takes the dialog it opens from ShadowDialog. It then waits for the
 * dialog to close or the file to reach a size, while the local server serves the body or holds it
 * back. The tests cover the offline zip, a file download with its cancel callback, and a delete
 * that asks first.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DownloadsTest extends AppTestBase {

	@Test
	public void failedDownloadClosesTheDialogAndUnpacksNothing() throws Exception {
		start();
		// No zip is put in pages, so the server answers 404.
		tap("topview", commands("[{'method':'getzipdata'}]"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		assertFalse(new File(app.getFilesDir(), "offline_cache/html").exists());
	}

	@Test
	public void offlineZipIsUnpackedAndServesPagesWithoutANetwork() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("html/"));
			out.putNextEntry(new ZipEntry("html/app.transit.example/"));
			out.putNextEntry(new ZipEntry("html/app.transit.example/a/"));
			// The file lies under html/<host>/a/, the place openweb for SITE/a/ is looked up
			// below.
			out.putNextEntry(new ZipEntry("html/app.transit.example/a/index.html"));
			out.write("<p>offline</p>".getBytes("UTF-8"));
		}
		// The app fetches the zip from this path on the site.
		pages.put("/_crawler/zip/transitapp.zip", zip.toByteArray());
		start();
		tap("topview", commands("[{'method':'getzipdata'}]"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		File page = new File(app.getFilesDir(), "offline_cache/html/app.transit.example/a/index.html");
		waitFor(() -> !dialog.isShowing());
		assertTrue(page.exists());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, openweb must find the page under offline_cache/html and load it
		// as a file URL.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap("topview", commands("[{'method':'openweb','url':'" + SITE + "/a/','title':'A'}]"));
		assertEquals("file://" + page.getPath(), loaded(page("topview")));
	}

	@Test
	public void downloadSavesTheFileAndCancelCallsThePage() throws Exception {
		pages.put("/docs/a.pdf", "%PDF-1.4 test".getBytes("UTF-8"));
		start();
		String link = commands("[{'method':'download','file':'" + SITE + "/docs/a.pdf','title':'Lade','cachefilename':'a.pdf',"
				+ "'cancel_jscript_id':'7','cancel_jscript_function':'cancelled'}]");
		tap("topview", link);
		Dialog dialog = ShadowDialog.getLatestDialog();
		File file = new File(Environment.getExternalStorageDirectory(), "a.pdf");
		waitFor(() -> !dialog.isShowing());
		// 13 bytes is the length of "%PDF-1.4 test".
		assertEquals(13, file.length());

		CountDownLatch cancelled = new CountDownLatch(1);
		// Announces 200000 bytes, sends 11000 and then blocks until the test has cancelled, so the
		// dialog is still open when its button is pressed. 11000 + 189000 make up the announced
		// length.
		server.createContext("/docs/big.pdf", exchange -> {
			exchange.sendResponseHeaders(200, 200000);
			exchange.getResponseBody().write(new byte[11000]);
			exchange.getResponseBody().flush();
			try {
				cancelled.await(10, TimeUnit.SECONDS);
				exchange.getResponseBody().write(new byte[189000]);
			} catch (Exception e) {
			}
			exchange.close();
		});
		// replace changes both the URL and cachefilename, so the file is saved as big.pdf.
		tap("topview", link.replace("a.pdf", "big.pdf"));
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		File big = new File(Environment.getExternalStorageDirectory(), "big.pdf");
		waitFor(() -> big.length() == 11000);
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Releases the server's handler thread so it can finish after the cancel.
		cancelled.countDown();
		assertEquals("javascript:cancelled(7)", loaded(page("topview")));
		assertFalse(second.isShowing());
		// The partial file is expected to be deleted.
		waitFor(() -> !big.exists());
	}

	@Test
	public void deletedownloadAsksAndDeletesTheFile() throws Exception {
		start();
		File file = new File(Environment.getExternalStorageDirectory(), "b.pdf");
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		tap("topview", commands("[{'method':'deletedownload','title':'Löschen?','cachefilename':'b.pdf',"
				+ "'jscript_id':'3','jscript_function':'deleted'}]"));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The question's negative button is labelled "Nein".
		assertEquals("Nein", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(file.exists());
		assertEquals("javascript:deleted(3)", loaded(page("topview")));
	}
}
