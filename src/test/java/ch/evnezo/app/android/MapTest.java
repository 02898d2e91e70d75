/*
 * Checks the openmap command. It reads spots as JSON from evnezo-data, or a route from kml-url,
 * both served by the local server. Each test waits until the markers or polylines appear on the
 * GoogleMap held by the app's map view. Both tests then check the camera target and zoom; the
 * first also checks marker icons and a marker's func, the second the line style.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.garmetia.plugins.PlugInLabel;
import com.garmetia.plugins.PlugInView;
import com.garmetia.plugins.kml.MapService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;

public class MapTest extends AppTestBase {

	/**
	 * There are three spots. "active":0 keeps the third off the map, "current":1 marks the second,
	 * and func holds commands as a JSON string nested inside the JSON.
	 */
	static final String SPOTS = "[{\"active\":1,\"lat\":47.0,\"lng\":8.0,\"label\":\"Bad\","
			+ "\"func\":\"[{\\\"method\\\":\\\"hide\\\",\\\"target\\\":\\\"home\\\"}]\"},"
			+ "{\"active\":1,\"lat\":47.4,\"lng\":8.4,\"label\":\"See\",\"current\":1},"
			+ "{\"active\":0,\"lat\":10,\"lng\":10,\"label\":\"Zu\"}]";

	/**
	 * The colour and width carry surrounding whitespace, which must be trimmed. KML writes colours
	 * as alpha, blue, green, red.
	 */
	static final String KML = "<?xml version='1.0'?><kml xmlns='http://www.opengis.net/kml/2.2'><Document>"
			+ "<Style id='route'><LineStyle><color>\n ff0000ff\n</color><width> 2.5 </width></LineStyle></Style>"
			+ "<Placemark><name>Start &amp; Ziel</name><Point><coordinates>8.0,47.0,0</coordinates></Point></Placemark>"
			+ "<Placemark><name>Weg</name><styleUrl>#route</styleUrl><LineString><coordinates>8.0,47.0,0 8.2,47.2,0 8.4,47.4,0</coordinates></LineString></Placemark>"
			+ "</Document></kml>";

	@Test
	public void openmapShowsTheSpotsAndRunsAMarkersFunc() throws Exception {
		pages.put("/spots/", SPOTS.getBytes("UTF-8"));
		start();
		tap("topview", commands("[{'method':'openmap','title':'Karte','evnezo-data':'" + SITE + "/spots/'}]"));
		GoogleMap map = app.getMapView().getMap();
		PlugInView title = (PlugInView) PlugInView.searchViewTree(app.getWindow().getDecorView(), "mapTitle");
		assertEquals("Karte", ((PlugInLabel) title.findID("headerlabel")).getText().toString());
		// Only the two active spots become markers.
		waitFor(() -> map.getMarkers().size() == 2);
		Marker bad = map.getMarkers().get(0), see = map.getMarkers().get(1);
		assertEquals("Bad", bad.getTitle());
		assertEquals(R.drawable.marker, bad.getIcon().resourceId);
		// The current spot gets the second marker drawable.
		assertEquals(R.drawable.marker2, see.getIcon().resourceId);
		// The target is the midpoint of the two active spots: (47.0+47.4)/2=47.2 and
		// (8.0+8.4)/2=8.2. The inactive spot at 10,10 does not count.
		assertEquals(47.2, map.getTarget().latitude, 1e-9);
		assertEquals(8.2, map.getTarget().longitude, 1e-9);
		assertEquals(11f, map.getZoom(), 0);
		// Clicking the marker's info window runs its func, which hides home.
		map.getOnInfoWindowClickListener().onInfoWindowClick(bad);
		assertEquals(View.INVISIBLE, view("home").getVisibility());
		app.onBackPressed();
		// Back removes the map view from its parent.
		assertNull(app.getMapView().getParent());
	}

	@Test
	public void openmapDrawsTheKmlRouteWithItsStyle() throws Exception {
		pages.put("/route.kml", KML.replace('\'', '"').getBytes("UTF-8"));
		start();
		tap("topview", commands("[{'method':'openmap','title':'Route','kml-url':'" + SITE + "/route.kml'}]"));
		GoogleMap map = app.getMapView().getMap();
		waitFor(() -> map.getPolylines().size() == 1);
		Polyline route = map.getPolylines().get(0);
		assertEquals(3, route.getPoints().size());
		// ff0000ff read as aabbggrr is opaque red, which is 0xffff0000 in Android's ARGB.
		assertEquals(0xffff0000, route.getColor());
		assertEquals(2.5f, route.getWidth(), 0);
		assertEquals(1, map.getMarkers().size());
		// The &amp; entity is decoded, and only the Point placemark becomes a marker.
		assertEquals("Start & Ziel", map.getMarkers().get(0).getTitle());
		// KML coordinates put longitude first, so the line's points span latitudes 47.0 to 47.4,
		// with midpoint 47.2.
		assertEquals(47.2, map.getTarget().latitude, 1e-9);
		assertEquals(11f, map.getZoom(), 0);
		// A document with no placemarks still gives a data set, not null.
		assertNotNull(MapService.getNavigationDataSet("<kml><Document><name>leer</name></Document></kml>", app.newMap));
	}
}
