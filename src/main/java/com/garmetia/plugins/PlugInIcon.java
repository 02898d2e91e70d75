package com.garmetia.plugins;

import android.content.Context;

/**
 * Component displaying an icon with a label.
 */

public class PlugInIcon extends PlugInView {
	PlugInView   icon;
	PlugInLabel  label;			
	
	public PlugInIcon(Context context){
		super(context);	
	}
	
	/**
	 * Lays out the icon and the label from the "icon_frame" and "label_frame" entries of the Dictionary.
	 */
	@Override
	public void setDict(Dictionary d){			
		// Each call adds a new icon and label, so calling this again leaves the earlier views in
		// place beneath the new ones.
		icon = new PlugInView(getContext());
		addView(icon);
		icon.setFrame(d.frameValueForKey("icon_frame"));
		icon.layout(w(icon.frame.left), h(icon.frame.top), w(icon.frame.right), h(icon.frame.bottom));
		icon.setBackgroundColor(0xFFFF0000);
		
		// Label:		
		label= new PlugInLabel(getContext());
		addView(label);
		label.setFrame(d.frameValueForKey("label_frame"));
		label.setText("ljkhjkh");
		label.layout(w(label.frame.left), h(label.frame.top), w(label.frame.right), h(label.frame.bottom));
		label.setBackgroundColor(0xFFFF0000);
	}
}
