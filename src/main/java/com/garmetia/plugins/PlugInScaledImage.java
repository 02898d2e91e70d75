package com.garmetia.plugins;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PlugInScaledImage extends PlugInView {

	public PlugInScaledImage(Context context) {
		super(context);
	}
	/**
	 * Only "box_bkgnd" and "text_bkgnd" set a background. Any other name, including a missing key,
	 * leaves the background unchanged.
	 */
	public void setDict(Dictionary d) {
		super.setDict(d);
		// set background according to scaled_image
		image_name=dict.stringValueForKey("scaled_image","");
		if(image_name.compareTo("box_bkgnd")==0){
			if(box_bkgnd==null)
				box_bkgnd=createNinePatch(getContext(),"box.9.png");
			this.setBackgroundDrawable(box_bkgnd.getConstantState().newDrawable(getResources()));
		}
		if(image_name.compareTo("text_bkgnd")==0){
			if(text_bkgnd==null)
				text_bkgnd=createNinePatch(getContext(),"text_bkgnd.9.png");
			this.setBackgroundDrawable(text_bkgnd.getConstantState().newDrawable(getResources()));
		}
	}
	/**
	 * Static, so each nine-patch is built once. Each view gets a Drawable of its own from it, with
	 * its own bounds and callback.
	 */
	static Drawable box_bkgnd;
	static Drawable text_bkgnd;
	String image_name;
	
}
