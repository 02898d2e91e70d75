/*
 * A text label that plug-in screens configure from a Dictionary, taking its text, font and color
 * from it. It can center its text inside its frame by adjusting padding, and it keeps a stack of
 * texts so callers can push a temporary text and pop back to the previous one. When user
 * interaction is turned off it stops passing touches on.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Stack;

public class PlugInLabel extends TextView implements PlugInProtocoll {

	public PlugInLabel(Context context) {
		super(context);
		// Font padding and view padding are zeroed so that the padding set by center() is the only
		// offset between the frame and the glyphs.
		this.setIncludeFontPadding(false);
		this.setPadding(0,0,0,0);
	}
	
	public void setFrame(Rect frame)
	{
		this.frame=frame;
		// The view is positioned directly with absolute coordinates, and the frame is stored
		// because reLayout() centers against it later.
		layout(frame.left,frame.top,frame.right,frame.bottom);
	}
	public void setOnTouch(Array array) {
	}

	public boolean userInteractionEnabled=true;
	
	@Override
	public void setUserInteractionEnabled(boolean enabled) {
		userInteractionEnabled=enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When interaction is disabled this returns false, so the touch is not consumed and passes
		// to views behind the label.
		if(userInteractionEnabled==true)
			return super.dispatchTouchEvent(ev);
		else
			return userInteractionEnabled;
	}


	@Override
	public void start() {}





	Dictionary dict;

	@Override
	public void setDict(Dictionary dict) {
		this.dict=dict;
		this.setText(dict.stringValueForKey("text"));
		String fontName=dict.stringValueForKey("font","");
		PlugInFonts.setFont(this,fontName);
		int color=dict.colorValueForKey("textColor",Color.BLACK);
		this.setTextColor(color);
	}
	public Dictionary getDict() {return dict;}


	String name;
	public void setName(String name){this.name=name;}
	public String getName(){return name;}

	PlugInMainActivity pima;
	public PlugInMainActivity getPlugInMainActivity() { return pima;}
	public void setPlugInMainActivity(PlugInMainActivity pima){this.pima=pima;}
	Rect frame;

	/**
	 * The text is measured with one space added on each side. The left padding is then half the
	 * frame's free width. For example, a 200-pixel frame and 80-pixel text give a left padding of
	 * 60. Only the frame's size is used, not its origin.
	 */
	public void center(Rect frame){

		Rect bounds=new Rect();
		String text = this.getText().toString();
		this.getPaint().getTextBounds(" "+text+" ",0, text.length()+2, bounds);
		int width=bounds.right-bounds.left;
		int height=bounds.bottom-bounds.top;
		int left=(frame.right-frame.left)/2 - width/2;
		int top=(frame.bottom-frame.top)/2 - height/2;
		// The top padding is raised by a third of the text size on top of the vertical centering.
		this.setPadding(left, (int) (top-this.getTextSize()/3), 0, 0);

	}
	/**
	 * Uses the frame stored by setFrame, so setFrame must have run before any push, pop or
	 * centering.
	 */
	void reLayout() {
		center(frame);
	}

	Stack<String> texts;
	public void pushText(String inText) {
		if(texts==null){ texts = new Stack<String>();}
		texts.push(inText);
		this.setText(inText);
		reLayout();
	}
	/**
	 * If a text remains after the pop, it is shown, even an empty one; an emptied stack clears
	 * the label.
	 */
	public void popText() {
		if(texts!=null){	
			if(texts.size()>0){
				texts.pop();
				if(texts.size()>0){
					String s = texts.peek();
					this.setText(s);
					reLayout();}
				else{
					this.setText("");
					reLayout();
				}
			}
		}
	}
	public void clearTextStack() {
		if(texts!=null){ texts.clear();}
	}

	@Override
	public void afterInit(Dictionary dict) {	
		// Centering happens only when textAlignment is exactly "center"; if the key is missing it
		// counts as "left".
		if(dict.stringValueForKey("textAlignment","left").compareTo("center")==0){
			reLayout();
		}
	}
	@Override
	public void orientationChanged(int orientation) {

		// The frame is read again from the stored dictionary, so each orientation can supply its
		// own "frame".
		this.setFrame(getDict().frameValueForKey("frame"));
		if(getDict().stringValueForKey("textAlignment","left").compareTo("center")==0){
			center(frame);
		}
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onFinish() {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
