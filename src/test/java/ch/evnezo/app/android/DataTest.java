/*
 * Checks the plist, frame and background-work helpers on their own, away from the app's screens.
 * Plists are built as XML text with the base class's key, dict and array helpers, then read back
 * through the Dictionary and Array getters. Downloads go through the base class's local server,
 * which acts as the proxy. The frame test changes the static Dictionary.w, h and RTE, which all
 * tests share, so it puts them back in a finally block. Background tests poll with waitFor, which
 * also runs the main looper so that results posted there arrive.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import com.garmetia.plugins.Array;
import com.garmetia.plugins.Dictionary;
import com.garmetia.plugins.DownloadFileInBackground;
import com.garmetia.plugins.Downloader;
import com.garmetia.plugins.ResultReady;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataTest extends AppTestBase {

	@Test
	public void getPlistReadsNestedDictsArraysAndEveryValueType() {
		// key wraps a plain value in a string element but passes one starting with "<" through
		// unchanged, so "" for "empty" becomes an empty string element while the typed values keep
		// their own tags.
		Dictionary d = plist(key("name", "x"), key("count", "<integer>42</integer>"), key("ratio", "<real>1.5</real>"),
				key("on", "<true/>"), key("off", "<false/>"),
				key("items", array("<string>a</string>", dict(key("inner", "<integer>7</integer>")), array("<string>b</string>"))),
				key("child", dict(key("color", "#80FF0000"))), key("empty", ""), key("blanks", array("<string/>", "<string>z</string>")));
		assertEquals("x", d.stringValueForKey("name"));
		assertEquals(42, d.intValueForKey("count", 0));
		assertEquals(1.5, d.optDouble("ratio"), 0);
		assertTrue(d.optBoolean("on"));
		assertFalse(d.optBoolean("off", true));
		Array items = d.getArray("items");
		assertEquals(3, items.length());
		assertEquals("a", items.optString(0));
		assertEquals(7, ((Dictionary) items.optJSONObject(1)).intValueForKey("inner", 0));
		assertEquals("b", ((Array) items.opt(2)).optString(0));
		assertEquals("", d.stringValueForKey("empty"));
		// The empty string element still takes index 0, so "z" stays at index 1.
		assertEquals("z", d.getArray("blanks").optString(1));
		// The hex text is read as ARGB, so "#80FF0000" gives half-opaque red, 0x80FF0000.
		assertEquals(0x80FF0000, d.getDictionary("child").colorValueForKey("color", 0));
		assertEquals(Color.RED, d.getDictionary("child").colorValueForKey("none", Color.RED));
		// "rot" is no colour the reader accepts, so the default comes back, just as for a missing
		// key.
		assertEquals(Color.RED, plist(key("c", "rot")).colorValueForKey("c", Color.RED));
		// 99999999999 is beyond int range, yet the dict must still be read so its other keys stay
		// usable.
		assertEquals("x", plist(key("name", "x"), key("broken", "<integer>99999999999</integer>")).stringValueForKey("name"));
		// A plist whose top element is not a dict yields null.
		assertNull(Downloader.getPLIST("<plist><string>nix</string></plist>"));
	}

	@Test
	public void readersFallBackOnMissingKeys() {
		Dictionary d = plist(key("n", "<integer>3</integer>"));
		assertNull(d.stringValueForKey("missing"));
		assertEquals("f", d.stringValueForKey("missing", "f"));
		assertEquals(5, d.intValueForKey("missing", 5));
		// A key holding an integer gives null when it is asked for as a dict, not an exception.
		assertNull(d.getDictionary("n"));
		assertNull(d.getArray("missing"));
		// A missing frame gives an empty Rect rather than null.
		assertEquals(new Rect(), d.frameValueForKey("frame"));
	}

	@Test
	public void framesArePickedByOrientationAndScaled() {
		String rte = Dictionary.RTE;
		int w = Dictionary.w, h = Dictionary.h;
		try {
			// Each axis is scaled from a 320 by 480 base to w by h. Portrait at 640 by 960 doubles
			// both axes. Landscape at 960 by 640 multiplies x by 3 and y by 4/3, so frame_l
			// {{160,0},{160,240}} becomes left 480, top 0, right 960, bottom 320.
			Dictionary d = plist(key("frame", "{{0, 0}, {320, 480}}"), key("frame_l", "{{160, 0}, {160, 240}}"));
			Dictionary.w = 640;
			Dictionary.h = 960;
			// RTE is a key suffix. With "_p" there is no frame_p, so plain frame is used; with
			// "_l", frame_l is used instead.
			Dictionary.RTE = "_p";
			assertEquals(new Rect(0, 0, 640, 960), d.frameValueForKey("frame"));
			Dictionary.w = 960;
			Dictionary.h = 640;
			Dictionary.RTE = "_l";
			assertEquals(new Rect(480, 0, 960, 320), d.frameValueForKey("frame"));
			// No f_l exists, so f is used: left 5*3=15, top 15*4/3=20, right 15+10*3=45, bottom
			// 20+30*4/3=60. The "5.0" shows that decimals are accepted.
			assertEquals(new Rect(15, 20, 45, 60), plist(key("f", "{{5.0, 15}, {10, 30}}")).frameValueForKey("f"));
		} finally {
			Dictionary.RTE = rte;
			Dictionary.w = w;
			Dictionary.h = h;
		}
	}

	@Test
	public void doOperationWorksOffTheUiThreadAndReportsOnIt() throws Exception {
		List<String> events = new CopyOnWriteArrayList<>();
		Thread ui = Thread.currentThread();
		// getData throws on a worker thread. The error text and finished are expected back on the
		// UI thread, after started, in exactly this order.
		Downloader.doOperation(new ResultReady() {
			public void started() {
				events.add("started");
			}

			public void getData(Downloader d) throws Exception {
				events.add(Thread.currentThread() == ui ? "ui" : "worker");
				throw new IOException("kaputt");
			}

			public void ready(StringBuffer result) {
			}

			public void finished() {
				events.add("finished " + (Thread.currentThread() == ui));
			}

			public void error(String message) {
				events.add(message + " " + (Thread.currentThread() == ui));
			}
		}, 0);
		waitFor(() -> events.size() == 4);
		assertEquals(List.of("started", "worker", "kaputt true", "finished true"), events);
		// Confirms that the test thread is the main looper's, so "true" in the events means the
		// main thread.
		assertEquals(Looper.getMainLooper().getThread(), ui);
	}

	@Test
	public void downloadFileInBackgroundSavesAndAgesTheFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// These are 7 bytes, the length waited for below.
		pages.put("/data.json", "{\"a\":1}".getBytes("UTF-8"));
		assertFalse(DownloadFileInBackground.fileExists(context, "data.json"));
		// A file that does not exist is not reported as older.
		assertFalse(DownloadFileInBackground.fileOlderThan(context, "data.json", 1000));
		DownloadFileInBackground.download(context, SITE + "/data.json", "data.json", true);
		File file = new File(context.getFilesDir(), "data.json");
		waitFor(() -> file.length() == 7);
		assertTrue(DownloadFileInBackground.fileExists(context, "data.json"));
		assertFalse(DownloadFileInBackground.fileOlderThan(context, "data.json", 60000));
		// Setting it two minutes back makes it older than the 60 s limit.
		file.setLastModified(System.currentTimeMillis() - 120000);
		assertTrue(DownloadFileInBackground.fileOlderThan(context, "data.json", 60000));
		// The 404 answer must leave the saved 7 bytes alone. A fixed sleep is used because the
		// expected outcome is no change, so there is nothing to wait for.
		DownloadFileInBackground.download(context, SITE + "/missing", "data.json", true);
		Thread.sleep(500);
		idle();
		assertEquals(7, file.length());
		// Sends 4 bytes of a body of unknown length, then aborts; the partial body must not
		// replace the saved file.
		server.createContext("/cut.json", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"a\"".getBytes("UTF-8"));
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		DownloadFileInBackground.download(context, SITE + "/cut.json", "data.json", true);
		Thread.sleep(500);
		idle();
		assertEquals(7, file.length());
	}

	@Test
	public void unpackZipRefusesEntriesOutsideTheTarget() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File zip = new File(dir, "t.zip"), target = new File(dir, "target");
		target.mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("ok.txt"));
			out.write("ok".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("sub/in.txt"));
			out.write("in".getBytes("UTF-8"));
			// This entry leads out of target into dir, and unpackZip must throw on it.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write("evil".getBytes("UTF-8"));
		}
		try {
			DownloadFileInBackground.unpackZip(target.getPath() + File.separator, zip.getPath());
			fail("an entry outside the target was unpacked");
		} catch (IOException expected) {
		}
		// Entries before the bad one are still unpacked, including one in a subfolder.
		assertArrayEquals("ok".getBytes("UTF-8"), bytes(new java.io.FileInputStream(new File(target, "ok.txt"))));
		assertArrayEquals("in".getBytes("UTF-8"), bytes(new java.io.FileInputStream(new File(target, "sub/in.txt"))));
		assertFalse(new File(dir, "evil.txt").exists());
	}
}
