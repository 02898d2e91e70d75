/*
 * Runs the app's one screen: it builds a full-screen view tree from a bundled appData.plist
 * description, keeps a splash screen up while the embedded web views load, and acts as the host
 * that those views call back into. onCreate reads stored settings, starts location updates and
 * push registration, then calls run() to build the UI. onResume loads or refreshes the splash
 * image and starts a once-per-second watchdog that hides the splash. Pages drive the app through
 * JSON commands handled by processJSONHref, and redirectURL rewrites page addresses before they
 * load. Public static fields such as instance, current, lang and the Dictionary layout values are
 * written here for other classes to read.
 */
package ch.evnezo.app.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;

import com.garmetia.plugins.Dictionary;
import com.garmetia.plugins.DownloadFile;
import com.garmetia.plugins.DownloadFileInBackground;
import com.garmetia.plugins.GetData;
import com.garmetia.plugins.GetDataParams;
import com.garmetia.plugins.PlugInActivityIndicator;
import com.garmetia.plugins.PlugInLabel;
import com.garmetia.plugins.PlugInMainActivity;
import com.garmetia.plugins.PlugInMap;
import com.garmetia.plugins.PlugInTriptichon;
import com.garmetia.plugins.PlugInView;
import com.garmetia.plugins.PlugInWebView;
import com.garmetia.plugins.PostData;
import com.garmetia.plugins.PostDataParams;
import com.garmetia.plugins.StepInterpolator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so GPS fixes land in current_lat and current_lng, and Runnable so
 * run() can build the view tree; onCreate calls run() directly on the main thread, not on a
 * separate thread.
 */
public class MainActivity extends FragmentActivity implements PlugInMainActivity, LocationListener,Runnable {

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Positive infinity means that no fix has arrived yet; hasGPSPosition tests for it, and any
	 * real latitude or longitude replaces it.
	 */
	double current_lat = Double.POSITIVE_INFINITY;
	double current_lng = Double.POSITIVE_INFINITY;	
	
	/**
	 * Starts as phone; run() switches it to pad when isTablet is true, and redirectURL uses it to
	 * choose the tablet page variants.
	 */
	int userInterfaceIdiom=UIUserInterfaceIdiomPhone;
	public static final int UIUserInterfaceIdiomPad=1;
	public static final int UIUserInterfaceIdiomPhone=2;
	
	/**
	 * Created in code rather than from a layout, so every lifecycle callback below forwards to it,
	 * as MapView requires its host to relay onCreate, onResume, onPause, onDestroy,
	 * onSaveInstanceState and onLowMemory.
	 */
	MapView mapview;
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Stays true until the first onResume finishes, so the cached splash image is shown on
	    // launch but not on later resumes.
	    inStartup=true;
	    
	    // Turns off HTTP connection reuse for the platform's HttpURLConnection across the whole
	    // process.
	    System.setProperty("http.keepAlive", "false");
	    	
	    // The maps library has to be initialized before a MapView is created.
	    MapsInitializer.initialize(this);
	    
        mapview = new MapView(this);
	    mapview.onCreate(savedInstanceState);	    
	    
	    instance = this;

