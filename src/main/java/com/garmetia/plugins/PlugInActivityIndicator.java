/*
 * An overlay that, while shown, fills with a chosen background colour, swallows touch and
 * trackball input, and spins a centred 75x75 image in 30-degree steps. startAnimation shows it and
 * attaches the rotation, stopAnimation hides it and detaches it, and isInAnimation reports whether
 * it is visible.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class PlugInActivityIndicator extends PlugInView {

	PlugInView    rotator;							    /// The round, rotating thing.
	RotateAnimation rotation;								/// The rotation animation	
	int       transparency;									/// The background color shown while animating.
	
	public PlugInActivityIndicator(Context ctx) {
		// Integer.MIN_VALUE is 0x80000000, which as an ARGB colour is black with alpha 0x80, about
		// half opaque.
		this(ctx, true, Integer.MIN_VALUE);
	}
	public PlugInActivityIndicator(Context ctx, boolean white, int transparency) {
		super(ctx);
		
		this.transparency= transparency;
		
		setBackgroundColor(0x00000000);										/// Standard: Transparent.
		setEnabled(false);
		
		rotator= new PlugInView(getContext());
		rotator.setBackgroundDrawable(getImage(getContext(), white ? "Activity_indicator_white.png" :"Activity_indicator.png" ));
		// Before any layout width and height are 0, so this gives (-37, -37); onLayout re-centres
		// the rotator.
		rotator.layoutWH(((getWidth()-75)/2), ((getHeight()-75)/2), 75, 75);
		addView(rotator);
		
		rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotation.setDuration(500);
    /// Rotate in discrete 30 degree steps.
    rotation.setInterpolator(new LinearInterpolator(){
			
	    @Override
      public float getInterpolation(float input){
      	// Snaps progress down to whole 30-degree steps: input 0.2 gives 72, 72/30 is 2, times 30
      	// is 60, and 60/360 is about 0.167, so each 500 ms turn jumps through 12 positions.
      	int   m= 30;
      	int   i= (int)(input*360);
      	i= i /m;
      	i= i * m;
      	return i / 360f;
      }
      
    });								

    rotation.setRepeatMode(Animation.RESTART);
    rotation.setRepeatCount(Animation.INFINITE);
		// The indicator starts hidden.
		stopAnimation();
  
	}

	@Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		rotator.layoutWH(((getWidth()-75)/2), ((getHeight()-75)/2), 75, 75);
	}


	/** 
	 * Call this method to disable input and display a partly transparent view with a round, rotating activity indicator.
	 */
  public void startAnimation(){
  	setBackgroundColor(transparency);
  	setVisibility(VISIBLE);
  	rotator.setAnimation(rotation);
  }
  
  public void stopAnimation(){
  	setVisibility(INVISIBLE);
  	rotator.setAnimation(null);
  }
  
  /**
   * Swallows input while shown.
   */
	@Override
  public boolean onTrackballEvent (MotionEvent event){return true;}
  /**
   * Consumes every touch, so views beneath get none while the overlay is shown.
   */
  @Override
  public boolean onTouchEvent     (MotionEvent event){return true;}
  
  
  public boolean isInAnimation(){return getVisibility() == VISIBLE;}
}
