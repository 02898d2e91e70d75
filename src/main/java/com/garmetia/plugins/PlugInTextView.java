/*
 * An editable text view with the same dictionary setup, frame placement and accessors as
 * PlugInTextField. It does not implement PlugInProtocoll and has no touch gating, and its only
 * lifecycle hook is an empty start.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;

public class PlugInTextView extends EditText {

	String name;
	Dictionary dict;
	PlugInMainActivity pima;
	Rect frame;
	
	public PlugInTextView(Context context) {
		super(context);
		setIncludeFontPadding(false);
		setPadding(0, 0, 0, 0);
	}
	
	/**
	 * d must be non-null; a missing backgroundColor falls back to green and missing text leaves
	 * the view empty.
	 */
	public void setDict(Dictionary d) {
		dict = d;
		setBackgroundColor(d.colorValueForKey("backgroundColor", Color.GREEN));
		PlugInFonts.setFont(this, d.stringValueForKey("font",""));
		setText(d.stringValueForKey("text",""));
	}
	
	public Dictionary getDict() {
		return dict;
	}

	public void setFrame(Rect f)
	{
		frame = f;
		layout(f.left,f.top,f.right,f.bottom);
	}
	
	public void setOnTouch(Array ont) {
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public PlugInMainActivity getPlugInMainActivity() {
		return pima;
	}

	public void setPlugInMainActivity(PlugInMainActivity pima) {
		this.pima = pima;
	}

	public void start() {

	}
		
}
