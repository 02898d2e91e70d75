/*
 * Builds a NavigationDataSet from KML events. startElement raises a flag per element and opens a
 * fresh Placemark, Style or LineStyle. characters appends text to the current placemark or to the
 * buffer and value accumulators. endElement clears the flag and commits the finished object.
 * startDocument replaces the data set. getParsedData writes any buffered coordinates to the
 * current placemark before returning the data set.
 */
package com.garmetia.plugins.kml;

import android.graphics.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavigationSaxHandler extends DefaultHandler{

	// ===========================================================
	// Fields
	// ===========================================================

	private NavigationDataSet navigationDataSet = new NavigationDataSet();
	/**
	 * Each flag is true between an element's start and end tags. characters routes text by the
	 * name, description, coordinates, styleUrl, color and width flags.
	 */
	private boolean in_kmltag = false;
	private boolean in_placemarktag = false;
	private boolean in_nametag = false;
	private boolean in_descriptiontag = false;
	private boolean in_geometrycollectiontag = false;
	private boolean in_linestringtag = false;
	private boolean in_pointtag = false;
	private boolean in_coordinatestag = false;
	private boolean in_styleurl = false;
	private boolean in_tesselate = false;
	private boolean in_style = false;
	private boolean in_color = false;
	private boolean in_width = false;
	
	/**
	 * Collects the coordinates text; it is replaced at each coordinates start tag and stays null
	 * until the first one.
	 */
	private StringBuffer buffer;
	/** The text of the color or width element being read, which may come in several chunks. */
	private StringBuffer value;
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	
	public NavigationDataSet getParsedData() {
		// Fix last Placemark (unfinished)
		if (this.buffer != null && navigationDataSet.getCurrentPlacemark() != null)
			navigationDataSet.getCurrentPlacemark().setCoordinates(this.buffer.toString().trim());
		return this.navigationDataSet;
		
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	@Override
	public void startDocument() throws SAXException {
		// A new data set per parse keeps placemarks and styles from an earlier document out of
		// this one.
		navigationDataSet = new NavigationDataSet();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("kml")) {
			this.in_kmltag = true;

		} else if (localName.equals("Placemark")) {
			this.in_placemarktag = true;
			// Replaces any open placemark, so each Placemark element gets its own object.
			navigationDataSet.setCurrentPlacemark(new Placemark());
			
		} else if (localName.equals("name")) {
			this.in_nametag = true;
			
		} else if (localName.equals("description")) {
			this.in_descriptiontag = true;
				
		} else if (localName.equals("GeometryCollection")) {
			this.in_geometrycollectiontag = true;
			
		} else if (localName.equals("LineString")) {
			this.in_linestringtag = true;
			
		} else if (localName.equals("point")) {
			this.in_pointtag = true;
			
		} else if (localName.equals("coordinates")) {
			this.buffer = new StringBuffer();
			this.in_coordinatestag = true;
			
		} else if (localName.equals("styleUrl")) {
			this.in_styleurl = true;
			
		} else if (localName.equals("tesselate")) {
			this.in_tesselate = true;
		}
		else if (localName.equals("Style"))
		{
			// The style id comes from the id attribute and is null when the attribute is missing.
			navigationDataSet.setCurrentStyle(new Style(atts.getValue("id")));
			this.in_style = true;
		}
		else if (localName.equals("LineStyle"))
		{
			if( navigationDataSet.getCurrentStyle() != null)
			{
				// A LineStyle is attached only when a style is current; width and color then write
				// into it.
				navigationDataSet.getCurrentStyle().setCurrentLineStyle( new LineStyle());
			}
			this.in_style = true;
		}
		else if( localName.equals("color"))
		{
			this.in_color = true;
			// A fresh accumulator per element keeps a previous color or width out of this one.
			this.value = new StringBuffer();
		}
		
		else if( localName.equals("width"))
		{
			this.in_width = true;
			this.value = new StringBuffer();
		}

		else {
			// Element names that match no branch are printed and otherwise ignored.
			System.out.println(localName);
		}

	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("kml")) {
			this.in_kmltag = false;
			
		} else if (localName.equals("Placemark")) {
			this.in_placemarktag = false;
			// Hands the finished placemark to the data set.
			navigationDataSet.addCurrentPlacemark();
			
		} else if (localName.equals("name")) {
			this.in_nametag = false;
		
		} else if (localName.equals("description")) {
			this.in_descriptiontag = false;
		
		} else if (localName.equals("GeometryCollection")) {
			this.in_geometrycollectiontag = false;
		
		} else if (localName.equals("LineString")) {
			this.in_linestringtag = false;
		
		} else if (localName.equals("point")) {
			this.in_pointtag = false;
		
		} else if (localName.equals("coordinates")) {
			this.in_coordinatestag = false;
			// The text collected in buffer is trimmed and stored, so surrounding whitespace and
			// line breaks are dropped.
			navigationDataSet.getCurrentPlacemark().setCoordinates(this.buffer.toString().trim());
			
		} else if (localName.equals("styleUrl")) {
			this.in_styleurl = false;
		
		} else if (localName.equals("tesselate")) {
			this.in_tesselate = false;
		}
		else if (localName.equals("Style"))
		{
			navigationDataSet.addCurrentStyle();
			this.in_style = false;
		}
		if (localName.equals("LineStyle"))
		{
			if( navigationDataSet.getCurrentStyle() != null)
			{
				navigationDataSet.getCurrentStyle().addCurrentLineStyle();
			}
			this.in_style = false;
		}
		else if( localName.equals("color"))
		{
			this.in_color = false;
			// KML colours are aabbggrr; the line takes #rrggbb.
			String col = this.value.toString().trim();
			// The text needs at least 8 characters, and the first two (alpha) are dropped. For
			// example, ff0000ff becomes #ff0000.
			if (navigationDataSet.getCurrentStyle() != null && navigationDataSet.getCurrentStyle().getCurrentLineStyle() != null)
				navigationDataSet.getCurrentStyle().getCurrentLineStyle().color = Color.parseColor("#" + col.substring(6, 8) + col.substring(4, 6) + col.substring(2, 4));
		}
		
		else if( localName.equals("width"))
		{
			this.in_width = false;
			if (navigationDataSet.getCurrentStyle() != null && navigationDataSet.getCurrentStyle().getCurrentLineStyle() != null)
				navigationDataSet.getCurrentStyle().getCurrentLineStyle().width = Float.parseFloat(this.value.toString().trim());
		}

	}
	
	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override 
	public void characters(char ch[], int start, int length) { 
		if( this.in_nametag) {
			if(navigationDataSet.getCurrentPlacemark() == null)
				navigationDataSet.setCurrentPlacemark(new Placemark());
			Placemark p = navigationDataSet.getCurrentPlacemark();
			// Text can arrive in several chunks, so the title is built by concatenation rather
			// than overwritten.
			p.setTitle(p.title == null ? new String(ch, start, length) : p.title + new String(ch, start, length));
			
		} else if (this.in_descriptiontag) {
			if(navigationDataSet.getCurrentPlacemark() == null)
				navigationDataSet.setCurrentPlacemark(new Placemark());
			Placemark p = navigationDataSet.getCurrentPlacemark();
			p.setDescription(p.description == null ? new String(ch, start, length) : p.description + new String(ch, start, length));
			
		} else if (this.in_coordinatestag) {
			if(navigationDataSet.getCurrentPlacemark() == null)
				navigationDataSet.setCurrentPlacemark(new Placemark());
			// A placemark is created if none is open, so the coordinates have a target when the
			// element ends.
			this.buffer.append(ch, start, length);
			
		} 
		
		if( this.in_styleurl && navigationDataSet.getCurrentPlacemark() != null) {
			navigationDataSet.getCurrentPlacemark().styleurl = new String(ch, start, length);
		}
		
		if( this.in_color || this.in_width) {
			// Both color and width share value; only one of them is open at a time.
			this.value.append(ch, start, length);
		}

	} 
}
