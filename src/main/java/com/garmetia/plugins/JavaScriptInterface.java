/*
 * Object handed to a WebView's JavaScript: the page calls pageLoaded() to set the public loaded
 * flag, and toString returns "hybrid".
 */
package com.garmetia.plugins;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
    Context mContext;
    public boolean loaded= false;

    public JavaScriptInterface(Context c){
        mContext = c;
    }

    @Override
    public String toString() {
        return "hybrid";
    }
    
    @JavascriptInterface
    public void pageLoaded(){
    	loaded= true;
    }
}
