/*
 * Shows a navigation-style header as a stack of State bars, each with a title and an optional
 * back-button label, both drawn over a dark shadow copy. push slides a new bar in from the right
 * while the previous bar slides out to the left; pop reverses this and removes the top bar once
 * its animation ends. inPushPop counts running animations, and the Dictionary-driven pushTab,
 * popTab and replaceTab entry points do nothing while it is nonzero. setDict pushes the first bar
 * using the "StartTitle" entry.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Stack;

public class PlugInTabBar extends PlugInView {
	
	/**
	 * Pixel offset of each shadow label from the label it sits under.
	 */
	int shadowOffsetX=2;
	int shadowOffsetY=2;
	
	/**
	 * Incremented for each slide animation that starts and decremented in endAnim, so it is 2
	 * while a push or pop runs.
	 */
	int inPushPop = 0;
	
	public PlugInTabBar(Context context) {
		super(context);
	}

	/**
	 * One header bar. Its left, mid and right backgrounds come from the "header_left",
	 * "header_mid" and "header_right" entries of the enclosing bar's dictionary, so a State can
	 * only be built after that dictionary is set.
	 */
	private class State extends PlugInView
	{
		PlugInLabel buttonlabel;
		PlugInLabel buttonlabelshadow;
		PlugInView backbutton;
		PlugInView left = new PlugInView(getContext());
		PlugInView mid;
		PlugInView right;
		PlugInLabel title;	
		PlugInLabel titleShadow;
		
		public State(Context ctx)
		{
			super(ctx);

			left.setBackgroundDrawable(PlugInView.getImage(getContext(), PlugInTabBar.this.dict.stringValueForKey("header_left")));
			addView(left);
			
			mid = new PlugInView(getContext());
			mid.setBackgroundDrawable(PlugInView.getImage(getContext(), PlugInTabBar.this.dict.stringValueForKey("header_mid")));
			addView(mid);
			
			right = new PlugInView(getContext());
			right.setBackgroundDrawable(PlugInView.getImage(getContext(), PlugInTabBar.this.dict.stringValueForKey("header_right")));
			addView(right);
			
			buttonlabelshadow = new PlugInLabel(getContext());
			buttonlabelshadow.setTextColor(0xff102010);
			addView(buttonlabelshadow);			
			
			
			buttonlabel = new PlugInLabel(ctx);
			buttonlabel.setTextColor(0xffffffff);
			addView(buttonlabel);
			
			backbutton = new PlugInView(getContext());
			backbutton.setBackgroundColor(0x00ffffff);
			addView(backbutton);
			
			// The transparent backbutton is added after the labels, so it lies above them and runs
			// the tab bar's "on_back" action array when tapped.
			backbutton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					PlugInTabBar.this.execute(PlugInTabBar.this.getDict().getArray("on_back"));
				}
			});
			
			titleShadow = new PlugInLabel(getContext());
			titleShadow.setTextColor(0xff102010);
			addView(titleShadow);
			
			title = new PlugInLabel(getContext());
			title.setTextColor(0xffffffff);
			addView(title);
			
			setBackButton("");
			setTitle("");
		}
		
		public void setBackButton(String t)
		{
			buttonlabel.setText(translate(t));
			buttonlabelshadow.setText(translate(t));
		}

		public void setTitle(String t)
		{
			title.setText(translate(t));
			titleShadow.setText(translate(t));
		}

		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			
			int lrw = 17;
			
			buttonlabelshadow.setTextSize(14);
			buttonlabel.setTextSize(14);
			buttonlabel.measure(1, -2);

			titleShadow.setTextSize(18);
			titleShadow.setGravity(Gravity.CENTER);
			title.setTextSize(18);
			title.measure(1, -2);
			title.setGravity(Gravity.CENTER);

			
			int buttonlabelw = buttonlabel.getMeasuredWidth();
			int lrwlen = 9;

			// The back-button pieces are placed only when the label has text; otherwise they are
			// not laid out here.
			if(buttonlabel.getText().length()>0) {
				animate(left,0,0,w(lrw),getHeight());
				
				animate(mid,w(lrw),0,w(lrw)+buttonlabelw,getHeight());

				int tbarynorm = (getHeight()-buttonlabel.getMeasuredHeight())/2;
				
				animate(buttonlabelshadow,w(lrw)+shadowOffsetX,tbarynorm+shadowOffsetY,w(lrw)+buttonlabelw+shadowOffsetX,tbarynorm+buttonlabel.getMeasuredHeight()+shadowOffsetY);
				animate(buttonlabel,w(lrw),tbarynorm,w(lrw)+buttonlabelw,tbarynorm+buttonlabel.getMeasuredHeight());

				// The right cap extends lrwlen further past the label, and backbutton spans the
				// left cap, mid and right cap as one tap area.
				animate(right,w(lrw)+buttonlabelw,0,w(lrw+lrwlen)+buttonlabelw,getHeight());
				animate(backbutton,0,0,w(lrw+lrwlen)+buttonlabelw,getHeight());
			}
			
			int tbary = (getHeight()-title.getMeasuredHeight())/2;
			// Centres the title; e.g. a bar 320 wide with a title 120 wide gives tbarx = 100.
			int tbarx = (getWidth()-title.getMeasuredWidth())/2;
			
			animate(titleShadow,tbarx+shadowOffsetX,tbary+shadowOffsetY,tbarx+title.getMeasuredWidth()+shadowOffsetX,tbary+title.getMeasuredHeight()+shadowOffsetY);
			animate(title,tbarx,tbary,tbarx+title.getMeasuredWidth(),tbary+title.getMeasuredHeight());
		}
		
		/**
		 * Places the view at once through layout; no animation runs here.
		 */
		void animate(View v,int x1, int y1,int x2,int y2) {
			v.layout(x1, y1, x2, y2);
		}
	}
	
	Stack<State> stack = new Stack<State>();
	
	@Override
	public void setDict(Dictionary d) {
		super.setDict(d);
		// Seeds the stack with the first bar, which has no back label.
		push("", d.stringValueForKey("StartTitle"));
	}
	
	 
	public void pushTab(Dictionary pa) {
		if(inPushPop ==0 ) push(pa.stringValueForKey("backbutton",""), pa.stringValueForKey("title",""));
	}

	public boolean popTab(Dictionary pa) {
		// Returns true while a transition runs, so a pop request during an animation counts as
		// handled without changing the stack.
		if(inPushPop !=0 ) return true;
		return pop();
	}

	public void replaceTab(Dictionary pa) {
		if(inPushPop ==0 ) replaceTab(pa.stringValueForKey("backbutton",""), pa.stringValueForKey("title",""));
	}

	public void push(String button,String title) {
		State ns = new State(getContext());
		ns.setBackButton(translate(button));
		ns.setTitle(translate(title));
		addView(ns);
		stack.push(ns);
		
		// When there is a previous bar, e.g. with width 320, the new bar moves from offset 320 to
		// 0 while the old bar moves from 0 to -320. fillAfter keeps the old bar shifted off-screen
		// afterwards.
		if(stack.size()>1) {
			
			View v = stack.get(stack.size()-1);
			
			View old = stack.get(stack.size()-2);
			v.layout(0, 0, getWidth(), getHeight());
			
			{
				inPushPop++;
				TranslateAnimation animation = new TranslateAnimation(getWidth(), 0, 0, 0);
				animation.setFillAfter(true);
				animation.setAnimationListener(new endAnim());
				animation.setDuration(animSpeed);
				v.startAnimation(animation);
			}	
			{
				inPushPop++;
				old.layout(0, 0, getWidth(), getHeight());
				TranslateAnimation animation = new TranslateAnimation(0,-getWidth(),0,0);
				animation.setFillAfter(true);
				animation.setAnimationListener(new endAnim());
				animation.setDuration(animSpeed);
				old.startAnimation(animation);
			}
		} else {
			// The only bar is shown in place without animation.
			ns.layout(0, 0, getWidth(), getHeight());			
		}
	}
	
	
	public boolean pop() {
		
		if(stack.size()>1) 
		{
			inPushPop++;
			{
			View v = stack.get(stack.size()-1);

			v.layout(0, 0, getWidth(), getHeight());
			TranslateAnimation animation = new TranslateAnimation(0, getWidth(), 0, 0);
			endAnim ea = new endAnim();
			animation.setAnimationListener(ea);
			animation.setFillAfter(true);
			animation.setDuration(animSpeed);
			// Only this listener removes a bar; the stack keeps the outgoing bar until its
			// animation finishes.
			ea.toRemove = v;
			v.startAnimation(animation);
			}
			inPushPop++;
			{
			View v = stack.get(stack.size()-2);

			v.layout(0, 0, getWidth(), getHeight());
			
			TranslateAnimation animation = new TranslateAnimation(-getWidth(), 0,0,0);
			animation.setFillAfter(true);
			animation.setAnimationListener(new endAnim());
			animation.setDuration(animSpeed);
			v.startAnimation(animation);
			}
			return true;
		}
		else return false;
	}
	
	public void replaceTab(String button,String title) 
	{
		// Drops all bars at once without animation, then pushes a single bar, which push shows
		// directly because the stack size is then 1.
		for(int i=0;i < stack.size();i++) 
			removeView(stack.get(i));
			
		stack.clear();
		push(button, title);
	}
	
	private class endAnim implements Animation.AnimationListener
	{
		View toRemove=null;
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
			
			inPushPop--;
			
			// The removal is posted to run after this callback returns, and it takes whatever bar
			// is on top of the stack at that moment.
			if(toRemove!=null) 
				post(new Runnable() {
					public void run() {
						removeView(stack.get(stack.size()-1));
						stack.pop();
						toRemove = null;
					}
				});
		}
	}
}