	    // Mode 0 is MODE_PRIVATE, and this is the same file that processJSONHref writes when a
	    // page changes a setting, so choices survive restarts. Absent keys read as false,
	    // replacing the true field initializers.
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME,0);
	    
	    evnezo_pushnotifications = settings.getBoolean("evnezo_pushnotifications", false);
	    evnezo_protocol = settings.getBoolean("evnezo_protocol", false);
	    evnezo_location = settings.getBoolean("evnezo_location", false);
	    
	    
		// Both language tables start empty here; translate returns its input unchanged for any key
		// that a table lacks.
		createDE();
		createFR();			    
	    // getDisplayLanguage names the language in that language itself, so a French locale yields
	    // the word compared below; every other language keeps the German table and an empty lang
	    // prefix.
	    String lng = Locale.getDefault().getDisplayLanguage();
	    lang="";

	    current=de; //default language
		
	    if(lng.compareTo("français")==0) {
	    lang="fr-";	    
	    current=fr;
	    }  	    
	    
	    LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    // GPS updates arrive at most once every 60 seconds and only after a move of 500 metres;
	    // until the first one arrives, the last known position of the best provider seeds the
	    // coordinates.
	    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 500, this);	    
		Criteria criteria = new Criteria();
	    // Passing false lets getBestProvider return a provider even when it is disabled;
	    // getLastKnownLocation may then return null, which leaves the infinity sentinel in place.
	    String bestProvider = lm.getBestProvider(criteria, false);
	    Location location = null; 
	    if (bestProvider != null) {
	        location = lm.getLastKnownLocation(bestProvider);
	        if(location!=null) {
	        	current_lat = location.getLatitude();
	        	current_lng = location.getLongitude();
	        }
	    }
        //create registration id
        
        if (checkPlayServices()) {
            // Reached only when Play services are usable. An empty stored id, whether none was
            // saved or it was saved under another app version, starts a fresh registration on a
            // background thread.
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(this);        
            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }	          
	    	    
        // requestWindowFeature has to run before any content is added, so these two calls come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);					//hide window title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //hide status bar

	    PlugInView.identityScreen(this);
	    
	    // rootView is the parent of everything that run() adds, and findID searches its tree by
	    // id.
	    rootView = new PlugInView(this);                    //get the base view 
	      
		rootView.setBackgroundColor(Color.BLACK);
	    rootView.setPlugInMainActivity(this);
	    
	    setContentView(rootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); //add the base view as the root view
	     
		
    	// Builds the UI synchronously on the main thread; run() depends on rootView having been
    	// set just above.
    	run();	    

    }
	
	/**
	 * GCM sender ID (project number).
	 */
	static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "GCMDemo";

	GoogleCloudMessaging gcm;
	/**
	 * Static and overwritten by the background registration; sendRegistrationIdToBackend reads it
	 * to build its query string.
	 */
	static String regid="";
	private boolean checkPlayServices() {
	    // When services are absent or outdated, a recoverable error shows the platform's
	    // resolution dialog with PLAY_SERVICES_RESOLUTION_REQUEST as the request code, and an
	    // unrecoverable one finishes the activity. Both paths return false, so no registration is
	    // attempted on this launch.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i(TAG, "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}	
	
    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
    	// Reads from the class-named preference file, which is kept apart from the user settings
    	// under PREFS_NAME.
    	final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A stored id with no stored version reads as Integer.MIN_VALUE, which differs from an
        // ordinary version code, so such an id is treated as absent and registration runs again.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }    
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // The version is stored with the id so that getRegistrationId can discard the id after an
        // app update.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; this method runs on the AsyncTask's worker thread, so the
        // main thread does not wait for it.
        editor.commit();
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            // Flags of 0 request only the basic package record, which already carries versionCode.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }    
    /**
     * Sends the registration ID to the server over HTTP.
     */
    private void sendRegistrationIdToBackend() {
    	// All three callbacks are empty: the request is sent for its effect on the server, and the
    	// reply is ignored.
    	GetDataParams p=new GetDataParams() {

			@Override
			public void progress(Integer progress_length) {
			}

			@Override
			public void finished(String result, GetDataParams params) {
			}

			@Override
			public void finishedInBackground(String result, GetDataParams params) {
			}
     		
     	};
    	// The current regid is sent as the device token in the query string, so this method must
    	// run after regid has been assigned.
    	p.url="http://app.transit.example/fileadmin/templates/app.transit.example/res/save_udid.php?devicetoken="+regid+"&platform=android";
    	GetData g=new GetData();
    	g.execute(p);
    }
    
    private static final String PROPERTY_APP_VERSION = "appVersion";    
    public static final String PROPERTY_REG_ID = "registration_id";
   
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // doInBackground blocks on the network call; onPostExecute receives the status message and
        // does nothing with it.
        new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }
                    // register blocks until the servers answer. An IOException skips both the
                    // upload and the save, so the next launch finds no stored id and tries again.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // The upload is started before the id is persisted, and both happen only after
                    // register has returned an id.
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(MainActivity.this, regid);
                    
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
			}
            @Override
            protected void onPostExecute(String msg) {
            }			
        }.execute(null, null, null);
    }   

    
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Named after the class's simple name, so push registration state lives in its own
        // preference file, apart from the settings under PREFS_NAME.
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

	
	static final String PREFS_NAME = "evnezo";
	/**
	 * onCreate points this at de or fr, and translate looks strings up in it.
	 */
	public static HashMap<String,String> current;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;	
	public static HashMap<String,String> de;
	public static HashMap<String,String> fr;
	public void createDE() {
	 de = new HashMap<String, String>();

	
	}
	public void createFR() {
	 	 fr = new HashMap<String, String>();
			
	}
	    
    /**
     * Either empty or the French prefix set in onCreate; getLanguage returns it.
     */
    public static String lang="";
    
    /**
     * onCreate replaces these defaults with the stored values, which default to false.
     */
    boolean evnezo_pushnotifications=true;
    boolean evnezo_protocol=true;
    boolean evnezo_location=true;    
    
    /**
     * Created only once; later calls to startWebWatchDog only reset the tick count, so the same
     * task keeps running until onDestroy cancels the timer.
     */
    Timer watchdogtimer;
    public void startWebWatchDog() {
    	currentTicks=0;
    	if(watchdogtimer==null) {
    		watchdogtimer=new Timer("watchdog",false);
    		// The first tick runs at once and the rest follow every 1000 ms on a non-daemon timer
    		// thread.
    		watchdogtimer.scheduleAtFixedRate(webWatchDog,0,1000);
    	}
    }
    
    boolean inStartup=false;
    /**
     * currentTicks counts watchdog runs since the last startWebWatchDog. minTicks and maxTicks
     * bound the splash time in one-second ticks, and onResume sets both to 0 when there is no
     * network or the splash file cannot be opened.
     */
    int currentTicks=0;
    int minTicks=2;
    int maxTicks=4;
    TimerTask webWatchDog = new TimerTask() {
		 	   
		@Override
		public void run() {
			// The timer thread must not touch views, so each check is posted to the main-thread
			// handler.
			handler.post(new Runnable() {
				@Override
				public void run() {					

					// The splash counts as loading while any of the three panel web views (left,
					// top or right) has not finished its page.
					boolean inloading =false;				
					PlugInView title = (PlugInView)rootView.findID("title");
					if(title!=null) {
						PlugInView leftview = (PlugInView)title.findID("leftview");
						if(leftview!=null) {
							PlugInView container = (PlugInView)leftview.findID("container");
							if(container!=null) {
								PlugInWebView webview = (PlugInWebView)container.findID("webview");
								if(webview!=null&&!webview.pageHasLoaded()) 
									inloading=true;
							}
						}
						PlugInView topview = (PlugInView)title.findID("topview");
						if(topview!=null) {
							PlugInView container = (PlugInView)topview.findID("container");
							if(container!=null) {
								PlugInWebView webview = (PlugInWebView)container.findID("webview");
								if(webview!=null&&!webview.pageHasLoaded()) 
									inloading=true;
							}
						}
						PlugInView rightview = (PlugInView)title.findID("rightview");
						if(rightview!=null) {
							PlugInView container = (PlugInView)rightview.findID("container");
							if(container!=null) {
								PlugInWebView webview = (PlugInWebView)container.findID("webview");
								if(webview!=null&&!webview.pageHasLoaded()) 
									inloading=true;
							}
						}
						
						// With minTicks 2 and maxTicks 4, ticks 1 and 2 always keep the splash,
						// ticks 3 and 4 keep it only while a page is loading, and from tick 5 on
						// it is hidden whatever the pages do. With both limits at 0, the first
						// tick hides it.
						currentTicks++;
						//keep the splash screen at least minTicks and at most maxTicks seconds
						if(currentTicks<=minTicks) inloading=true;
						if(currentTicks>maxTicks) inloading=false;
						
						if(inloading==false) {
							PlugInView splashscreen = (PlugInView)title.findID("splashscreen");
							if(splashscreen!=null)
								splashscreen.hide();
						}
					}
					
				}
			});
		}
   };
   
   
    @Override
	protected void onResume() {
		super.onResume();

		// mResumed keeps the body from running twice without an onPause in between; it is set true
		// at the end of this method and cleared in onPause.
		if(mResumed ==false) {
			mapview.onResume();
			
			// Reset before the splash and network checks below, which may lower both to 0.
			minTicks=2;
			maxTicks=4;
			
			// Phones always lay out as portrait, which matches the orientation lock set in run().
			if(isTablet(this))
				getRootView().orientationChanged(getResources().getConfiguration().orientation);
			else
				getRootView().orientationChanged(Configuration.ORIENTATION_PORTRAIT);		
			
			getRootView().onResume();	
			
		// On a landscape tablet the splash image gets width and height swapped, is placed above
		// the splash view, and the splash then gets setRotateChildren(90). For a 1280 by 800
		// splash, the image is laid out from (0, -1280) to (800, 0).
		if(isTablet(this))  {
	      	   if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  {
	      		 PlugInView title=(PlugInView) rootView.findID("title");
			    PlugInView splashscreen=(PlugInView)title.findID("splashscreen")	;
			    PlugInView splashscreenimage=(PlugInView)splashscreen.findID("splashscreenimage");	   
			    int l=0, t=-splashscreen.getWidth(); int w=splashscreen.getHeight(), h=splashscreen.getWidth();
			    splashscreenimage.layout(l,t,l+w,t+h);
			    splashscreen.setRotateChildren(90);	      		   
	      	   }	
	      	   else {
	      		 PlugInView title=(PlugInView) rootView.findID("title");
				    PlugInView splashscreen=(PlugInView)title.findID("splashscreen")	;
				    PlugInView splashscreenimage=(PlugInView)splashscreen.findID("splashscreenimage");	   
				    splashscreenimage.layout(0,0,splashscreen.getWidth(),splashscreen.getHeight());
				    splashscreen.setRotateChildren(0);		      		   			      		   
	      	   }	      	   	      	   
		}	
		else	{
  		 PlugInView title=(PlugInView) rootView.findID("title");
		    PlugInView splashscreen=(PlugInView)title.findID("splashscreen")	;
		    PlugInView splashscreenimage=(PlugInView)splashscreen.findID("splashscreenimage");	   
		    splashscreenimage.layout(0,0,splashscreen.getWidth(),splashscreen.getHeight());
		    splashscreen.setRotateChildren(0);		      		   
		}			
		
			// download stays true when no cached splash exists. When one does exist, it becomes
			// true only if the file is older than 1000*60*60*10 ms, which is 10 hours.
			boolean download=true;
	        
			 if(DownloadFileInBackground.fileExists(this,"splash.png")) {
	        		PlugInView title=(PlugInView) rootView.findID("title");
			        PlugInView splashscreen=(PlugInView)title.findID("splashscreen")	;
			        PlugInView splashscreenimage=(PlugInView)title.findID("splashscreenimage");	     
			        BitmapDrawable d=null;
					try {
						InputStream in=this.openFileInput("splash.png");
						d = (BitmapDrawable)Drawable.createFromStream(in, null);
						in.close();
						   if(d!=null) {
				        	// Wraps the decoded bitmap in a drawable that reports a minimum size
				        	// of zero, so the background image does not raise the view's minimum
				        	// size; the tile modes are copied from the decoded drawable.
				        	BitmapDrawable newBackground = new BitmapDrawable(d
									.getBitmap()) {
								@Override
								public int getMinimumWidth() {
									return 0;
								}
								@Override
								public int getMinimumHeight() {
									return 0;
								}
							};

							newBackground.setTileModeXY(d.getTileModeX(),
							d.getTileModeY());
							splashscreenimage.setBackgroundDrawable(newBackground);

							// Only the launch resume shows the splash; later resumes just replace
							// its image.
							if(inStartup) {
								splashscreen.show();			        	
							}

						   }
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// If the file cannot be opened, there is no splash to wait on, so both
						// limits drop to 0 and the watchdog hides the splash on its first tick.
						minTicks=0;
						maxTicks=0;
					} catch (IOException e) {
						e.printStackTrace();
					}
			        
			        
			        // The watchdog is started only when a cached splash file existed at this
			        // point.
			        startWebWatchDog();				        
	        	download=DownloadFileInBackground.fileOlderThan(this,"splash.png",1000*60*60*10);				        
	        } 
			
		 if(download==true) {
			 // Requests a splash image sized to the base screen dimensions, truncated to int, and
			 // saves it under the name splash.png.
			 String url="http://app.transit.example/fileadmin/templates/app.transit.example/res/splashscreen.php?width="+(int)PlugInView.basewidth+"&height="+(int)PlugInView.baseheight+"&platform=android";		 
			 DownloadFileInBackground.download(this,url,"splash.png",true);
			 
		 }
		
		
		    ConnectivityManager cm =
		            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		    // With no active network, or one that is not connected, pages cannot load, so both
		    // limits drop to 0.
		    if(cm.getActiveNetworkInfo()==null||cm.getActiveNetworkInfo().isConnected()==false) {
	        	minTicks=0;
	        	maxTicks=0;			    	
		    }
	        
			// Centres the 50 by 50 pixel spinner in the indicator; for a 720 by 1280 indicator,
			// the box runs from (335, 615) to (385, 665).
			int mx = (globalActivityIndicator.getWidth() / 2);
			int my = (globalActivityIndicator.getHeight() / 2);
	
			spinner.layout(mx-25, my-25, mx+25, my+25);
		
		}
   
		mResumed =true;
		
		// Cleared after the first resume, so later resumes never show the splash again.
		inStartup=false;		
	}

	boolean mResumed=false;
	
	@Override
	protected void onPause() {
		// Cleared first so that the next onResume repeats its setup.
		mResumed =false;
		mapview.onPause();
		getRootView().onPause();	
		super.onPause();
	}
    
	  @Override
	  public void onDestroy() {
	    mapview.onDestroy();
	    ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	    // Stops the watchdog's non-daemon thread, which would otherwise keep posting checks to
	    // this activity's handler.
	    if(watchdogtimer!=null) watchdogtimer.cancel();
	    super.onDestroy();
	  }	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    mapview.onSaveInstanceState(savedInstanceState);
	  }
	  @Override
	  public void onLowMemory() {
	    super.onLowMemory();
	    mapview.onLowMemory();
	}
	  
	  
	@Override
	public MapView getMapView() {
		return mapview;
	}
	  	

	@Override
	public void finish() {
		// Lets the view tree react before the activity closes.
		getRootView().onFinish();		
		super.finish();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	Handler handler=new Handler();
	String username="hgjhgjhgjg";
	String user_id="-1";
	String time="";
	String auth="";
	String role="0";

	@Override
	public void run() {
		// Dictionary.RTE gets the suffix _l for landscape and _p for portrait. In landscape, w
		// takes baseheight and h takes basewidth.
		if(isTablet(this))  {
	      	   if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  {
		    		Dictionary.RTE="_l";
		    		Dictionary.h=(int)PlugInView.basewidth;
		    		Dictionary.w=(int)PlugInView.baseheight;			      		   
	      	   }	
	      	   else {
		    		Dictionary.RTE="_p";
		    		Dictionary.w=(int)PlugInView.basewidth;
		    		Dictionary.h=(int)PlugInView.baseheight;		      		   			      		   
	      	   }	      	   	      	   
			// Tablets follow the sensor, while phones are locked to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);		    	  
		}	
		else	{
    		Dictionary.RTE="_p";
    		Dictionary.w=(int)PlugInView.basewidth;
    		Dictionary.h=(int)PlugInView.baseheight;		
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		    						
		}		
		
		
    	// Density is scaled against 240 dpi. At 320 dpi this gives about 1.333, so ow is 106 and
    	// oh is 160 after truncation.
    	Dictionary.dpi=PlugInView.metrics.densityDpi/240.0f;
    	Dictionary.ow=(int)(80.0*Dictionary.dpi);
    	Dictionary.oh=(int)(120.0*Dictionary.dpi);
    	// leftwidth is 70 percent of w; for a w of 800 it is 560.
    	Dictionary.leftwidth=(int) (Dictionary.w*0.7f);// leave at least 30 %

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        
		// Aspect ratios of the stored metrics, each the reciprocal of the other; 720 by 1280 gives
		// 0.5625 and about 1.778.
		Dictionary.w_ratio=(float)PlugInView.metrics.widthPixels/(float)PlugInView.metrics.heightPixels;  
		Dictionary.h_ratio=(float)PlugInView.metrics.heightPixels/(float)PlugInView.metrics.widthPixels;  
           		

		
		// The whole UI is described in this bundled plist. It is read once and stored, and its
		// title entry becomes the view subtree.
		Dictionary appData =(Dictionary) Dictionary.readCollection(this,"appData.plist");
	    setApplicationDictionary(appData);
	    
	    // The indicator is a transparent full-screen overlay with user interaction disabled.
	    // addContentView places it above rootView, and it stays hidden until showGlobalActivity is
	    // called.
	    globalActivityIndicator= new PlugInView(this);	    
	    globalActivityIndicator.setBackgroundColor(Color.TRANSPARENT);
	    globalActivityIndicator.setUserInteractionEnabled(false);
	    
	    
	    spinner=new PlugInView(this);
	    spinner.setBackgroundColor(Color.TRANSPARENT);
	    spinner.setBackgroundDrawable(PlugInView.getImage(this,"activity_indicator@2x.png"));
	    spinner.setName("spinner");
	    
	    globalActivityIndicator.addView(spinner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));     
	    
	    
		// Turns from 0 to 360 degrees around (25, 25), the centre of the 50-pixel spinner box; the
		// step interpolator drives the turn, each turn takes 1200 ms, and a repeat count of -1 is
		// Animation.INFINITE.
		spinning = new RotateAnimation(0 , 360, 25 ,25 );//CLOCKWISE 
		spinning.setInterpolator(new StepInterpolator());
		spinning.setDuration(1200);
		spinning.setRepeatCount(-1); //repeat indefinitely
     
	    
	    addContentView(globalActivityIndicator,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	    hideGlobalActivity();
	    
	    
    	Dictionary title=getApplicationDictionary().getDictionary("title");
	    // getObject builds the view for the title dictionary, which is added at its own laid-out
	    // width and height and then launched.
	    PlugInView v = (PlugInView) PlugInView.getObject(this, title, this);
	    rootView.addView(v, new ViewGroup.LayoutParams(v.getRight()-v.getLeft(),v.getBottom()-v.getTop())); //add the base view as the root view
	    PlugInView.launch(v);	    
	    
	    if(isTablet(this))
			getRootView().orientationChanged(getResources().getConfiguration().orientation);
		else
			getRootView().orientationChanged(Configuration.ORIENTATION_PORTRAIT);		
	    
	    userInterfaceIdiom=isTablet(this)?UIUserInterfaceIdiomPad:UIUserInterfaceIdiomPhone;
	    
	    // On phones the flip_tolandscape view is hidden, since phones stay in portrait.
	    if(userInterfaceIdiom==UIUserInterfaceIdiomPhone) {
	    	PlugInView ftp=(PlugInView)rootView.findID("flip_tolandscape");
	    	if(ftp!=null) ftp.hide();
	    }
	    
	   
		int mx = (globalActivityIndicator.getWidth() / 2);
		int my = (globalActivityIndicator.getHeight() / 2);

		spinner.layout(mx-25, my-25, mx+25, my+25);
	    
	    
	}
	
	/**
	 * A back press is ignored while the activityIndicator view is animating. Otherwise the view
	 * tree gets the first chance; if it does not consume the press, an open map is closed, and
	 * only when no map is open and the title panel allows leaving does the activity handle back
	 * itself.
	 */
	public void onBackPressed() {
		
		//the back button is ignored while the activity indicator is animating
		
		PlugInActivityIndicator activity=(PlugInActivityIndicator)findID("activityIndicator");
		if((activity==null||activity.isInAnimation()==false)&&getRootView().onBackPressed()==false) {
			if(newMap!=null) {
				newMap.back();		
				newMap=null;	
			}
			else {
				PlugInTriptichon triptichon=(PlugInTriptichon)findID("title");
				if(triptichon!=null
						&&triptichon.canLeaveApp()) {
					super.onBackPressed();
				}
			}
		}	 
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}

	/**
	 * Set in onCreate to the most recently created activity.
	 */
	public static MainActivity instance;
	PlugInView rootView;
	Dictionary mainDictionary;
    PlugInView globalActivityIndicator;
	public void setApplicationDictionary(Dictionary d) {
		mainDictionary=d;
	}
	public Dictionary getApplicationDictionary() {
		return mainDictionary;
	} 
	public PlugInView getRootView() {
		return rootView;
	}	
	public String getLanguage() {
		return lang;
	}
		
	    
		/**
		 * Updates both coordinates together; a null location keeps the previous fix.
		 */
		public void onLocationChanged(Location location) {
		    	if(location!=null) {
		    	   	current_lat = location.getLatitude();
			    	current_lng = location.getLongitude();
		    	}
		}

		public void onStatusChanged(String s, int i, Bundle b) {
		}

		public void onProviderDisabled(String s) {
		}

		public void onProviderEnabled(String s) {
		}	    
		
		/**
		 * False until both coordinates hold a real value from a fix.
		 */
		public Boolean hasGPSPosition() {
			if(current_lat==Double.POSITIVE_INFINITY||current_lng==Double.POSITIVE_INFINITY)
				return false;
			else
				return true;
		
		}
		public double getLattitude() {
			return current_lat;
		}
		public double getLongitude() {
			return current_lng;
		}
		public String getRegId() {
			return "";
		}
	  /**
	   * The dialog is cancelable, so the back key closes it even when no OK button is shown.
	   */
	  public void alert(String msg,boolean showOK) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getRootView().getContext());
			builder.setMessage(msg)
			.setCancelable(true);
			
			if(showOK) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
				}
			});
			}
	
			final AlertDialog alert = builder.create();
			alert.show();      
			
			
	  }
	  
		
		public Handler getHandler() {
			return handler;
		}	    
		
		/**
		 * Returns null for null, the table entry when current has one, and otherwise the input
		 * unchanged.
		 */
		public String translate(String s) {
			if(s==null) 
				return null;
			
			String t = current.get(s);
			if(t!=null) 
				return t;
			else
				return s;
						
		}
		
		/**
		 * Searches rootView's tree by id; the cast assumes that any match is a PlugInView.
		 */
		public PlugInView findID(String id) {
			return (PlugInView) getRootView().findID(id);
		}		
		  
		public void loadPictures() {						
		}
		
		/**
		 * Posted to the handler so the map is closed on the main thread whichever thread calls
		 * this; closing also hands orientation back to the sensor. The argument is not used.
		 */
		public void mapback(final Dictionary da) {
		    handler.post(new Runnable ()
		    {
			        @Override
			        public void run() {						
			        	if(newMap!=null) {
							newMap.back();		
							newMap=null;
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);				        		
			        	}		        	
		        }
		    });		
			
		}
		/**
		 * Clears the user identity, then pushes da onto the view whose id is push_target written
		 * as a decimal string, so 7 looks up "7"; when the key is absent the lookup uses "-1".
		 */
		public void incognito(Dictionary da) {
			username="";
			user_id="0";	
			int push_target = da.intValueForKey("push_target", -1);
			PlugInView piv = findID(""+push_target);
			piv.push_view(da);
		}
		/**
		 * Behaves exactly like a press of the back key.
		 */
		public void askSaveExistingSpot(Dictionary da) {
			onBackPressed();
		}	
		public void login(Dictionary d) {
			
			
		}
		public void showAlert(String s) {
			
		}			
		/**
		 * Non-null while a map opened by openmap is current, and set back to null whenever that
		 * map is closed.
		 */
		PlugInMap newMap;	

		RotateAnimation spinning;
		PlugInView spinner;
		/**
		 * Recentres the spinner, then shows the overlay and starts the endless rotation. When
		 * called off the main thread, it reposts itself through runOnUiThread so that view state
		 * changes only on the UI thread.
		 */
		public void showGlobalActivity() {
			int mx = (globalActivityIndicator.getWidth() / 2);
			int my = (globalActivityIndicator.getHeight() / 2);
	
			spinner.layout(mx-25, my-25, mx+25, my+25);
			
			if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
			   globalActivityIndicator.setVisibility(View.VISIBLE);
			   globalActivityIndicator.requestFocus();
			   globalActivityIndicator.findID("spinner").startAnimation(spinning);
			  
			} else {
			    this.runOnUiThread(new Runnable() {
			    public void run() {
			    	showGlobalActivity();
			        }        
			   });
			}
		}
		/**
		 * Clearing the animation stops the spinner; when called off the main thread, the call is
		 * reposted to the UI thread.
		 */
		public void hideGlobalActivity() {
			if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
				globalActivityIndicator.setVisibility(View.INVISIBLE);
				globalActivityIndicator.findID("spinner").clearAnimation();
				} else {
			    this.runOnUiThread(new Runnable() {
			    public void run() {
			    	hideGlobalActivity();
			        }        
			   });
			}			
		}
		
		/**
		 * Screen-size classes large and above count as tablets; the mask isolates the size bits of
		 * screenLayout.
		 */
		public static boolean isTablet(Context context) {
		    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}		

		/**
		 * Both paths are made canonical, so links and .. segments are resolved before comparing.
		 * Appending the separator keeps a sibling such as base2 from passing as inside base. An
		 * IOException counts as outside.
		 */
		private static boolean isInsideFolder(File base, File f) {
			try {
				String basePath = base.getCanonicalPath();
				if(!basePath.endsWith(File.separator))
					basePath += File.separator;
				return f.getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);

			// While a visible map is attached, the screen is locked to portrait and newConfig is
			// rewritten, so the code below takes the portrait branch.
			if((mapview!=null&&mapview.getParent()!=null)//we have a map running!
			    &&mapview.getVisibility()==View.VISIBLE
					) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				newConfig.orientation=Configuration.ORIENTATION_PORTRAIT;
			}
			
			// Only tablets update the layout values and notify the view tree. Orientations other
			// than landscape or portrait change nothing here.
			if(isTablet(this))  {
		      	   if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)  {
				    		Dictionary.RTE="_l";
				    		Dictionary.h=(int)PlugInView.basewidth;
				    		Dictionary.w=(int)PlugInView.baseheight;
							getRootView().orientationChanged(newConfig.orientation);
		      	   }	
		      	   else
		      	   if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)  {
				    		Dictionary.RTE="_p";		      		   			      		   
				    		Dictionary.w=(int)PlugInView.basewidth;
				    		Dictionary.h=(int)PlugInView.baseheight;
							getRootView().orientationChanged(newConfig.orientation);
		      	   }	      	   	      	   
			}				
			
			// Recentres the spinner for the new overlay size.
			int mx = (globalActivityIndicator.getWidth() / 2);
			int my = (globalActivityIndicator.getHeight() / 2);	
			spinner.layout(mx-25, my-25, mx+25, my+25);		
		
			// The splash layout reads the resources' configuration rather than newConfig, so the
			// map override above has no effect on it.
			if(isTablet(this))  {
		      	   if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  {
			      		 PlugInView title=(PlugInView) rootView.findID("title");
					    PlugInView splashscreen=(PlugInView)title.findID("splashscreen")	;
					    PlugInView splashscreenimage=(PlugInView)splashscreen.findID("splashscreenimage");	   
					    int l=0, t=-splashscreen.getWidth(); int w=splashscreen.getHeight(), h=splashscreen.getWidth();
					    splashscreenimage.layout(l,t,l+w,t+h);				    		
					    splashscreen.setRotateChildren(90);
		      	   }	
		      	   else {
			      		 PlugInView title=(PlugInView) rootView.findID("title");
					    PlugInView splashscreen=(PlugInView)title.findID("splashscreen")	;
					    PlugInView splashscreenimage=(PlugInView)splashscreen.findID("splashscreenimage");			    
					    splashscreenimage.layout(0,0,splashscreen.getWidth(),splashscreen.getHeight());	
					    splashscreen.setRotateChildren(0);
		      	   }	      	   	      	   
			}	
			else	{
	      		PlugInView title=(PlugInView) rootView.findID("title");
			    PlugInView splashscreen=(PlugInView)title.findID("splashscreen")	;
			    PlugInView splashscreenimage=(PlugInView)splashscreen.findID("splashscreenimage");	   
			    splashscreenimage.layout(0,0,splashscreen.getWidth(),splashscreen.getHeight());
			    splashscreen.setRotateChildren(0);			      		   
			}			
		}


		@Override
		public Activity getActivity() {
			return this;
		}


		/**
		 * Parses json as an array of command objects and runs each entry by its method field.
		 * Malformed JSON returns false with nothing done; otherwise the entries are handled in
		 * order and true is returned. webview is the page that sent the commands and is used by
		 * reload, download and deletedownload.
		 */
		public boolean processJSONHref(String json, PlugInWebView webview,PlugInView webviewparent) {
			JSONArray jsonarray;
			JSONObject object;
			
			try {
				jsonarray=new JSONArray(json);	
			} catch (JSONException e1) {
				return false;
			}
			
			for (int a = 0; a < jsonarray.length(); a++) {
			    object = jsonarray.optJSONObject(a);
			    
			    // optString returns an empty string when method is absent, which matches no
			    // command. The checks below are independent, but the method names differ, so at
			    // most one of them runs per entry.
			    String method=object.optString("method");			 
			    if(method!=null) {
			    
	
				    if(method.compareTo("getzipdata")==0) {	
					    
						// Downloads a fixed archive into offline.zip, with a German progress
						// message and getzipdata as the execute value.
						String file="http://app.transit.example/_crawler/zip/transitapp.zip";
						String title="Die Daten für den Offline-Zugriff werden geladen.";
						String cachefilename="offline.zip";									
						
						DownloadFile df = new DownloadFile(this);
						df.message=title;
						df.destinationFile=cachefilename;
				 	 	df.execute="getzipdata";				 	 
				 	 	df.execute(file);					    
				    }				    			    			    
				    
				    if (method.compareTo("callJS") == 0) {
						// Runs the call string as a javascript: URL in every PlugInWebView that
						// sits directly inside the target panel's container; target defaults to
						// topview.
						String target = object.optString("target", "topview");
						String call = object.optString("call", "");
	
					// find targetView
						PlugInView targetView = (PlugInView) getRootView().findID(target);
						// load the webview
						if (targetView != null) {
							PlugInView container = (PlugInView) targetView.findID("container");
							if (container != null) {
								for (int i = 0; i < container.getChildCount(); i++) {
									if ((container.getChildAt(i)) instanceof PlugInWebView) {
										PlugInWebView wv = (PlugInWebView) container.getChildAt(i);
										if (wv != null) {
											wv.loadUrl("javascript:" + call);
										}
									}
								}
							}		
						}
				 	}
				    if (method.compareTo("pop") == 0) {
				    	// While a map is open, pop closes the map instead of popping the panel's
				    	// view stack.
				    	if(newMap!=null) {
				    		mapback(null);
				    	}
				    	else {					
							String target = object.optString("target", "topview");
		
							// find targetView
							PlugInView targetView = (PlugInView) getRootView().findID(target);
							if (targetView != null) {
								PlugInView container = (PlugInView) targetView.findID("container");
								if (container != null) {
									container.pop_view(null);
								}
							}
				    	}
				    } 
				    if (method.compareTo("openmap") == 0) {
						String target = object.optString("target", "topview");
						String title = object.optString("title", "");
						String evnezo_data = object.optString("evnezo-data", null);
						String push = object.optString("push", "replaceAll");
						String kml_url = object.optString("kml-url", null);
	
						// Each openmap replaces newMap, and back handling and pop close whichever
						// map is current.
						newMap = new PlugInMap(this);
						newMap.setName("map");
						newMap.setPlugInMainActivity(this);
	
						newMap.afterInit(null);
						newMap.setLabel(title);
						if (evnezo_data != null) {
							newMap.loadEvnezoData(evnezo_data);
						}						
						if (kml_url != null) {
							newMap.loadKMLData(kml_url);
						}
				    } 
				    
					// openweb builds a new web view sized to fill the target panel's container.
					if (method.compareTo("openweb") == 0) {
						String target = object.optString("target", "topview");
						String title = object.optString("title", "");
						String surl = object.optString("url", null);
						String htmlfile = object.optString("htmlfile", null);
						String push = object.optString("push", "replaceAll");
	
						// find targetView
						PlugInView targetView = (PlugInView) getRootView().findID(target);
						// load the webview
						if (targetView != null) {
							
							PlugInLabel headerlabel= (PlugInLabel)getRootView().findID("headerlabel");														
							PlugInView balken = (PlugInView)getRootView().findID("balken");
							
							PlugInView container = (PlugInView) targetView.findID("container");
							if (container != null) {
								
								PlugInWebView newWeb = new PlugInWebView(this);
								newWeb.setName("webview");
								newWeb.setFrameWH(0,0,container.getWidth(),container.getHeight());
								newWeb.setPlugInMainActivity(this);
								newWeb.afterInit(null);
	
								// replaceAll clears the header text stack and the container, adds
								// the new page and reveals its panel: leftview calls showLeft,
								// rightview calls showRight, and topview shows home in place of
								// back and calls snapTopView. Any other push value stacks the page
								// on the container, with back shown in place of home.
								if (push.compareTo("replaceAll") == 0) {
								
									if (headerlabel!= null) headerlabel.clearTextStack();								
								
									container.removeAllSubviews();
									if (target.compareTo("leftview") == 0) {
	
										container.addView(newWeb);
										PlugInTriptichon triptichon = (PlugInTriptichon) getRootView().findID("title");
										if (triptichon != null) {
											triptichon.showLeft(null);
										}
									}
									if (target.compareTo("topview") == 0) {
	
										PlugInView home = (PlugInView) targetView .findID("home");
										if (home != null) home.show();
										PlugInView back = (PlugInView) targetView .findID("back");
										if (back != null) back.hide();
										
										PlugInView home_2 = (PlugInView) targetView .findID("home_2");
										if (home_2 != null) home_2.show();
										PlugInView back_2 = (PlugInView) targetView .findID("back_2");
										if (back_2 != null) back_2.hide();
										
										container.addView(newWeb);
										PlugInTriptichon triptichon = (PlugInTriptichon) getRootView().findID("title");
										if (triptichon != null) {
											triptichon.snapTopView(null);
										}
									}
									if (target.compareTo("rightview") == 0) {
	
										container.addView(newWeb);
										PlugInTriptichon triptichon = (PlugInTriptichon) getRootView().findID("title");
										if (triptichon != null) {
											triptichon.showRight(null);
										}
									}
								} else {
									PlugInView home = (PlugInView) targetView .findID("home");
									if (home != null) home.hide();
									PlugInView back = (PlugInView) targetView .findID("back");
									if (back != null) back.show();
									
									PlugInView home_2 = (PlugInView) targetView .findID("home_2");
									if (home_2 != null) home_2.hide();
									PlugInView back_2 = (PlugInView) targetView .findID("back_2");
									if (back_2 != null) back_2.show();
									
									container.pushView(newWeb, true, true);
								}
									
								
								if (headerlabel!= null) headerlabel.pushText(title);								
								
								// url takes precedence over htmlfile, and reloadCount is reset
								// only for url loads; with neither, the new web view stays empty.
								if (surl != null) {
									newWeb.reloadCount = 0;
									newWeb.loadUrl(surl);
								} else if (htmlfile != null) {
									newWeb.loadUrl(htmlfile);
								}
								
								
								// On topview, the title Home in any letter case shows the balken
								// view in place of the header label; any other title shows the
								// label.
								if(target.compareTo("topview")==0&&headerlabel!=null&&balken!=null) {
									if(title.compareToIgnoreCase("Home")==0) {
										headerlabel.setVisibility(View.INVISIBLE);
										balken.setVisibility(View.VISIBLE);
									}	
									else {
										balken.setVisibility(View.INVISIBLE);
										headerlabel.setVisibility(View.VISIBLE);										
									}		
								}							
								
							} // container!=null
						} // targetView!=null
					}
					
					if (method.compareTo("reload") == 0) {
						// Reloads the web view that sent the command, at its stored url.
						String u=webview.url;
						webview.loadUrl(u);							
					}					
					
					if (method.compareTo("openvideo") == 0) {
						String youtubeurl=object.optString("youtubeurl");	 
						// An explicit intent to OpenYoutubePlayerActivity, with youtubeurl as its
						// data; an absent key passes an empty string to Uri.parse.
						Intent lVideoIntent = new Intent(null, Uri.parse(youtubeurl),getActivity(), OpenYoutubePlayerActivity.class);
					    startActivity(lVideoIntent);
					}
										
					if (method.compareTo("revealright") == 0) {
						PlugInTriptichon triptichon = (PlugInTriptichon) getRootView().findID("title");
						if (triptichon != null) {
							triptichon.showRight(null);
						}
					}
					
					if (method.compareTo("revealleft") == 0) {
						PlugInTriptichon triptichon = (PlugInTriptichon) getRootView().findID("title");
						if (triptichon != null) {
							triptichon.showLeft(null);
						}
					}	
					
					if (method.compareTo("snaptop") == 0) {
						PlugInTriptichon triptichon = (PlugInTriptichon) getRootView().findID("title");
						if (triptichon != null) {
							triptichon.snapTopView(null);
						}
					}
					
					if(method.compareTo("show")==0) {
						String target = object.optString("target", "topview");							
						PlugInView targetView = (PlugInView) getRootView().findID(target);
						if(targetView!=null) {
							targetView.show();									
						}					
					}

					if(method.compareTo("hide")==0) {
						String target = object.optString("target", "topview");							
						PlugInView targetView = (PlugInView) getRootView().findID(target);
						if(targetView!=null) {
							targetView.hide();									
						}					
					}					
					
					if(method.compareTo("sendsms")==0) {
					    String recipents = object.optString("to", "");
					    String message = object.optString("body", "");
	
					    // Opens the sms: URI with the recipients; the message text travels in the
					    // sms_body extra.
					    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + recipents));
					    i.putExtra("sms_body", message);
					    startActivity(i);	
					}
					
					if(method.compareTo("download")==0) {
					    String file = object.optString("file", null);	    
			    	    String title=object.optString("title",null); 
			    	    String cachefilename=object.optString("cachefilename","cachfilename not set");
	
			    	    // Absent keys fall back to the defaults shown, or null; preExecute starts
			    	    // the download of file with the calling web view attached.
			    	    DownloadFile df = new DownloadFile(this);
			    	    df.pima=this;			    	   
			    	    df.message=title;
			    	    df.destinationFile=cachefilename;
			 	 	 	df.execute=object.optString("execute","ignore");			 	 
			 	 	 	df.jscript_id=object.optString("cancel_jscript_id",null);
			 	 	 	df.jscript_function=object.optString("cancel_jscript_function",null);
			 	 	 	df.webview = webview;
			 	 	 	
			 	 	 	df.preExecute(file);
					} 	
	
					if(method.compareTo("deletedownload")==0) {
			    	    String title=object.optString("title","title not set"); 
			    	    String cachefilename=object.optString("cachefilename","cachefilename not set");
			    	    String jscript_id= object.optString("jscript_id",null);
			    	    String jscript_function = object.optString("jscript_function",null);
	
			    	    	// Captured as final for the dialog listener, which runs later on the
			    	    	// main thread.
			    	    	final PlugInWebView wv=webview;
			    			final AlertDialog.Builder builder = new AlertDialog.Builder(getRootView().getContext());
			    			builder.setMessage(title)
			    			.setCancelable(true);
			    			// Nein only closes the dialog; Ja deletes the file and then notifies
			    			// the page.
			    			builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
			    					dialog.dismiss();								
								}
			    				
			    			});
			    			builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			    				public void onClick(final DialogInterface dialog, final int id) {
			    					File location = Environment.getExternalStorageDirectory();					
			    					// The file is resolved under the external storage root and
			    					// deleted only when its canonical path stays inside that root
			    					// and the file exists. The page is then notified by calling
			    					// jscript_function with jscript_id, so f and 3 give
			    					// javascript:f(3).
			    					File f = new File(location.getPath()+"/"+cachefilename);
			    					if(isInsideFolder(location, f) && f.exists()) {
			    						f.delete();
			    					}
			    					if(wv!=null)
			    						wv.loadUrl("javascript:"+jscript_function+"("+jscript_id+")");
			    					
			    					dialog.dismiss();	
			    				}
			    			});
			   	   
			    			final AlertDialog alert = builder.create();
			    			alert.show();
					}	
					
					if(method.compareTo("pushnotifications")==0) {
					    // Only the exact string true turns the setting on; any other value, or
					    // none, stores false. protocol and location follow the same pattern, and
					    // onCreate reads these keys back.
					    String value = object.optString("value","false");
					    this.evnezo_pushnotifications=value.compareTo("true")==0?true:false;

					    // Save preferences
					    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					    SharedPreferences.Editor editor = settings.edit();
			            editor.putBoolean("evnezo_pushnotifications", evnezo_pushnotifications);
			            editor.commit();					    					
					}
					
					if(method.compareTo("protocol")==0) {
					    String value = object.optString("value","false");
					    this.evnezo_protocol=value.compareTo("true")==0?true:false;

					    // Save preferences
					    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					    SharedPreferences.Editor editor = settings.edit();
			            editor.putBoolean("evnezo_protocol", evnezo_protocol);
			            editor.commit();					    					
					}	
					
					if(method.compareTo("location")==0) {
					    String value = object.optString("value","false");
					    this.evnezo_location=value.compareTo("true")==0?true:false;

					    // Save preferences
					    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					    SharedPreferences.Editor editor = settings.edit();
			            editor.putBoolean("evnezo_location", evnezo_location);
			            editor.commit();					    					
					}					
					
			    }				
			}		
			return true;
		}

		@SuppressLint("DefaultLocale")
		public String redirectURL(String url,PlugInWebView webview,boolean offline) {
			// For addresses under this path prefix, compared in lower case, the current position
			// is appended as lng and lat query parameters when a fix exists and the page is not
			// loading offline.
			if(url.toLowerCase().startsWith("http://app.transit.example/freizeitplanung/")) {
				if(hasGPSPosition()&&offline==false) {
					url+="?lng="+getLongitude()+"&lat="+getLattitude();
				}
			}
			// On tablets three pages are swapped for their tablet variants before any later check,
			// so the settings check below matches either variant.
			if(url.compareToIgnoreCase("http://app.transit.example/")==0&&userInterfaceIdiom==MainActivity.UIUserInterfaceIdiomPad)
				url="http://app.transit.example/ipad/home/";		
			if(url.compareToIgnoreCase("http://app.transit.example/menu/")==0&&userInterfaceIdiom==MainActivity.UIUserInterfaceIdiomPad)
				url="http://app.transit.example/ipad/menu/";				
			if(url.compareToIgnoreCase("http://app.transit.example/einstellungen/")==0&&userInterfaceIdiom==MainActivity.UIUserInterfaceIdiomPad)
				url="http://app.transit.example/ipad/einstellungen/";
			
			// The settings pages get the three stored flags plus no_cache=1 as a query string,
			// which is appended at the end to either the live URL or the cached file URL.
			String post="";
			if(url.compareToIgnoreCase("http://app.transit.example/einstellungen/")==0)				
				post="?pushnotifications="+(evnezo_pushnotifications?"true":"false")
					 +"&protocol="+(evnezo_protocol?"true":"false")
					 +"&location="+(evnezo_location?"true":"false")
						 +"&no_cache=1";	
			if(url.compareToIgnoreCase("http://app.transit.example/ipad/einstellungen/")==0)				
				post="?pushnotifications="+(evnezo_pushnotifications?"true":"false")
					 +"&protocol="+(evnezo_protocol?"true":"false")
					 +"&location="+(evnezo_location?"true":"false")
						 +"&no_cache=1";	
			
			// The magazine_delete page is never returned for loading, because this method returns
			// null for it. On tablets, the PDF file names in the external storage root are posted
			// as a JSON array under magazines, and the reply HTML is loaded into webview, or an
			// error page from the assets when the reply is null.
			if(url.compareToIgnoreCase("http://app.transit.example/ipad/magazine_delete/")==0) {
				if(isTablet(this)) {
		    		//list the files on the external storage
		    		File d = Environment.getExternalStorageDirectory();
		    		String f[] = d.list(); 	    			
		    		if(f==null) f=new String[0]; // storage not readable: no magazines
		    		
		    		class mypost extends PostDataParams {
		            	PlugInWebView webview;
						@Override
						public void progress(Integer progress_length) {
						}
						@Override
						public void finished(String result,PostDataParams params) {
							if(result==null) {
								webview.loadUrl("file:///android_asset/error.html");
							}					
							else {
								webview.loadHTML(result); 
							}											
						}

						@Override
						public void finishedInBackground(String result,PostDataParams params) {
						}	    		
		    		};  
		    		
		    		mypost mp=new mypost();
		    		// The cb timestamp makes each request address unique.
		    		mp.url=url+"?cb="+System.currentTimeMillis();									    		
		    		mp.webview = webview;
		    		//build the post parameters
		    		mp.params = new Dictionary();
					try {							
						JSONArray files = new JSONArray();							
						for(int i = 0; i<f.length;i++) {
							if(f[i].endsWith(".pdf")) {							
								files.put(f[i]);								
							}
						}					
						mp.params.put("magazines", files);								
					} catch (JSONException e) {
						e.printStackTrace();
					}   							
					PostData pd = new PostData();
					pd.execute(mp);	    				    			
				}
		    		return null;	    					
							
		    	}
			
	    	   //check if we have a cached version    	    	   
	    	    if(offline) {
	    	    	String path = getFilesDir().getPath()+"/offline_cache/";
	    	    	final String cacheurl = url.replaceAll("http://", "html/");
	    	    	
	    	    	String cachefile=path+cacheurl+"index.html";
	    	    	
	    	    	File f = new File(cachefile);
	    	    	if(f.exists()) {
	    	    		cachefile="file://"+cachefile;
	    	    		cachefile=cachefile.replaceAll(" ", "%20");
	    	    		return cachefile+post;
	    	    	}
	    	    }
	    	    
	    	    url+=post;
			    
		    	return url;
		}
		
}
