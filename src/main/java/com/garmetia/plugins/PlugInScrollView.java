/*
 * Wraps a scrolling container around one inner PlugInView that holds every child added through
 * addView, so content goes into the inner group and its size is set explicitly through
 * contentSize. A Dictionary supplies the background colour and the frame. Touch delivery can be
 * switched off, and scroll changes are forwarded to an optional listener. Of the PlugInProtocoll
 * lifecycle hooks, only orientationChanged does any work: it re-reads the frame and passes the
 * call on to children.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class PlugInScrollView extends ScrollView implements PlugInProtocoll{

	public ViewGroup viewgroup;
	private ScrollViewListener scrollViewListener = null;
	String name;
	Dictionary dict;
	PlugInMainActivity pima;
	Rect frame;
    Handler handler = new Handler();
    public boolean userInteractionEnabled = true;

	public PlugInScrollView(Context context)
	{
		super(context);
        // The inner group starts at zero size; its bounds are set only by contentSize, which
        // addView calls after each child.
        viewgroup = new PlugInView(context);
        viewgroup.setLayoutParams(new FrameLayout.LayoutParams(0,0));
        viewgroup.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
        // super.addView is required here because this class's addView(View) redirects into the
        // inner group.
        super.addView(viewgroup);
	}
	
	public void addView(View v)
	{
		viewgroup.addView(v);
        // Grows the content to cover the child's right and bottom edges and never shrinks it; e.g.
        // a 300x200 group plus a child ending at (250,400) becomes 300x400.
        float neww = viewgroup.getWidth();
        if(v.getRight()>neww) neww = v.getRight();
        float newh = viewgroup.getHeight();
        if(v.getBottom()>newh) newh = v.getBottom();
        
        contentSize((int)neww,(int)newh);
    }
	 
	
	public void setDict(Dictionary d)
	{
		dict = d;

		if(d != null)
		{
			setBackgroundColor(d.colorValueForKey("backgroundColor", Color.TRANSPARENT));
		}
	}
	
	public Dictionary getDict() {
		return dict;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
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

	public void contentSize(int w,int h)
	{
		viewgroup.layout(0, 0, w, h);
	}

	public void start() {

	}

	@Override
	protected void onScrollChanged(int x, int y, int dx, int dy) {
		super.onScrollChanged(x, y, dx, dy);
		if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, dx, dy);
        }
	}
	
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setUserInteractionEnabled(boolean value) {
		userInteractionEnabled = value;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) {
        // When disabled, returns false without dispatching, so neither this view nor its children
        // receive the event.
        return (userInteractionEnabled)?super.dispatchTouchEvent(pEvent):userInteractionEnabled;
    }

    public void afterInit(Dictionary d) {

    }

    public void orientationChanged(int old) {
        // Requires a dictionary holding a "frame" entry; only direct children that implement
        // PlugInProtocoll are notified.
        setFrame(getDict().frameValueForKey("frame"));
        for (int i = 0; i < getChildCount(); i++) {
            View vw = getChildAt(i);
            if(vw instanceof PlugInProtocoll)
            {
            PlugInProtocoll piv = (PlugInProtocoll)vw;
            piv.orientationChanged(old);
            }
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onFinish() {

    }

    public boolean onBackPressed() {
        return false;
    }
}
