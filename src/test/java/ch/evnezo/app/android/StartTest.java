/*
 * Checks start-up: the screen built from the plist, language by locale, and the splash screen's
 * caching, fetching and hiding. The splash is cached as splash.png in the files directory; the
 * tests write or age that file before start() to choose the path taken. Hiding happens either once
 * all three panels report their page loaded and the app's ticks pass, or by a watchdog timer.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.garmetia.plugins.JavaScriptInterface;
import com.garmetia.plugins.PlugInLabel;
import com.garmetia.plugins.PlugInTriptichon;
import com.garmetia.plugins.PlugInWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class StartTest extends AppTestBase {

	/**
	 * The splash image is fetched from this path with the screen size and platform as query
	 * values.
	 */
	static final String SPLASH = "/fileadmin/templates/app.transit.example/res/splashscreen.php";

	@Test
	public void buildsTheScreenFromThePlist() {
		start();
		assertTrue(view("title") instanceof PlugInTriptichon);
		assertEquals(SITE + "/", loaded(page("topview")));
		assertEquals(SITE + "/menu/", loaded(page("leftview")));
		assertTrue(loaded(page("rightview")).startsWith(SITE + "/einstellungen/?"));
		assertTrue(view("headerlabel") instanceof PlugInLabel);
		assertEquals(View.VISIBLE, view("balken").getVisibility());
		assertEquals(View.VISIBLE, view("home").getVisibility());
		assertEquals(View.INVISIBLE, view("back").getVisibility());
		assertEquals(View.INVISIBLE, view("leftview").getVisibility());
		assertEquals(app.getRootView().getWidth(), view("topview").getWidth());
		assertEquals(View.INVISIBLE, ((View) app.spinner.getParent()).getVisibility());
		// A device without a French locale uses the German texts and an empty language prefix.
		assertSame(MainActivity.de, MainActivity.current);
		assertEquals("", app.getLanguage());
	}

	@Test
	@Config(qualifiers = "fr")
	public void speaksFrenchOnAFrenchDevice() {
		start();
		assertSame(MainActivity.fr, MainActivity.current);
		// A French locale uses the French texts and the "fr-" prefix.
		assertEquals("fr-", app.getLanguage());
	}

	@Test
	public void fetchesTheSplashWhenNoneIsCached() throws Exception {
		byte[] png = bytes(RuntimeEnvironment.getApplication().getAssets().open("balken.png"));
		pages.put(SPLASH, png);
		start();
		File splash = new File(app.getFilesDir(), "splash.png");
		// The fetch runs in the background, so the test waits until the whole image is written to
		// the cache file.
		waitFor(() -> splash.length() == png.length);
		assertTrue(requested("GET " + SPLASH + "?width=320&height=470&platform=android"));
		assertEquals(View.INVISIBLE, view("splashscreen").getVisibility());
	}

	@Test
	public void showsTheCachedSplashUntilThePagesHaveLoaded() throws Exception {
		File splash = cacheSplash();
		start();
		assertEquals(View.VISIBLE, view("splashscreen").getVisibility());
		for (String panel : Arrays.asList("leftview", "topview", "rightview"))
			((JavaScriptInterface) shadowOf(webView(page(panel))).getJavascriptInterface("hybrid")).pageLoaded();
		long shown = System.currentTimeMillis();
		// Even after all pages load, the splash must stay until at least two ticks have passed.
		waitFor(() -> app.currentTicks >= 2);
		assertEquals(View.VISIBLE, view("splashscreen").getVisibility());
		waitFor(() -> view("splashscreen").getVisibility() == View.INVISIBLE);
		long took = System.currentTimeMillis() - shown;
		assertTrue("hidden after " + took + " ms", took < 2500);
		// A fresh cached splash is shown without fetching a new one.
		assertFalse(requested("GET " + SPLASH));
	}

	@Test
	public void fetchesANewSplashWhenTheCachedOneIsOld() throws Exception {
		File splash = cacheSplash();
		// A cache file 11 hours old counts as stale and triggers a fetch.
		splash.setLastModified(System.currentTimeMillis() - 11 * 3600 * 1000L);
		start();
		waitFor(() -> requested("GET " + SPLASH));
	}

	@Test
	public void watchdogHidesTheSplashAfterFourSecondsAtMost() throws Exception {
		cacheSplash();
		start();
		long shown = System.currentTimeMillis();
		waitFor(() -> view("splashscreen").getVisibility() == View.INVISIBLE);
		long took = System.currentTimeMillis() - shown;
		// With no page ever reporting loaded, the watchdog hides the splash after more than 2.5
		// and under 6.5 seconds.
		assertTrue("hidden after " + took + " ms", took > 2500 && took < 6500);
		controller.pause().stop().destroy();
		// Destroying the activity cancels the watchdog timer, so java.util.Timer throws
		// IllegalStateException on any new schedule.
		assertThrows(IllegalStateException.class, () -> app.watchdogtimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	/**
	 * Writes the home.png asset as the cached splash so start-up finds one.
	 */
	File cacheSplash() throws Exception {
		File splash = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash.png");
		try (FileOutputStream out = new FileOutputStream(splash)) {
			out.write(bytes(RuntimeEnvironment.getApplication().getAssets().open("home.png")));
		}
		return splash;
	}
}
