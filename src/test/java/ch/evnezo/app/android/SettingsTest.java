/*
 * Checks the settings, location and push registration that the app keeps across starts and adds to
 * requests. restart() tears the activity down and starts it again, so anything seen afterwards
 * must come from stored preferences. The tests read the fake server's request log, so they depend
 * on the order in which the app makes its requests.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

	/**
	 * The app reports its push registration id to this path.
	 */
	static final String UDID = "/fileadmin/templates/app.transit.example/res/save_udid.php";

	/**
	 * The activity is paused, stopped and destroyed before it starts again.
	 */
	void restart() {
		controller.pause().stop().destroy();
		start();
	}

	@Test
	public void settingsAreKeptAcrossStartsAndSentWithTheEinstellungenPage() {
		start();
		tap("rightview", commands("[{'method':'pushnotifications','value':'true'},{'method':'protocol','value':'true'},"
				+ "{'method':'location','value':'false'}]"));
		restart();
		// Stored settings are appended to the settings page URL, after the restart, together with
		// no_cache=1.
		assertEquals(SITE + "/einstellungen/?pushnotifications=true&protocol=true&location=false&no_cache=1",
				loaded(page("rightview")));
	}

	@Test
	public void freizeitplanungPagesGetTheLocationWhileOnline() {
		start();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.1);
		here.setLongitude(8.3);
		// The simulated fix gives latitude 47.1 and longitude 8.3, which appear as lat and lng on
		// freizeitplanung URLs.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle();
		String link = commands("[{'method':'openweb','url':'" + SITE + "/freizeitplanung/','title':'F'}]");
		tap("topview", link);
		assertEquals(SITE + "/freizeitplanung/?lng=8.3&lat=47.1", loaded(page("topview")));
		// With no active network the same link loads without coordinates.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap("topview", link);
		assertEquals(SITE + "/freizeitplanung/", loaded(page("topview")));
		controller.pause().stop().destroy();
		// Destroying the activity must unregister every location listener.
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void registrationIdIsObtainedOncePerVersionKeptAndSent() throws Exception {
		start();
		SharedPreferences gcm = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		// Registration runs in the background, so the test waits for both the stored id and the
		// first request.
		waitFor(() -> requests.size() > 0 && !gcm.getString(MainActivity.PROPERTY_REG_ID, "").isEmpty());
		String id = gcm.getString(MainActivity.PROPERTY_REG_ID, "");
		assertTrue(requested("GET " + UDID + "?devicetoken=" + id + "&platform=android"));
		assertEquals(1, gcm.getInt("appVersion", 0));
		restart();
		Thread.sleep(300);
		idle();
		assertEquals(id, gcm.getString(MainActivity.PROPERTY_REG_ID, ""));
		// A second start with the same app version reuses the stored id and reports nothing again.
		assertEquals(1, requests.stream().filter(r -> r.startsWith("GET " + UDID)).count());

		// A lower stored version forces a new registration, and each registration yields a new id.
		gcm.edit().putInt("appVersion", 0).commit();
		restart();
		waitFor(() -> !gcm.getString(MainActivity.PROPERTY_REG_ID, "").equals(id));
	}
}
