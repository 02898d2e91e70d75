/*
 * An editable text field set up from a Dictionary: background colour (green when absent), font and
 * initial text, with touch delivery that can be switched off. It follows the PlugInProtocoll
 * lifecycle, in which only orientationChanged does work, reapplying the dictionary's frame.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.EditText;

public class PlugInTextField extends EditText implements PlugInProtocoll {

	String name;
	Dictionary dict;
	PlugInMainActivity pima;
	Rect frame;
	public boolean userInteractionEnabled = true;
	
	public PlugInTextField(Context context) {
		super(context);
		// Dropping font padding and all padding lets the text fill the frame given by setFrame.
		setIncludeFontPadding(false);
		setPadding(0, 0, 0, 0);
	}
	
	public void setDict(Dictionary d) {
		dict = d;
		// d must be non-null, because it is dereferenced without a check.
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

	public void setUserInteractionEnabled(boolean value) {
		userInteractionEnabled = value;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) {
        // When disabled, returns false, so taps never reach the field and cannot focus it.
        return (userInteractionEnabled)?super.dispatchTouchEvent(pEvent):userInteractionEnabled;
    }

    public void afterInit(Dictionary d) {

    }

    public void orientationChanged(int old) {
        setFrame(getDict().frameValueForKey("frame"));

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
