/*
 * A self-refreshing ticker view that adds the "liveticker_template" from the application
 * dictionary as a child and finds its labels and logo views by id. It then polls ticker_url once
 * right away and again every minute. Each JSON reply loads both logos, and it shows the goals and
 * match minute when "live" is nonzero or hides the ticker when it is zero.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import ch.evnezo.app.android.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PlugInLiveTicker extends PlugInView implements Runnable {
	
	public PlugInView home_logo_view;
	public PlugInView guest_logo_view;
	public PlugInLabel spielstand;
	public PlugInLabel time;
	Handler handler;
	public String ticker_url;
    ImageLoader imageloader;
	public PlugInLiveTicker(Context context) {
		super(context);}
	@Override
	public void afterInit(Dictionary framedict) 
	{
		// install the live ticker template into the tree
		Dictionary template=getPlugInMainActivity().getApplicationDictionary().getDictionary("liveticker_template");
		// The template must be added before the findID calls below, because they search this
		// view's tree.
		addView(PlugInView.getObject(getContext(), template, getPlugInMainActivity()));
		spielstand=(PlugInLabel) this.findID("spielstand");
		time=(PlugInLabel) this.findID("time");
		this.home_logo_view=(PlugInView) this.findID("home_logo");
		this.guest_logo_view=(PlugInView) this.findID("guest_logo");			
		this.ticker_url=framedict.optString("ticker_url", "");
		imageloader=new ImageLoader();
		this.handler=new Handler();
		// The first request is sent immediately. Each run() call schedules the next one.
		run();


	}


	/**
	 * This method is automatically executed every minute.
	 * It parses the data received from the server and displays them on the view.
	 */
	public void run() 
	{
		

		GetDataParams p=new GetDataParams(){

			@Override
			public void progress(Integer i) {
			}

			@Override
			public void finished(String output,
					GetDataParams mm) {
				// A null reply leaves the labels and visibility as they were.
				if(output!=null){
					try {	
						JSONObject result=new JSONObject(output);
						int is_live = result.optInt("live", 0);
						String guest_logo_url = result.optString("guest_logo", "");
						String home_logo_url = result.optString("home_logo", "");
						// The logos are fetched on every reply, whether or not the match is live.
						imageloader.fetchDrawableOnThread(home_logo_url, home_logo_view);
						imageloader.fetchDrawableOnThread(guest_logo_url, guest_logo_view);
						if(is_live!=0)
						{
							String guest_goals = result.optString("guest_goals", "");
							String home_goals = result.optString("home_goals", "");
		            		// The home goals come first. For example, home_goals "2" and
		            		// guest_goals "1" show as "2:1".
		            		spielstand.setText(home_goals+":"+guest_goals);
							spielstand.reLayout();
		            		time.setText(result.optString("matchminute"));
		    				time.reLayout();
		    				setVisibility(View.VISIBLE);

							
						}else setVisibility(View.INVISIBLE);

					}catch (JSONException e) {
						// A reply that is not valid JSON still makes the ticker visible.
						setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}
			}
			@Override
			public void finishedInBackground(String output,
					GetDataParams mm) {}};
					
					
					p.app=((MainActivity) getPlugInMainActivity());
					p.url=ticker_url;
					GetData g=new GetData();
					g.execute(p);
					// The next poll is queued 60000 ms after this request is sent, not after its
					// reply arrives. Every call to run() queues one more.
					handler.postDelayed(this, 60000);
	}

	/** A removed ticker, or one whose screen is gone, polls no more. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(this);
	}





}
