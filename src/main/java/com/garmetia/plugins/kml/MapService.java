/*
 * Parses a KML string with a namespace-aware SAX parser, then draws the placemarks when the
 * PlugInMap's activity has a GoogleMap. A placemark with one valid coordinate tuple becomes a
 * marker titled with its title, and one with more becomes a polyline styled by lineStyle. The
 * bounding box of all points sets the camera centre, zoomed to 11. Any exception returns null, and
 * with no map the parsed data comes back undrawn.
 */
package com.garmetia.plugins.kml;

import com.garmetia.plugins.PlugInMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses KML and draws its placemarks on the map: one coordinate gives a marker, more a polyline
 * in the colour and width of the placemark's style.
 */
public class MapService {

	public static NavigationDataSet getNavigationDataSet(String kml, PlugInMap map) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			NavigationSaxHandler handler = new NavigationSaxHandler();
			factory.newSAXParser().parse(new InputSource(new StringReader(kml)), handler);
			NavigationDataSet data = handler.getParsedData();
			GoogleMap gm = map.getPlugInMainActivity().getMapView().getMap();
			if (gm == null)
				return data;
			// Start values lie outside any real coordinate, so with no valid point maxLat stays
			// below minLat and the camera is left alone.
			double minLat = 999000000, minLng = 999000000, maxLat = -999000000, maxLng = -999000000;
			for (Placemark p : data.placemarks) {
				ArrayList<LatLng> points = new ArrayList<LatLng>();
				if (p.coordinates != null)
					for (String tuple : p.coordinates.trim().split("\\s+")) {
						// Tuples are lng,lat[,alt], so "8.5,47.3,0" becomes LatLng(47.3, 8.5), and
						// a tuple with fewer than two fields is skipped.
						String[] v = tuple.split(",");
						if (v.length < 2)
							continue;
						LatLng point = new LatLng(Double.parseDouble(v[1]), Double.parseDouble(v[0]));
						points.add(point);
						minLat = Math.min(minLat, point.latitude);
						maxLat = Math.max(maxLat, point.latitude);
						minLng = Math.min(minLng, point.longitude);
						maxLng = Math.max(maxLng, point.longitude);
					}
				if (points.size() == 1) {
					gm.addMarker(new MarkerOptions().position(points.get(0)).title(p.title));
				} else if (points.size() > 1) {
					LineStyle line = lineStyle(data, p.styleurl);
					PolylineOptions options = new PolylineOptions().color(line.color).width(line.width);
					for (LatLng point : points)
						options.add(point);
					gm.addPolyline(options);
				}
			}
			if (maxLat >= minLat) {
				// The camera goes to the box's midpoint; for latitudes 47.0 to 47.4 that is 0.2 +
				// 47.0 = 47.2.
				gm.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((maxLat - minLat) / 2 + minLat, (maxLng - minLng) / 2 + minLng)));
				gm.animateCamera(CameraUpdateFactory.zoomTo(11));
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The line style of the style that styleurl "#id" names, else the default one. */
	static LineStyle lineStyle(NavigationDataSet data, String styleurl) {
		// The first style whose "#"+id equals the trimmed styleurl and which has a line style
		// wins; a null styleurl always gives the default.
		for (Style s : data.styles)
			if (styleurl != null && s.currentLineStyle != null && styleurl.trim().equals("#" + s.id))
				return s.currentLineStyle;
		return new LineStyle();
	}
}
