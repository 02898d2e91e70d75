/*
 * Lazily loads two Lato typefaces from the app's assets on first use and applies them, with one of
 * three sizes, to TextViews. setFont maps "big", "medium" and "small" to the matching setters and
 * any other name to big. A typeface that failed to load is null; the setters then keep the view's
 * typeface but still set the size.
 */
package com.garmetia.plugins;

import android.graphics.Typeface;
import android.widget.TextView;

import ch.evnezo.app.android.MainActivity;

/**
 * Fonts for the app.
 */
public class PlugInFonts {
	private static PlugInFonts instance;
	
	/**
	 * Passed to setTextSize, which reads them as scaled pixels; changing these affects later
	 * calls.
	 */
	public static float 
	font_size_small  = 11,
	font_size_medium = 20,
	font_size_big	 = 25;
	
	Typeface
	bold,
	regular;

	/**
	 * MainActivity.instance must be set before the first call; a failed load is printed and leaves
	 * the typeface null.
	 */
	private PlugInFonts(){
		try {
			bold     = Typeface.createFromAsset(MainActivity.instance.getAssets(),"Lato-Bol.ttf");	
			regular  = Typeface.createFromAsset(MainActivity.instance.getAssets(),"Lato-Reg.ttf");	
			
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	public static PlugInFonts getInstance(){
		// Built on the first call from any setter.
		if (instance == null) { instance = new PlugInFonts(); } 
		return instance;
		
	}
	
	public static void setBig(TextView v){
		if(getInstance().bold != null) v.setTypeface(getInstance().bold);
		v.setTextSize(font_size_big);
	}
	public static void setMedium(TextView v){
		if(getInstance().bold != null) v.setTypeface(getInstance().regular);
		v.setTextSize(font_size_medium);
	}
	public static void setSmall(TextView v){
		if(getInstance().regular != null) v.setTypeface(getInstance().regular);
		v.setTextSize(font_size_small);
	}
	

	public static void setFont(TextView v, String name){
		// name must not be null, since compareTo would then throw.
		if(name.compareTo("big") == 0){
			setBig(v);
		}else if(name.compareTo("medium") == 0){
			setMedium(v);
		}else if(name.compareTo("small") == 0){
			setSmall(v);
		}else{
			setBig(v);
		}
	}
	

}
