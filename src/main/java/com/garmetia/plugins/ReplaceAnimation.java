package com.garmetia.plugins;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ReplaceAnimation extends Animation {
	private View mView;
	private float sx1, sy1, sx2, sy2;
	private float x1delta, y1delta, x2delta, y2delta;

	public ReplaceAnimation(View v, float x1, float y1, float x2, float y2, int duration) {
	    mView = v;

	    sx1 = v.getLeft();
	    sy1 = v.getTop();
	    sx2 = v.getRight();
	    sy2 = v.getBottom();

	    // Distance from the current edges to the target edges
	    x1delta = x1 - sx1;
	    y1delta = y1 - sy1;
	    x2delta = x2 - sx2;
	    y2delta = y2 - sy2;
	    setDuration(duration);
	    
	    if (duration == 0) {
	    	mView.layout((int)x1, (int)y1, (int)x2, (int)y2);
	    }
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
	    // When interpolatedTime = 0.0, no changes have been applied
	    // to the View so we know to leave the XY co-ords untouched.
	    // When interpolatedTime = 1.0, the View has been moved from
	    // its original location by the specific XY deltas.
		
	    mView.layout((int)(sx1 + (x1delta * interpolatedTime)), 
	                    (int)(sy1 + (y1delta * interpolatedTime)),
	                    (int)(sx2 + (x2delta * interpolatedTime)),
	                    (int)(sy2 + (y2delta * interpolatedTime)));
	}
}
