/*
 * A bottom navigation bar built from the dictionary's "buttons", "buttonspressed" and
 * "buttonstexts" arrays, with one equal-width column per entry. Each column gets an icon
 * ToggleButton, a translated caption and a transparent click view laid over the column. A click
 * switches the icons and caption colors and runs that column's "clickactions_" array.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class PlugInNavBar extends PlugInView {

	/**
	 * These five lists are filled in parallel, so index i in each one belongs to column i.
	 */
	ArrayList<ToggleButton> togglebuttons=new ArrayList<ToggleButton>();
	ArrayList<TextView> toggletexts=new ArrayList<TextView>();
	ArrayList<View> toggleclickviews=new ArrayList<View>();
	ArrayList<Drawable> drawable_buttons=new ArrayList<Drawable>();
	ArrayList<Drawable> drawable_buttonspressed=new ArrayList<Drawable>();
	public PlugInNavBar(Context context) {
		super(context);
	}
	public void setDict(Dictionary dict) {
		super.setDict(dict);

		Array buttons=dict.getArray("buttons");
		Array buttonspressed=dict.getArray("buttonspressed");
		Array buttonstexts=dict.getArray("buttonstexts");
		// With an empty "buttons" array the loop never runs, so getWidth()/s is never evaluated.
		int s=buttons.length();
		for(int i=0;i<s;i++){

			ToggleButton t=new ToggleButton(getContext());
			this.addView(t);
			// The column width comes from the current view width, so the bar must already have its
			// size when setDict runs. For example, width 300 with 3 buttons gives w = 100 and an
			// icon size of 50, centered at 25 pixels into the column.
			int w=getWidth()/s;
			t.setText("");
			t.setTextOn("");
			t.setTextOff("");
			t.setTextColor(Color.WHITE);
			// Only the first button starts checked and pressed. All buttons still begin with their
			// unpressed icon until a click.
			if(i==0){
				t.setChecked(true);
				t.setPressed(true);
			}
			Drawable img=PlugInView.getImage(getContext(), (String) buttons.opt(i));
			int ww=(int) (w*0.5);
			img.setBounds(0,0,ww,ww);
			drawable_buttons.add(img);
			Drawable imgpressed=PlugInView.getImage(getContext(), (String) buttonspressed.opt(i));
			imgpressed.setBounds(0,0,ww,ww);
			drawable_buttonspressed.add(imgpressed);
			t.setGravity(Gravity.TOP);
			t.setCompoundDrawables(img, null, null, null);
			t.setBackgroundDrawable(null);
			t.setPadding(0,0,0,0);
			t.layout( (i)*w+(w-ww)/2, h(2), (i+1)*w+(w-ww)/2,h(2)+ww);
			togglebuttons.add(t);

			TextView tb=new TextView(getContext());
			this.addView(tb);
			tb.setText(translate((String)buttonstexts.opt(i)));
			tb.setTextSize(wf(5.5f));
			tb.measure(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			tb.setTextColor(Color.WHITE);
			// The caption is centered in its column by its measured width and rests on the bar's
			// bottom edge.
			tb.layout(i*w+(w- tb.getMeasuredWidth())/2, getHeight()-tb.getMeasuredHeight(), (i)*w+(w- tb.getMeasuredWidth())/2+tb.getMeasuredWidth(),getHeight());
			toggletexts.add(tb);

			// The click view covers the whole column and is added last, so it lies above the icon
			// and the caption.
			View clickView=new View(getContext());
			this.addView(clickView);
			clickView.layout( (i)*w, 0, (i+1)*w,getHeight());
			toggleclickviews.add(clickView);
			clickView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clicked) {
					setChecked(clicked);
				}});
		}



	}


	/**
	 * The clicked column gets its pressed icon and white caption and runs "clickactions_<i>" if
	 * that array exists. Every other column gets its normal icon and a grey caption.
	 */
	void setChecked(View clicked){

		for(int i=0;i<toggleclickviews.size();i++){
			if(toggleclickviews.get(i)==clicked){
				togglebuttons.get(i).setCompoundDrawables(drawable_buttonspressed.get(i), null, null, null);
				toggletexts.get(i).setTextColor(Color.WHITE);
				Array onClicked=dict.getArray("clickactions_"+i);
				if(onClicked!=null)
					execute(onClicked);
			}
			else{
				togglebuttons.get(i).setCompoundDrawables(drawable_buttons.get(i), null, null, null);
				toggletexts.get(i).setTextColor(0xff606060);
			}
		}
	}



}
