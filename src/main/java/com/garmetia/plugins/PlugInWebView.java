package com.garmetia.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.evnezo.app.android.MainActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class PlugInWebView extends PlugInView {

	WebView webview;
	/**
	 * url holds the last non-javascript address given to loadUrl and is reloaded by onResume; base
	 * prefixes the configured url.
	 */
	public String url, base;
	/**
	 * Counts retries in onReceivedError; it goes back to 0 within the same call.
	 */
	public int reloadCount = 0;
    JavaScriptInterface jsi;
    View bkgnd;
    PlugInLabel headline;
    
	public PlugInWebView(Context context) {
		super(context);
		// Created here so that afterInit can register it under the name "hybrid".
		jsi = new JavaScriptInterface(context);
	}

	@Override
	public void setDict(Dictionary dict) {
		super.setDict(dict);
	}

	@Override
	public void afterInit(Dictionary d) {

		if (d != null) {
			base = d.stringValueForKey("base", "");
		} else {
			base = "";
		}
         
         setBackgroundColor(0xFFFFFFFF);
         
		webview = new WebView(getContext());
		this.addView(webview);
		// Sized to the view's current bounds; orientationChanged repeats this after a rotation.
		webview.layout(0,  0, this.getWidth(), this.getHeight());
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// This is only the starting mode, because every non-javascript loadUrl replaces it based
		// on connectivity.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
        webview.clearView();		
        webview.setBackgroundColor(0xFFFFFFFF);
        webview.setLongClickable(false);
		webview.setHapticFeedbackEnabled(false);
		
		// Returning true consumes the long press, so the WebView does not act on it.
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				System.out.println("lp"); 
				return true;
			}
        });

		 webview.setLongClickable(false);
         
         // Switch to a software layer, looked up via reflection
         try{
             // Looks up setLayerType(int, Paint) and calls it with a null Paint. Catching
             // Throwable means that if the lookup or call fails, setup continues on the default
             // layer.
             Class[] paramTypes= new Class[2];
                 paramTypes[0]= Integer.TYPE;
                 paramTypes[1]= Paint.class;

                 Method setLayerType = webview.getClass().getMethod("setLayerType", paramTypes);
                 Object arglist[] = new Object[2];
                 arglist[0]= View.LAYER_TYPE_SOFTWARE;
                 arglist[1]= null;

                 setLayerType.invoke(webview, arglist);
         }catch(Throwable e){
                  e.printStackTrace();
         }
         
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			
			public void onProgressChanged(WebView view, int progress) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				final String href = url; // loaded as given; the decoded form is only read
				try {
					// If decoding fails, url stays in its encoded form and the checks below run on
					// that.
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				// A link that contains "[{" carries JSON from that point onward. That tail is
				// decoded a second time and passed to processJSONHref, which can claim the link by
				// returning true.
				int idx = url.indexOf("[{");
				if (idx != -1) {
					String s = url.substring(idx);
					try {
						String json = URLDecoder.decode(s, "UTF-8");
						if (getPlugInMainActivity().processJSONHref(json, PlugInWebView.this, null)) return true;
					} catch (Exception e) {
						e.printStackTrace();
					}

					// When the JSON is not claimed or throws, the original encoded link is loaded
					// through loadUrl instead.
					loadUrl(href);
					view.setBackgroundColor(0xFFFFFFFF);
					return false;
				} else if (url.startsWith("mailto:")) {
					// The address is everything after "mailto:". The chooser offers apps that can
					// send a message to it with a fixed subject and an empty body.
					String adress = url.substring("mailto:".length());
					
					Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto", adress, null));
					browserIntent
							.putExtra(Intent.EXTRA_EMAIL, new String[] { adress });
					browserIntent
							.putExtra(Intent.EXTRA_SUBJECT, "Example Leisure");
					browserIntent.putExtra(Intent.EXTRA_TEXT, "");

					MainActivity.instance.startActivity(Intent.createChooser(
							browserIntent, "EMail"));
					return true;
				} else if (url.startsWith("tel:")) {
					// Phone links are consumed without launching anything.
					return true;
				} 
				
				if (url.startsWith("external://")) {
					String adress = "http://" + url.substring("external://".length());
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adress));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.instance.startActivity(Intent.createChooser(
							browserIntent, "Web"));
					return true;
				}
				if (url.startsWith("externals://")) {
					String adress = "https://" + url.substring("externals://".length());
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adress));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.instance.startActivity(Intent.createChooser(
							browserIntent, "Web"));
					return true;
				}
				
				if (!url.startsWith("file://")) {
				    ConnectivityManager connectivityManager = (ConnectivityManager) getPlugInMainActivity().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();			
	    			if (ni != null && ni.isConnected()) {
						loadUrl(href);
	    			} else {
						loadUrl(href);
						view.setBackgroundColor(0xFFFFFFFF);

						return false;					
	    			}
				}
				
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the activity indicator, which onPageFinished or onReceivedError hides
				// again.
				getPlugInMainActivity().showGlobalActivity();
				view.setBackgroundColor(0xFFFFFFFF);
			}
					
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				getPlugInMainActivity().hideGlobalActivity();
				view.scrollTo(0, -1);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The first branch raises reloadCount to 1, so the check below also passes in the
				// same call. Each error therefore resets the counter and ends on the bundled error
				// page. The reload is attempted only when there is no connection.
				if (reloadCount == 0) {
					reloadCount++;
					ConnectivityManager connectivityManager = (ConnectivityManager) getPlugInMainActivity().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();			
	    			if (ni != null && ni.isConnected()) {

	    			} else {
	    				webview.reload();

	    			}
				}
				if (reloadCount == 1) {
					reloadCount = 0;
					webview.loadUrl("file:///android_asset/error.html");
				}	
				getPlugInMainActivity().hideGlobalActivity();
			}
		});
		webview.addJavascriptInterface(jsi, "hybrid");

		if (d != null) {
			String htmlfile = d.stringValueForKey("htmlfile");
			if (htmlfile != null) {
				webview.loadUrl("file:///android_asset/" + htmlfile + ".html");
				webview.setBackgroundColor(0xFFFFFFFF);
			} else {
				url = d.stringValueForKey("url");
				loadUrl(base + url);
			}
		}
		
		webview.setBackgroundColor(0xFFFFFFFF);
		
	}

	public void loadHTML(String html) {
		// Does not update url or jsi.loaded, so onResume still reloads the last address given to
		// loadUrl.
		webview.loadData(html, "text/html", "UTF-8");
	}
	
	public void loadUrl(String url) {
		
		// javascript: URLs run directly and are not stored, so onResume never repeats them.
		if (url.startsWith("javascript:")) {
			webview.loadUrl(url);
		} else {
			this.url = url;
			jsi.loaded = false;
			ConnectivityManager connectivityManager = (ConnectivityManager) getPlugInMainActivity().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();			
			if (ni != null && ni.isConnected()) {
			    // The last argument tells redirectURL whether the device is offline. A null result
			    // means nothing is loaded.
			    String u = getPlugInMainActivity().redirectURL(url, this, false);
				if (u != null) {
					// Online loads use normal caching, replacing any cache-only mode set by an
					// earlier offline load.
					webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					webview.loadUrl(u);
				}
			} else {
				String u = getPlugInMainActivity().redirectURL(url, this, true);
				if (u != null) {
					// Offline: serve only from the cache
					webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
					webview.loadUrl(u);
				}
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		try {
		    // Calls WebView.onPause through reflection when detached; any failure is only printed.
		    Class.forName("android.webkit.WebView")
		            .getMethod("onPause", (Class[]) null)
		            .invoke(webview, (Object[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void orientationChanged(int orientation) {
		super.orientationChanged(orientation);
		webview.layout(0, 0, getWidth(), getHeight());
	}
	
    @Override
    public void onResume() {
	   super.onResume();
	   // Each resume reloads the last stored address, which also clears jsi.loaded again.
	   if (url != null) {
		   loadUrl(url);
	   }
	}
    
    public boolean pageHasLoaded() {
        // Reads the flag that loadUrl sets to false on each non-javascript load.
        return jsi.loaded;
    }
}
