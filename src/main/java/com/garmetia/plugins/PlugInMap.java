/*
 * A map screen that places the host's shared MapView and a header built from the "mapTitle"
 * template directly into the activity's content. It then fills the map with markers, either from
 * KML through MapService or from a JSON array of spots. Each JSON marker keeps its "func" string
 * in the markers list, and tapping the marker's info window passes that string to processJSONHref.
 * afterInit must run before back(), setLabel or the load methods, because it creates the header
 * and installs the click listener. back() detaches both views again.
 */
package com.garmetia.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.evnezo.app.android.MainActivity;
import ch.evnezo.app.android.R;

import com.garmetia.plugins.kml.MapService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlugInMap extends PlugInView {

	PlugInView headerview;
	PlugInLabel header,balloonTitle;
	PlugInView balloonBackground,balloonView;

	PlugInButton balloonAccessory;
	CustomOverlayItem balloonItem;

	/**
	 * Each marker added to the map is paired with its tag here. Both load methods clear the map
	 * and this list together so the two stay in step.
	 */
	ArrayList<MarkerTag> markers=new ArrayList<MarkerTag>();
	double lastLatStart=1000.0;
	double lastLatEnd=1000.0;
	double lastLngStart=1000.0;
	double lastLngEnd=1000.0;

	/**
	 * The info-window click handler casts the tag to String, so tags stored here must be strings.
	 */
	class MarkerTag{
		public MarkerTag(Marker m, Object t){
			marker=m;
			tag=t;
		}
		public Marker marker;
		public Object tag;
	}
	public PlugInMap(Context context) {
		super(context);
	}
	public static Bitmap pin=null;


	public void setDict(Dictionary dict) {
		super.setDict(dict);
	}

	@Override
	public void afterInit(Dictionary framedict) 
	{
		final MapView mapview=getPlugInMainActivity().getMapView();
		getPlugInMainActivity().getActivity().addContentView(mapview,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// install the header template into the tree
		headerview = (PlugInView) PlugInView.getObject(
				getContext(),							
				this.getPlugInMainActivity().getApplicationDictionary().getDictionary("mapTitle"),
				this.getPlugInMainActivity());

		// The header is added using its own current width and height, and it is laid out
		// explicitly at the top-left corner.
		this.getPlugInMainActivity().getActivity().addContentView(headerview,new LinearLayout.LayoutParams(headerview.getWidth(),headerview.getHeight()));
		headerview.layout(0, 0,headerview.getWidth(),headerview.getHeight());

		header = (PlugInLabel) headerview.findID("headerlabel");
		header.setText("mapview");
		header.reLayout();

		// getMap() can return null, and in that case no info-window listener is installed.
		if(mapview.getMap()!=null)
			mapview.getMap().setOnInfoWindowClickListener  (new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker clickedMarker) {
					
					// Markers are matched by id with a linear search, and only the first match is
					// processed.
					Iterator<MarkerTag> it=markers.iterator();
					while(it.hasNext()){
						MarkerTag t=it.next();
						if(t.marker.getId().compareTo(clickedMarker.getId())==0){
							getPlugInMainActivity().processJSONHref((String) t.tag, null, null);
							break;
						}
					}

				}
			});


	}
	/**
	 * Removes the map and the header from whatever parents they have. headerview is set only in
	 * afterInit, so this needs afterInit to have run first.
	 */
	public void back(){

		MapView mapview=getPlugInMainActivity().getMapView();
		((ViewGroup)mapview.getParent()).removeView(mapview);
		((ViewGroup)headerview.getParent()).removeView(headerview);
	}
	
	public void setLabel(String txt){
		header.setText(txt);
		header.reLayout();
	}
	
	/**
	 * Shows the root view's "activityIndicator" while the download runs, if that view exists, and
	 * stops it when the download finishes.
	 */
	public void balloonClicked(){
		Downloader.doOperation(
				new ResultReady() {

					@Override
					public void started() {
						PlugInActivityIndicator tap=(PlugInActivityIndicator)getPlugInMainActivity().getRootView().findID("activityIndicator");
						if(tap!=null)
							tap.startAnimation();
					}

					@Override
					public void ready(StringBuffer resultBuffer) {
						final JSONObject jsonObject;
						try {
							// The reply is parsed here, and all view work is posted through the
							// host's Handler. Invalid JSON is only printed, and nothing is posted.
							jsonObject = new JSONObject(resultBuffer.toString());
							getPlugInMainActivity().getHandler().post(new Runnable() {							
								public void run() {
									try {
										// The configured actions run before the address is filled.
										// Any missing view or JSON key throws, and the rest of the
										// block is skipped.
										execute(dict.getArray("on_existing_annotation_accessory_touch"));
										final JSONObject annoBallon=jsonObject.getJSONObject("data").getJSONObject("location_data");
										PlugInView existing_spot=(PlugInView)findID("existing_spot");
										PlugInIcon spot_typ=(PlugInIcon)PlugInView.searchViewTree(existing_spot,"spot_typ");
										PlugInIcon ampel=(PlugInIcon)PlugInView.searchViewTree(existing_spot,"ampel");
										PlugInTextView spot_adresse=(PlugInTextView)PlugInView.searchViewTree(existing_spot,"spot_adresse");
										PlugInPictureStrip spot_picture_strip=(PlugInPictureStrip)PlugInView.searchViewTree(existing_spot,"spot_picture_strip");
										LikeButton likeButton=(LikeButton)PlugInView.searchViewTree(existing_spot,"LikeSpot");
										PlugInScoreList all_scores=(PlugInScoreList)PlugInView.searchViewTree(existing_spot,"all_scores");
										
										spot_adresse.setText("adresse"+annoBallon.getString("strasse")+" "+annoBallon.getString("name"));
										
										PlugInScrollView sv=(PlugInScrollView)findID("scrollview");
										// After the fields are filled, the "scrollview" view is
										// scrolled to y = 100.
										sv.scrollTo(0, 100);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void getData(Downloader d) throws Exception {
					}

					@Override
					public void finished() {
						PlugInActivityIndicator tap=(PlugInActivityIndicator)getPlugInMainActivity().getRootView().findID("activityIndicator");
						if(tap!=null)
							tap.stopAnimation();
					}

					@Override
					public void error(String message) {
					}
				}, 0);

	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling or disabling this view does the same to the shared MapView.
		getPlugInMainActivity().getMapView().setEnabled(enabled);
	}
	
	public void add_annotation(Dictionary annotation){
		// Runs the actions in the dictionary's "on_new_annotation_accessory_touch" array.
		execute(dict.getArray("on_new_annotation_accessory_touch"));
	}
	
	@Override
	public  void unpressButtons() 
	{
		// The map is hidden and then shown again before the inherited button reset.
		getPlugInMainActivity().getMapView().setVisibility(INVISIBLE);
		getPlugInMainActivity().getMapView().setVisibility(VISIBLE);
		super.unpressButtons();
	}
	
	/**
	 * Clears the map and the marker list first. MapService then parses the KML reply into this
	 * map, and the global progress indicator is hidden afterwards.
	 */
	public void loadKMLData(String url){
		
		MapView mapview=getPlugInMainActivity().getMapView();
		if(mapview.getMap()!=null)
			mapview.getMap().clear();
		markers.clear();
		GetDataParams p=new GetDataParams(){

			@Override
			public void progress(Integer i) {
			}

			@Override
			public void finished(String output,
					GetDataParams mm) {
				MapService.getNavigationDataSet(output, PlugInMap.this);
				
				getPlugInMainActivity().hideGlobalActivity();
			}
			@Override
			public void finishedInBackground(String output,
					GetDataParams mm) {}};
					p.app=((MainActivity) getPlugInMainActivity());
					ConnectivityManager cm = (ConnectivityManager)getPlugInMainActivity().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					// When a network is connected, the URL is redirected with localOnly false.
					// Offline, or with no active network, it is redirected with localOnly true.
					if(cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected())
						p.url=p.app.redirectURL(url,null,false);
					else
						p.url=p.app.redirectURL(url,null,true);
					GetData g=new GetData();
					g.execute(p);
	}
	
	/**
	 * Loads a JSON array of spots, adds a marker for each active one, and centers the camera on
	 * the bounding box of those spots.
	 */
	public void loadEvnezoData(String url)
	{
		
		MapView mapview=getPlugInMainActivity().getMapView();
		if(mapview.getMap()!=null)
			mapview.getMap().clear();
		markers.clear();
		GetDataParams p=new GetDataParams(){

			@Override
			public void progress(Integer i) {
			}

			@Override
			public void finished(String output,
					GetDataParams mm) {
				
				MapView mapview=getPlugInMainActivity().getMapView();
				if(output!=null){
					try {
						
						JSONArray arr=new JSONArray(output);
						// The sentinels make the first active spot set all four bounds. With no
						// active spots the midpoint formula gives 0,0.
						double minLat=999000000,minLng=999000000;
						double maxLat=-999000000,maxLng=-999000000;
						for(int l=0;l<arr.length();l++)
						{
							try{
								JSONObject spot=(JSONObject) arr.get(l);
								// Spots whose "active" is 0 or missing are skipped and do not
								// affect the bounds.
								if(spot.optInt("active", 0)!=0)
								{
									double lat = spot.optDouble("lat", -999);
									double lng = spot.optDouble("lng", -999);
									if(lat<minLat)
										minLat=lat;
									if(lng<minLng)
										minLng=lng;
									if(lat>maxLat)
										maxLat=lat;
									if(lng>maxLng)
										maxLng=lng;
									String title = spot.optString("label", "");
									String func = spot.optString("func", "");
									int current = spot.optInt("current",0);
									LatLng point=new LatLng(lat,lng);
							        if(mapview.getMap()!=null){
										Marker marker=mapview.getMap().addMarker(new MarkerOptions()
										.position(point)
										.title(title)
										.icon(BitmapDescriptorFactory.fromResource(current ==1?R.drawable.marker2:R.drawable.marker)));
									
										// The "func" string becomes the tag that the info-window
										// click passes to processJSONHref.
										markers.add(new PlugInMap.MarkerTag(marker, func));}
								}
							}catch (Exception e2) {e2.printStackTrace();}
						}

						// The center is the midpoint of the bounds. For example, latitudes 47.0
						// and 47.4 give 47.2.
						CameraUpdate center=
								CameraUpdateFactory.newLatLng(new LatLng((maxLat-minLat)/2+minLat,(maxLng-minLng)/2+minLng));
						CameraUpdate zoom=CameraUpdateFactory.zoomTo(11);
						
						if(mapview.getMap()!=null){
							// The camera jumps to the center first, and then animates to a fixed
							// zoom level of 11.
							mapview.getMap().moveCamera(center);
							mapview.getMap().animateCamera(zoom);
						}


					}catch (JSONException e) 
					{
						// An unparsable reply makes this view visible and adds no markers.
						setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}
				// The progress indicator is hidden whether or not there was a reply.
				getPlugInMainActivity().hideGlobalActivity();

			}
			@Override
			public void finishedInBackground(String output,
					GetDataParams mm) {}};
					p.app=((MainActivity) getPlugInMainActivity());
					ConnectivityManager cm = (ConnectivityManager)getPlugInMainActivity().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					if(cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected())
						p.url=p.app.redirectURL(url,null,false);
					else
						p.url=p.app.redirectURL(url,null,true);
					GetData g=new GetData();
					g.execute(p);


	}
	
}
