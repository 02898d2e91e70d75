package ch.evnezo.app.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmetia.plugins.Dictionary;
import com.garmetia.plugins.Downloader;
import com.garmetia.plugins.PlugInView;
import com.garmetia.plugins.PlugInWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as Robolectric hosts it, with a local server playing the app's server
 * through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String SITE = "http://app.transit.example";
	HttpServer server;
	/** Path (without query) to the body served there. */
	final Map<String, byte[]> pages = new ConcurrentHashMap<>();
	/** Each request as "METHOD /path?query body". */
	final List<String> requests = new CopyOnWriteArrayList<>();
	ActivityController<MainActivity> controller;
	MainActivity app;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), "UTF-8");
			URI uri = exchange.getRequestURI();
			requests.add(exchange.getRequestMethod() + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " " + body);
			byte[] page = pages.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
			if (page != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(page);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		if (app != null && app.watchdogtimer != null)
			app.watchdogtimer.cancel();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		app = controller.get();
		idle();
		return app;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, so animations and delayed posts happen. */
	void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	boolean requested(String start) {
		for (String r : requests)
			if (r.startsWith(start))
				return true;
		return false;
	}

	View view(String name) {
		return app.getRootView().findID(name);
	}

	/** The web view shown in a panel's container (the top one when pages were pushed). */
	PlugInWebView page(String panel) {
		PlugInView container = (PlugInView) ((PlugInView) view(panel)).findID("container");
		return (PlugInWebView) container.getChildAt(container.getChildCount() - 1);
	}

	static WebView webView(PlugInWebView page) {
		return (WebView) page.getChildAt(0);
	}

	static String loaded(PlugInWebView page) {
		return shadowOf(webView(page)).getLastLoadedUrl();
	}

	/** A link tapped in the panel's page: its WebViewClient is told to load it. */
	boolean tap(String panel, String link) {
		WebView w = webView(page(panel));
		WebViewClient client = shadowOf(w).getWebViewClient();
		boolean handled = client.shouldOverrideUrlLoading(w, link);
		idle();
		return handled;
	}

	/** A finger put down on the view's centre and lifted, sent to the window as a user's touch. */
	void touch(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idleFor(1000);
	}

	/** A link carrying its commands as a JSON array after the URL. */
	static String commands(String json) {
		return "app://x/" + json.replace('\'', '"');
	}

	/** A plist dict, read as the app reads appData.plist. */
	static Dictionary plist(String... entries) {
		return (Dictionary) Downloader.getPLIST("<plist>" + dict(entries) + "</plist>");
	}

	static String dict(String... entries) {
		return "<dict>" + String.join("", entries) + "</dict>";
	}

	static String key(String key, String value) {
		return "<key>" + key + "</key>" + (value.startsWith("<") ? value : "<string>" + value + "</string>");
	}

	static String array(String... items) {
		return "<array>" + String.join("", items) + "</array>";
	}

	/** The view a plist dict describes, built by getObject for the running app. */
	View build(Dictionary d) {
		View v = PlugInView.getObject(app, d, app);
		app.getRootView().addView(v);
		idle();
		return v;
	}

	static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
